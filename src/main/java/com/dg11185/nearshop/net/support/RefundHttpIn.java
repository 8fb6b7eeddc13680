/*
 * Sets up the "groupon/getRefund" request name in its constructor and parses the reply by creating
 * a RefundHttpOut and letting it fill itself.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundHttpIn extends HttpIn<RefundHttpOut> {

    private static final String METHOD_NAME = "groupon/getRefund";

    public RefundHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected RefundHttpOut parseData(JSONObject jsonObject) throws JSONException {
        RefundHttpOut output = new RefundHttpOut();
        output.parseData(jsonObject);
        return output;
    }
}
