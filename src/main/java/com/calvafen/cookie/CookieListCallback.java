/*
 * Handles the outcome of one BackCookieListThread's list fetch. Each callback first closes the
 * progress dialog. Time-outs and exceptions then show a message through the activity's handler,
 * and a result list goes to ShowCookiesTask on the UI thread.
 */
package com.calvafen.cookie;

import com.calvafen.cookie.entity.Cookie;
import com.calvafen.cookie.function.ListCookiesFunction;

import java.util.List;

class CookieListCallback implements ListCookiesFunction.OnCookieListListener {
	final BackCookieListThread thread;

	 CookieListCallback(BackCookieListThread thread) {
		super();
		this.thread = thread;
	}

	public void onTimeOut() {
		this.thread.dismissDialog();
		this.thread.activity.handler.showMessage(R.string.err_time_out);
	}

	public void onException(Exception e) {
		this.thread.dismissDialog();
		this.thread.activity.handler.showMessage(e);
	}

	public void onError(int code, String msg) {
		this.thread.dismissDialog();
	}

	public void onResult(int pageCount, List<Cookie> result) {
		this.thread.dismissDialog();

		this.thread.activity.runOnUiThread(new ShowCookiesTask(this,result));
	}
}
