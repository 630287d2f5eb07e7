/*
 * Reads and writes one stored counter: the number column of the setup row with id 1, in a database
 * opened through DBHelper under the name "ruiSoft" at version 2. getCount returns 0 when that row
 * is missing, and updateCount then changes nothing, because it only updates an existing row.
 */
package com.calvafen.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvafen.cookie.db.DBHelper;

public class SysDBHandler {
	
	private SQLiteDatabase db;
	
	public SysDBHandler(Context context){
		DBHelper helper=new DBHelper(context, "ruiSoft", null, 2);
		db=helper.getWritableDatabase();
	}
	
	public void close(){
		db.close();
	}
	
	/**获取当前保存的计数*/
	public int getCount(){
		String sql="select * from setup where id=1";
		int count=0;
		Cursor cursor=db.rawQuery(sql, null);
		if(cursor.moveToNext()){
			count=cursor.getInt(cursor.getColumnIndexOrThrow("number"));
		}
		cursor.close();
		return count;
	}
	
	/**保存计数*/
	public void updateCount(int number){
		ContentValues values=new ContentValues();
		values.put("number", number);
		db.update("setup", values, "id=1", null);
	}
	
}
