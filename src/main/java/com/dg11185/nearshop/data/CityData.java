/*
 * Holds the current city, the selected county and the region data version in memory, in a lazily
 * created singleton. It loads them once from private shared preferences and writes each change
 * back through the sync methods. getCurrentArea turns the county id into a City through CityDao
 * when a county is chosen.
 */
package com.dg11185.nearshop.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dg11185.nearshop.MainApp;
import com.dg11185.nearshop.db.bean.City;
import com.dg11185.nearshop.db.dao.CityDao;

public class CityData {
	/**
	 * Created on first use; getInstance must not run before MainApp.onCreate has stored the
	 * context.
	 */
	private static CityData instance = null;
	private static final String PRE_NAME = "preferences_city";

	/** 当前城市, 首次使用为广东省 */
	public City currentCity;
	/** 当前区县id, 0为全市 */
	public int currentCounty;
	/** 地区数据版本, 0为未初始化 */
	public float cityDataVersion;

	public static CityData getInstance() {
		if(instance == null) {
			instance = new CityData();
		}
		return instance;
	}

	private CityData() {
		// Each field falls back to a built-in default when its key is missing, which gives the
		// first-launch city.
		SharedPreferences sp = MainApp.getContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE);
		currentCity = new City(sp.getInt("city_id", 2), sp.getString("city_name", "广东省"));
		currentCity.pid = sp.getInt("city_pid", 1);
		currentCity.area = sp.getString("city_area", "44000");
		currentCity.code = sp.getString("city_code", "510000");
		currentCity.lat = sp.getFloat("city_lat", 23.1291f);
		currentCity.lng = sp.getFloat("city_lng", 113.2644f);
		currentCounty = sp.getInt("county_id", 0);
		cityDataVersion = sp.getFloat("city_version", 0f);
	}

	/** 当前地区: 选了区县为区县, 否则为城市 */
	public City getCurrentArea() {
		// A nonzero county id is looked up in the local city table; the result is whatever CityDao
		// returns for that id.
		return currentCounty == 0 ? currentCity : CityDao.getInstance().getCity(currentCounty);
	}

	/** 切换城市, 区县重置为全市 */
	public void syncCurrentCity(City city) {
		// Changing city also resets the county to 0 in memory and in preferences, so no county
		// from the old city remains selected.
		currentCity = city;
		currentCounty = 0;
		edit().putInt("city_id", city.id)
				.putString("city_name", city.name)
				.putInt("city_pid", city.pid)
				.putString("city_area", city.area)
				.putString("city_code", city.code)
				.putFloat("city_lat", (float)city.lat)
				.putFloat("city_lng", (float)city.lng)
				.putInt("county_id", 0)
				.commit();
	}

	public void syncCurrentCounty(int countyId) {
		currentCounty = countyId;
		// commit writes synchronously on the calling thread.
		edit().putInt("county_id", countyId).commit();
	}

	public void syncCityVersion(float version) {
		cityDataVersion = version;
		edit().putFloat("city_version", version).commit();
	}

	private Editor edit() {
		// Opens the same preferences file the constructor reads and returns a new Editor on each
		// call.
		return MainApp.getContext().getSharedPreferences(PRE_NAME, Context.MODE_PRIVATE).edit();
	}
}
