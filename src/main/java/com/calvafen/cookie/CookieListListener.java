/*
 * Handles the outcome of one page load from ListCookiesFunction. Every outcome first closes the
 * progress dialog. Exceptions and timeouts also show a message, while onError shows none.
 */
package com.calvafen.cookie;

import com.calvafen.cookie.entity.Cookie;
import com.calvafen.cookie.function.ListCookiesFunction;

import java.util.List;

class CookieListListener implements ListCookiesFunction.OnCookieListListener {
	final CookieListThread thread;

	CookieListListener(CookieListThread thread) {
		this.thread = thread;
	}

	@Override
	public void onError(int err_code, String errmsg) {
		thread.dismissDialog();
	}

	@Override
	public void onException(Exception e) {
		thread.dismissDialog();
		thread.activity.handler.showMessage(e);
	}

	@Override
	public void onTimeOut() {
		thread.dismissDialog();
		thread.activity.handler.showMessage(R.string.err_time_out);
	}

	/**
	 * On success the requested page becomes currentPage and the page count is stored before the
	 * rows go to the UI thread; page 2 of 5 shows "2/5".
	 */
	@Override
	public void onResult(int pageCount, List<Cookie> list) {
		thread.dismissDialog();
		thread.activity.currentPage = thread.page;
		thread.activity.pageCount = pageCount;
		thread.activity.handler.showMessage(thread.activity.currentPage + "/"
				+ pageCount);
		thread.activity.runOnUiThread(new CookieListUiUpdate(this, list));
	}
}
