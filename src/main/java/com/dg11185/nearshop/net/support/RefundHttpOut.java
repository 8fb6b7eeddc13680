/*
 * Reads the "refund" object of a reply into one Refund exposed by getRefund. Each field is copied
 * by key, and absent keys give 0 for numbers and an empty string for text.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.Refund;

import org.json.JSONException;
import org.json.JSONObject;

public class RefundHttpOut extends HttpOut {

    private Refund refund;

    public Refund getRefund() {
        return refund;
    }

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        //退款信息
        JSONObject refundObject = jsonObject.optJSONObject("refund");
        // A new Refund is built on every call. Some keys differ from the field names: "dealedTime"
        // goes into finishTime, "amount" is kept as a string in price, and "couponCodes" goes into
        // cashCodes.
        refund = new Refund();
        refund.id = refundObject.optInt("refundId");
        refund.orderId = refundObject.optInt("orderId");
        refund.userId = refundObject.optInt("userId");
        refund.status = refundObject.optInt("status");
        refund.applyTime = refundObject.optString("applyTime");
        refund.cancelTime = refundObject.optString("cancelTime");
        refund.dealingTime = refundObject.optString("dealingTime");
        refund.finishTime = refundObject.optString("dealedTime");
        refund.quantity = refundObject.optInt("quantity");
        refund.price = refundObject.optString("amount");
        refund.way = refundObject.optInt("way");
        refund.reason = refundObject.optString("reason");
        refund.cashCodes = refundObject.optString("couponCodes");
        refund.failReason = refundObject.optString("failReason");
        refund.groupName = refundObject.optString("productName");
    }
}
