/*
 * Ends a tab's refresh on the UI side: it clears the tab's refreshing flag in the activity, then
 * reports a timeout (1), an error (2) or completion (3) to the list view.
 */
package com.calvafen.cookie;

class RefreshStateRunnable implements Runnable {
	final TtmsCookieListThread thread;
	private final int flag;

	RefreshStateRunnable(TtmsCookieListThread thread, int flag) {
		this.thread = thread;
		this.flag = flag;
	}

	public void run() {
		this.thread.activity.isRefreshMap.remove(this.thread.id);
		switch (this.flag) {
		case 1:
			this.thread.listView.onRefreshTimeout("刷新请求超时！");
			break;
		case 2:
			this.thread.listView.onRefreshError("刷新时发生了异常！");
			break;
		case 3:
			this.thread.listView.onRefreshComplete();
			break;
		default:
			break;
		}
	}
}
