package com.dg11185.nearshop.net.bean;

//推荐的关键字
public class Recommend {
    //关键字
    public String keyword;
    //数量
    public int count;
}
