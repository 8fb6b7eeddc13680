/*
 * Static helpers for toasts and debug logs, display formatting of distances, times, codes and
 * password strength, a phone-number check, and the offer-type label table.
 */
package com.dg11185.nearshop.utils;

import android.util.Log;
import android.util.SparseArray;
import android.widget.Toast;

import com.dg11185.nearshop.MainApp;

public class Tools {
	/** 优惠类型 */
	public static final SparseArray<String> prefMap = new SparseArray<String>();

	static {
		prefMap.put(0, "免费");
		prefMap.put(1, "赠送");
		prefMap.put(2, "折扣");
		prefMap.put(3, "特价");
		prefMap.put(4, "会员价");
		prefMap.put(5, "满送");
	}

	public static void showToast(String msg) {
		Toast.makeText(MainApp.getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLog(String msg) {
		Log.d("nearshop", msg);
	}

	/** 距离显示: 米或千米 */
	public static String getDistance(int meters) {
		// Below 1000 it shows whole metres, such as 999m; otherwise it shows kilometres with one
		// decimal, so 1500 gives 1.5km.
		return meters < 1000 ? meters + "m" : String.format("%.1fkm", meters / 1000f);
	}

	/** yyyyMMddHHmmss 转为 yyyy-MM-dd HH:mm:ss */
	public static String formatTime(String time) {
		// Only 14-character input is reformatted; anything else is returned unchanged.
		if(time.length() == 14) {
			return time.substring(0, 4) + "-" + time.substring(4, 6) + "-" + time.substring(6, 8) + " "
					+ time.substring(8, 10) + ":" + time.substring(10, 12) + ":" + time.substring(12, 14);
		}
		return time;
	}

	/** 券码每4位加空格 */
	public static String getFormatCode(String code) {
		// Inserts a space after each full group of four unless that group ends the string; for
		// example, 1234567890 becomes 1234 5678 90, and 12345678 becomes 1234 5678.
		return code.replaceAll("(.{4})(?!$)", "$1 ");
	}

	/** 是否为手机号 */
	public static boolean checkTel(String tel) {
		// Eleven digits in all: a 1, then a digit from 3 to 9, then nine more.
		return tel.matches("1[3-9]\\d{9}");
	}

	/** 密码强度: 数字、字母、其他字符的种类数 */
	public static String checkPasswordLevel(String pwd) {
		int kinds = 0;
		if(pwd.matches(".*\\d.*")) kinds++;
		if(pwd.matches(".*[a-zA-Z].*")) kinds++;
		if(pwd.matches(".*[^a-zA-Z0-9].*")) kinds++;
		// An empty password has zero kinds and gives 低; abc123 has two kinds and gives 中.
		return kinds >= 3 ? "高" : kinds == 2 ? "中" : "低";
	}

	/** 客服电话(全国统一) */
	public static String getServiceTel(String areaNum) {
		return "11185";
	}

	/** 临时图片路径 */
	public static String getTempImgPath() {
		return SystemUtil.getInstance().getTempFile();
	}
}
