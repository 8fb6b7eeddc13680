/*
 * Copies the member object of a login response into the UserData singleton instead of holding
 * fields of its own, so each parse overwrites the current user's id, name, phone, email, signature
 * and portrait.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.data.UserData;
import com.dg11185.nearshop.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHttpOut extends HttpOut {

    @Override
    public void parseData(JSONObject response) throws JSONException {

        UserData userData = UserData.getInstance();

        JSONObject jsonUser = response.optJSONObject("member");

        userData.id = jsonUser.optString("userId");
        userData.name = jsonUser.optString("userName");
        userData.telephone = jsonUser.optString("mobilePhone");
        userData.email = jsonUser.optString("email");
        userData.signature = jsonUser.optString("signature");
        // The portrait is taken from the minPhoto field.
        userData.portrait = jsonUser.optString("minPhoto");
    }
}
