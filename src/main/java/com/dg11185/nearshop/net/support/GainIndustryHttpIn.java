/*
 * Request for the industry category list ("merchant/getIndustryList"). The reply is parsed into a
 * GainIndustryHttpOut that also carries an all-industries entry.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取行业列表请求
 */
public class GainIndustryHttpIn extends HttpIn<GainIndustryHttpOut> {

    private static final String METHOD_NAME = "merchant/getIndustryList";

    public GainIndustryHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected GainIndustryHttpOut parseData(JSONObject jsonObj) throws JSONException {
        // The catch-all entry is appended inside parseData, so the list is complete on return.
        GainIndustryHttpOut industryListOutMsg = new GainIndustryHttpOut();
        industryListOutMsg.parseData(jsonObj);
        return industryListOutMsg;
    }
}
