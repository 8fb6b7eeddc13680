/*
 * Builds the list of Ad objects from "advertList", keeping only the entries whose state is
 * non-zero.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.db.bean.Ad;
import com.dg11185.nearshop.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GainAdHttpOut extends HttpOut {

    private List<Ad> adList;

    public List<Ad> getAdList() {
        return adList;
    }

    @Override
    public void parseData(JSONObject object) throws JSONException {
        // The list is created before the array is read, so a reply without advertList yields an
        // empty list.
        adList = new ArrayList<Ad>();

        JSONArray jsonArray = object.optJSONArray("advertList");

        for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
            JSONObject temp = jsonArray.optJSONObject(i);
            // A missing state counts as 0. An entry with state 1 is kept, and one with state 0 or
            // no state is skipped.
            if (temp.optInt("state", 0) == 0) {
                continue;
            }
            Ad ad = new Ad();
            ad.id = temp.optInt("logicId");
            ad.name = temp.optString("advertName");
            ad.description = temp.optString("description");
            ad.areaNum = temp.optString("areaNum");
            // The image address goes into url and the reply's url goes into keyWord. remark is
            // read as the int action, which is 0 when absent.
            ad.url = temp.optString("photoUrl");
            ad.keyWord = temp.optString("url");
            ad.action = temp.optInt("remark");
            adList.add(ad);
        }
    }
}
