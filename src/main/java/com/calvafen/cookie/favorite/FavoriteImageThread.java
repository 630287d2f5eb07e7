/*
 * Reads one favorite's photo file on a background daemon thread. It gives the listener this
 * thread, so the listener can reach both the favorite and the activity when the image arrives.
 */
package com.calvafen.cookie.favorite;

import com.calvafen.cookie.entity.Favorite;
import com.calvafen.service.ReadImageService;

class FavoriteImageThread extends Thread {

	Favorite favorite;
	final ListFavoriteActivity activity;

	FavoriteImageThread(ListFavoriteActivity activity) {
		this.activity = activity;
	}

	/**
	 * Call this once per instance. The favorite is stored before start() so run() can read it, and
	 * a second call makes Thread.start throw IllegalThreadStateException.
	 */
	public void startThread(Favorite favorite) {
		this.favorite = favorite;
		this.setDaemon(true);
		this.start();
	}

	@Override
	public void run() {
		ReadImageService ris = new ReadImageService(activity, new FavoriteImageListener(this));
		ris.read(favorite.getPhotoFile());
	}
}
