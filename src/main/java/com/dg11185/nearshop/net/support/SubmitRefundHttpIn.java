/*
 * Constructor fixes the method name to "groupon/refund", and parseData creates a
 * SubmitRefundHttpOut that reads the reply JSON itself.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitRefundHttpIn extends HttpIn<SubmitRefundHttpOut> {

    private static final String METHOD_NAME = "groupon/refund";

    public SubmitRefundHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected SubmitRefundHttpOut parseData(JSONObject jsonObject) throws JSONException {
        SubmitRefundHttpOut output = new SubmitRefundHttpOut();
        output.parseData(jsonObject);
        return output;
    }
}
