/*
 * Builds one ShopData.Shop from a merchant detail response. The "merchant" object supplies the
 * base fields. The optional "merchantStats" and "userBehavior" objects then add ratings, counts
 * and like and favourite flags, and "productList" adds the shop's group-buy items. Each of these
 * three optional sections is applied only when present, so an absent section leaves those Shop
 * fields as the Shop constructor set them.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.data.ShopData;
import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.Group;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取商家详情列表响应
 */
public class GainShopHttpOut extends HttpOut {

    private ShopData.Shop shop;

    public ShopData.Shop getShop() {
        return shop;
    }

    @Override
    public void parseData(JSONObject json) throws JSONException {
        // The response must contain a "merchant" object, because its fields are read from it
        // directly.
        JSONObject jShop = json.optJSONObject("merchant");
        shop = new ShopData.Shop();
        shop.id = jShop.optInt("merchantId");
        shop.name = jShop.optString("merchantName");
        shop.resume = jShop.optString("description");
        shop.address = jShop.optString("address");
        shop.areaCode = jShop.optString("areaNum");
        // Missing coordinates come back from optDouble as NaN, not 0.
        shop.lng = jShop.optDouble("longitude");
        shop.lat = jShop.optDouble("latitude");
        shop.radius = jShop.optInt("radius");
        shop.telephone = jShop.optString("telephone");
        shop.logoDefault = jShop.optString("oriPhotoUrl");
        shop.logoMin = jShop.optString("minPhotoUrl");
        shop.logoMid = jShop.optString("midPhotoUrl");
        shop.logoMax = jShop.optString("maxPhotoUrl");
        shop.prfType = jShop.optInt("preferentialType");
        // HTML line breaks become newlines: "<br>", "<br/>", "<br />" and "<br >" all match, so
        // "A<br/>B" turns into "A\nB".
        shop.prfDescribe = jShop.optString("preferential").replaceAll("<br\\s{0,1}/?>", "\n");
        shop.discount = jShop.optString("discountMsg");
        shop.avgPrice = jShop.optInt("avgPrice");
        shop.workTime = jShop.optString("workTime");
        shop.industryId = jShop.optInt("industryId");
        shop.industryName = jShop.optString("industryName");
        shop.brandId = jShop.optString("brandId");
        shop.mode = jShop.optString("merLabel");
        // minDiscount comes from "discount", while discount holds "discountMsg".
        shop.minDiscount = jShop.optString("discount");

        JSONObject jShopStats = json.optJSONObject("merchantStats");
        if (jShopStats != null) {
            // A missing avgRating gives NaN after the float cast.
            shop.avgRating = (float) jShopStats.optDouble("avgRating");
            shop.numLike = jShopStats.optInt("totalLikes");
            shop.numFavorite = jShopStats.optInt("totalFavors");
            shop.numComment = jShopStats.optInt("totalComments");
        }

        JSONObject jShopBehavior = json.optJSONObject("userBehavior");
        if (jShopBehavior != null) {
            // Only a value of 1 sets a flag; a missing key reads as 0 and gives false.
            shop.isLike = jShopBehavior.optInt("isLike") == 1;
            shop.isFavorite = jShopBehavior.optInt("isFavor") == 1;
        }

        JSONArray jGroupArray = json.optJSONArray("productList");
        if (jGroupArray != null) {
            // groupList is assigned only when productList exists; otherwise it is not touched
            // here.
            shop.groupList = new ArrayList<Group>();
            for (int i = 0; i < jGroupArray.length(); i++) {
                JSONObject jGroup = jGroupArray.optJSONObject(i);
                Group group = new Group();
                // Each product is mapped field for field as in GainGroupListHttpOut, with limitNum
                // and maxPurchase both read from "maxPurchase".
                group.id = jGroup.optInt("productId");
                group.name = jGroup.optString("productName");
                group.logo = jGroup.optString("cover");
                group.logoOrg = jGroup.optString("originalCover");
                group.logoMax = jGroup.optString("maxCover");
                group.logoMid = jGroup.optString("midCover");
                group.logoMin = jGroup.optString("minCover");
                group.score = (float) jGroup.optDouble("score");
                group.amount = jGroup.optInt("scoreCount");
                group.resume = jGroup.optString("listBrief");
                group.price = (float) jGroup.optDouble("price");
                group.orgPrice = (float) jGroup.optDouble("originalPrice");
                group.saleNum = jGroup.optInt("sales");
                // appointment and multi default to 0, so missing keys give false.
                group.isDate = jGroup.optInt("appointment", 0) == 1;
                group.type = jGroup.optInt("grouponType");
                group.state = jGroup.optInt("state");
                group.mult = jGroup.optInt("multi", 0) == 1;
                group.maxPurchase = jGroup.optInt("maxPurchase");
                group.memLevel = jGroup.optInt("memberLevel");
                group.memLevelName = jGroup.optString("memberLevelName");
                group.limitNum = jGroup.optInt("maxPurchase");
                group.activityTip = jGroup.optString("activityTips");
                group.deadline = jGroup.optString("deadline");

                shop.groupList.add(group);
            }
        }

    }
}
