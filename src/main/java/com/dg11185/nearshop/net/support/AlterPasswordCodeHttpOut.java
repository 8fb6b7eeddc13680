package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the AlterPasswordCode-Interface 'member/resetPwd'.
 */
public class AlterPasswordCodeHttpOut extends HttpOut
{
	/**
	 * No response fields are read, so nothing is set here.
	 */
	@Override
	public void parseData(JSONObject data) throws JSONException
	{
	}
}
