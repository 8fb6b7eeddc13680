package com.dg11185.nearshop.net.bean;

/**
 * 活动
 */
public class Action {
    //活动ID
    public int id;
    //活动名称
    public String name;
    //活动地区
    public String areaNum;
    //活动结束时间
    public String endTime;
    //活动说明（备注）
    public String remark;
    //图片小尺寸URL或URL的id
    public String minLogo;
    //图片中尺寸URL或URL的id
    public String midLogo;
    //图片大尺寸URL或URL的id
    public String maxLogo;
    //活动URL的id
    public String url;
    //活动类型
    public String type;

    // 活动描述
    public String describe;
}
