/*
 * Describes the "groupon/checkPay" request: the constructor sets that method name, and parseData
 * turns the reply JSON into a new CheckPaymentHttpOut by handing it the whole object.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPaymentHttpIn extends HttpIn<CheckPaymentHttpOut> {

    private static final String METHOD_NAME = "groupon/checkPay";

    public CheckPaymentHttpIn() {
        setMethodName(METHOD_NAME);
    }

    @Override
    protected CheckPaymentHttpOut parseData(JSONObject object) throws JSONException {
        CheckPaymentHttpOut paymentHttpOut = new CheckPaymentHttpOut();
        paymentHttpOut.parseData(object);
        return paymentHttpOut;
    }
}
