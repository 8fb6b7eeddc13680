/*
 * Reads the activity list reply into Action objects and the server's total count. The getters
 * return null and 0 until parseData has completed.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.Action;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GainActionHttpOut extends HttpOut {

    private List<Action> actionList;
    private int totalNum;

    public List<Action> getActionList() {
        return actionList;
    }

    public int getTotalNum() {
        return totalNum;
    }

    @Override
    public void parseData(JSONObject object) throws JSONException {
        // getInt makes "total" mandatory. Without it a JSONException ends the parse before
        // actionList is created, so on a first parse getActionList stays null.
        totalNum = object.getInt("total");
        JSONArray jsonArray = object.optJSONArray("activityList");
        actionList = new ArrayList<Action>();

        // Each element is read with the opt getters, so a missing key becomes an empty string or
        // 0. The three photo URLs, areaNum and endTime are all kept as text.
        for (int i = 0; jsonArray != null && i < jsonArray.length(); i ++) {
            JSONObject temp = jsonArray.optJSONObject(i);
            Action action = new Action();
            action.id = temp.optInt("activityId");
            action.name = temp.optString("activityName");
            action.describe = temp.optString("description");
            action.minLogo = temp.optString("minPhotoUrl");
            action.midLogo = temp.optString("midPhotoUrl");
            action.maxLogo = temp.optString("maxPhotoUrl");
            action.type = temp.optString("activityType");
            action.url = temp.optString("url");
            action.areaNum = temp.optString("areaNum");
            action.endTime = temp.optString("endTime");
            action.remark = temp.optString("remark");
            actionList.add(action);
        }
    }
}
