/*
 * Request that asks the server to send an SMS registration code ("member/sendSmsRegCode") and
 * wraps the reply in a GainCodeHttpOut.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class GainCodeHttpIn extends HttpIn<GainCodeHttpOut> {

    private static final String METHOD_NAME = "member/sendSmsRegCode";

    public GainCodeHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected GainCodeHttpOut parseData(JSONObject jsonObj) throws JSONException {
        // The reply goes through parseData, which reads no fields from it.
        GainCodeHttpOut codeOutMsg = new GainCodeHttpOut();
        codeOutMsg.parseData(jsonObj);
        return codeOutMsg;
    }
}
