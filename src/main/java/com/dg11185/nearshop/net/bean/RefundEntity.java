/*
 * Refund record kept entirely as strings. Each field defaults to "" and is filled by parseEntity
 * from the JSON key of the same name.
 */
package com.dg11185.nearshop.net.bean;

import org.json.JSONObject;

public class RefundEntity {
    public String refundId = "";
    public String orderId = "";
    public String userId = "";
    public String applyTime = "";
    public String quantity = "";
    public String cancelTime = "";
    public String dealingTime = "";
    public String status = "";
    public String dealedTime = "";
    public String amount = "";
    public String way = "";
    public String reason = "";
    public String couponCodes = "";
    public String failReason = "";

    /**
     * Every field is reassigned, so a key missing from the object resets that field to "". Numeric
     * values such as amount or quantity arrive as their text form, for example "2".
     */
    public void parseEntity(JSONObject object) {
        refundId = object.optString("refundId");
        orderId = object.optString("orderId");
        userId = object.optString("userId");
        applyTime = object.optString("applyTime");
        quantity = object.optString("quantity");
        cancelTime = object.optString("cancelTime");
        dealingTime = object.optString("dealingTime");
        status = object.optString("status");
        dealedTime = object.optString("dealedTime");
        amount = object.optString("amount");
        way = object.optString("way");
        reason = object.optString("reason");
        couponCodes = object.optString("couponCodes");
        failReason = object.optString("failReason");
    }
}
