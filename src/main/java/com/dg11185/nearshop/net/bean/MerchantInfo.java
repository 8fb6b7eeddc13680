/*
 * Merchant record in which every field is a string that starts as "" rather than null.
 * getPreferentialType maps a discount-type code, passed as text, to a display label. For the
 * discount case it uses this object's discountMsg; it reads its argument, not the preferentialType
 * field.
 */
package com.dg11185.nearshop.net.bean;

/***********************************************************************************************
 * 商户类
 *
 **********************************************************************************************/
public class MerchantInfo {
    // 商户ID
    public String merchantId = "";
    // 商户名称
    public String merchantName = "";
    // 商户地址
    public String address = "";
    // 地区编号
    public String areaNum = "";
    // 经度坐标
    public String longitude = "";
    // 纬度坐标
    public String latitude = "";
    // 联系电话
    public String telephone = "";
    // 原始图片
    public String oriPhotoURL = "";
    // 图片
    public String maxPhotoUrl = "";
    public String midPhotoUrl = "";
    public String minPhotoUrl = "";
    //商家描述
    public String description = "";
    //商家优惠类型
    public String preferentialType = "";
    //折扣信息
    public String discountMsg = "";
    //商家优惠
    public String preferential = "";
    //人均消费（元）
    public String avgPrice = "";
    //营业时间
    public String workTime = "";
    // 创建时间
    public String createTime = "";
    // 更新时间
    public String updateTime = "";
    // 适用行业
    public String industryId = "";
    // 适用行业名称
    public String industryName = "";
    // 适用品牌
    public String brandId = "";
    //是否日结慢结
    public String isDayMer = "";
    //平均评分
    public String avgRating = "";
    //响应总数
    public String totalLikes = "";
    //评论总数
    public String totalComments = "";
    //收藏总数
    public String totalFavors = "";
    //是否响应
    public String isLike = "";
    //是否收藏
    public String isFavor = "";

    public String getPreferentialType(String preferentialSign) {
        int curType;
        // Null or empty input becomes -1, which falls to the default case and yields "".
        if ("".equals(preferentialSign) || preferentialSign == null) {
            curType = -1;
        } else {
            // Any non-numeric text, including " 2" with a space, throws NumberFormatException
            // here.
            curType = Integer.parseInt(preferentialSign);
        }
        String reString;
        switch (curType) {
            case 0:
                reString = "免费";
                break;
            case 1:
                reString = "赠送";
                break;
            case 2:
                // With discountMsg "8.5" and code "2", the label is "8.5 折".
                reString = discountMsg + " 折";
                break;
            case 3:
                reString = "特价";
                break;
            case 4:
                reString = "会员价";
                break;
            case 5:
                reString = "满送";
                break;
            // Any code outside 0 to 5, such as "7", yields an empty label.
            default:
                reString = "";
        }
        return reString;
    }
}
