/*
 * Holds the image upload reply. parseData copies status, imgUrl and imgsAddr as strings, and each
 * is empty when its key is missing.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentImageHttpOut extends HttpOut {

    public String status;
    public String imgUrl;
    public String imgsAddr;

    @Override
    public void parseData(JSONObject object) throws JSONException {
        status = object.optString("status");
        imgUrl = object.optString("imgUrl");
        imgsAddr = object.optString("imgsAddr");
    }
}
