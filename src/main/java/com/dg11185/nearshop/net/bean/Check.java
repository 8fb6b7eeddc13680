package com.dg11185.nearshop.net.bean;

/**
 * Combines a shop's contact details with a preferential code, a group-buy count and whether a
 * comment was made.
 */
public class Check {
    public int id;
    //优惠状态
    public int preferential;
    //时间
    public String time;
    // 名字
    public String name;
    //头像Url
    public String logo;
    //地址
    public String address;
    //星级
    public int rating;
    //电话
    public String tel;
    //分值类型
    public String scoreClass;
    //优惠码
    public String preferentialCode;
    //商家ID
    public int shopId;

    // 团购数量
    public int count;
    // 团购折扣
    public String discount;
    // 卡ID
    public String cardId;
    // 用户电话
    public String userTel;
    // 是否评论过
    public boolean isComment;
}
