/*
 * Turns the outcome of one list request into refresh-state updates for the owning
 * TtmsCookieListThread. Each callback posts its flag through setRefresh. An error also posts the
 * server message to the list view, and a result posts the page of cookies as a
 * CookieListResultRunnable.
 */
package com.calvafen.cookie;

import com.calvafen.cookie.entity.Cookie;
import com.calvafen.cookie.function.ListCookiesFunction;

import java.util.List;

/**
 * Maps fetch outcomes to refresh flags: 2 on error or exception, 1 on timeout and 3 on a result.
 */
class TtmsCookieListListener implements ListCookiesFunction.OnCookieListListener {
	final TtmsCookieListThread thread;

	TtmsCookieListListener(TtmsCookieListThread thread) {
		this.thread = thread;
	}

	/**
	 * msg is final so that the anonymous Runnable, which runs later on the UI thread, can capture
	 * it.
	 */
	public void onError(int error, final String msg) {
		this.thread.setRefresh(this.thread.ERROR);
		this.thread.activity.runOnUiThread(new Runnable() {
			public void run() {
				thread.listView.onRefreshError(msg);
			}
		});
	}

	/**
	 * Unlike onError, no message reaches the list view; only the error state is shown.
	 */
	public void onException(Exception e) {
		this.thread.setRefresh(this.thread.ERROR);
	}

	public void onTimeOut() {
		this.thread.setRefresh(this.thread.TIMEOUT);
	}

	public void onResult(int pageCount, List<Cookie> list) {
		// The complete flag is posted before the rows, so the indicator stops before the list
		// fills.
		this.thread.setRefresh(this.thread.COMPLETE);
		this.thread.activity.runOnUiThread(new CookieListResultRunnable(this,
				list));
	}
}
