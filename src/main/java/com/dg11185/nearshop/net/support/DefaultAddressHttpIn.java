/*
 * Describes the "memAddress/modifyAsDefault" request: the constructor sets that method name, and
 * parseData passes the reply JSON to a new DefaultAddressHttpOut and returns that object.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultAddressHttpIn extends HttpIn<DefaultAddressHttpOut> {

    private static final String METHOD_NAME = "memAddress/modifyAsDefault";

    public DefaultAddressHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected DefaultAddressHttpOut parseData(JSONObject object) throws JSONException {
        DefaultAddressHttpOut addressHttpOut = new DefaultAddressHttpOut();
        addressHttpOut.parseData(object);
        return addressHttpOut;
    }
}
