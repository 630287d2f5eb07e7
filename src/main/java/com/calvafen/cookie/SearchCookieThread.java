/*
 * Runs one page of a cookie search off the UI thread. startThread records the dialog, key and page
 * and starts the thread. run then passes those values, along with the activity's type and rows, to
 * ListSearchCookiesFunction. Every callback first dismisses the progress dialog. A non-empty
 * result writes the page state back into the activity, refills its adapter on the UI thread and
 * starts an image thread for each cookie. Empty results, errors, exceptions and timeouts only show
 * a message.
 */
package com.calvafen.cookie;

import android.app.ProgressDialog;
import android.view.View;

import com.calvafen.cookie.entity.Cookie;
import com.calvafen.cookie.function.ListSearchCookiesFunction;
import com.calvafen.cookie.function.ListSearchCookiesFunction.OnCookieListListener;

import java.util.List;

class SearchCookieThread extends Thread{

	final SearchListActivity activity;
	ProgressDialog dialog;
	int page;
	private String key;
	
	SearchCookieThread(SearchListActivity activity) {
		this.activity = activity;
	}

	/**
	 * Call once per instance, because Thread.start throws IllegalThreadStateException on a second
	 * call.
	 */
	public void startThread(ProgressDialog dialog,String key,int page) {
		this.dialog = dialog;
		this.page = page;
		this.key = key;
		// A daemon thread does not keep the process alive while the search is still waiting.
		setDaemon(true);
		start();
	}
		
	/**
	 * The dialog was shown on the UI thread, so it is dismissed there too.
	 */
	final void dismissDialog(){
		activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	dialog.dismiss();
            }
        });
	}
	
	@Override
	public void run() {
		ListSearchCookiesFunction listSearchCookiesFunction = new ListSearchCookiesFunction(activity,new OnCookieListListener(){
			@Override
			public void onResult(final int pageCount,final List<Cookie> list) {
				dismissDialog();
				if(list.isEmpty()){
					activity.handler.showMessage(R.string.err_search_result_is_null);
				}else{
					// Page state changes only on a non-empty result, so an empty or failed page
					// keeps the previous numbers for refresh, home and swipes. For example, page 3
					// of 5 shows the message "3/5".
					activity.currentPage = page;
					activity.pageCount = pageCount;
					activity.handler.showMessage(activity.currentPage + "/" + pageCount);
					activity.runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			        		// The list is cleared and redrawn before the new items are added, so
			        		// old rows never mix with the new page.
			        		activity.cookieAdapter.clear();
							activity.cookieAdapter.notifyDataSetChanged();
			        		activity.listView.setVisibility(View.VISIBLE);
			        		for(Cookie cookie : list){
			        			activity.cookieAdapter.add(cookie);
			        			// Each cookie gets its own image thread, started after the cookie
			        			// is in the adapter.
			        			new SearchCookieImageThread(activity).startThread(cookie);
			                }
			        		activity.cookieAdapter.notifyDataSetChanged();
			        		activity.listView.setSelection(0);
			            }
			        });
				}
			}
			@Override
			public void onError(int responseCode, String message) {
				dismissDialog();
				activity.handler.showMessage(message);
			}
			@Override
			public void onException(Exception exception) {
				dismissDialog();
				activity.handler.showMessage(exception);
			}
			@Override
			public void onTimeOut() {
				dismissDialog();
				activity.handler.showMessage(R.string.err_time_out);
			}
		});
		// Blocks this worker thread until one of the callbacks above is called.
		listSearchCookiesFunction.list(key,activity.type,page,activity.rows);
	}
}
