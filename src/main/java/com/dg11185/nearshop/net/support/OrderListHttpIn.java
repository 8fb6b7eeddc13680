/*
 * Request wrapper for the groupon/getMyOrders method: the constructor registers the method name,
 * and parseData passes the response to a new OrderListHttpOut and returns it.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderListHttpIn extends HttpIn<OrderListHttpOut> {

    private static final String METHOD_NAME = "groupon/getMyOrders";

    public OrderListHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected OrderListHttpOut parseData(JSONObject response) throws JSONException {

        OrderListHttpOut out = new OrderListHttpOut();

        out.parseData(response);

        return out;
    }
}
