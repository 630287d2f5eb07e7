/*
 * Keeps a local SQLite copy of a list of app entries, seeded from a database file bundled in the
 * assets and rebuilt whenever the number stored in shared preferences is below VERSION. The
 * constructor does all setup in a fixed order: it checks the stored number, deletes an outdated
 * file, copies the asset if no file is left, then opens the file read-write. Every other method
 * relies on that open handle. insert upserts rows by name, list returns every row, and
 * getAppByPackage returns one row by packge. Callers call close when done.
 */
package com.calvafen.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvafen.function.app.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AppDbHandler{
	
	/**
	 * Raising this makes every install whose stored number is lower delete its copy and recopy the
	 * asset on the next construction; e.g. stored 2 with VERSION 3 gives delete, store 3, copy.
	 */
	public final static int VERSION=3;
	private SQLiteDatabase db;
	private String dbName="apps.db";
	private String dbPath;
	
	public AppDbHandler(Context context) {
		// Parent directory of the app's database path plus a trailing slash, so file names can be
		// appended directly.
		dbPath=context.getDatabasePath(dbName).getParent()+"/";
		SharedPreferences setting=context.getSharedPreferences("com.calvafen",0);
		SharedPreferences.Editor editor=setting.edit();
		// The stored number defaults to 0, so a first run always takes the delete branch, which
		// then finds no file.
		int version=setting.getInt(dbName, 0);
		if(version<VERSION){
			File file=new File(dbPath+dbName);
			if(file.exists()&&file.isFile()){
				file.delete();
			}
			version=VERSION;
		}
		// Writes VERSION, or the stored value if that is already higher; commit writes
		// synchronously before the file checks below.
		editor.putInt(dbName, version);
		editor.commit();
		if(!checkDataBase()){
			copyDataBase(context);
		}
		// Opened without a create flag, so the file must exist by this point.
		db=SQLiteDatabase.openDatabase(dbPath+dbName, null, SQLiteDatabase.OPEN_READWRITE);
	}
	/**检查是否存在数据库*/
	private boolean checkDataBase(){
		File file=new File(dbPath+dbName);
		return file.exists();
	}
	/**拷贝数据库文件*/
	private void copyDataBase(Context context){
		try {
			// Copies the asset byte for byte in 1 KB chunks until read returns -1 at end of
			// stream.
			InputStream openStream=context.getAssets().open("app/database/apps.db");
			File dbPathFile=new File(dbPath);
			if(!dbPathFile.exists())dbPathFile.mkdirs();
			File file=new File(dbPath+dbName);
			FileOutputStream output=new FileOutputStream(file);
			byte[] buffer = new byte[1024];    
			int c = 0;    
			while ((c = openStream.read(buffer)) >= 0) {      
				output.write(buffer, 0, c);    
			}
			output.close();
			openStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			// After a read or write failure the partly written file is removed, so the next
			// construction sees no file and copies again.
			new File(dbPath+dbName).delete();
		}
	}
	/**关闭数据库连接*/
	public void close(){
		db.close();
	}
	
	/**
	 * Upsert keyed on name: an existing row with the same name is overwritten in every column,
	 * including id and packge; otherwise a new row is added.
	 */
	public void insert(App app){
		if(hasApp(app)){
			update(app);
		}else{
			ContentValues values=new ContentValues();
			values.put("apk", app.getApk());
			values.put("content", app.getContent());
			values.put("icon", app.getIcon());
			values.put("name", app.getName());
			values.put("version", app.getVersion());
			values.put("id", app.getId());
			values.put("packge", app.getPackge());
			db.insert("applist", null, values);
		}
	}
	
	private boolean hasApp(App app){
		String sql="select * from applist where name=?";
		// String.valueOf turns a null name into the text "null", so the query still binds a value.
		Cursor cursor=db.rawQuery(sql, new String[]{String.valueOf(app.getName())});
		boolean has=false;
		if(cursor.getCount()>0)has=true;
		cursor.close();
		return has;
	}
	
	private void update(App app){
		ContentValues values=new ContentValues();
		values.put("apk", app.getApk());
		values.put("content", app.getContent());
		values.put("icon", app.getIcon());
		values.put("name", app.getName());
		values.put("version", app.getVersion());
		values.put("id", app.getId());
		values.put("packge", app.getPackge());
		db.update("applist", values, "name=?", new String[]{String.valueOf(app.getName())});
	}
	
	public List<App> list(){
		// Each row becomes a new App with every column read as a string; an empty table gives an
		// empty list.
		String sql="select * from applist order by id desc ";
		List<App> apps=new ArrayList<App>();
		Cursor cursor=db.rawQuery(sql, null);
		while(cursor.moveToNext()){
			App app=new App();
			app.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
			app.setIcon(cursor.getString(cursor.getColumnIndexOrThrow("icon")));
			app.setApk(cursor.getString(cursor.getColumnIndexOrThrow("apk")));
			app.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
			app.setVersion(cursor.getString(cursor.getColumnIndexOrThrow("version")));
			app.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
			app.setPackge(cursor.getString(cursor.getColumnIndexOrThrow("packge")));
			apps.add(app);
		}
		cursor.close();
		return apps;
	}
	
	
	public App getAppByPackage(String packge){
		String sql="select * from applist where packge=?";
		App app=null;
		Cursor cursor=db.rawQuery(sql, new String[]{String.valueOf(packge)});
		// Only the first matching row is used; no match returns null.
		if(cursor.moveToNext()){
			app=new App();
			app.setName(cursor.getString(cursor.getColumnIndexOrThrow("name")));
			app.setIcon(cursor.getString(cursor.getColumnIndexOrThrow("icon")));
			app.setApk(cursor.getString(cursor.getColumnIndexOrThrow("apk")));
			app.setContent(cursor.getString(cursor.getColumnIndexOrThrow("content")));
			app.setVersion(cursor.getString(cursor.getColumnIndexOrThrow("version")));
			app.setId(cursor.getString(cursor.getColumnIndexOrThrow("id")));
			app.setPackge(cursor.getString(cursor.getColumnIndexOrThrow("packge")));
		}
		cursor.close();
		return app;
	}
	
	
	
}
