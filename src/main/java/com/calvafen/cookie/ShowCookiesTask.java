/*
 * Applies a fetched cookie list on the UI thread. It marks the list's button id as read, replaces
 * the adapter's rows and that type's database cache with the result, starts one photo load per
 * cookie, then scrolls the list back to its first row.
 */
package com.calvafen.cookie;

import com.calvafen.cookie.db.DBHandler;
import com.calvafen.cookie.entity.Cookie;

import java.util.List;

class ShowCookiesTask implements Runnable{
	final CookieListCallback callback;
	private final List<Cookie> result;

	ShowCookiesTask(CookieListCallback callback, List<Cookie> result) {
		super();
		this.callback = callback;
		this.result = result;
	}

	public void run() {
		this.callback.thread.activity.cookieIsRead.put(this.callback.thread.id, true);

		this.callback.thread.adapter.clear();
		this.callback.thread.adapter.notifyDataSetChanged();
		
		DBHandler db = new DBHandler(this.callback.thread.activity.getApplicationContext());
		// The old cache for this type is deleted before the inserts, so afterwards the cache holds
		// only this result.
		db.deleteCache(this.callback.thread.type);

		for (Cookie cookie : this.result) {
			this.callback.thread.adapter.add(cookie);
			
			db.insertCache(cookie,this.callback.thread.type);

			this.callback.thread.activity.setImage(this.callback.thread.adapter,cookie);
		}
		db.close();

		this.callback.thread.adapter.notifyDataSetChanged();
		this.callback.thread.activity.listViewMap.get(this.callback.thread.id).setSelection(0);
	}
}
