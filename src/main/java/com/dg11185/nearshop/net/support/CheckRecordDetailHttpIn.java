/*
 * Describes the "merVerify/getUserVerifyInfo" request: the constructor sets that method name, and
 * parseData wraps the reply JSON in a new CheckRecordDetailHttpOut, which does the field reading.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckRecordDetailHttpIn extends HttpIn<CheckRecordDetailHttpOut> {

    private static final String METHOD_NAME = "merVerify/getUserVerifyInfo";

    public CheckRecordDetailHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected CheckRecordDetailHttpOut parseData(JSONObject object) throws JSONException {
        CheckRecordDetailHttpOut detailHttpOut = new CheckRecordDetailHttpOut();
        detailHttpOut.parseData(object);
        return detailHttpOut;
    }
}
