/*
 * Describes the "groupon/deleteOrder" request: the constructor sets that method name, and
 * parseData wraps the reply JSON in a new DelOrderHttpOut and returns it.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class DelOrderHttpIn extends HttpIn<DelOrderHttpOut> {

    private static final String METHOD_NAME = "groupon/deleteOrder";

    public DelOrderHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected DelOrderHttpOut parseData(JSONObject object) throws JSONException {
        DelOrderHttpOut orderHttpOut = new DelOrderHttpOut();
        orderHttpOut.parseData(object);
        return orderHttpOut;
    }
}
