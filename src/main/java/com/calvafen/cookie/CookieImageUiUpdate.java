/*
 * Redraws the cookie list on the UI thread after a photo has been stored, so the new image
 * appears.
 */
package com.calvafen.cookie;

class CookieImageUiUpdate implements Runnable {
	final CookieImageReadListener listener;

	CookieImageUiUpdate(CookieImageReadListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.thread.activity.adapter.notifyDataSetChanged();
	}
}
