/*
 * Describes the "groupon/getFavoritesList" request: the constructor sets that method name, and
 * parseData hands the reply JSON to a new FavoriteGroupHttpOut, which builds the list.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoriteGroupHttpIn extends HttpIn<FavoriteGroupHttpOut> {

    private static final String METHOD_NAME = "groupon/getFavoritesList";

    public FavoriteGroupHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected FavoriteGroupHttpOut parseData(JSONObject object) throws JSONException {
        FavoriteGroupHttpOut groupHttpOut = new FavoriteGroupHttpOut();
        groupHttpOut.parseData(object);
        return groupHttpOut;
    }
}
