/*
 * Parses the favourite merchants in "merchantList" into Favorite objects, along with the "total"
 * count. Both are returned by the getters after parseData.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.Favorite;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteShopHttpOut extends HttpOut {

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
        JSONArray jsonArray = object.optJSONArray("merchantList");
        favoriteList = new ArrayList<Favorite>();
        // total uses optInt, so a missing key gives 0 instead of a JSONException.
        total = object.optInt("total");

        // The null check on the array means the list is empty, not null, after any parse.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i ++) {
            JSONObject temp = jsonArray.optJSONObject(i);
            Favorite favorite = new Favorite();
            favorite.id = temp.optInt("merchantId");
            favorite.name = temp.optString("merchantName");
            favorite.logo = temp.optString("midPhotoUrl");
            favorite.address = temp.optString("address");
            // An absent preferentialType gives 0, and an absent preferential gives an empty
            // string.
            favorite.prefType = temp.optInt("preferentialType");
            favorite.prefInfo = temp.optString("preferential");
            favoriteList.add(favorite);
        }
    }
}
