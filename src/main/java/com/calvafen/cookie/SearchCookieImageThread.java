/*
 * Reads one cookie's photo file in the background through ReadImageService. startThread sets the
 * cookie before start, and CookieImageListener reads the cookie and activity back from this
 * thread.
 */
package com.calvafen.cookie;

import com.calvafen.cookie.entity.Cookie;
import com.calvafen.service.ReadImageService;

/**
 * Loads one cookie's photo on a daemon thread.
 */
class SearchCookieImageThread extends Thread{

	final SearchListActivity activity;
	Cookie cookie;
	
	SearchCookieImageThread(SearchListActivity activity) {
		this.activity = activity;
	}

	public void startThread(Cookie cookie) {
		this.cookie = cookie;
		setDaemon(true);
		start();
	}
	
	@Override
	public void run() {
		ReadImageService ris = new ReadImageService(activity,new CookieImageListener(this));
		ris.read(cookie.getPhotoFile());
	}
}
