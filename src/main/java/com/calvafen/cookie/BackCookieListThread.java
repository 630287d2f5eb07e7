/*
 * Runs one page request for a cookie list off the UI thread. startThread stores the dialog, layout
 * id, page, type and adapter, then starts the thread. run builds a ListCookiesFunction whose
 * CookieListCallback reads these fields back, and dismissDialog posts a DismissDialogTask to the
 * UI thread. startThread works only once per instance, because Thread.start throws on a second
 * call.
 */
package com.calvafen.cookie;

import android.app.ProgressDialog;

import com.calvafen.cookie.adapter.CookieAdapter;
import com.calvafen.cookie.function.ListCookiesFunction;

/**
 * Fetches one page for a list in the background; holds the dialog, adapter, type and layout id
 * that the callback and UI tasks read back.
 */
class BackCookieListThread extends Thread{
	final TtmsActivity_Back activity;
	ProgressDialog dialog;
	CookieAdapter adapter;
	int type;
	private int page;
	int id;
	
	BackCookieListThread(TtmsActivity_Back activity) {
		super();
		this.activity = activity;
	}
	
	public void startThread(ProgressDialog dialog,int id,int page,int type,CookieAdapter adapter){
		this.dialog = dialog;
		this.page = page;
		this.type = type;
		this.adapter = adapter;
		this.id = id;
		// Daemon, so it does not keep the process alive.
		this.setDaemon(true);
		this.start();
	}

	final void dismissDialog() {
		this.activity.runOnUiThread(new DismissDialogTask(this));
	}
	
	@Override
	public void run() {
		ListCookiesFunction lcf = new ListCookiesFunction(this.activity, new CookieListCallback(this));
		lcf.list(this.type, page, this.activity.rows);
	}
}
