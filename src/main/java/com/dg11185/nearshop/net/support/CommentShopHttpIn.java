/*
 * Describes the "merchant/commentMerchant" request: the constructor sets that method name, and
 * parseData feeds the reply JSON into a new CommentShopHttpOut and returns it.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentShopHttpIn extends HttpIn<CommentShopHttpOut> {

    private static final String METHOD_NAME = "merchant/commentMerchant";

    public CommentShopHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected CommentShopHttpOut parseData(JSONObject object) throws JSONException {
        CommentShopHttpOut shopHttpOut = new CommentShopHttpOut();
        shopHttpOut.parseData(object);
        return shopHttpOut;
    }
}
