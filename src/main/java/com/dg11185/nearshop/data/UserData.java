/*
 * Holds the user's profile in a singleton that is loaded from private preferences the first time
 * getInstance is called, and a static flag marks whether the user is logged in. The constructor
 * always reads the basic fields. It reads the location only if it was saved within the last 24
 * hours, the detailed profile only when the user is enabled, and the extra fields only for a VIP.
 * syncData saves the profile only while the user is enabled, and syncLocationData saves the
 * coordinates with the current time.
 */
package com.dg11185.nearshop.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dg11185.nearshop.MainApp;

public class UserData {
	private static UserData instance = null;
	private static final String PRE_NAME = "preferences_user";
	
	/** 用户数据项 */
	public String id; 
	public String telephone;
	public String portrait;
	public double lat;
	public double lng;
	public long updateTime; //位置数据更新时间
	public String name;
	public String email;
	public int sex;
	public String signature;
	public String passwordLevel;
	public boolean vip;
	public String cardId;
	public String job;
	public String birth;
	public String realName;	
	/** 用户是否可用 */
	private static boolean enable = false;
	
	public static UserData getInstance() {
		if(instance == null) {
			instance = new UserData();
		}
		return instance;
	}
	
	public static boolean isEnable() {
		return enable;
	}
	
	/**
	 * Changes the flag only in memory; it is saved when syncData runs.
	 */
	public static void enable() {
		enable = true;
	}
	
	public static void logout() {
		enable = false;
		// Only the enabled flag is saved as false, and the other stored user keys remain in the
		// file.
		SharedPreferences sp = MainApp.getContext().getSharedPreferences(UserData.PRE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("user_enable", enable);
		editor.commit();
	}
	
	private UserData() {
		SharedPreferences sp = MainApp.getContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		enable = sp.getBoolean("user_enable", false);
		
		// 基本用户信息
		id = sp.getString("user_id", "");
		telephone = sp.getString("user_tel", "");
		portrait = sp.getString("user_portrait", "");
		
		// 获取定位有效期为24小时
		updateTime = sp.getLong("update_time", 0L);
		// 86400000 ms is 24 × 60 × 60 × 1000. If the saved location is older, or was never saved
		// because the time is 0, lat and lng stay at 0.0.
		if(System.currentTimeMillis() - updateTime < 86400000L) {
			// If no coordinates were stored, this falls back to the coordinates of the current
			// city from CityData.
			lat = sp.getFloat("user_lat", (float)CityData.getInstance().currentCity.lat);
			lng = sp.getFloat("user_lng", (float)CityData.getInstance().currentCity.lng);	
		}
		
		// 用户详细信息
		if(enable) {
			email = sp.getString("user_email", "");
			name = sp.getString("user_name", "");
			sex = sp.getInt("user_sex", 1);
			signature = sp.getString("user_signature","");
			passwordLevel = sp.getString("password_level", "低");
			vip = sp.getBoolean("user_vip", false);
			// For a user who is not a VIP, these four fields stay null.
			if(vip) {
				cardId = sp.getString("user_card_id", null);
				job = sp.getString("user_job", null);
				birth = sp.getString("user_birth", null);	
				realName = sp.getString("user_real_name", null);
			}
		}
	}
	
	/** 同步用户信息 */
	public void syncData() {
		SharedPreferences sp = MainApp.getContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		
		if(enable){
			
			editor.putBoolean("user_enable", true);
			editor.putString("user_id", id);
			editor.putString("user_tel", telephone);
			
			// Builds a masked name from the phone number, for example 12345678901 becomes
			// 123****8901. The phone number must have at least 11 characters, or substring throws.
			if(name.length() == 0 && telephone.length()>0) {
				name = telephone.substring(0, 3) + "****" + telephone.substring(7, 11);
			}
			editor.putString("user_name", name);
			
			editor.putString("user_portrait", portrait);
			editor.putString("user_email", email);
			editor.putInt("user_sex", sex);
			editor.putString("user_signature", signature);		
			editor.putString("password_level", passwordLevel);
			editor.putBoolean("user_vip", vip);
			
			if(vip) {
				editor.putString("user_card_id", cardId);
				editor.putString("user_job", job);
				editor.putString("user_birth", birth);
				editor.putString("user_real_name", realName);
			}
			// When the user is not enabled, nothing is written at all.
			editor.commit();
		}
	}
	
	/** 同步位置信息 */
	public void syncLocationData() {
		SharedPreferences sp = MainApp.getContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		
		// The coordinates are stored as floats, so they keep only about seven significant digits.
		editor.putFloat("user_lng", (float)lng);
		editor.putFloat("user_lat", (float)lat);
		editor.putLong("update_time", System.currentTimeMillis());
		editor.commit();
	}
}
