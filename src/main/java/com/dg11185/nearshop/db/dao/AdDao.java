/*
 * Lazily created singleton that saves and reads the ad table on the shared database. It writes ads
 * in one transaction and reads them back for a single area code.
 */
package com.dg11185.nearshop.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dg11185.nearshop.db.DBHelper;
import com.dg11185.nearshop.db.bean.Ad;

import java.util.ArrayList;
import java.util.List;

public class AdDao {
	private static AdDao instance;
	/**
	 * Taken once when the singleton is built, which opens the database on the calling thread.
	 */
	private final SQLiteDatabase db = DBHelper.getDatabase();

	public static synchronized AdDao getInstance() {
		if (instance == null) {
			instance = new AdDao();
		}
		return instance;
	}

	private AdDao() {
	}

	/** 保存广告, clear为true时先清空旧广告 */
	public void insertAdData(List<Ad> adList, boolean clear) {
		// The delete and all the inserts commit together; an exception skips
		// setTransactionSuccessful, so endTransaction rolls back and the old ads remain.
		db.beginTransaction();
		try {
			if (clear) db.delete("ad", null, null);
			for (Ad ad : adList) {
				// Rows are keyed by id, so an ad saved again with an existing id replaces the
				// earlier row.
				db.execSQL("INSERT OR REPLACE INTO ad VALUES(?,?,?,?,?,?,?)",
						new Object[]{ad.id, ad.name, ad.description, ad.areaNum, ad.url, ad.keyWord, ad.action});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 某地区的广告 */
	public List<Ad> getAds(String areaNum) {
		List<Ad> list = new ArrayList<Ad>();
		// Matches the area string exactly and orders by id; an unknown area gives an empty list,
		// not null.
		Cursor c = db.rawQuery("SELECT id,name,description,areaNum,url,keyWord,action FROM ad WHERE areaNum=? ORDER BY id", new String[]{areaNum});
		while (c.moveToNext()) {
			Ad ad = new Ad();
			ad.id = c.getInt(0);
			ad.name = c.getString(1);
			ad.description = c.getString(2);
			ad.areaNum = c.getString(3);
			ad.url = c.getString(4);
			ad.keyWord = c.getString(5);
			ad.action = c.getInt(6);
			list.add(ad);
		}
		c.close();
		return list;
	}
}
