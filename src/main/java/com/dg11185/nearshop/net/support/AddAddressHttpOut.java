package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the AddAddress-Interface 'memAddress/add'.
 */
public class AddAddressHttpOut extends HttpOut
{
	/** 地址ID */
	public int id;

	@Override
	public void parseData(JSONObject data) throws JSONException
	{
		// The id is 0 if absent.
		id = data.optInt("id");
	}
}
