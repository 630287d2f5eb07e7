/*
 * Runs one page load in the background. startThread stores the dialog and page number, then starts
 * a daemon thread that asks ListCookiesFunction for that page; CookieListListener handles the
 * result.
 */
package com.calvafen.cookie;

import android.app.ProgressDialog;

import com.calvafen.cookie.function.ListCookiesFunction;

class CookieListThread extends Thread {
	final ListCookieActivity activity;
	ProgressDialog dialog;
	int page;

	CookieListThread(ListCookieActivity activity) {
		this.activity = activity;
	}

	public void startThread(ProgressDialog dialog, int page) {
		this.dialog = dialog;
		this.page = page;
		setDaemon(true);
		start();
	}

	/**
	 * The dialog is a view, so it is closed through runOnUiThread rather than from this thread.
	 */
	final void dismissDialog() {
		activity.runOnUiThread(new CookieDialogDismiss(this));
	}

	@Override
	public void run() {
		ListCookiesFunction lcf = new ListCookiesFunction(activity,
				new CookieListListener(this));
		lcf.list(activity.type, page, activity.rows);
	}
}
