/*
 * Parses the favourite group-buy products in "productList" into Favorite objects, along with the
 * "total" count. Callers read both through the getters after parseData.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.Favorite;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteGroupHttpOut extends HttpOut {

    private List<Favorite> favoriteList;
    private int total;

    public List<Favorite> getFavoriteList() {
        return favoriteList;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public void parseData(JSONObject object) throws JSONException {
        JSONArray jsonArray = object.optJSONArray("productList");
        // optInt makes a missing total 0 rather than an error.
        total = object.optInt("total");
        favoriteList = new ArrayList<Favorite>();

        // A missing array gives an empty list.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i ++) {
            JSONObject temp = jsonArray.optJSONObject(i);
            Favorite favorite = new Favorite();
            favorite.id = temp.optInt("productId");
            favorite.name = temp.optString("productName");
            favorite.logo = temp.optString("midCover");
            favorite.commentNum = temp.optInt("scoreCount", 0);
            favorite.memLevelName = temp.optString("memberLevelName", "");
            favorite.resume = temp.optString("listBrief", "");
            // optDouble yields NaN for a missing price, and the float cast keeps it NaN. A price
            // such as 19.9 becomes the nearest float value.
            favorite.groupPrice = (float) temp.optDouble("price");
            favorite.orgPrice = (float) temp.optDouble("originalPrice");
            favoriteList.add(favorite);
        }
    }
}
