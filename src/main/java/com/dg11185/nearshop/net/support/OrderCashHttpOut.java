/*
 * Collects the coupons of a couponList response into Cash beans, keeping only those whose status
 * is 0. getCashList returns null when couponList is absent, and an empty list when no coupon
 * qualifies.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.Cash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCashHttpOut extends HttpOut {

    private List<Cash> cashList;

    public List<Cash> getCashList() {
        return cashList;
    }

    @Override
    public void parseData(JSONObject response) throws JSONException {

        JSONArray jsonArray =response.optJSONArray("couponList");

        if (jsonArray != null) {

            cashList = new ArrayList<>();

            for (int i = 0; i < jsonArray.length(); i++) {

                // getJSONObject throws JSONException if an entry is not an object, which ends the
                // parse.
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                // A missing or non-numeric status defaults to 1, so such entries are dropped;
                // because of this filter, state is 0 on every kept bean.
                if (jsonObject.optInt("status", 1) == 0) {

                    Cash cash = new Cash();

                    cash.id = jsonObject.optInt("couponId",0);
                    cash.code = jsonObject.optString("code");
                    cash.state = jsonObject.optInt("status");
                    cash.refundState = jsonObject.optInt("refundStatus");

                    cashList.add(cash);
                }
            }
        }
    }
}
