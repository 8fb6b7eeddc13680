package com.dg11185.nearshop.net.bean;

import java.util.List;

/**
 * 订单实体类
 */
public class Order {
    //订单ID
    public int id;
    //用户标识
    public int userId;
    //团购ID
    public int groupId;
    //订单状态
    public int status;
    //需付款金额
    public float payPrice;
    //订单金额
    public float orderPrice;
    //异常类型
    public int exceptionType;
    //已使用数量
    public int usedQuantity;
    //已退款的数目
    public int refundQuantity;
    //退款状态
    public int refundStatus;
    //产品图片
    public String logo;
    //序列号
    public String serialNum;
    //支付方式
    public String payment;

    //团购地区
    public String areaNum;
    //下单平台
    public int orderPlatform;
    //现金券编码
    public String voucherNum;
    //现金券面额
    public int voucherPrice = 0;
    //现金券名称
    public String voucherName;
    //开始时间
    public String startTime;
    //结束时间
    public String endTime;

    //支付时间
    public String payTime;
    //支付渠道
    public int payPlatform;
    //是否为超时订单
    public boolean isTimeOut;
    //是否为待付款超时订单
    public boolean payTimeOut;
    //是否能退款
    public boolean canRefund;
    //是否能评论
    public boolean canComment;
    //是否能删除
    public boolean canDelete;
    //是否已经评论过
    public boolean isComment;
    //评价项
    public String commentItem;
    //累计的总张数
    public int quantity;
    //剩余数量
    public int remainQuantity;
    //套餐名称
    public String suiteName;
    //现金券列表
    public List<Cash> cashList;
    /**
     * Shipping details for this order. Goods carries its own orderId.
     */
    public Goods goods;
    //产品名称
    public String groupName;
    //团购原价
    public float groupPrice;
    //行业ID
    public int industryId;
    //订单类型
    public int type;
}
