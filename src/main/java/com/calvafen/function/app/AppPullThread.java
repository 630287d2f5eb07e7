package com.calvafen.function.app;

import android.widget.LinearLayout;

/**
 * 获取应用列表线程（横向布局）
 * 结果由AppPullListener交给界面线程显示
 */
class AppPullThread extends Thread {

	final AppFactory factory;
	LinearLayout layout;

	AppPullThread(AppFactory factory) {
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
		new PullAppFunction(new AppPullListener(this)).doPull();
	}
}
