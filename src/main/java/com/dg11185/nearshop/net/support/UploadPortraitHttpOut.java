/*
 * Stores the reply's "imgUrl" value for getImageUrl; optString makes it an empty string, not null,
 * when the key is missing.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPortraitHttpOut extends HttpOut {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        imageUrl = jsonObject.optString("imgUrl");
    }
}
