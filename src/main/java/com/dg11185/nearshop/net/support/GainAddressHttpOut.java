/*
 * Reads one address from the reply's "address" object into the public address field. When that
 * object is absent, the field is set to null.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.Address;

import org.json.JSONException;
import org.json.JSONObject;

public class GainAddressHttpOut extends HttpOut {

    public Address address;

    @Override
    public void parseData(JSONObject object) throws JSONException {
        JSONObject temp = object.optJSONObject("address");
        if (temp != null) {
            address = new Address();
            address.id = temp.optInt("id");
            address.userName = temp.optString("contacts");
            address.userTel = temp.optString("mobilePhone");
            address.province = temp.optString("provinceName");
            address.city = temp.optString("cityName");
            address.county = temp.optString("areaName");
            address.areaNum = temp.optString("areaNum");
            address.detail = temp.optString("address");
            address.postCode = temp.optString("postCode");
            // Only a sortNum of exactly 1 marks the address as default. Values of 0 or 2, or a
            // missing value, give false.
            address.isDefault = temp.optInt("sortNum", 0) == 1;
            address.remark = temp.optString("remark");
        } else {
            // Resetting to null means a reused holder does not keep an earlier address after a
            // reply that has none.
            address = null;
        }
    }
}
