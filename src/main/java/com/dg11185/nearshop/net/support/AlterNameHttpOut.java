package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the AlterName-Interface 'member/modifyUserName'.
 */
public class AlterNameHttpOut extends HttpOut
{
	/**
	 * No response fields are read, so nothing is set here.
	 */
	@Override
	public void parseData(JSONObject data) throws JSONException
	{
	}
}
