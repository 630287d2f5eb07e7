package com.calvafen.cookie;

/**
 * Dismisses the fetch dialog; BackCookieListThread posts it to the UI thread.
 */
class DismissDialogTask implements Runnable{
	final BackCookieListThread thread;

	DismissDialogTask(BackCookieListThread thread) {
		super();
		this.thread = thread;
	}

	public void run() {
		this.thread.dialog.dismiss();
	}

}
