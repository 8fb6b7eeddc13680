/*
 * Reads a chain-merchant response whose data sits under the baiduMap object, producing a list of
 * ShopData.Shop entries and a total row count. parseData sets both public fields; groupShopList is
 * a new list on each call and is empty when merchantList is absent.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.data.ShopData;
import com.dg11185.nearshop.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupShopHttpOut extends HttpOut {

    public List<ShopData.Shop> groupShopList;
    public int totalItem;
    @Override
    public void parseData(JSONObject response) throws JSONException {

        JSONObject jsonMap = response.optJSONObject("baiduMap");
        JSONArray jsonArray = jsonMap.optJSONArray("merchantList");
        JSONObject jsonPage = jsonMap.optJSONObject("pagination");

        groupShopList = new ArrayList<>();

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);

                ShopData.Shop shop = new ShopData.Shop();
                shop.id = jsonObject.optInt("logicId");
                shop.name = jsonObject.optString("merchantName");
                shop.address = jsonObject.optString("address");
                shop.telephone = jsonObject.optString("telephone");
                shop.lat = jsonObject.optDouble("latitude");
                shop.lng = jsonObject.optDouble("longitude");
                shop.radius = jsonObject.optInt("radius");
                // Every parsed shop starts as not liked, whatever the server sends.
                shop.isLike = false;

                // A blank or whitespace-only telephone falls back to mobilePhone; for example, a
                // telephone of "  " is replaced by mobilePhone's value.
                if(shop.telephone == null || shop.telephone.trim().length() == 0) {
                    shop.telephone = jsonObject.optString("mobilePhone");
                }

                groupShopList.add(shop);
            }
        }

        // Without pagination, totalItem is 0; with it, getInt throws JSONException if totalRows is
        // missing.
        if(jsonPage != null) {
            totalItem = jsonPage.getInt("totalRows");
        }else totalItem = 0;
    }
}
