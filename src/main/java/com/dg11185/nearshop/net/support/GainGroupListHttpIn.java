/*
 * Request for a merchant's group-buy list ("groupon/list"). The reply becomes a
 * GainGroupListHttpOut holding the paging total and full Group details.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取商家团购列表请求
 */
public class GainGroupListHttpIn extends HttpIn<GainGroupListHttpOut> {

    private static final String METHOD_NAME = "groupon/list";

    public GainGroupListHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected GainGroupListHttpOut parseData(JSONObject jsonObj) throws JSONException {
        // parseData on the result fills both the total and the group list.
        GainGroupListHttpOut groupListOutMsg = new GainGroupListHttpOut();
        groupListOutMsg.parseData(jsonObj);
        return groupListOutMsg;
    }
}
