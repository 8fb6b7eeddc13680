/*
 * Request for member card details: the constructor sets the method name 'memCard/showInfo', and
 * parseData hands the response to a new CardInfoHttpOut, which builds the Card.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the CardInfo-Interface 'memCard/showInfo'.
 */
public class CardInfoHttpIn extends HttpIn<CardInfoHttpOut>
{
	private static final String METHOD_NAME = "memCard/showInfo";

	public CardInfoHttpIn()
	{
		setMethodName(METHOD_NAME);
	}

	@Override
	protected CardInfoHttpOut parseData(JSONObject data) throws JSONException
	{
		CardInfoHttpOut out = new CardInfoHttpOut();
		out.parseData(data);
		return out;
	}
}
