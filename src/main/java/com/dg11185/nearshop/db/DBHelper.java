/*
 * Lazily opens the app's single SQLite database through a synchronized static accessor. On first
 * creation it builds the city, industry, ad and search tables. It fills city and industry from a
 * bundled text asset, then adds an "all industries" row. The DAO classes get their connection from
 * getDatabase.
 */
package com.dg11185.nearshop.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dg11185.nearshop.MainApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** 应用数据库, 首次打开时从assets导入地区和行业数据 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DATA_FILE = "base_data.txt";
	private static DBHelper instance;

	/**
	 * synchronized so that concurrent first calls create only one helper.
	 */
	public static synchronized SQLiteDatabase getDatabase() {
		if (instance == null) {
			instance = new DBHelper();
		}
		// The first call creates the file if needed, which runs onCreate and its asset import on
		// the calling thread.
		return instance.getWritableDatabase();
	}

	private DBHelper() {
		super(MainApp.getContext(), "nearshop.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE city(id INTEGER PRIMARY KEY, name TEXT, pid INTEGER, area TEXT, code TEXT, lat REAL, lng REAL)");
		db.execSQL("CREATE TABLE industry(id INTEGER PRIMARY KEY, name TEXT, pid INTEGER, weight INTEGER)");
		db.execSQL("CREATE TABLE ad(id INTEGER PRIMARY KEY, name TEXT, description TEXT, areaNum TEXT, url TEXT, keyWord TEXT, action INTEGER)");
		db.execSQL("CREATE TABLE search(keyword TEXT PRIMARY KEY)");
		// 每行7列为地区, 4列为行业
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(MainApp.getContext().getAssets().open(DATA_FILE), "UTF-8"))) {
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines starting with # are skipped.
				if (line.startsWith("#")) continue;
				// Fields are split on single spaces, so a name containing a space would split into
				// extra fields.
				String[] f = line.split(" ");
				// Rows with 7 fields go into city, and every other row goes into industry with 4
				// bound values.
				db.execSQL(f.length == 7 ? "INSERT INTO city VALUES(?,?,?,?,?,?,?)" : "INSERT INTO industry VALUES(?,?,?,?)", f);
			}
		} catch (IOException e) {
			// A read failure aborts onCreate with an unchecked exception, so the database is not
			// created on that open.
			throw new RuntimeException(e);
		}
		// 全部行业选项, 与下载的行业列表一致
		db.execSQL("INSERT INTO industry VALUES(0,'全部行业',0,0)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
