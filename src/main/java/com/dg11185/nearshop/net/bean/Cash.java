package com.dg11185.nearshop.net.bean;

/**
 * 现金券
 */
public class Cash {

    //劵码ID
    public int id;

    //订单ID
    public int orderId;

    //劵码
    public String code;

    //劵码截止时间
    public String deadLine;

    //套餐名称
    public String suitName;
    
    /**
     * Held as a String, while the other ids here are ints.
     */
    public String groupId;

    //图片
    public String logo;

    //退款状态
    public int refundState;

    //使用状态
    public int state;

    //团购名称
    public String groupName;
}
