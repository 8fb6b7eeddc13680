/*
 * Snapshot of an order as the server returns it, with every value kept as a string. parseEntity
 * fills the object from a JSON object whose keys match the field names. Every field starts as ""
 * and parseEntity reassigns all of them. Numbers, timestamps and flags therefore stay in text
 * form, and callers convert them when needed.
 */
package com.dg11185.nearshop.net.bean;

import org.json.JSONObject;

public class OrderInfo {
    public String orderId = "";
    public String userId = "";
    public String productId = "";
    public String quantity = "";
    public String total = "";
    public String source = "";

    public String status = "";
    public String createTime = "";
    public String payExpTime = "";
    public String payTime = "";
    public String payMode = "";
    public String paySource = "";

    public String productPrice = "";
    public String productName = "";
    public String planName = "";
    public String productCover = "";
    public String productDeadline = "";
    public String usedQuantity = "";
    public String refundQuantity = "";
    public String remainQuantity = "";
    public String refundDealingQuantity = "";
    public String refundingQuantity = "";
    public String refundedQuantity = "";
    public String isComment = "";
    public String industryId = "";

    public String scoreNames = "";
    public String payAmount = "";
    public String voucherNum = "";
    public String voucherName = "";
    public String voucherAmount = "";

    /**
     * optString without a fallback returns "" for a missing key, so a key absent from the object
     * overwrites any earlier value with "" instead of keeping it. A numeric value is turned into
     * its text: a quantity of 3 becomes "3", and a boolean isComment becomes "true" or "false".
     */
    public void parseEntity(JSONObject object) {
        orderId = object.optString("orderId");
        userId = object.optString("userId");
        productId = object.optString("productId");
        quantity = object.optString("quantity");
        total = object.optString("total");
        source = object.optString("source");
        status = object.optString("status");
        createTime = object.optString("createTime");
        payExpTime = object.optString("payExpTime");
        payTime = object.optString("payTime");
        payMode = object.optString("payMode");
        paySource = object.optString("paySource");
        productPrice = object.optString("productPrice");
        productName = object.optString("productName");
        planName = object.optString("planName");
        productCover = object.optString("productCover");
        productDeadline = object.optString("productDeadline");
        usedQuantity = object.optString("usedQuantity");
        refundQuantity = object.optString("refundQuantity");
        remainQuantity = object.optString("remainQuantity");
        refundDealingQuantity = object.optString("refundDealingQuantity");
        refundingQuantity = object.optString("refundingQuantity");
        refundedQuantity = object.optString("refundedQuantity");
        isComment = object.optString("isComment");
        industryId = object.optString("industryId");
        scoreNames = object.optString("scoreNames");
        payAmount = object.optString("payAmount");
        voucherNum = object.optString("voucherNum");
        voucherName = object.optString("voucherName");
        voucherAmount = object.optString("voucherAmount");
    }
}
