package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the Authentication-Interface - 'groupon/getCanBuyQuantity'.
 */
public class AuthenticationHttpOut extends HttpOut
{
	private int limitNum;

	public int getLimitNum()
	{
		return limitNum;
	}

	@Override
	public void parseData(JSONObject data) throws JSONException
	{
		// The limit is 0 when quantity is missing or not a number.
		limitNum = data.optInt("quantity");
	}

}
