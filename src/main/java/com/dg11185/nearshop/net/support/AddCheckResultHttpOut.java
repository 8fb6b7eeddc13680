/*
 * Reads the verification result of the 'merVerify/addRecord' call from the nested "info" object of
 * the response data into public fields.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpOut;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the AddCheckResult-Interface - 'merVerify/addRecord'.
 */
public class AddCheckResultHttpOut extends HttpOut
{
	/** 优惠方式（1 折扣,2赠送代金券,3赠送产品） */
	public int preferential;

	/** 优惠描述 */
	public String discount;

	/** 消费时间 */
	public String dateTime;

	/** 会员卡号 */
	public String cardId;

	/** 消费验证码 */
	public String checkCode;

	@Override
	public void parseData(JSONObject data) throws JSONException
	{
		// The response must carry an "info" object; inside it, a missing key leaves 0 for
		// preferential and an empty string for each text field.
		JSONObject tObj = data.optJSONObject("info");
		preferential = tObj.optInt("preferentialType");
		discount = tObj.optString("discountMsg");
		dateTime = tObj.optString("verifyDate");
		cardId = tObj.optString("cardNo");
		checkCode = tObj.optString("preferentialNo");
	}
}
