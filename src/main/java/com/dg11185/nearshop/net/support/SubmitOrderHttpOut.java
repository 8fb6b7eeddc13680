/*
 * Keeps the "orderId" value of the reply as a string in order; optString gives an empty string
 * when the key is absent.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitOrderHttpOut extends HttpOut {

    /**
     * 订单号
     */
    public String order;

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        order = jsonObject.optString("orderId");
    }
}
