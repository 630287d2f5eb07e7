/*
 * Loads a single cookie photo in the background for TtmsActivity. startThread stores the adapter
 * and cookie, and run hands the cookie's photo file to ReadImageService. TtmsCookieImageListener
 * later reads the cookie and activity back from this thread.
 */
package com.calvafen.cookie;

import com.calvafen.cookie.adapter.CookieAdapter;
import com.calvafen.cookie.entity.Cookie;
import com.calvafen.service.ReadImageService;

/**
 * One thread per image load. startThread sets the fields before start, so run always sees them.
 */
class TtmsCookieImageThread extends Thread {
	Cookie cookie;
	CookieAdapter adapter;

	final TtmsActivity activity;

	TtmsCookieImageThread(TtmsActivity activity) {
		this.activity = activity;
	}

	public void startThread(CookieAdapter adapter, Cookie cookie) {
		this.cookie = cookie;
		this.adapter = adapter;
		// A daemon thread, so pending image loads do not keep the process alive.
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		ReadImageService ris = new ReadImageService(activity, new TtmsCookieImageListener(this));
		ris.read(cookie.getPhotoFile());
	}
}
