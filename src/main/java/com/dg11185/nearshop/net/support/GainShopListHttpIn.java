/*
 * Request for a merchant list or merchant search ("merchant/getMerchantList"). The reply becomes a
 * GainShopListHttpOut with the total and the shops.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取商家列表或搜索商家请求
 */
public class GainShopListHttpIn extends HttpIn<GainShopListHttpOut> {

    private static final String METHOD_NAME = "merchant/getMerchantList";

    public GainShopListHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected GainShopListHttpOut parseData(JSONObject jsonObj) throws JSONException {
        // Both the list and the total are filled by its parseData.
        GainShopListHttpOut merchantListOutMsg = new GainShopListHttpOut();
        merchantListOutMsg.parseData(jsonObj);
        return merchantListOutMsg;
    }
}
