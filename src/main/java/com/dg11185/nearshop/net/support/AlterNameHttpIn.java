/*
 * Request for changing the user name: the constructor sets the method name
 * 'member/modifyUserName', and parseData returns a new AlterNameHttpOut, whose parse reads nothing
 * from the response data.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the AlterName-Interface 'member/modifyUserName'.
 */
public class AlterNameHttpIn extends HttpIn<AlterNameHttpOut>
{
	private static final String METHOD_NAME = "member/modifyUserName";

	public AlterNameHttpIn()
	{
		setMethodName(METHOD_NAME);
	}

	@Override
	protected AlterNameHttpOut parseData(JSONObject data) throws JSONException
	{
		AlterNameHttpOut out = new AlterNameHttpOut();
		out.parseData(data);
		return out;
	}
}
