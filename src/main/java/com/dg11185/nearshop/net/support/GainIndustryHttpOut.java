/*
 * Builds the industry list from "industryList" and then appends a synthetic "全部行业" entry with id
 * 0, pid 0 and weight 0.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.db.bean.Industry;
import com.dg11185.nearshop.net.HttpOut;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取行业列表响应
 */
public class GainIndustryHttpOut extends HttpOut {

    private List<Industry> industryList;            //行业分类列表

    public List<Industry> getIndustryList() {
        return industryList;
    }

    @Override
    public void parseData(JSONObject json) throws JSONException {
        JSONArray jIndustryArray = json.optJSONArray("industryList");
        industryList = new ArrayList<Industry>();
        if (jIndustryArray != null) {
            for (int i = 0; i < jIndustryArray.length(); i++) {
                // getJSONObject throws JSONException if an element is not an object, which ends
                // the whole parse.
                JSONObject jIndustry = jIndustryArray.getJSONObject(i);
                Industry industry = new Industry();
                industry.id = jIndustry.optInt("industryId");
                industry.name = jIndustry.optString("name");
                industry.pid = jIndustry.optInt("fatherId");
                // Weights are 1-based positions, so the third industry gets 3 and weight 0 is left
                // for the catch-all.
                industry.weight = i + 1;

                industryList.add(industry);
            }
        }

        //布置全部行业选项
        Industry industry = new Industry();
        // This entry is added even when the array is missing, so a successful parse yields at
        // least one entry.
        industry.id = 0;
        industry.name = "全部行业";
        industry.pid = 0;
        industry.weight = 0;
        industryList.add(industry);
    }
}
