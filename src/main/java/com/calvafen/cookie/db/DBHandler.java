/*
 * Wraps one writable SQLite database holding three tables: a per-type cache of cookie rows, the
 * favorites, and keyStore for search keys. Rows are turned into entities column by column through
 * getColumnIndexOrThrow, so a missing column throws. Favorites are always read through
 * queryFavorites in FAVORITE_ORDER, so paging and the prev/next lookup see the same sequence. The
 * handler holds its database from construction until close.
 */
package com.calvafen.cookie.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvafen.cookie.entity.Cookie;
import com.calvafen.cookie.entity.Favorite;
import com.calvafen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地数据库操作：列表缓存、收藏夹与搜索关键字
 */
public class DBHandler {

	/**
	 * Newest creation time first. Equal times are ordered by id, so the sequence is the same on
	 * every query.
	 */
	private static final String FAVORITE_ORDER = Favorite.CREATETIME + " desc, " + Favorite.ID + " desc";

	private SQLiteDatabase db;

	public DBHandler(Context context) {
		// getWritableDatabase opens or creates the file and runs DBHelper's create or upgrade step
		// when needed.
		DBHelper helper = new DBHelper(context, DBHelper.DB_NAME, null, DBHelper.VERSION);
		db = helper.getWritableDatabase();
	}

	public void close() {
		// Every other method uses db, so none of them can be called after this.
		db.close();
	}

	/** 按插入顺序取出某一类型的缓存列表 */
	public List<Cookie> queryCache(int type) {
		List<Cookie> cookies = new ArrayList<Cookie>();
		Cursor cursor = db.query(Cookie.TABLE_NAME, null, Cookie.CATCHTYPE + "=?",
				new String[] { String.valueOf(type) }, null, null, "rowid");
		while (cursor.moveToNext()) {
			Cookie cookie = new Cookie();
			cookie.setId(getString(cursor, Cookie.ID));
			cookie.setTitle(getString(cursor, Cookie.TITLE));
			cookie.setHits(getString(cursor, Cookie.HITS));
			cookie.setKw(getString(cursor, Cookie.KW));
			cookie.setZf(getString(cursor, Cookie.ZF));
			cookie.setNd(getString(cursor, Cookie.ND));
			cookie.setRs(getString(cursor, Cookie.RS));
			cookie.setSj(getString(cursor, Cookie.SJ));
			cookie.setZbsj(getString(cursor, Cookie.ZBSJ));
			cookie.setLevel(getString(cursor, Cookie.LEVEL));
			cookie.setPubtime(getString(cursor, Cookie.PUBTIME));
			// Only the photo file string is restored; no bitmap is read here.
			cookie.setPhotoFile(getString(cursor, Cookie.PHOTO));
			cookies.add(cookie);
		}
		cursor.close();
		return cookies;
	}

	public void deleteCache(int type) {
		// insertCache adds rows without checking for existing ones, so without this step, saving a
		// list of the same type again would duplicate its rows.
		db.delete(Cookie.TABLE_NAME, Cookie.CATCHTYPE + "=?", new String[] { String.valueOf(type) });
	}

	public void insertCache(Cookie cookie, int type) {
		ContentValues values = new ContentValues();
		values.put(Cookie.ID, cookie.getId());
		values.put(Cookie.CATCHTYPE, type);
		values.put(Cookie.TITLE, cookie.getTitle());
		values.put(Cookie.HITS, cookie.getHits());
		values.put(Cookie.KW, cookie.getKw());
		values.put(Cookie.ZF, cookie.getZf());
		values.put(Cookie.ND, cookie.getNd());
		values.put(Cookie.RS, cookie.getRs());
		values.put(Cookie.SJ, cookie.getSj());
		values.put(Cookie.ZBSJ, cookie.getZbsj());
		values.put(Cookie.LEVEL, cookie.getLevel());
		values.put(Cookie.PUBTIME, cookie.getPubtime());
		// SAVETIME is written here but queryCache does not read it back.
		values.put(Cookie.SAVETIME, System.currentTimeMillis());
		values.put(Cookie.PHOTO, cookie.getPhotoFile());
		db.insert(Cookie.TABLE_NAME, null, values);
	}

