/*
 * Request that calls the same "groupon/list" method as the group-buy list but parses the reply
 * into the lighter GainProductHttpOut.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class GainProductHttpIn extends HttpIn<GainProductHttpOut> {

    private static final String METHOD_NAME = "groupon/list";

    public GainProductHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected GainProductHttpOut parseData(JSONObject jsonObj) throws JSONException {
        // Only id, name and price are kept from each product.
        GainProductHttpOut productOutMsg = new GainProductHttpOut();
        productOutMsg.parseData(jsonObj);
        return productOutMsg;
    }
}
