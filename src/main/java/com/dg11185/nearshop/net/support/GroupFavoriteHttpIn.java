/*
 * Request wrapper for the groupon/saveFavorites method: the constructor registers the method name,
 * and parseData passes the response to a new GroupFavoriteHttpOut and returns it.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupFavoriteHttpIn extends HttpIn<GroupFavoriteHttpOut> {

    private static final String METHOD_NAME = "groupon/saveFavorites";

    public GroupFavoriteHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected GroupFavoriteHttpOut parseData(JSONObject response) throws JSONException {

        GroupFavoriteHttpOut out = new GroupFavoriteHttpOut();

        out.parseData(response);

        return out;
    }
}
