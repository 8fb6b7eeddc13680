/*
 * Keeps the "orderInfo" string of the response for getPayInfo; a missing key gives an empty
 * string.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayInfoHttpOut extends HttpOut
{
	private String payInfo;

	public String getPayInfo()
	{
		return payInfo;
	}

	@Override
	public void parseData(JSONObject data) throws JSONException
	{
		this.payInfo = data.optString("orderInfo");
	}
}
