/*
 * Applies a freshly fetched cookie list to one list tab on the UI thread: it marks the tab as
 * read, replaces the adapter contents, rewrites the database cache for the tab's type, starts an
 * image load per cookie and scrolls to the top.
 */
package com.calvafen.cookie;

import com.calvafen.cookie.db.DBHandler;
import com.calvafen.cookie.entity.Cookie;

import java.util.List;

class CookieListResultRunnable implements Runnable {
	final TtmsCookieListListener listener;
	private final List<Cookie> list;

	CookieListResultRunnable(TtmsCookieListListener listener, List<Cookie> list) {
		this.listener = listener;
		this.list = list;
	}
	
	public void run() {
		
		this.listener.thread.activity.cookieIsRead.put(this.listener.thread.id, true);
		
		this.listener.thread.adapter.clear();
		this.listener.thread.adapter.notifyDataSetChanged();
		
		DBHandler dbHandler = new DBHandler(listener.thread.activity.getApplicationContext());
		// The old cache for this type is deleted first, so the stored rows match only the new
		// list.
		dbHandler.deleteCache(listener.thread.type);
		for (Cookie cookie : this.list) {
			this.listener.thread.adapter.add(cookie);
			
			dbHandler.insertCache(cookie, listener.thread.type);
			
			this.listener.thread.activity.setImage(this.listener.thread.adapter, cookie);
			
		}
		dbHandler.close();
		
		this.listener.thread.adapter.notifyDataSetChanged();

		this.listener.thread.activity.listViewMap.get(this.listener.thread.id).setSelection(0);
	}
}
