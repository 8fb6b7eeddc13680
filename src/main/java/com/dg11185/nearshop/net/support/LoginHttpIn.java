/*
 * Request wrapper for the member/login method: the constructor registers the method name, and
 * parseData passes the response to a new LoginHttpOut and returns it.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHttpIn extends HttpIn<LoginHttpOut> {

    private static final String METHOD_NAME = "member/login";

    public LoginHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected LoginHttpOut parseData(JSONObject response) throws JSONException {

        LoginHttpOut out = new LoginHttpOut();

        out.parseData(response);

        return out;
    }
}
