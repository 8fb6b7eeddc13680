/*
 * Describes the "memAddress/getById" request: the constructor sets that method name, and parseData
 * passes the reply JSON to a new GainAddressHttpOut and returns it.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class GainAddressHttpIn extends HttpIn<GainAddressHttpOut> {

    private static final String METHOD_NAME = "memAddress/getById";

    public GainAddressHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected GainAddressHttpOut parseData(JSONObject object) throws JSONException {
        GainAddressHttpOut addressHttpOut = new GainAddressHttpOut();
        addressHttpOut.parseData(object);
        return addressHttpOut;
    }
}
