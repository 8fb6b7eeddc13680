/*
 * Request for one merchant's details ("merchant/getMerchantInfo"). The reply becomes a single
 * ShopData.Shop with stats, user flags and products.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取商家详情列表请求
 */
public class GainShopHttpIn extends HttpIn<GainShopHttpOut> {

    private static final String METHOD_NAME = "merchant/getMerchantInfo";

    public GainShopHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected GainShopHttpOut parseData(JSONObject jsonObj) throws JSONException {
        // The parsed shop is then available through getShop.
        GainShopHttpOut merchantDetailOutMsg = new GainShopHttpOut();
        merchantDetailOutMsg.parseData(jsonObj);
        return merchantDetailOutMsg;
    }
}
