package com.dg11185.nearshop.net.bean;

import java.util.List;

/**
 * 与服务器调用的团购实体类
 */
public class Group {
    // ID
    public int id;
    // 名称
    public String name;
    //图片
    //- org 原尺寸图片URL或URL的id 标识
    //- min 小尺寸图片URL或URL的id 标识
    //- mid 中尺寸图片URL或URL的id 标识
    //- max 大尺寸图片URL或URL的id 标识
    public String logo;
    /**
     * One field for each size listed above; each holds a URL or a URL id.
     */
    public String logoOrg;
    public String logoMin;
    public String logoMid;
    public String logoMax;
    // 日期
    public String createTime;
    /**
     * Times stay as server strings; nothing here parses them.
     */
    public String startTime;
    public String deadline;
    //地区号
    public String areaNum;
    // 描述
    public String resume;
    // 原价
    public float orgPrice;
    // 售价
    public float price;
    // 配送地区
    public String dispatchAreaNum;
    //会员等级
    public int memLevel;
    /**
     * Display name for memLevel.
     */
    public String memLevelName;
    //团购状态
    public int state;
    //是否多人共享优惠码
    public boolean mult;
    //团购适用行业
    public int industryId;
    //每人购买张数
    public int maxPurchase;
    //每日使用人数
    public int person;
    //现金券最大限制张数
    public int maxPersion;
    //现金券有效期
    public int validPeriod;
    //限制数量
    public int limitNum;
    // isDate 是否按日期开放
    public boolean isDate;
    //是否在节假日可用
    public boolean holiday;
    //商家id
    public int shopId;
    //套餐列表
    public List<Suit> suitList;
    //套餐id
    public int suitId;
    //是否收藏
    public boolean isFavorites;
    public float score;
    public int favorites;
    public int amount;

    public int saleNum;
    //活动类型
    public int activityType;
    //活动提示文本
    public String activityTip;
    //其他团购
    public List<Group> otherGroups;
    //图文详情
    public List<ShowImage> imageList;
    //规则详情
    public UseRule useRule;
    // 注意事项
    public String remark;

    public String suitName;
    public int type;
    public int stock;
}
