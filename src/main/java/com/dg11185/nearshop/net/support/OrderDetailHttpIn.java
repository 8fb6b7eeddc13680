/*
 * Request wrapper for the groupon/getOrderDetail method: the constructor registers the method
 * name, and parseData passes the response to a new OrderDetailHttpOut and returns it.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailHttpIn extends HttpIn<OrderDetailHttpOut> {

    private static final String METHOD_NAME = "groupon/getOrderDetail";

    public OrderDetailHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected OrderDetailHttpOut parseData(JSONObject response) throws JSONException {

        OrderDetailHttpOut out = new OrderDetailHttpOut();

        out.parseData(response);

        return out;
    }
}
