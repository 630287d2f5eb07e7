/*
 * Reads one cookie's photo off the UI thread. startThread records the cookie and starts a daemon
 * thread, whose run passes the photo file to ReadImageService and has CookieImageReadListener
 * handle the result.
 */
package com.calvafen.cookie;

import com.calvafen.cookie.entity.Cookie;
import com.calvafen.service.ReadImageService;

class CookieImageThread extends Thread {
	final ListCookieActivity activity;
	Cookie cookie;

	CookieImageThread(ListCookieActivity activity) {
		this.activity = activity;
	}

	public void startThread(Cookie cookie) {
		this.cookie = cookie;
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		ReadImageService ris = new ReadImageService(activity,
				new CookieImageReadListener(this));
		ris.read(cookie.getPhotoFile());
	}
}
