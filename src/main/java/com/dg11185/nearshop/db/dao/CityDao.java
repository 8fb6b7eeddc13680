/*
 * Reads and writes the local SQLite city table through one shared instance. Lookups by parent id,
 * id or name all go through query, which maps each row's seven columns onto a City, ordered by id.
 * Writes go through insertOrReplace, so a row whose key already exists is replaced instead of
 * duplicated, and batch updates run inside a single transaction.
 */
package com.dg11185.nearshop.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dg11185.nearshop.db.DBHelper;
import com.dg11185.nearshop.db.bean.City;

import java.util.ArrayList;
import java.util.List;

public class CityDao {
	private static CityDao instance;
	/**
	 * Taken once, when the singleton is first built, and reused for every call.
	 */
	private final SQLiteDatabase db = DBHelper.getDatabase();

	public static synchronized CityDao getInstance() {
		if (instance == null) {
			instance = new CityDao();
		}
		return instance;
	}

	private CityDao() {
	}

	/** 下级地区列表 */
	public List<City> getChildCity(int pid) {
		return query("pid=?", pid);
	}

	public City getCity(int id) {
		List<City> list = query("id=?", id);
		// Only the first row is returned, or null when no row has that id.
		return list.isEmpty() ? null : list.get(0);
	}

	/** 根据定位得到的城市名查找城市, 找不到返回null */
	public City getCityByName(String name) {
		List<City> list = query("name=?", name);
		return list.isEmpty() ? null : list.get(0);
	}

	/** 记录当前地区 */
	public void updateCurrentArea(City city) {
		insertOrReplace(city);
	}

	/** 更新地区数据 */
	public void updateCityVersion(List<City> cityList) {
		// If any insert throws, setTransactionSuccessful is skipped, so endTransaction rolls back
		// the whole batch.
		db.beginTransaction();
		try {
			for (City city : cityList) {
				insertOrReplace(city);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private void insertOrReplace(City c) {
		// No column list is named, so the seven values must follow the table's own column order.
		db.execSQL("INSERT OR REPLACE INTO city VALUES(?,?,?,?,?,?,?)", new Object[]{c.id, c.name, c.pid, c.area, c.code, c.lat, c.lng});
	}

	private List<City> query(String where, Object arg) {
		List<City> list = new ArrayList<City>();
		// The argument is bound as text through String.valueOf; for example pid 5 is bound as "5".
		Cursor c = db.rawQuery("SELECT id,name,pid,area,code,lat,lng FROM city WHERE " + where + " ORDER BY id", new String[]{String.valueOf(arg)});
		while (c.moveToNext()) {
			City city = new City(c.getInt(0), c.getString(1));
			city.pid = c.getInt(2);
			city.area = c.getString(3);
			city.code = c.getString(4);
			city.lat = c.getDouble(5);
			city.lng = c.getDouble(6);
			list.add(city);
		}
		// Closed once every row has been read, before the list is returned.
		c.close();
		return list;
	}
}
