/*
 * Puts a fetched page into the list on the UI thread, refreshes the first-page cache for the
 * activity's type and starts a photo read for each row.
 */
package com.calvafen.cookie;

import com.calvafen.cookie.db.DBHandler;
import com.calvafen.cookie.entity.Cookie;

import java.util.List;

class CookieListUiUpdate implements Runnable {
	final CookieListListener listener;
	private final List<Cookie> list;

	CookieListUiUpdate(CookieListListener listener, List<Cookie> list) {
		this.listener = listener;
		this.list = list;
	}

	// Replaces the shown list; only the first page is written to the cache
	@Override
	public void run() {
		listener.thread.activity.adapter.clear();
		listener.thread.activity.adapter.notifyDataSetChanged();
		DBHandler dbHandler = new DBHandler(listener.thread.activity
				.getApplicationContext());
		if (listener.thread.page == 1) {
			// Cleared before the inserts so rows cached by an earlier load do not stay beside the
			// new ones.
			dbHandler.deleteCache(listener.thread.activity.type);
		}
		for (Cookie cookie : list) {
			listener.thread.activity.adapter.add(cookie);
			if (listener.thread.page == 1) {
				dbHandler.insertCache(cookie,
						listener.thread.activity.type);
			}
			// Each call starts its own image thread; when the bitmap arrives, CookieImageUiUpdate
			// redraws the list.
			listener.thread.activity.setImage(cookie);
		}
		dbHandler.close();
		listener.thread.activity.adapter.notifyDataSetChanged();
		// Scrolls back to the top row of the newly shown page.
		listener.thread.activity.listView.setSelection(0);
	}
}
