/*
 * Request for the member address list ("memAddress/getList"). It keeps an optional area code and
 * passes it to the response, which uses it to rank the parsed addresses.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class GainAddressListHttpIn extends HttpIn<GainAddressListHttpOut> {

    private String supportAreaNum;              //商家服务的区的编码

    private static final String METHOD_NAME = "memAddress/getList";

    public GainAddressListHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    public GainAddressListHttpIn(String supportAreaNum) {
        super();
        setMethodName(METHOD_NAME);
        this.supportAreaNum = supportAreaNum;
    }

    @Override
    protected GainAddressListHttpOut parseData(JSONObject jsonObj) throws JSONException {
        // A null supportAreaNum, which the no-argument constructor leaves, makes the response skip
        // setting orderNum on each address.
        GainAddressListHttpOut addressListOutMsg = new GainAddressListHttpOut(supportAreaNum);
        addressListOutMsg.parseData(jsonObj);
        return addressListOutMsg;
    }
}