	public boolean hasFavorite(int tid) {
		// Only the id column is fetched, because only the row count matters.
		Cursor cursor = db.query(Favorite.TABLE_NAME, new String[] { Favorite.ID }, Favorite.TID + "=?",
				new String[] { String.valueOf(tid) }, null, null, null);
		boolean has = cursor.getCount() > 0;
		cursor.close();
		return has;
	}

	public void deleteFavorite(int tid) {
		// Removes every row with this tid, duplicates included.
		db.delete(Favorite.TABLE_NAME, Favorite.TID + "=?", new String[] { String.valueOf(tid) });
	}

	public void clearFavorite() {
		// A null where clause deletes all rows.
		db.delete(Favorite.TABLE_NAME, null, null);
	}

	public void insertFavorite(Favorite favorite) {
		// A row is added even if the tid is already stored; hasFavorite is the way to check first.
		ContentValues values = new ContentValues();
		values.put(Favorite.TID, favorite.getTid());
		values.put(Favorite.TITLE, favorite.getTitle());
		values.put(Favorite.KW, favorite.getKw());
		values.put(Favorite.ZF, favorite.getZf());
		values.put(Favorite.ND, favorite.getNd());
		values.put(Favorite.RS, favorite.getRs());
		values.put(Favorite.ZBSJ, favorite.getZbsj());
		values.put(Favorite.ZZSJ, favorite.getZzsj());
		values.put(Favorite.CONTENT, favorite.getContent());
		values.put(Favorite.CREATETIME, favorite.getCreatetime());
		values.put(Favorite.PHOTOFILE, favorite.getPhotoFile());
		db.insert(Favorite.TABLE_NAME, null, values);
	}

	/** 取出一条收藏，不存在时返回null */
	public Favorite queryFavorite(int tid) {
		// If several rows share a tid, the first in FAVORITE_ORDER, the newest, is returned.
		List<Favorite> list = queryFavorites(Favorite.TID + "=?", new String[] { String.valueOf(tid) }, null);
		return list.isEmpty() ? null : list.get(0);
	}

	/** 分页取出收藏，最新的在前 */
	public void queryFavorite(int page, int rows, OnFavoriteQueryListener listener) {
		// A null key makes keySelection and keyArgs return null, so every favorite is counted and
		// paged.
		queryFavorite(null, page, rows, listener);
	}

	/** 分页取出标题含有key的收藏，最新的在前 */
	public void queryFavorite(String key, int page, int rows, OnFavoriteQueryListener listener) {
		String selection = keySelection(key);
		String[] args = keyArgs(key);
		// The total comes from a full query with no limit, run before the page query.
		int count = queryFavorites(selection, args, null).size();
		// Ceiling division: 25 favorites at 10 rows give 2 pages with 5 left over, so 3 pages. 20
		// give exactly 2, and 0 give 0. rows must not be 0, or the division throws.
		int pageCount = count % rows == 0 ? count / rows : count / rows + 1;
		// page is 1-based: page 3 with 10 rows gives the limit "20,10", which skips 20 rows and
		// takes 10.
		listener.onResult(pageCount, queryFavorites(selection, args, ((page - 1) * rows) + "," + rows));
	}

	/** 按列表顺序取出tid前后两条收藏的tid，没有时为"" */
	public String[] getFavoritePrevId(String tid, String key) {
		// The whole filtered list is scanned in the same order the paged view uses, so prev and
		// next match what the list shows.
		List<Favorite> list = queryFavorites(keySelection(key), keyArgs(key), null);
		String[] ids = new String[] { "", "" };
		for (int i = 0; i < list.size(); i++) {
			// The tid is compared as text, so "7" matches tid 7 but "07" matches nothing and both
			// results stay "".
			if (String.valueOf(list.get(i).getTid()).equals(tid)) {
				if (i > 0) {
					ids[0] = String.valueOf(list.get(i - 1).getTid());
				}
				if (i < list.size() - 1) {
					ids[1] = String.valueOf(list.get(i + 1).getTid());
				}
				// For tids [9, 7, 4], "7" gives {"9", "4"} and "9" gives {"", "7"}.
				break;
			}
		}
		return ids;
	}

