/*
 * Handles the result of one cookie's image read. A bitmap is stored in the cookie and a list
 * redraw is posted to the UI thread; errors, exceptions and timeouts change nothing, so the cookie
 * keeps whatever photo it had.
 */
package com.calvafen.cookie;

import android.graphics.Bitmap;

import com.calvafen.service.ReadImageService;

class CookieImageReadListener implements ReadImageService.ReadImageListener {
	final CookieImageThread thread;

	CookieImageReadListener(CookieImageThread thread) {
		this.thread = thread;
	}

	@Override
	public void onError(int err_code, String errmsg) {
	}

	@Override
	public void onException(Exception e) {
	}

	@Override
	public void onTimeOut() {
	}

	@Override
	public void onReciveResponse(Bitmap bitmap) {
		thread.cookie.setPhoto(bitmap);
		thread.activity.runOnUiThread(new CookieImageUiUpdate(this));
	}
}
