/*
 * Parses consumption records from the reply into a list of Check objects, along with the server's
 * total count. Both are read back through the getters after parseData.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.Check;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckRecordListHttpOut extends HttpOut {

    private List<Check> checkList;
    private int totalNum;

    public List<Check> getCheckList() {
        return checkList;
    }

    public int getTotalNum() {
        return totalNum;
    }

    @Override
    public void parseData(JSONObject object) throws JSONException {
        // getInt throws JSONException when "total" is absent, so such a reply fails before the
        // list is built.
        totalNum = object.getInt("total");
        JSONArray jsonArray = object.optJSONArray("consumeCountList");
        checkList = new ArrayList<Check>();

        // A missing "consumeCountList" leaves the list empty rather than null.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i ++) {
            JSONObject temp = jsonArray.optJSONObject(i);
            Check check = new Check();
            check.id = temp.optInt("consumeLogId");
            check.shopId = temp.optInt("merchantId");
            check.name = temp.optString("merchantName");
            check.time = temp.optString("consumeDate");
            check.address = temp.optString("address");
            check.logo = temp.optString("midPhotoUrl");
            // Only an isComment value of exactly 1 counts as commented. Values of 0 or 2, or a
            // missing key, all give false.
            check.isComment = temp.optInt("isComment", 0) == 1;
            check.scoreClass = temp.optString("scoreNames");
            checkList.add(check);
        }
    }
}
