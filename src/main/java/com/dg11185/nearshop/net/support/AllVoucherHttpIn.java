/*
 * Request for the member's vouchers: the constructor sets the method name 'groupon/getMyVouchers',
 * and parseData hands the response data to a new AllVoucherHttpOut, which builds the voucher list.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the AllVoucher-Interface - 'groupon/getMyVouchers'.
 */
public class AllVoucherHttpIn extends HttpIn<AllVoucherHttpOut>
{
	private static final String METHOD_NAME = "groupon/getMyVouchers";

	public AllVoucherHttpIn()
	{
		setMethodName(METHOD_NAME);
	}

	@Override
	protected AllVoucherHttpOut parseData(JSONObject data) throws JSONException
	{
		AllVoucherHttpOut out = new AllVoucherHttpOut();
		out.parseData(data);
		return out;
	}
}
