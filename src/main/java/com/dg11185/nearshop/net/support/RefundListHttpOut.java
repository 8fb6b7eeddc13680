/*
 * Splits one reply into an Order taken from "orderInfo" and at most one Refund taken from
 * "refundList", both exposed through getters. Numbers come through optInt or optDouble, text
 * through optString, and several integer flags become booleans. The Order is always created, while
 * the Refund is created only when the list has entries, so callers must allow getRefund to return
 * null.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.Order;
import com.dg11185.nearshop.net.bean.Refund;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundListHttpOut extends HttpOut {

    private Order order;
    private Refund refund;

    public Order getOrder() {
        return order;
    }

    public Refund getRefund() {
        return refund;
    }

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        //订单信息
        JSONObject orderObject = jsonObject.optJSONObject("orderInfo");
        // Order fields mix order data and group-buy product data from the same object, for example
        // groupId from "productId", startTime from "createTime" and payment from "payMode".
        order = new Order();
        order.id = orderObject.optInt("orderId");
        order.userId = orderObject.optInt("userId");
        order.groupId = orderObject.optInt("productId");
        order.quantity = orderObject.optInt("quantity");
        // optDouble yields NaN for a missing key and the float cast keeps it, so prices here and
        // below read NaN rather than 0 when absent.
        order.orderPrice = (float) orderObject.optDouble("total");
        order.orderPlatform = orderObject.optInt("source");
        order.type = orderObject.optInt("type");
        order.status = orderObject.optInt("status");
        order.startTime = orderObject.optString("createTime");
        // Only a value of exactly 1 marks the order timed out; 0, 2 or a missing key all give
        // false.
        order.isTimeOut = orderObject.optInt("payOverdue") == 1;
        order.payTime = orderObject.optString("payTime");
        order.payment = orderObject.optString("payMode");
        order.payPlatform = orderObject.optInt("paySource");
        //团购信息
        order.groupPrice = (float) orderObject.optDouble("productPrice");
        order.groupName = orderObject.optString("productName");
        order.suiteName = orderObject.optString("planName");
        order.logo = orderObject.optString("productCover");
        order.endTime = orderObject.optString("productDeadline");
        order.usedQuantity = orderObject.optInt("usedQuantity");
        order.refundQuantity = orderObject.optInt("refundQuantity");
        order.remainQuantity = orderObject.optInt("remainQuantity");
        order.exceptionType = orderObject.optInt("exType");
        order.refundStatus = orderObject.optInt("refundStatus");
        // These flags use greater than zero, so any positive value such as 2 counts as true,
        // unlike the exact match used for isTimeOut.
        order.isComment = orderObject.optInt("isComment") > 0;
        order.canComment = orderObject.optInt("canComment") > 0;
        order.canRefund = orderObject.optInt("canRefund") > 0;
        order.canDelete = orderObject.optInt("canDelete") > 0;
        order.industryId = orderObject.optInt("industryId");
        order.commentItem = orderObject.optString("scoreNames");
        order.serialNum = orderObject.optString("serialNo");
        order.payPrice = (float) orderObject.optDouble("payAmount");
        order.voucherNum = orderObject.optString("voucherNum");
        order.voucherName = orderObject.optString("voucherName");
        order.voucherPrice = orderObject.optInt("voucherAmount");
        //退款信息
        JSONArray refundArray = jsonObject.optJSONArray("refundList");
        // An absent or empty "refundList" skips this block and leaves refund null.
        if (refundArray != null && refundArray.length() > 0) {
            refund = new Refund();

            // Only the first entry is read, so a list of three refunds yields just the first one.
            JSONObject refundObject = refundArray.optJSONObject(0);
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
}
