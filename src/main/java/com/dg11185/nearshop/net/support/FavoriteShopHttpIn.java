/*
 * Describes the "behavior/getFavorList" request: the constructor sets that method name, and
 * parseData passes the reply JSON to a new FavoriteShopHttpOut and returns it.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteShopHttpIn extends HttpIn<FavoriteShopHttpOut> {

    private static final String METHOD_NAME = "behavior/getFavorList";

    public FavoriteShopHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected FavoriteShopHttpOut parseData(JSONObject object) throws JSONException {
        FavoriteShopHttpOut shopHttpOut = new FavoriteShopHttpOut();
        shopHttpOut.parseData(object);
        return shopHttpOut;
    }
}
