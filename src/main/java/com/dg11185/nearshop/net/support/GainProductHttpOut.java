/*
 * Reads the "products" array into Group beans that carry only id, name and price, keeping server
 * order.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.Group;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取商品列表响应
 */
public class GainProductHttpOut extends HttpOut {

    private List<Group> groupList;              //商家团购列表的原始数据


    public List<Group> getGroupList() {
        return groupList;
    }

    @Override
    public void parseData(JSONObject json) throws JSONException {
        JSONArray array = json.optJSONArray("products");
        // A missing array leaves an empty, non-null list.
        groupList = new ArrayList<Group>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject jGroup = array.optJSONObject(i);
            Group group = new Group();
            group.id = jGroup.optInt("productId");
            group.name = jGroup.optString("productName");
            // A missing price comes back from optDouble as NaN and stays NaN as a float. Other
            // Group fields keep their defaults.
            group.price = (float)jGroup.optDouble("price");          //价格货币
            groupList.add(group);
        }
    }
}
