/*
 * Closes a list load's progress dialog once CookieListThread posts it to the UI thread.
 */
package com.calvafen.cookie;

class CookieDialogDismiss implements Runnable {
	final CookieListThread thread;

	CookieDialogDismiss(CookieListThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		thread.dialog.dismiss();
	}
}
