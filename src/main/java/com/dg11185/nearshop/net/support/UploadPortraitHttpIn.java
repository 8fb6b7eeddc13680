/*
 * Names the request "member/upload" and parses each reply into a new UploadPortraitHttpOut, which
 * reads the image URL.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPortraitHttpIn extends HttpIn<UploadPortraitHttpOut> {

    private static final String METHOD_NAME = "member/upload";

    public UploadPortraitHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected UploadPortraitHttpOut parseData(JSONObject jsonObject) throws JSONException {
        UploadPortraitHttpOut output = new UploadPortraitHttpOut();
        output.parseData(jsonObject);
        return output;
    }
}
