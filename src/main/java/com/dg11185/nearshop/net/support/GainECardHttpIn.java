/*
 * Request for the member's card list ("memCard/getList"). Parsing is handed to a new
 * GainECardHttpOut for each response.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class GainECardHttpIn extends HttpIn<GainECardHttpOut> {

    private static final String METHOD_NAME = "memCard/getList";

    public GainECardHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected GainECardHttpOut parseData(JSONObject jsonObj) throws JSONException {
        // Each call builds a new result object, so a previous result is not overwritten.
        GainECardHttpOut cardListOutMsg = new GainECardHttpOut();
        cardListOutMsg.parseData(jsonObj);
        return cardListOutMsg;
    }
}
