/*
 * Row holder for the ad table; AdDao writes and reads its fields in table column order.
 */
package com.dg11185.nearshop.db.bean;

/** 首页广告 */
public class Ad {
	public int id;
	public String name;
	public String description;
	public String areaNum;
	/** 图片地址 */
	public String url;
	/** 链接地址或搜索关键字 */
	public String keyWord;
	/** 0 打开网页, 1 搜索团购 */
	public int action;
}
