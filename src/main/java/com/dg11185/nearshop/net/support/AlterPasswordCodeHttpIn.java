/*
 * Request for resetting the password: the constructor sets the method name 'member/resetPwd', and
 * parseData returns a new AlterPasswordCodeHttpOut, whose parse reads nothing from the response
 * data.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the AlterPasswordCode-Interface 'member/resetPwd'.
 */
public class AlterPasswordCodeHttpIn extends HttpIn<AlterPasswordCodeHttpOut>
{
	private static final String METHOD_NAME = "member/resetPwd";

	public AlterPasswordCodeHttpIn()
	{
		setMethodName(METHOD_NAME);
	}

	@Override
	protected AlterPasswordCodeHttpOut parseData(JSONObject data) throws JSONException
	{
		AlterPasswordCodeHttpOut out = new AlterPasswordCodeHttpOut();
		out.parseData(data);
		return out;
	}
}
