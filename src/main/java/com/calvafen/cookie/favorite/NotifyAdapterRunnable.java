/*
 * Redraws the favorites list on the UI thread once a photo has been stored on its favorite.
 */
package com.calvafen.cookie.favorite;

class NotifyAdapterRunnable implements Runnable {

	final FavoriteImageListener listener;

	NotifyAdapterRunnable(FavoriteImageListener listener) {
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.thread.activity.adapter.notifyDataSetChanged();
	}
}
