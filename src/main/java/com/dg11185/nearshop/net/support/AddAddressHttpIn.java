/*
 * Request for adding an address: the constructor sets the method name, and parseData hands the
 * response data to a new AddAddressHttpOut, which reads the new address id.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the AddAddress-Interface 'memAddress/add'.
 */
public class AddAddressHttpIn extends HttpIn<AddAddressHttpOut>
{
	private static final String METHOD_NAME = "memAddress/add";

	public AddAddressHttpIn()
	{
		setMethodName(METHOD_NAME);
	}

	@Override
	protected AddAddressHttpOut parseData(JSONObject data) throws JSONException
	{
		AddAddressHttpOut out = new AddAddressHttpOut();
		out.parseData(data);
		return out;
	}
}
