/*
 * Parses a paged list of orders: total comes from the top-level total field, and each orderList
 * entry becomes an Order bean using the same field mapping as the order-detail parser, without
 * coupons or delivery data. Both fields are replaced on every parseData call; getOrderList returns
 * an empty list when orderList is absent, and null only before parsing.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.Order;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListHttpOut extends HttpOut {

    private int total;
    private List<Order> orderList;

    public List<Order> getOrderList() {
        return orderList;
    }

    public int getTotal() {
        return total;
    }

    @Override
    public void parseData(JSONObject response) throws JSONException {

        // getInt makes total mandatory: a missing or non-numeric value throws JSONException before
        // any order is read. The value is taken as sent and is not checked against the size of
        // orderList.
        total = response.getInt("total");

        // The list is created before the array is looked up, so an absent orderList leaves it
        // empty rather than null.
        orderList = new ArrayList<>();

        JSONArray jsonArray = response.optJSONArray("orderList");

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject jsonObject = jsonArray.optJSONObject(i);

                Order order = new Order();

                order.id = jsonObject.optInt("orderId");
                order.userId = jsonObject.optInt("userId");
                order.groupId = jsonObject.optInt("productId");
                order.quantity = jsonObject.optInt("quantity");
                // optDouble yields NaN for a missing total, and the float cast keeps NaN; the same
                // holds for productPrice and payAmount.
                order.orderPrice = (float) jsonObject.optDouble("total");
                order.orderPlatform = jsonObject.optInt("source");
                order.type = jsonObject.optInt("type");
                order.status = jsonObject.optInt("status");
                order.startTime = jsonObject.optString("createTime");
                // Overdue flags count only an exact 1, while isComment, canComment, canRefund and
                // canDelete are true for any positive value.
                order.payTimeOut = jsonObject.optInt("payOverdue") == 1;
                order.isTimeOut = jsonObject.optInt("productOverdue") == 1;
                order.payTime = jsonObject.optString("payTime");
                order.payment = jsonObject.optString("payMode");
                order.payPlatform = jsonObject.optInt("paySource");
                order.groupPrice = (float) jsonObject.optDouble("productPrice");
                order.groupName = jsonObject.optString("productName");
                order.suiteName = jsonObject.optString("planName");
                order.logo = jsonObject.optString("productCover");
                order.endTime = jsonObject.optString("productDeadline");
                order.usedQuantity = jsonObject.optInt("usedQuantity");
                order.refundQuantity = jsonObject.optInt("refundQuantity");
                order.remainQuantity = jsonObject.optInt("remainQuantity");
                order.exceptionType = jsonObject.optInt("exType");
                order.refundStatus = jsonObject.optInt("refundStatus");
                order.isComment = jsonObject.optInt("isComment") > 0;
                order.canComment = jsonObject.optInt("canComment") > 0;
                order.canRefund = jsonObject.optInt("canRefund") > 0;
                order.canDelete = jsonObject.optInt("canDelete") > 0;
                order.industryId = jsonObject.optInt("industryId");
                order.commentItem = jsonObject.optString("scoreNames");
                order.serialNum = jsonObject.optString("serialNo");
                order.payPrice = (float) jsonObject.optDouble("payAmount");

                order.voucherNum = jsonObject.optString("voucherNum");
                order.voucherName = jsonObject.optString("voucherName");
                // optInt truncates a fractional voucher amount; for example, 5.5 is stored as 5.
                order.voucherPrice = jsonObject.optInt("voucherAmount");
                order.areaNum = jsonObject.optString("areaId");

                orderList.add(order);
            }
        }
    }
}
