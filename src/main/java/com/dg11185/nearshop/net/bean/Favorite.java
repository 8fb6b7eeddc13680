package com.dg11185.nearshop.net.bean;

/**
 * 收藏
 */

public class Favorite {
    //ID
    public int id;
    //优惠类型
    public int prefType;
    //优惠信息
    public String prefInfo;
    //名字
    public String name;
    //头像Url
    public String logo;
    //地址
    public String address;
    //描述
    public String resume;
    //原价
    public float orgPrice;
    //团购价
    public float groupPrice;
    //评论数量
    public int commentNum;
    //会员等级名称
    public String memLevelName;

}
