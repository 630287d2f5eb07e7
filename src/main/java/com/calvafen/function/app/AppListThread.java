/*
 * Fetches the app list on a daemon thread. When it arrives, the UI thread replaces the layout's
 * rows with the new apps and saves each one to the local database. Timeouts, exceptions and errors
 * are ignored, so the layout keeps what it already shows.
 */
package com.calvafen.function.app;

import android.widget.LinearLayout;

import com.calvafen.database.AppDbHandler;

import java.util.List;

/**
 * 获取应用列表线程（纵向布局）
 * 获取成功后在界面线程替换布局中的应用，并保存到数据库
 */
class AppListThread extends Thread {

	private final AppFactory factory;
	private LinearLayout layout;

	AppListThread(AppFactory factory) {
		this.factory = factory;
	}

	/** 启动线程 */
	public void startThread(LinearLayout layout) {
		this.layout = layout;
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		new PullAppFunction(new PullAppFunction.OnPullListener() {
			@Override
			public void onTimeOut() {
			}

			@Override
			public void onException(Exception e) {
			}

			@Override
			public void onError(int code, String message) {
			}

			@Override
			public void onPull(final List<App> apps) {
				factory.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty result leaves the old rows in place instead of blanking the
						// layout.
						if (apps.isEmpty()) return;
						layout.removeAllViews();
						// One database handler per update, opened and closed on the UI thread
						// around the loop.
						AppDbHandler handler = new AppDbHandler(factory.activity);
						for (App app : apps) {
							handler.insert(app);
							layout.addView(factory.buildAppRowView(app));
						}
						handler.close();
					}
				});
			}
		}).doPull();
	}
}
