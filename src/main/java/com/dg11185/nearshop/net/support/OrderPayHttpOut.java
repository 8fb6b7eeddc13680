/*
 * Decodes the pay-order reply into public fields. On success it fills a serial number and a set of
 * payment link strings and leaves errInfo null. Otherwise it leaves those fields null and sets
 * errInfo to a Chinese message chosen from the first failure entry. Callers should check status
 * first, since only the fields of the matching branch are ever assigned.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPayHttpOut extends HttpOut {

    public boolean status;
    public String errInfo;

    public String serialCode;
    public String cardUrl;
    public String alipayUrl;
    public String phoneAlipayUrl;
    public String phoneCardUrl;
    public String alipayAppURL;

    @Override
    public void parseData(JSONObject jsonObject) throws JSONException {
        // Success means the "status" value equals "SUCCESS" exactly, case included; a missing key
        // yields an empty string from optString, so status is false.
        status = jsonObject.optString("status").equals("SUCCESS");

        if (status) {
            //////////////////////////
            //返回支付链接时使用
            //////////////////////////
            serialCode = jsonObject.optString("serialNo");
            cardUrl = jsonObject.optString("psbcPayURL");
            alipayUrl = jsonObject.optString("alipayURL");
            phoneAlipayUrl = jsonObject.optString("alipayWpURL");
            phoneCardUrl = jsonObject.optString("psbcMpURL");
            alipayAppURL = jsonObject.optString("alipayAppURL");

        } else {
            //////////////////////////
            //支付申请失败处理
            //////////////////////////
            JSONArray infoArray = jsonObject.optJSONArray("info");
            // Only the first element of "info" is read, and a missing or empty array falls through
            // to the generic failure message below.
            if (infoArray != null && infoArray.length() > 0) {
                JSONObject infoObject = infoArray.optJSONObject(0);
                // A missing "failType" reads as 0 and lands in default; for example
                // {"failType":13} selects the already-paid message, while 4 gets the generic one.
                switch (infoObject.optInt("failType", 0)) {
                    case 1:
                        //商品下架
                        errInfo = "商品已下架";
                        break;
                    case 2:
                        //库存不足
                        errInfo = "库存不足";
                        break;
                    case 3:
                        //团购过期
                        errInfo = "团购已过期";
                        break;
                    case 11:
                        //订单不存在
                        errInfo = "订单不存在";
                        break;
                    case 12:
                        //订单失效
                        errInfo = "订单失效";
                        break;
                    case 13:
                        //订单已支付
                        errInfo = "订单已支付";
                        break;
                    default:
                        errInfo = "支付申请失败";
                        break;
                }
            } else {
                errInfo = "支付申请失败";
            }
        }
    }
}
