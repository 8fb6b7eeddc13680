package com.dg11185.nearshop.net.bean;

/**
 * The amount is held as a String, while ids and quantities are ints.
 */
public class Refund {
    //ID
    public int id;
    //订单ID
    public int orderId;
    //用户ID
    public int userId;
    //申请时间
    public String applyTime;
    //申请退款数量
    public int quantity;
    //取消申请时间
    public String cancelTime;
    //退款处理时间
    public String dealingTime;
    //退款状态
    public int status;
    //退款完成时间
    public String finishTime;
    //退款总金额
    public String price;
    //退款渠道
    public int way;
    //退款理由
    public String reason;
    //现金券码
    public String cashCodes;
    //失败理由
    public String failReason;

    // 团购名称
    public String groupName;
}