	private String keySelection(String key) {
		return StringUtils.isNullOrBlank(key) ? null : Favorite.TITLE + " like ?";
	}

	private String[] keyArgs(String key) {
		// The key is wrapped in % for a substring match. A % or _ inside the key also acts as a
		// wildcard.
		return StringUtils.isNullOrBlank(key) ? null : new String[] { "%" + key + "%" };
	}

	private List<Favorite> queryFavorites(String selection, String[] args, String limit) {
		List<Favorite> list = new ArrayList<Favorite>();
		Cursor cursor = db.query(Favorite.TABLE_NAME, null, selection, args, null, null, FAVORITE_ORDER, limit);
		while (cursor.moveToNext()) {
			Favorite favorite = new Favorite();
			// ID and TID are read as ints and CREATETIME as a long; the text columns go through
			// getString.
			favorite.setId(cursor.getInt(cursor.getColumnIndexOrThrow(Favorite.ID)));
			favorite.setTid(cursor.getInt(cursor.getColumnIndexOrThrow(Favorite.TID)));
			favorite.setTitle(getString(cursor, Favorite.TITLE));
			favorite.setKw(getString(cursor, Favorite.KW));
			favorite.setZf(getString(cursor, Favorite.ZF));
			favorite.setNd(getString(cursor, Favorite.ND));
			favorite.setRs(getString(cursor, Favorite.RS));
			favorite.setZbsj(getString(cursor, Favorite.ZBSJ));
			favorite.setZzsj(getString(cursor, Favorite.ZZSJ));
			favorite.setContent(getString(cursor, Favorite.CONTENT));
			favorite.setPhotoFile(getString(cursor, Favorite.PHOTOFILE));
			favorite.setCreatetime(cursor.getLong(cursor.getColumnIndexOrThrow(Favorite.CREATETIME)));
			list.add(favorite);
		}
		cursor.close();
		return list;
	}

	/** 保存搜索关键字，已保存的不再重复保存 */
	public void addSearchKey(String key) {
		Cursor cursor = db.query("keyStore", null, "searchKey=?", new String[] { key }, null, null, null);
		boolean has = cursor.getCount() > 0;
		cursor.close();
		// An existing key is left as it is, so it keeps its first addDate and does not move to the
		// top of listSearchKey.
		if (!has) {
			ContentValues values = new ContentValues();
			values.put("searchKey", key);
			values.put("addDate", System.currentTimeMillis());
			db.insert("keyStore", null, values);
		}
	}

	/** 取出保存的关键字，最新的在前 */
	public List<String> listSearchKey() {
		List<String> keys = new ArrayList<String>();
		Cursor cursor = db.query("keyStore", new String[] { "searchKey" }, null, null, null, null,
				"addDate desc, rowid desc");
		while (cursor.moveToNext()) {
			keys.add(cursor.getString(0));
		}
		cursor.close();
		return keys;
	}

	public void deleteSearchKey(String key) {
		db.delete("keyStore", "searchKey=?", new String[] { key });
	}

	private String getString(Cursor cursor, String column) {
		// getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column.
		return cursor.getString(cursor.getColumnIndexOrThrow(column));
	}

	/** 收藏分页查询结果回调 */
	public interface OnFavoriteQueryListener {
		/**
		 * Called on the caller's thread before queryFavorite returns. pageCount is the number of
		 * matching rows divided by rows, rounded up, and list holds at most rows favorites.
		 */
		public void onResult(int pageCount, List<Favorite> list);
	}
}
