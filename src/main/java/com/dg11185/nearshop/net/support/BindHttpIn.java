/*
 * Request for activating and adding a member card: the constructor sets the method name
 * 'memCard/activeAndAdd', and parseData returns a new BindHttpOut, whose parse reads nothing.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the Bind-Interface 'memCard/activeAndAdd'.
 */
public class BindHttpIn extends HttpIn<BindHttpOut>
{
	private static final String METHOD_NAME = "memCard/activeAndAdd";

	public BindHttpIn()
	{
		setMethodName(METHOD_NAME);
	}

	@Override
	protected BindHttpOut parseData(JSONObject data) throws JSONException
	{
		BindHttpOut out = new BindHttpOut();
		out.parseData(data);
		return out;
	}
}
