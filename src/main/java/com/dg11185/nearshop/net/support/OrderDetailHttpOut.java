/*
 * Parses an order-detail response into one Order bean, built from orderInfo, its coupons from
 * couponList and its delivery details from orderPost. The coupon codes are also copied into the
 * public cashCodes array, index for index with order.cashList. order.cashList is a new list on
 * each call, but cashCodes stays null when couponList is absent, and order.goods is set only when
 * orderPost exists.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.Cash;
import com.dg11185.nearshop.net.bean.Goods;
import com.dg11185.nearshop.net.bean.Order;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailHttpOut extends HttpOut {

    public Order order;

    public String[] cashCodes;

    @Override
    public void parseData(JSONObject response) throws JSONException {

        order = new Order();

        JSONObject jsonObject = response.optJSONObject("orderInfo");

        order.id = jsonObject.optInt("orderId");
        order.userId = jsonObject.optInt("userId");
        order.groupId = jsonObject.optInt("productId");
        order.type = jsonObject.optInt("type");
        order.quantity = jsonObject.optInt("quantity");
        order.orderPrice = (float) jsonObject.optDouble("total");
        order.orderPlatform = jsonObject.optInt("source");
        order.status = jsonObject.optInt("status");
        order.startTime = jsonObject.optString("createTime");
        // The two overdue flags are true only for exactly 1, while the is/can flags below accept
        // any positive value.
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
        // optInt truncates a fractional amount; for example, 5.5 is stored as 5.
        order.voucherPrice = jsonObject.optInt("voucherAmount");
        order.areaNum = jsonObject.optString("areaId");

        order.cashList = new ArrayList<>();

        JSONArray jsonArray = response.optJSONArray("couponList");

        if (jsonArray != null) {

            // The array is sized from the coupon count, so cashCodes[i] matches the i-th Cash
            // added below.
            cashCodes = new String[jsonArray.length()];

            for (int i = 0; i < jsonArray.length(); i++) {

                // No status filter is applied here, so every coupon entry is kept, whatever its
                // state.
                JSONObject cashJson = jsonArray.optJSONObject(i);

                Cash cash = new Cash();

                cash.id = cashJson.optInt("couponId");
                cash.code = cashJson.optString("code");
                cash.state = cashJson.optInt("status");
                cash.refundState = cashJson.optInt("refundStatus");

                order.cashList.add(cash);

                cashCodes[i] = cash.code;
            }
        }

        JSONObject jsonPost = response.optJSONObject("orderPost");

        if (jsonPost != null) {
            // Goods collects the contact name, phone and address, followed by the shipment time,
            // carrier and tracking serial.
            Goods goods = new Goods();

            goods.orderId = jsonPost.optInt("orderId");

            goods.userName = jsonPost.optString("contacts");
            goods.userTel = jsonPost.optString("mobilePhone");
            goods.userAddress = jsonPost.optString("addressDetail");

//            物流相关
            goods.postTime = jsonPost.optString("postTime");
            goods.postCompany = jsonPost.optString("postCompany");
            goods.postId = jsonPost.optString("postSerialNo");

            order.goods = goods;
        }
    }
}
