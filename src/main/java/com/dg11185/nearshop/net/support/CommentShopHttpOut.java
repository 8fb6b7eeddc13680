/*
 * Holds the merchant comment reply. Its parseData reads no keys, so no data is kept.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentShopHttpOut extends HttpOut {

    @Override
    public void parseData(JSONObject object) throws JSONException {
    }
}
