/*
 * Request wrapper for the groupon/ChainMerchant method: the constructor registers the method name,
 * and parseData hands the response to a new GroupShopHttpOut and returns it.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupShopHttpIn extends HttpIn<GroupShopHttpOut> {

    private static final String METHOD_NAME = "groupon/ChainMerchant";

    public GroupShopHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected GroupShopHttpOut parseData(JSONObject response) throws JSONException {

        GroupShopHttpOut out = new GroupShopHttpOut();

        out.parseData(response);

        return out;
    }
}
