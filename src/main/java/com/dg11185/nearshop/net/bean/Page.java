/*
 * Plain holder for paging counters: current page, total pages, total items and page size.
 */
package com.dg11185.nearshop.net.bean;

// 团购分页
public class Page {
    public int currentPage;
    public int totalPage;
    public int totalItem;
    public int size;
}
