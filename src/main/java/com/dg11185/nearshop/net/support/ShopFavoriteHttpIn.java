/*
 * Sends the "behavior/favor" method and wraps the reply JSON in a ShopFavoriteHttpOut created
 * fresh for each parse.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopFavoriteHttpIn extends HttpIn<ShopFavoriteHttpOut> {

    private static final String METHOD_NAME = "behavior/favor";

    public ShopFavoriteHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected ShopFavoriteHttpOut parseData(JSONObject jsonObject) throws JSONException {
        ShopFavoriteHttpOut output = new ShopFavoriteHttpOut();
        output.parseData(jsonObject);
        return output;
    }
}
