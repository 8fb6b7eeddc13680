/*
 * Request object fixed to "merchant/getMerchantCommentList" that turns each reply into a new
 * ShopCommentHttpOut through that class's parseData.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCommentHttpIn extends HttpIn<ShopCommentHttpOut> {

    private static final String METHOD_NAME = "merchant/getMerchantCommentList";

    public ShopCommentHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected ShopCommentHttpOut parseData(JSONObject jsonObject) throws JSONException {
        ShopCommentHttpOut output = new ShopCommentHttpOut();
        output.parseData(jsonObject);
        return output;
    }
}
