/*
 * Request for "groupon/addOrder": the constructor records the method name, and parseData hands the
 * JSON to a new SubmitOrderHttpOut.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderHttpIn extends HttpIn<SubmitOrderHttpOut> {

    private static final String METHOD_NAME = "groupon/addOrder";

    public SubmitOrderHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected SubmitOrderHttpOut parseData(JSONObject jsonObject) throws JSONException {
        SubmitOrderHttpOut output = new SubmitOrderHttpOut();
        output.parseData(jsonObject);
        return output;
    }
}
