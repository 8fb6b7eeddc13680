/*
 * Request for changing the password: the constructor sets the method name 'member/modifyPwd', and
 * parseData returns a new AlterPasswordHttpOut, whose parse reads nothing from the response data.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the AlterPassword-Interface 'member/modifyPwd'.
 */
public class AlterPasswordHttpIn extends HttpIn<AlterPasswordHttpOut>
{
	private static final String METHOD_NAME = "member/modifyPwd";

	public AlterPasswordHttpIn()
	{
		setMethodName(METHOD_NAME);
	}

	@Override
	protected AlterPasswordHttpOut parseData(JSONObject data) throws JSONException
	{
		AlterPasswordHttpOut out = new AlterPasswordHttpOut();
		out.parseData(data);
		return out;
	}
}
