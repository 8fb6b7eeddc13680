/*
 * Request wrapper for the groupon/getCouponList method: the constructor registers the method name,
 * and parseData passes the response to a new OrderCashHttpOut and returns it.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCashHttpIn extends HttpIn<OrderCashHttpOut> {

    private static final String METHOD_NAME = "groupon/getCouponList";

    public OrderCashHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected OrderCashHttpOut parseData(JSONObject response) throws JSONException {

        OrderCashHttpOut out = new OrderCashHttpOut();

        out.parseData(response);

        return out;
    }
}
