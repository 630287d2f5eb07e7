/*
 * Defines the app's local SQLite schema and how it is reset. SQLiteOpenHelper calls onCreate when
 * the database file is first created, and calls onUpgrade when the version given to the
 * constructor is higher than the stored one. onUpgrade drops all four tables and rebuilds them
 * through onCreate, so any upgrade discards saved favorites, cached results and search keys.
 */
package com.calvafen.cookie.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public static final int VERSION=3;
	
	public static final String DB_NAME="ttms";
	
	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column names here must match the constants in Favorite, and id is the row key.
		db.execSQL("CREATE TABLE IF NOT EXISTS favorite(id INTEGER PRIMARY KEY, tid INTEGER, title VARCHAR2(800), kw VARCHAR2(100), zf VARCHAR2(100), " +
				"nd VARCHAR2(100), rs VARCHAR2(100), zbsj VARCHAR2(100), zzsj VARCHAR2(100), content VARCHAR2(5000), createtime Long, photofile VARCHAR2(500))");
		db.execSQL("CREATE TABLE IF NOT EXISTS cookie_cache(id INTEGER, catchType INTEGER, title VARCHAR2(800), hits VARCHAR2(800), kw VARCHAR2(100), zf VARCHAR2(100), " +
				"nd VARCHAR2(100), rs VARCHAR2(100), zbsj VARCHAR2(100), sj VARCHAR2(100), level VARCHAR2(5000), pubtime VARCHAR2(5000), savetime Long, photo VARCHAR2(500), zzff VARCHAR2(500))");
		db.execSQL("create table if not exists keyStore (searchKey varchar2(50),addDate long)");
		db.execSQL("CREATE TABLE IF NOT EXISTS  setup (id INTEGER PRIMARY KEY, number INTEGER)");
		ContentValues cv = new ContentValues();
		cv.put("number", 10);
		cv.put("id", 1);
		// Seeds setup with a row whose id is 1 and number is 10. Because onUpgrade ends in
		// onCreate, this row is written again after every upgrade.
		db.insert("setup", null, cv);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS favorite");
		db.execSQL("DROP TABLE IF EXISTS cookie_cache");
		db.execSQL("DROP TABLE IF EXISTS setup");
		db.execSQL("drop table if exists keyStore");
		onCreate(db);
	}        

}
