/*
 * Request for changing an address: the constructor sets the method name 'memAddress/modify', and
 * parseData returns a new AlterAddressHttpOut, whose parse reads nothing from the response data.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the AlterAddress-Interface 'memAddress/modify'.
 */
public class AlterAddressHttpIn extends HttpIn<AlterAddressHttpOut>
{
	private static final String METHOD_NAME = "memAddress/modify";

	public AlterAddressHttpIn()
	{
		setMethodName(METHOD_NAME);
	}

	@Override
	protected AlterAddressHttpOut parseData(JSONObject data) throws JSONException
	{
		AlterAddressHttpOut out = new AlterAddressHttpOut();
		out.parseData(data);
		return out;
	}
}
