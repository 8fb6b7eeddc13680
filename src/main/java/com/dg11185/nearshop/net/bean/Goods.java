package com.dg11185.nearshop.net.bean;

/**
 * Shipping details, linked to an order through orderId.
 */
public class Goods {
    public int orderId;
    //手机号码
    public String userTel;
    //物流id
    public String postId;
    //物流发送时间
    public String postTime;
    //收货地址
    public String userAddress;
    //收件人
    public String userName;
    //物流公司
    public String postCompany;
}
