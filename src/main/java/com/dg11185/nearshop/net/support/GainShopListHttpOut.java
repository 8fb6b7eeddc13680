/*
 * Parses a merchant list or search result into ShopData.Shop beans in server order, together with
 * the reported total. Unlike the detail response, each list entry carries its stats and like and
 * favourite flags on the merchant object itself.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.data.ShopData;
import com.dg11185.nearshop.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取商家列表或搜索商家响应
 */
public class GainShopListHttpOut extends HttpOut {

    private int total;
    private List<ShopData.Shop> shopList;

    public int getTotal() {
        return total;
    }

    public List<ShopData.Shop> getShopList() {
        return shopList;
    }

    @Override
    public void parseData(JSONObject json) throws JSONException {
        // The total is taken from the top level, not counted from the array, and defaults to 0
        // when missing.
        total = json.optInt("total");
        // The list is assigned before the array is checked, so an absent or empty merchantList
        // gives an empty list.
        shopList = new ArrayList<ShopData.Shop>();
        JSONArray shopArray = json.optJSONArray("merchantList");
        if (shopArray != null && shopArray.length() > 0) {
            for (int i = 0; i < shopArray.length(); i++) {
                JSONObject jShop = shopArray.optJSONObject(i);
                ShopData.Shop shop = new ShopData.Shop();
                shop.id = jShop.optInt("merchantId");
                shop.name = jShop.optString("merchantName");
                shop.address = jShop.optString("address");
                shop.areaCode = jShop.optString("areaNum");
                shop.lng = jShop.optDouble("longitude");
                shop.lat = jShop.optDouble("latitude");
                shop.radius = jShop.optInt("radius");
                shop.telephone = jShop.optString("telephone");
                shop.logoDefault = jShop.optString("oriPhotoUrl");
                shop.logoMin = jShop.optString("minPhotoUrl");
                shop.logoMid = jShop.optString("midPhotoUrl");
                shop.logoMax = jShop.optString("maxPhotoUrl");
                shop.prfType = jShop.optInt("preferentialType");
                // Unlike the detail parse, "<br>" tags in the preferential text are kept as they
                // are.
                shop.prfDescribe = jShop.optString("preferential");
                shop.discount = jShop.optString("discountMsg");
                shop.minDiscount = jShop.optString("discount");

                shop.mode = jShop.optString("merLabel");
                shop.avgPrice = jShop.optInt("avgPrice");
                // avgRating falls back to 0 here, while longitude and latitude still come back as
                // NaN when missing.
                shop.avgRating = (float) jShop.optDouble("avgRating", 0);
                shop.workTime = jShop.optString("workTime");
                shop.industryId = jShop.optInt("industryId");
                // No industryName is read for list entries.
                shop.brandId = jShop.optString("brandId");

                // Counts default to 0 when missing.
                shop.numLike = jShop.optInt("totalLikes");
                shop.numFavorite = jShop.optInt("totalFavors");
                shop.numComment = jShop.optInt("totalComments");
                // Only a value of 1 counts as true for isLike and isFavorite.
                shop.isLike = jShop.optInt("isLike") == 1;
                shop.isFavorite = jShop.optInt("isFavor") == 1;

                shopList.add(shop);
            }
        }
    }
}
