/*
 * Request for recording a verification: the constructor sets the method name, and parseData hands
 * the response data to a new AddCheckResultHttpOut, which fills the discount, time, card and code
 * fields.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the AddCheckResult-Interface - 'merVerify/addRecord'.
 */
public class AddCheckResultHttpIn extends HttpIn<AddCheckResultHttpOut>
{
	private static final String METHOD_NAME = "merVerify/addRecord";

	public AddCheckResultHttpIn()
	{
		setMethodName(METHOD_NAME);
	}

	@Override
	protected AddCheckResultHttpOut parseData(JSONObject data) throws JSONException
	{
		AddCheckResultHttpOut out = new AddCheckResultHttpOut();
		out.parseData(data);
		return out;
	}
}
