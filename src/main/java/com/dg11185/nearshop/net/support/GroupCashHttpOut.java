/*
 * Collects only the vouchers from "couponList" whose status is 0, in server order, and drops all
 * others.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.Cash;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取团购代金券列表响应
 */
public class GroupCashHttpOut extends HttpOut {

    private List<Cash> cashList;

    public List<Cash> getCashList() {
        return cashList;
    }

    @Override
    public void parseData(JSONObject json) throws JSONException {
        // getJSONArray throws JSONException when couponList is missing or is not an array, so
        // unlike the other lists here no empty result is produced.
        JSONArray array = json.getJSONArray("couponList");
        cashList = new ArrayList<Cash>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject jCash = array.optJSONObject(i);
            Cash cash = new Cash();
            cash.id = jCash.optInt("couponId");
            cash.code = jCash.optString("code");
            cash.state = jCash.optInt("status");
            if (cash.state == 0) {
                // refundStatus is read only for vouchers that are kept; a missing value gives 0.
                cash.refundState = jCash.optInt("refundStatus");
                cashList.add(cash);
            }
        }
    }
}
