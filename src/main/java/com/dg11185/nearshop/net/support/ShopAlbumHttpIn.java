/*
 * Sets the "merchant/getPhotoList" method name and parses each response into a ShopAlbumHttpOut
 * built fresh for that call.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopAlbumHttpIn extends HttpIn<ShopAlbumHttpOut> {

    private static final String METHOD_NAME = "merchant/getPhotoList";

    public ShopAlbumHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected ShopAlbumHttpOut parseData(JSONObject jsonObject) throws JSONException {
        ShopAlbumHttpOut output = new ShopAlbumHttpOut();
        output.parseData(jsonObject);
        return output;
    }

}
