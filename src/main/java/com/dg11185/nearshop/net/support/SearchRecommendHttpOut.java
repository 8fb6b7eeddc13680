/*
 * Turns the "keyWordList" array into a list of Recommend entries, each holding the "keyWord" text
 * and its "searchTimes" count.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.Recommend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchRecommendHttpOut extends HttpOut {

    private List<Recommend> recommendList;

    public List<Recommend> getRecommendList() {
        return recommendList;
    }

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        JSONArray recommendArray = jsonObject.optJSONArray("keyWordList");

        // The list is created before the loop, and the loop condition stops at once on a missing
        // array, so getRecommendList returns an empty list rather than null.
        recommendList = new ArrayList<>();

        for (int i = 0; recommendArray != null && i < recommendArray.length(); i++) {
            JSONObject recommendObject = recommendArray.optJSONObject(i);
            Recommend recommend = new Recommend();
            recommend.keyword = recommendObject.optString("keyWord");
            recommend.count = recommendObject.optInt("searchTimes");

            recommendList.add(recommend);
        }

    }
}
