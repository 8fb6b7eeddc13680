/*
 * Describes the "merVerify/getCountByPhone" request: the constructor sets that method name, and
 * parseData hands the reply JSON to a new CheckRecordListHttpOut and returns it.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckRecordListHttpIn extends HttpIn<CheckRecordListHttpOut> {

    private static final String METHOD_NAME = "merVerify/getCountByPhone";

    public CheckRecordListHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected CheckRecordListHttpOut parseData(JSONObject object) throws JSONException {
        CheckRecordListHttpOut recordHttpOut = new CheckRecordListHttpOut();
        recordHttpOut.parseData(object);
        return recordHttpOut;
    }
}
