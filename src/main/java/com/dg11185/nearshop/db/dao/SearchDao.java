/*
 * Lazily created singleton for the search keyword history on the shared database. Keywords are
 * inserted or replaced, read back newest first, or all deleted.
 */
package com.dg11185.nearshop.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dg11185.nearshop.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/** 搜索历史, 替换时行号更新, 按行号倒序即最近在前 */
public class SearchDao {
	private static SearchDao instance;
	private final SQLiteDatabase db = DBHelper.getDatabase();

	public static synchronized SearchDao getInstance() {
		if (instance == null) {
			instance = new SearchDao();
		}
		return instance;
	}

	private SearchDao() {
	}

	public List<String> getKeywords() {
		List<String> list = new ArrayList<String>();
		// Ordering by rowid descending puts the most recently inserted or replaced keyword first.
		Cursor c = db.rawQuery("SELECT keyword FROM search ORDER BY rowid DESC", null);
		while (c.moveToNext()) {
			list.add(c.getString(0));
		}
		c.close();
		return list;
	}

	public void insertOrUpdate(String keyword) {
		// keyword is the primary key, so a repeated keyword replaces its old row and gets a new
		// rowid, which moves it back to the top; searching "a", "b", then "a" again gives a, b.
		db.execSQL("INSERT OR REPLACE INTO search VALUES(?)", new Object[]{keyword});
	}

	public void delete() {
		db.delete("search", null, null);
	}
}
