/*
 * Holds the downloaded bitmap for one search result: it stores the image on the thread's cookie
 * and asks the activity's adapter to redraw on the UI thread. Timeouts, exceptions and error
 * responses are ignored, so the cookie keeps no photo.
 */
package com.calvafen.cookie;

import android.graphics.Bitmap;

import com.calvafen.service.ReadImageService;

class CookieImageListener implements ReadImageService.ReadImageListener{
	
	final SearchCookieImageThread thread;
	
	CookieImageListener(SearchCookieImageThread thread) {
		this.thread = thread;
	}

	@Override
	public void onTimeOut() {
	}

	@Override
	public void onException(Exception exception) {
	}

	@Override
	public void onError(int responseCode, String message) {
	}

	@Override
	public void onReciveResponse(Bitmap image) {
		thread.cookie.setPhoto(image);
        // The adapter refresh is posted to the UI thread because views may only be touched there.
        thread.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	thread.activity.cookieAdapter.notifyDataSetChanged();
            }
        });
	}
}
