package com.calvafen.cookie;

class CookieImageUpdateRunnable implements Runnable {
	final TtmsCookieImageListener listener;

	CookieImageUpdateRunnable(TtmsCookieImageListener listener) {
		this.listener = listener;
	}

	// Refreshes the adapter on the UI thread once its cookie image has loaded.
	public void run() {
		// Redraws every visible row, not only this cookie's row.
		this.listener.thread.adapter.notifyDataSetChanged();
	}
}
