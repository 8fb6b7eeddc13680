/*
 * Parses the vouchers usable for an order. It uses the same field mapping as the all-voucher
 * response plus the available flag, and stores each voucher through the static VoucherData calls
 * instead of in this object.
 */
package com.dg11185.nearshop.net.support;

import com.dg11185.nearshop.data.VoucherData;
import com.dg11185.nearshop.net.HttpOut;
import com.dg11185.nearshop.net.bean.Voucher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is used to implement the AvailableVoucher-Interface - 'groupon/getNotUsedVouchersForOrder'.
 */
public class AvailableVoucherHttpOut extends HttpOut
{
	@Override
	public void parseData(JSONObject data) throws JSONException
	{
		// reset is called before any voucher is added, whether or not the response has a
		// "voucherList" array.
		VoucherData.reset();
		JSONArray voucherArray = data.optJSONArray("voucherList");
		if(voucherArray != null)
		{
			for (int i = 0; i < voucherArray.length(); i++)
			{
				Voucher voucher = new Voucher();
				JSONObject tObj = voucherArray.optJSONObject(i);
				voucher.code = tObj.optString("voucherNum");// 代金券编号
				voucher.name = tObj.optString("voucherName");// 代金券名称
				voucher.price = tObj.optInt("amount");// 抵用金额
				voucher.desc = tObj.optString("voucherDesc");// 描述
				voucher.startTime = tObj.optString("startDate");// 生效时间
				voucher.endTime = tObj.optString("deadline");// 失效时间
				voucher.status = tObj.optInt("status", -1);// 状态（-1-全部，1-使用中,2-过期,3-已使用）
				voucher.gainType = tObj.optInt("giveType");// 获券方式（1-下单赠送,2-广告领取,3-后台赠送,4-会员活动,5-抽奖,6-现场活动）
				voucher.justMobileUse = tObj.optInt("isMobileLimit") == 1;// 是否手机端专用 0-否,1-仅手机端使用
				voucher.minUseMoney = (float) tObj.optDouble("amountLimit");// 满足优惠券满足金额满多少
				voucher.groupId = tObj.optInt("productId");// 使用团购的ID
				voucher.groupName = tObj.optString("productName");
				voucher.useTime = tObj.optString("comsumeTime");// 使用时间
				// A voucher counts as usable for the order only when "available" is 1; a missing
				// key defaults to 0, giving false.
				voucher.available = tObj.optInt("available", 0) == 1;// 当前订单可用标识
				VoucherData.addData(voucher);
			}
		}
	}
}
