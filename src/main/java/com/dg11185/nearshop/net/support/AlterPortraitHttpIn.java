/*
 * Request for changing the portrait: the constructor sets the method name
 * 'member/modifyHeadPhoto', and parseData returns a new AlterPortraitHttpOut, which keeps the
 * response's "imgUrl" string as the new image URL.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the AlterPortrait-Interface 'member/modifyHeadPhoto'.
 */
public class AlterPortraitHttpIn extends HttpIn<AlterPortraitHttpOut>
{
	private static final String METHOD_NAME = "member/modifyHeadPhoto";

	public AlterPortraitHttpIn()
	{
		setMethodName(METHOD_NAME);
	}

	@Override
	protected AlterPortraitHttpOut parseData(JSONObject data) throws JSONException
	{
		AlterPortraitHttpOut out = new AlterPortraitHttpOut();
		out.parseData(data);
		return out;
	}
}
