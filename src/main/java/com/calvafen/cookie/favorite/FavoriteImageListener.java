/*
 * Handles the result of reading one favorite's photo. On success it stores the bitmap on the
 * thread's favorite and asks the activity's UI thread to redraw the list; every other callback
 * does nothing.
 */
package com.calvafen.cookie.favorite;

import android.graphics.Bitmap;

import com.calvafen.service.ReadImageService;

class FavoriteImageListener implements ReadImageService.ReadImageListener {

	final FavoriteImageThread thread;

	FavoriteImageListener(FavoriteImageThread thread) {
		this.thread = thread;
	}

	@Override
	public void onTimeOut() {

	}

	@Override
	public void onException(Exception e) {

	}

	@Override
	public void onError(int processCode, String errorMessage) {

	}

	@Override
	public void onReciveResponse(Bitmap bitmap) {
		thread.favorite.setPhoto(bitmap);
		thread.activity.runOnUiThread(new NotifyAdapterRunnable(this));
	}
}
