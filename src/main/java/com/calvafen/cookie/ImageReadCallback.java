/*
 * Receives the photo read for an ImageLoadThread's cookie. A bitmap is stored on the cookie, and
 * NotifyAdapterTask is posted to the UI thread so the list redraws; the other callbacks do
 * nothing.
 */
package com.calvafen.cookie;

import android.graphics.Bitmap;

import com.calvafen.service.ReadImageService;

class ImageReadCallback  implements ReadImageService.ReadImageListener{
	final ImageLoadThread thread;

	ImageReadCallback(ImageLoadThread thread) {
		super();
		this.thread = thread;
	}

	public void onTimeOut() {
	}

	public void onException(Exception e) {
	}

	public void onError(int code, String msg) {
	}

	public void onReciveResponse(Bitmap bitmap) {
		this.thread.cookie.setPhoto(bitmap);
	    
	    this.thread.activity.runOnUiThread(new NotifyAdapterTask(this));
	}
}
