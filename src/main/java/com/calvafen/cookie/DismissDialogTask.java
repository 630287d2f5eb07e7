package com.calvafen.cookie;

/**
 * Dismisses the fetch dialog; BackCookieListThread posts it to the UI thread.
 */
class DismissDialogTask implements Runnable{
	final BackCookieListThread thread;

	DismissDialogTask(BackCookieListThread o) {
		super();
		this.thread = o;
	}

	public void run() {
		this.thread.dialog.dismiss();
	}

}
