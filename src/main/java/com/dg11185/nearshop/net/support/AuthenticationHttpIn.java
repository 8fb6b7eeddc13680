/*
 * Request for the quantity a member may still buy: the constructor sets
 * 'groupon/getCanBuyQuantity', and parseData returns a new AuthenticationHttpOut holding
 * "quantity" as limitNum, or 0 when the key is missing.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the Authentication-Interface - 'groupon/getCanBuyQuantity'.
 */
public class AuthenticationHttpIn extends HttpIn<AuthenticationHttpOut>
{
	private static final String METHOD_NAME = "groupon/getCanBuyQuantity";

	public AuthenticationHttpIn()
	{
		setMethodName(METHOD_NAME);
	}

	@Override
	protected AuthenticationHttpOut parseData(JSONObject data) throws JSONException
	{
		AuthenticationHttpOut out = new AuthenticationHttpOut();
		out.parseData(data);
		return out;
	}
}
