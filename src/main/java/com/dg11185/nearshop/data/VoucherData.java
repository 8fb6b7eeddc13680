/*
 * Caches vouchers in two static lists, split by each voucher's own available flag. reset empties
 * both lists and clears the enable flag.
 */
package com.dg11185.nearshop.data;

import com.dg11185.nearshop.net.bean.Voucher;

import java.util.ArrayList;
import java.util.List;

public class VoucherData {
	public static boolean enable = false;
	
	public static List<Voucher> AVAILABLE_DATA = new ArrayList<Voucher>();
	public static List<Voucher> UNAVAILABLE_DATA = new ArrayList<Voucher>();
	
	/** 重置 */
	public static void reset() {
		AVAILABLE_DATA.clear();
		UNAVAILABLE_DATA.clear();
		enable = false;
	}
	
	/** 添加数据 */
	public static void addData(Voucher voucher) {
		// Each voucher is added to exactly one of the two lists, and duplicates are not checked.
		if(voucher.available) {
			AVAILABLE_DATA.add(voucher);
		} else {
			UNAVAILABLE_DATA.add(voucher);
		}
	}
}
