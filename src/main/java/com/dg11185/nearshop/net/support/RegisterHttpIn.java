/*
 * Wraps the "member/regByMobilePhone" call: the name is set once in the constructor and each reply
 * is parsed into a fresh RegisterHttpOut.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterHttpIn extends HttpIn<RegisterHttpOut> {

    private static final String METHOD_NAME = "member/regByMobilePhone";

    public RegisterHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected RegisterHttpOut parseData(JSONObject jsonObject) throws JSONException {
        RegisterHttpOut output = new RegisterHttpOut();
        output.parseData(jsonObject);
        return output;
    }
}
