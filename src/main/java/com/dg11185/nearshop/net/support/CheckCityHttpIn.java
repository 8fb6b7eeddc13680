/*
 * Request for all areas: the constructor sets the method name 'common/getAllAreas', and parseData
 * hands the response to a new CheckCityHttpOut, which reads the version and city list.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the CheckCity-Interface 'common/getAllAreas'.
 */
public class CheckCityHttpIn extends HttpIn<CheckCityHttpOut>
{
	private static final String METHOD_NAME = "common/getAllAreas";

	public CheckCityHttpIn()
	{
		setMethodName(METHOD_NAME);
	}

	@Override
	protected CheckCityHttpOut parseData(JSONObject data) throws JSONException
	{
		CheckCityHttpOut out = new CheckCityHttpOut();
		out.parseData(data);
		return out;
	}
}
