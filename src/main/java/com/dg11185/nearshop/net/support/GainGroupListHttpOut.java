/*
 * Parses a paged group-buy list. The total row count comes from the "pagination" object, and each
 * element of "products" becomes a fully populated Group in server order. getTotal and getGroupList
 * return what the last parseData call stored.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.Group;
import com.dg11185.nearshop.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取商家团购列表响应
 */
public class GainGroupListHttpOut extends HttpOut {

    private int total;
    private List<Group> groupList;              //商家团购列表的原始数据

    public int getTotal() {
        return total;
    }

    public List<Group> getGroupList() {
        return groupList;
    }

    @Override
    public void parseData(JSONObject json) throws JSONException {
        // Logs the whole raw response before any parsing.
        Tools.showLog(json.toString());
        JSONObject jPage = json.optJSONObject("pagination");
        // A missing pagination object gives a total of 0. The total is read separately from the
        // products array, so it need not match the list size.
        total = jPage == null ? 0 : jPage.optInt("totalRows");
        JSONArray array = json.optJSONArray("products");
        groupList = new ArrayList<Group>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject jGroup = array.optJSONObject(i);
            Group group = new Group();
            group.id = jGroup.optInt("productId");
            group.name = jGroup.optString("productName");
            group.logo = jGroup.optString("cover");
            group.logoOrg = jGroup.optString("originalCover");
            group.logoMax = jGroup.optString("maxCover");
            group.logoMid = jGroup.optString("midCover");
            group.logoMin = jGroup.optString("minCover");
            // optDouble returns NaN when a key is missing, so a missing score, price or original
            // price becomes Float.NaN after the cast.
            group.score = (float) jGroup.optDouble("score");
            group.amount = jGroup.optInt("scoreCount");
            group.resume = jGroup.optString("listBrief");
            group.price = (float) jGroup.optDouble("price");
            group.orgPrice = (float) jGroup.optDouble("originalPrice");
            group.saleNum = jGroup.optInt("sales");
            // Flags map 1 to true; any other value, including a missing key, gives false.
            group.isDate = jGroup.optInt("appointment", 0) == 1;
            group.type = jGroup.optInt("grouponType");
            group.state = jGroup.optInt("state");
            group.mult = jGroup.optInt("multi", 0) == 1;
            group.maxPurchase = jGroup.optInt("maxPurchase");
            group.memLevel = jGroup.optInt("memberLevel");
            group.memLevelName = jGroup.optString("memberLevelName");
            // limitNum and maxPurchase both take the "maxPurchase" value.
            group.limitNum = jGroup.optInt("maxPurchase");
            group.activityTip = jGroup.optString("activityTips");
            group.deadline = jGroup.optString("deadline");
            groupList.add(group);
        }
    }
}
