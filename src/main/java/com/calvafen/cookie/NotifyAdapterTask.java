/*
 * Runs on the UI thread so the cookie's adapter redraws its rows with the new photo.
 */
package com.calvafen.cookie;

class NotifyAdapterTask implements Runnable{
	final ImageReadCallback callback;

	NotifyAdapterTask(ImageReadCallback callback) {
		super();
		this.callback = callback;
	}

	public void run() {
		this.callback.thread.adapter.notifyDataSetChanged();
	}
}
