/*
 * Describes the "memAddress/delete" request: the constructor sets that method name, and parseData
 * feeds the reply JSON into a new DelAddressHttpOut and returns it.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class DelAddressHttpIn extends HttpIn<DelAddressHttpOut> {

    private static final String METHOD_NAME = "memAddress/delete";

    public DelAddressHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected DelAddressHttpOut parseData(JSONObject object) throws JSONException {
        DelAddressHttpOut addressHttpOut = new DelAddressHttpOut();
        addressHttpOut.parseData(object);
        return addressHttpOut;
    }
}
