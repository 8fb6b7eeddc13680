/*
 * Turns the "addressList" array of the member address response into Address beans, in response
 * order. When the response is built with an area code, each address also gets an orderNum that
 * places addresses inside that area ahead of the rest.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.Address;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取会员地址列表协议
 */
public class GainAddressListHttpOut extends HttpOut {

    public List<Address> addressList;

    private String supportArea;                 //商家支持配送的区的areaNum

    public GainAddressListHttpOut() {
        super();
    }

    public GainAddressListHttpOut(String code) {
        super();
        supportArea = code;
    }

    @Override
    public void parseData(JSONObject json) throws JSONException {

        // A missing array gives an empty, non-null list, because the loop condition checks for
        // null before reading its length.
        JSONArray array = json.optJSONArray("addressList");
        addressList = new ArrayList<Address>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject jAddr = array.optJSONObject(i);
            Address addr = new Address();
            addr.id = jAddr.optInt("id");
            addr.userName = jAddr.optString("contacts");
            addr.userTel = jAddr.optString("mobilePhone");
            addr.province = jAddr.optString("provinceName");
            addr.city = jAddr.optString("cityName");
            addr.county = jAddr.optString("areaName");
            addr.areaNum = jAddr.optString("areaNum");
            addr.detail = jAddr.optString("address");
            addr.postCode = jAddr.optString("postCode");
            // Only a sortNum of exactly 1 marks the default address; a missing key reads as 0.
            addr.isDefault = jAddr.optInt("sortNum", 0) == 1;
            addr.remark = jAddr.optString("remark");

            if (supportArea != null) {
                if (addr.areaNum.startsWith(supportArea)) {   //支持的地址排在前列
                    // Example: with supportArea "4401", an areaNum of "440106" at index 2 gives 2,
                    // and any other area at index 2 gives 10002. Sorting ascending by orderNum
                    // then keeps response order inside each group while there are fewer than 10000
                    // entries.
                    addr.orderNum = i;
                } else {                        //不支持的地址排在后面
                    addr.orderNum = 10000 + i;
                }
            }
            addressList.add(addr);
        }
    }
}
