package com.dg11185.nearshop.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.android.nearshop.R;
import com.dg11185.nearshop.MainApp;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Singleton over "preferences_version". Installed package info takes priority over stored values.
 */
public class VersionData {
	private static VersionData instance;	
	private static final String PRE_NAME = "preferences_version";
	
	/** 数据项 */
	public String platform;
	public int curVersionCode;
	public int newVersionCode;
	public int lastVersionCode;
	public String curVersionName;
	public String newVersionName;
	public String updateUrl;
	public String updateContent;
	public String updateDate;
	
	private VersionData() {
		Context context = MainApp.getContext();
		
		PackageInfo packInfo = null;
		PackageManager pm = context.getPackageManager();
		
		// 获取PackageInfo
		try {
			packInfo = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			// On failure packInfo stays null, and the stored current version, or 0 / "0.0.0", is
			// used instead.
			e.printStackTrace();
		}
		
		SharedPreferences sp = context.getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		// platform is only ever read, never written by syncVersionData, so it comes from the
		// stored key or the app_platform resource.
		platform = sp.getString("version_platform", context.getResources().getString(R.string.app_platform));
		
		// 若不能获取PackageInfo,则采用preference中的记录作为当前版本版本
		if(packInfo != null) {
			curVersionCode = packInfo.versionCode;
			curVersionName = packInfo.versionName;
		} else {
			curVersionCode = sp.getInt( "version_current_code", 0);
			curVersionName = sp.getString("version_current_name", "0.0.0");
		}
		// New and last codes default to the current code, so all three compare equal until other
		// values are stored.
		newVersionCode = sp.getInt("version_new_code", curVersionCode);
		newVersionName = sp.getString("version_new_name", curVersionName);
		lastVersionCode = sp.getInt("version_last_code", curVersionCode);
		updateContent = sp.getString("update_content", "");
		// Defaults to today's date, for example "2000-01-31" in yyyy-MM-dd form.
		updateDate = sp.getString("update_date", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(System.currentTimeMillis()));	
		updateUrl = sp.getString("update_url", "");
	}
	
	/** 同步版本信息 */
	public void syncVersionData() {
		SharedPreferences sp = MainApp.getContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		
		editor.putInt("version_current_code", curVersionCode);
		editor.putInt("version_new_code", newVersionCode);
		editor.putInt("version_last_code", lastVersionCode);
		editor.putString("version_current_name", curVersionName);
		editor.putString("version_new_name", newVersionName);	
		editor.putString("update_url", updateUrl);
		editor.putString("update_content", updateContent);
		editor.putString("update_date", updateDate);
		
		editor.commit();	}

	/** 保证单例 */
	public static VersionData getInstance() {
		if(instance == null) {
			instance = new VersionData();
		}
		return instance;
	}
}
