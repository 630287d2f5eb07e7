package com.calvafen.cookie;

/**
 * Dismisses the fetch dialog; CookieListThread posts it to the UI thread.
 */
class DismissDialogTask implements Runnable{
	final CookieListThread thread;

	DismissDialogTask(CookieListThread o) {
		super();
		this.thread = o;
	}

	public void run() {
		this.thread.dialog.dismiss();
	}

}
