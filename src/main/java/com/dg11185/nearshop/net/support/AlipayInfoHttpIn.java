/*
 * Request whose parseData passes the response data to a new AlipayInfoHttpOut and returns it; no
 * method name is set in this class.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

public class AlipayInfoHttpIn extends HttpIn<AlipayInfoHttpOut>
{
	@Override
	protected AlipayInfoHttpOut parseData(JSONObject data) throws JSONException
	{
		AlipayInfoHttpOut out = new AlipayInfoHttpOut();
		out.parseData(data);
		return out;
	}  
}
