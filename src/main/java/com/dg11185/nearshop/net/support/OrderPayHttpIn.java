/*
 * Binds the "groupon/payOrder" method name to an HttpIn request at construction and turns the JSON
 * it is given into an OrderPayHttpOut, whose own parseData does all of the field reading.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayHttpIn extends HttpIn<OrderPayHttpOut> {

    private static final String METHOD_NAME = "groupon/payOrder";

    public OrderPayHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected OrderPayHttpOut parseData(JSONObject jsonObject) throws JSONException {
        OrderPayHttpOut output = new OrderPayHttpOut();
        output.parseData(jsonObject);
        return output;
    }
}
