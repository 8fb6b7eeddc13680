/*
 * Lazily created singleton that reads and replaces the industry table on the shared database.
 * Lookups go through one query helper that binds a single integer argument and sorts by weight.
 */
package com.dg11185.nearshop.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dg11185.nearshop.db.DBHelper;
import com.dg11185.nearshop.db.bean.Industry;

import java.util.ArrayList;
import java.util.List;

public class IndustryDao {
	private static IndustryDao instance;
	private final SQLiteDatabase db = DBHelper.getDatabase();

	public static synchronized IndustryDao getInstance() {
		if (instance == null) {
			instance = new IndustryDao();
		}
		return instance;
	}

	private IndustryDao() {
	}

	/** 下级行业, 按权重排序; pid为0时首项为"全部行业"(id 0) */
	public List<Industry> getChildren(int pid) {
		return query("pid=?", pid);
	}

	public Industry getData(int id) {
		List<Industry> list = query("id=?", id);
		// Returns null when no row has that id.
		return list.isEmpty() ? null : list.get(0);
	}

	/** 用下载的行业列表替换本地数据 */
	public void updateDataVersion(List<Industry> industryList) {
		db.beginTransaction();
		try {
			// The whole table is cleared, including the "all industries" row DBHelper adds, so
			// only the given list remains once the transaction commits.
			db.delete("industry", null, null);
			for (Industry i : industryList) {
				db.execSQL("INSERT OR REPLACE INTO industry VALUES(?,?,?,?)", new Object[]{i.id, i.name, i.pid, i.weight});
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private List<Industry> query(String where, int arg) {
		List<Industry> list = new ArrayList<Industry>();
		// The where fragment is joined into the SQL text and the integer is bound as a string
		// argument; rows come back in ascending weight order.
		Cursor c = db.rawQuery("SELECT id,name,pid,weight FROM industry WHERE " + where + " ORDER BY weight", new String[]{String.valueOf(arg)});
		while (c.moveToNext()) {
			Industry industry = new Industry();
			industry.id = c.getInt(0);
			industry.name = c.getString(1);
			industry.pid = c.getInt(2);
			industry.weight = c.getInt(3);
			list.add(industry);
		}
		c.close();
		return list;
	}
}
