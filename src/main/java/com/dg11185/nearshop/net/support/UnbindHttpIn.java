/*
 * Sets the "memCard/del" method name on construction and produces an UnbindHttpOut from the reply
 * by delegating to its parseData.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindHttpIn extends HttpIn<UnbindHttpOut> {

    private static final String METHOD_NAME = "memCard/del";

    public UnbindHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected UnbindHttpOut parseData(JSONObject jsonObject) throws JSONException {
        UnbindHttpOut output = new UnbindHttpOut();
        output.parseData(jsonObject);
        return output;
    }
}
