/*
 * Receives the outcome of one image read started by TtmsCookieImageThread. On success it stores
 * the bitmap on that thread's cookie and posts a CookieImageUpdateRunnable to the UI thread.
 */
package com.calvafen.cookie;

import android.graphics.Bitmap;

import com.calvafen.service.ReadImageService;

/**
 * Stores the loaded bitmap on the cookie. Errors, exceptions and timeouts are ignored, and the
 * cookie keeps no photo.
 */
class TtmsCookieImageListener implements ReadImageService.ReadImageListener {
	/**
	 * Source of the cookie and activity; the thread sets both before it starts, so they are in
	 * place when a callback arrives.
	 */
	final TtmsCookieImageThread thread;
	
	TtmsCookieImageListener(TtmsCookieImageThread thread) {
		this.thread = thread;
	}
	
	public void onError(int error, String message) {
	}

	public void onException(Exception e) {
	}

	public void onReciveResponse(Bitmap bitmap) {
		this.thread.cookie.setPhoto(bitmap);
		// The bitmap is set off the UI thread; only the redraw is posted to it.
		this.thread.activity.runOnUiThread(new CookieImageUpdateRunnable(this));
	}

	public void onTimeOut() {
	}
}
