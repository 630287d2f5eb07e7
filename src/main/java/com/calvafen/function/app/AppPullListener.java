package com.calvafen.function.app;

import java.util.List;

/**
 * 获取应用列表的回调
 * 成功后在界面线程显示应用，失败时保留已有的应用
 */
class AppPullListener implements PullAppFunction.OnPullListener {

	final AppPullThread thread;

	AppPullListener(AppPullThread thread) {
		this.thread = thread;
	}

	@Override
	public void onPull(List<App> apps) {
		thread.factory.activity.runOnUiThread(new AppListRunnable(this, apps));
	}

	@Override
	public void onTimeOut() {
	}

	@Override
	public void onException(Exception e) {
	}

	@Override
	public void onError(int code, String message) {
	}
}
