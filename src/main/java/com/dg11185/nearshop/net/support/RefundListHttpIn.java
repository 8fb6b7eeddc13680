/*
 * Issues the "groupon/getOrderRefundList" call and builds a new RefundListHttpOut from whatever
 * JSON its parseData receives, leaving all decoding to that class.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundListHttpIn extends HttpIn<RefundListHttpOut> {

    private static final String METHOD_NAME = "groupon/getOrderRefundList";

    public RefundListHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected RefundListHttpOut parseData(JSONObject jsonObject) throws JSONException {
        RefundListHttpOut output = new RefundListHttpOut();
        output.parseData(jsonObject);
        return output;
    }
}
