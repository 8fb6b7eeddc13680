/*
 * Holds the app settings in a lazily created singleton that reads a private SharedPreferences file
 * once, when it is first requested. Callers change the public fields in memory, and nothing is
 * written back until syncSettingData runs.
 */
package com.dg11185.nearshop.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dg11185.nearshop.MainApp;

public class SettingData {
	private static SettingData instance = null;
	private static final String PRE_NAME = "preferences_settings";
	
	/** 配置项 */
	/** 是否允许摇一摇有声音提醒 */
	public boolean isShakeSound;
	/** 最近一次同步行业列表的时间戳 */
	public long industryUpdateTime;
	/** 最近一次同步基本配置数据的时间戳 */
	public long baseDataUpdateTime;
	
	public static SettingData getInstance() {
		if(instance == null) {
			instance = new SettingData();
		}
		return instance;
	}
	
	private SettingData() {
		SharedPreferences sp = MainApp.getContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		// When a key has never been stored, sound defaults to on and both timestamps default to 0.
		isShakeSound = sp.getBoolean("shake_sound_switch", true);
		industryUpdateTime = sp.getLong("industry_update_time", 0L);
		baseDataUpdateTime = sp.getLong("base_data_update_time",0L);
	}
	
	/** 同步设置数据 */
	public void syncSettingData() {
		SharedPreferences sp = MainApp.getContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		
		editor.putBoolean("shake_sound_switch", isShakeSound);
		editor.putLong("industry_update_time", industryUpdateTime);
		editor.putLong("base_data_update_time", baseDataUpdateTime);
		
		// commit writes to disk synchronously on the calling thread and saves all three values
		// together.
		editor.commit();
	}
}
