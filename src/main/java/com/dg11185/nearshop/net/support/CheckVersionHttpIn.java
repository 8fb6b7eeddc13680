/*
 * Describes the "version/getLatest" request: the constructor sets that method name, and parseData
 * passes the reply JSON to a new CheckVersionHttpOut, which fills in the version details.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionHttpIn extends HttpIn<CheckVersionHttpOut> {

    private static final String METHOD_NAME = "version/getLatest";

    public CheckVersionHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected CheckVersionHttpOut parseData(JSONObject object) throws JSONException {
        CheckVersionHttpOut versionHttpOut = new CheckVersionHttpOut();
        versionHttpOut.parseData(object);
        return versionHttpOut;
    }
}
