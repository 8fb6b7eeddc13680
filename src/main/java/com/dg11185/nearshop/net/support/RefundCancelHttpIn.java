/*
 * Request wrapper that sets the "groupon/cancelRefund" method name when it is built and hands the
 * response JSON to a freshly created RefundCancelHttpOut to parse.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundCancelHttpIn extends HttpIn<RefundCancelHttpOut> {

    private static final String METHOD_NAME = "groupon/cancelRefund";

    public RefundCancelHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected RefundCancelHttpOut parseData(JSONObject jsonObject) throws JSONException {
        RefundCancelHttpOut output = new RefundCancelHttpOut();
        output.parseData(jsonObject);
        return output;
    }
}
