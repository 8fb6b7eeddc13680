/*
 * Result of the SMS code request; parseData takes no fields from the JSON.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取验证码协议
 */
public class GainCodeHttpOut extends HttpOut {

    @Override
    public void parseData(JSONObject json) throws JSONException {

    }
}
