/*
 * Holds the state of one list refresh and runs its request off the UI thread. startThread records
 * the list view, layout id, page, type and adapter. run issues the request, and
 * TtmsCookieListListener reports back through setRefresh, which posts a RefreshStateRunnable to
 * the UI thread.
 */
package com.calvafen.cookie;

import com.calvafen.cookie.adapter.CookieAdapter;
import com.calvafen.cookie.function.ListCookiesFunction;
import com.calvafen.widget.PullRefreshListView;

/**
 * Fetches one page of a list type on a daemon thread. Call startThread once only, because
 * Thread.start throws if called again.
 */
class TtmsCookieListThread extends Thread {
    /**
     * These fields are read by TtmsCookieListListener and the UI runnables. They are set in
     * startThread before start, so the new thread always sees them.
     */
    PullRefreshListView listView;
    private int page;
    int type;
    CookieAdapter adapter;
    int id;
    final TtmsActivity activity;
    final int TIMEOUT;
    final int ERROR;
    final int COMPLETE;

    TtmsCookieListThread(TtmsActivity activity) {
        this.activity = activity;
        // These values must match the flag cases handled by RefreshStateRunnable.
        this.TIMEOUT = 1;
        this.ERROR = 2;
        this.COMPLETE = 3;
    }

    public void startThread(PullRefreshListView listView, int id, int page,
            int type,CookieAdapter adapter) {
        this.listView = listView;
        this.page = page;
        this.type = type;
        this.adapter = adapter;
        this.id = id;
        setDaemon(true);
        start();
    }

    /**
     * Can be called from any thread. The flag is applied later on the UI thread, in the order the
     * calls were posted.
     */
    final void setRefresh(int flag) {
        this.activity.runOnUiThread(new RefreshStateRunnable(this, flag));
    }

    @Override
    public void run() {
        ListCookiesFunction lcf = new ListCookiesFunction(this.activity, new TtmsCookieListListener(this));
        // Requests activity.rows items (12) of this page. The result reaches the list through
        // TtmsCookieListListener.
        lcf.list(this.type, this.page, this.activity.rows);
    }
}
