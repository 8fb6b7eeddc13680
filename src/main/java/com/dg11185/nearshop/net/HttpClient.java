/*
 * Sends an HttpIn request through one shared asynchronous client and routes the outcome back into
 * that same HttpIn's onSuccess or onFailure. get and post read the URL and parameters from the
 * request object when called, so the request must be fully set up first. A transport error whose
 * exception is an IOException becomes a connection message; any other transport error becomes the
 * HTTP status code as text. A reply body is parsed as JSON, and its status field decides success;
 * any other status is translated through errInfo, falling back to a generic unknown-error text.
 */
package com.dg11185.nearshop.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对第三方网络请求库的封装
 */
public class HttpClient {
    /**
     * One client instance is shared by every request made through this class.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Maps the server's status strings to the message handed to the failure callback; any status
     * not listed here is reported as an unknown error.
     */
    private static Map<String, String> errInfo = new HashMap<>();

    static {
        errInfo.put("FAILE", "调用失败");
        errInfo.put("EXCEPTION", "WS调用失败");
        errInfo.put("WS_FAIL", "WS调用失败");
        errInfo.put("ILLEGAL_PAR", "参数异常");
        errInfo.put("ILLEGAL_SIGN", "签名无效");
        errInfo.put("ILLEGAL_VC", "手机验证码错误或无效");
        errInfo.put("ILLEGAL_TOKEN", "令牌环无效");
        errInfo.put("MEM_NOTFOUND", "该会员不存在");
        errInfo.put("MEM_ILLEGALPWD", "密码不正确");
        errInfo.put("MEM_MEMEXITS", "手机号已注册");
        errInfo.put("REQ_UN_TIMEOUT", "5分钟内不允许重复请求");
        errInfo.put("CARD_NOTFOUND", "卡号错误");
        errInfo.put("CARD_NOTACTIVE", "卡未激活");
        errInfo.put("CARD_OVERDUE", "卡已过期");
        errInfo.put("DB_FAIL", "数据库错误");
        errInfo.put("MOBILE_NOTBIND", "卡未绑定");
        errInfo.put("CARD_ILLEGALPWD", "密码错误");
        errInfo.put("CARD_MAPPING", "此卡已被绑定");
        errInfo.put("CARD_ACTIVED", "此卡已激活");
        errInfo.put("APPLY_PAY_FAIL", "支付请求失败");
        errInfo.put("NOT_FOUND", "NOT_FOUND");
        errInfo.put("MEMBER_NO_PERMISSION", "MEMBER_NO_PERMISSION");
        errInfo.put("VOUCHER_PRODUCT_LIMIT", "抵用券团购限制");
        errInfo.put("VOUCHER_INDUSTRY_LIMIT", "抵用券行业限制");
        errInfo.put("VOUCHER_AREA_LIMIT", "抵用券地区限制");
        errInfo.put("VOUCHER_AMOUNT_LIMIT", "抵用券最低金额限制");
        errInfo.put("VOUCHER_PLATFORM_LIMIT", "抵用券平台限制");
        errInfo.put("VOUCHER_NOT_START", "抵用券尚未开始使用");
        errInfo.put("VOUCHER_INVALID", "抵用券已失效");
        errInfo.put("VOUCHER_USED", "抵用券已使用");
        errInfo.put("VOUCHER_MOBILEPHONE_MISMATCH", "抵用券手机号不匹配");
        errInfo.put("VOUCHER_NOT_FOUND", "抵用券不存在");
        errInfo.put("PRODUCT_LEVEL_LIMIT", "等级不够");
        errInfo.put("PRODUCT_OVERDUE", "团购过期");
        errInfo.put("PRODUCT_LOW_STOCK", "库存不足");
        errInfo.put("PRODUCT_NOT_FOUND", "团购不存在");
        errInfo.put("ORDER_NOT_FOUND", "此订单不存在");
        errInfo.put("ORDER_UNPAID", "此订单未付款");
        errInfo.put("REFUND_DEALING", "此订单正在退款中");
        errInfo.put("REFUND_DONE", "此订单已成功退款");
        errInfo.put("REFUND_FAI", "订单不能退款（金额非法）");
        errInfo.put("MERCHANT_STATUS_ERROR", "商家不存在或过期");
    }

    /**
     * Only the request object receives the outcome; the handler argument is not called on any path
     * here.
     */
    public static void get(final HttpIn<?> in, AsyncHttpResponseHandler responseHandler) {
        client.get(in.getUrl(), in.getParam(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Other failures, such as an HTTP 500 reply, pass the code as text, giving "500".
                if (error instanceof IOException) {
                    in.onFailure("无法连接服务器，请检查网络", null);
                } else {
                    in.onFailure(String.valueOf(statusCode), null);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json = new JSONObject(new String(responseBody));
                    String status = json.optString("status", "");
                    // A body with no status key yields "" here, which has no errInfo entry and so
                    // reports the unknown-error text.
                    if (status.equals("SUCCESS")) {
                        in.onSuccess(json);
                    } else {
                        // The parsed JSON is passed along with the message so the listener can
                        // read extra fields from a rejected reply.
                        String resMsg = errInfo.get(status);
                        if (resMsg == null) {
                            resMsg = "未知错误";
                        }
                        in.onFailure(resMsg, json);
                    }
                } catch (JSONException e) {
                    // The catch also covers a JSONException thrown by the request's parseData
                    // inside onSuccess, so a subclass parsing error reaches the listener as this
                    // same parse-error failure.
                    in.onFailure("数据解析错误", null);
                    e.printStackTrace();
                }
            }
        });
    }

    public static void post(final HttpIn<?> in) {
        client.post(in.getUrl(), in.getParam(), new AsyncHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                error.printStackTrace();
                if (error instanceof IOException) {
                    in.onFailure("无法连接服务器，请检查网络", null);
                } else {
                    in.onFailure(String.valueOf(statusCode), null);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody);
                    JSONObject json = new JSONObject(response);
                    // Unlike get, post falls back to a dpStatus key when status is absent, and
                    // then to "ERROR". For example, {"dpStatus":"SUCCESS"} succeeds here but fails
                    // as unknown in get.
                    String status = json.optString("status", null);
                    if (status == null) {
                        status = json.optString("dpStatus", "ERROR");
                    }
                    if (status.equals("SUCCESS")) {
                        in.onSuccess(json);
                    } else {
                        String resMsg = errInfo.get(status);
                        if (resMsg == null) {
                            resMsg = "未知错误";
                        }
                        in.onFailure(resMsg, json);
                    }
                } catch (JSONException e) {
                    in.onFailure("数据解析错误", null);
                    e.printStackTrace();
                }
            }
        });
    }
}
