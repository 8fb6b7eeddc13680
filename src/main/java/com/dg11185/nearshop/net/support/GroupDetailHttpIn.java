/*
 * Request wrapper for the groupon/detail method: the constructor registers the method name, and
 * parseData hands the response JSON to a new GroupDetailHttpOut and returns it.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class GroupDetailHttpIn extends HttpIn<GroupDetailHttpOut> {

    private static final String METHOD_NAME = "groupon/detail";

    public GroupDetailHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected GroupDetailHttpOut parseData(JSONObject response) throws JSONException {

        GroupDetailHttpOut out = new GroupDetailHttpOut();

        out.parseData(response);

        return out;
    }
}
