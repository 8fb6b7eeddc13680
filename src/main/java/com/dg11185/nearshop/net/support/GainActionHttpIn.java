/*
 * Describes the "merchant/getActivityList" request: the constructor sets that method name, and
 * parseData hands the reply JSON to a new GainActionHttpOut, which builds the activities.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class GainActionHttpIn extends HttpIn<GainActionHttpOut> {

    private static final String METHOD_NAME = "merchant/getActivityList";

    public GainActionHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected GainActionHttpOut parseData(JSONObject object) throws JSONException {
        GainActionHttpOut actionHttpOut = new GainActionHttpOut();
        actionHttpOut.parseData(object);
        return actionHttpOut;
    }
}
