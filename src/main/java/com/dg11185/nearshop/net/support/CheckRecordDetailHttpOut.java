/*
 * Turns the verification detail reply into a single Check object, read from the nested
 * "userVerifyVo" object and returned by getCheck.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.Check;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckRecordDetailHttpOut extends HttpOut {

    private Check check;

    /**
     * Null until parseData has run. After that it is the Check from the latest parse.
     */
    public Check getCheck() {
        return check;
    }

    @Override
    public void parseData(JSONObject object) throws JSONException {
        JSONObject temp = object.optJSONObject("userVerifyVo");
        check = new Check();
        // Every field uses the opt getters, so a missing key leaves 0 for numbers and an empty
        // string for text instead of throwing. Both id and shopId come from merchantId.
        check.id = temp.optInt("merchantId");
        check.shopId = temp.optInt("merchantId");
        check.name = temp.optString("merchantName");
        check.address = temp.optString("address");
        check.tel = temp.optString("telephone");
        check.logo = temp.optString("midPhotoUrl");
        check.rating = temp.optInt("avgRating");
        check.preferential = temp.optInt("preferentialType");
        check.discount = temp.optString("discountMsg");
        check.preferentialCode = temp.optString("preferentialNo");
        check.cardId = temp.optString("cardNo");
        check.userTel = temp.optString("mobilePhone");
        check.time = temp.optString("consumeTime");
        // totalAmount is read as an int, so an amount of 12.5 arrives as 12.
        check.count = temp.optInt("totalAmount");
    }
}
