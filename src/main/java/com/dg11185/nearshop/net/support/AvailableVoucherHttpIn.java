/*
 * Request for the vouchers usable on an order: the constructor sets
 * 'groupon/getNotUsedVouchersForOrder', and parseData runs a new AvailableVoucherHttpOut, which
 * places the parsed vouchers in VoucherData rather than in itself.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.net.HttpIn;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the AvailableVoucher-Interface - 'groupon/getNotUsedVouchersForOrder'.
 */
public class AvailableVoucherHttpIn extends HttpIn<AvailableVoucherHttpOut>
{
	private static final String METHOD_NAME = "groupon/getNotUsedVouchersForOrder";

	public AvailableVoucherHttpIn()
	{
		setMethodName(METHOD_NAME);
	}

	@Override
	protected AvailableVoucherHttpOut parseData(JSONObject data) throws JSONException
	{
		AvailableVoucherHttpOut out = new AvailableVoucherHttpOut();
		out.parseData(data);
		return out;
	}
}
