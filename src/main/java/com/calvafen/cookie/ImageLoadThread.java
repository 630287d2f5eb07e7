/*
 * Loads one cookie's photo off the UI thread. startThread stores the adapter and cookie and starts
 * this daemon thread. run then passes the cookie's photo file to ReadImageService, with an
 * ImageReadCallback that reads those fields back.
 */
package com.calvafen.cookie;

import com.calvafen.cookie.adapter.CookieAdapter;
import com.calvafen.cookie.entity.Cookie;
import com.calvafen.service.ReadImageService;

/**
 * 图片加载线程
 * 针对菜谱列表的内容，并没有加载一次性加载所有图片，而是逐步加载图片
 */
class ImageLoadThread extends Thread{
	final TtmsActivity_Back activity;
	Cookie cookie;
	CookieAdapter adapter;
	
	ImageLoadThread(TtmsActivity_Back activity) {
		super();
		this.activity = activity;
	}
	
	/**
	 * Call this once per instance: the fields must be set before start, and a second start throws
	 * IllegalThreadStateException.
	 */
	public void startThread(CookieAdapter adapter,Cookie cookie){
		this.cookie = cookie;
		this.adapter = adapter;
		
		this.setDaemon(true);
		this.start();
	}

	@Override
	public void run() {
		 new ReadImageService(this.activity, new ImageReadCallback(this)).read(this.cookie.getPhotoFile());
	}
}
