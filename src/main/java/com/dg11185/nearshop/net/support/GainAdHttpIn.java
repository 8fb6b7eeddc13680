/*
 * Describes the "merchant/getAdvertList" request: the constructor sets that method name, and
 * parseData feeds the reply JSON into a new GainAdHttpOut and returns it.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class GainAdHttpIn extends HttpIn<GainAdHttpOut> {

    private static final String METHOD_NAME = "merchant/getAdvertList";

    public GainAdHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected GainAdHttpOut parseData(JSONObject object) throws JSONException {
        GainAdHttpOut adHttpOut = new GainAdHttpOut();
        adHttpOut.parseData(object);
        return adHttpOut;
    }

}
