/*
 * Request for the group-buy voucher list ("groupon/getCouponList"). Its METHOD_NAME is public,
 * unlike the other requests here, and the reply becomes a GroupCashHttpOut.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取团购代金券列表请求
 */
public class GroupCashHttpIn extends HttpIn<GroupCashHttpOut> {

    public static final String METHOD_NAME = "groupon/getCouponList";

    public GroupCashHttpIn() {
        super();
        setMethodName(METHOD_NAME);
    }

    @Override
    protected GroupCashHttpOut parseData(JSONObject jsonObj) throws JSONException {
        GroupCashHttpOut cashListOutMsg = new GroupCashHttpOut();
        cashListOutMsg.parseData(jsonObj);
        return cashListOutMsg;
    }
}
