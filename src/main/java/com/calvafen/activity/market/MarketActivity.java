/*
 * Shows one page of TaoBaoKeItem entries for the key passed in the launch intent, plus each item's
 * picture. doGet fetches a page with TaoBaoKeUtils on a daemon thread, then switches to the UI
 * thread to set currentPage and pageCount and refill the adapter. It then starts one more thread
 * per item to load its picture. Horizontal flings move one page within pageCount, the refresh
 * button reloads page 1, and tapping a row opens the item's click URL.
 */
package com.calvafen.activity.market;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvafen.activity.BaseActivity;
import com.calvafen.adapter.MarketAdapter;
import com.calvafen.cookie.R;
import com.calvafen.entity.TaoBaoKeItem;
import com.calvafen.service.ReadTaoBaoKeImageService;
import com.calvafen.taobaoke.TaoBaoKeUtils;

import dalvik.system.VMRuntime;

import java.io.File;
import java.util.List;

public class MarketActivity extends BaseActivity implements DialogInterface.OnCancelListener,
		GestureDetector.OnGestureListener, View.OnClickListener {
	/**
	 * currentPage and pageCount change only on the UI thread, when a fetch returns a nonzero
	 * total. While a fetch is running they still describe the page on screen. rows is both the
	 * page size sent with each fetch and the divisor for pageCount.
	 */
	int currentPage = 1;
	int pageCount = 1;
	int rows = 20;
	private GestureDetector detector;
	/**
	 * key starts empty and is replaced by the KEY extra when the intent carries extras. getString
	 * yields null if that extra is absent.
	 */
	String key = "";
	MarketAdapter adapter;
	ListView listView;
	private String appKey;
	private String appSec;
	private String ttid;

	@Override
	public String getCachePath() {
		// With Android's "/" separator this yields "/com.calvafen.base/market/catch".
		StringBuilder sb = new StringBuilder();
		sb.append(File.separator).append("com.calvafen.base").append(File.separator)
				.append("market").append(File.separator).append("catch");
		return sb.toString();
	}

	public static final String KEY = "key";
	public static final String TITLE = "title";
	public static final String APP_KEY = "appKey";
	public static final String APP_SEC = "appSec";
	public static final String TTID = "ttid";

	private static final float TARGET_HEAP_UTILIZATION = 0.75f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the Dalvik heap target and floor before any list pictures are decoded.
		VMRuntime.getRuntime().setTargetHeapUtilization(
				TARGET_HEAP_UTILIZATION);
		VMRuntime.getRuntime().setMinimumHeapSize(10 * 1024 * 1024);
		this.setContentView(R.layout.base_market_activity);
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				String title = bundle.getString(TITLE);
				if (title != null) {
					TextView textView = (TextView) this
							.findViewById(R.txt.title);
					textView.setText(title);
					textView.setTextColor(getResources().getColor(R.color.base_text_title));
				}
				key = bundle.getString(KEY);
				appKey = bundle.getString(APP_KEY);
				appSec = bundle.getString(APP_SEC);
				ttid = bundle.getString(TTID);
			}
		}
		detector = new GestureDetector(this);
		adapter = new MarketAdapter(this, R.layout.base_market_adapter, null);
		listView = (ListView) this.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		// Every touch is passed to the gesture detector so onFling can fire. Returning false lets
		// the list still scroll and deliver item clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Opens the item's click URL in whatever app handles ACTION_VIEW for it.
				TaoBaoKeItem item = adapter.getItem(position);
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(item.getClickUrl()));
				startActivity(intent);
			}
		});
		// Loads page 1 at once; the refresh button wired below also reloads page 1.
		this.doGet(currentPage);
		this.findViewById(R.btn.refresh).setOnClickListener(this);
	}

	/**
	 * Shows a cancellable progress dialog on the calling thread, then fetches the page on a daemon
	 * thread. The result callback goes back to the UI thread before it touches the dialog, the
	 * adapter or the page fields.
	 */
	private void doGet(int page) {
		System.gc();
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在读取，请稍候...");
		dialog.setOnCancelListener(this);
		dialog.show();
		new Thread() {
			int page;
			ProgressDialog dialog;

			// An anonymous thread cannot take constructor arguments, so startThread stores the
			// page and dialog in fields before start(). The daemon flag keeps these threads from
			// holding the VM open.
			final void startThread(ProgressDialog dialog, int page) {
				this.page = page;
				this.dialog = dialog;
				this.setDaemon(true);
				this.start();
			}

			public void run() {
				TaoBaoKeUtils taoBaoKeUtils = new TaoBaoKeUtils();
				taoBaoKeUtils.getItems(MarketActivity.this, key, page, rows,
						new TaoBaoKeUtils.OnGetItemsListener() {
							@Override
							public void onResult(final List<TaoBaoKeItem> items,
									final int total) {
								MarketActivity.this.runOnUiThread(new Runnable() {
											public void run() {
												dialog.dismiss();
												if (total != 0) {
													currentPage = page;
													// Rounds up. A total of 45 with 20 rows gives 45 /
													// 20 + 1 = 3 pages, and 40 gives exactly 2. A total
													// of 500 gives 25, which is cut to 10 below.
													pageCount = total % rows == 0 ? total
															/ rows
															: total
																	/ rows + 1;
													// show at most 10 pages
													if (pageCount > 10) {
														pageCount = 10;
													}
													handler.showMessage(currentPage
															+ "/" + pageCount);
													// clear also recycles every old item's picture, as
													// MarketAdapter.clear does.
													adapter.clear();
													adapter.notifyDataSetChanged();
													for (TaoBaoKeItem item : items) {
														adapter.add(item);
														// load each item's picture in the background
														new Thread() {
															TaoBaoKeItem item;

															void startThread(
																	TaoBaoKeItem item) {
																this.item = item;
																this.setDaemon(true);
																this.start();
															}

															public void run() {
																ReadTaoBaoKeImageService ris = new ReadTaoBaoKeImageService(
																		MarketActivity.this,
																		new ReadTaoBaoKeImageService.ReadImageListener() {
																			@Override
																			public void onTimeOut() {

																			}

																			@Override
																			public void onException(
																					Exception e) {

																			}

																			@Override
																			public void onError(
																					int error,
																					String msg) {

																			}

																			@Override
																			public void onReciveResponse(
																					Bitmap bitmap) {
																				item.setPic(bitmap);
																				MarketActivity.this.runOnUiThread(new Runnable() {
																							public void run() {
																								adapter.notifyDataSetChanged();
																							}
																						});
																			}
																		});
																ris.read(item
																		.getPicUrl());
															}
														}.startThread(item);
													}
													adapter.notifyDataSetChanged();
													// Jumps back to the first row so a new page starts
													// at the top.
													listView.setSelection(0);
												} else {
													// A zero total leaves the list and the page fields
													// unchanged and only shows a message.
													handler.showMessage("抱歉，还没有商品哦！");
												}
											}
										});
							}
						});
			}
		}.startThread(dialog, page);
	}

	@Override
	public String getYouMiAppId() {
		return null;
	}

	@Override
	public String getYouMiAppSec() {
		return null;
	}

	@Override
	public int getAppId() {
		return 0;
	}

	/**
	 * These three getters return the values read from the launch extras, or null when the intent
	 * carried none.
	 */
	@Override
	public String getTaoBaoAppKey() {
		return this.appKey;
	}

	@Override
	public String getTaoBaoAppSec() {
		return this.appSec;
	}

	@Override
	public String getTaoBaoTtid() {
		return this.ttid;
	}

	@Override
	public int getViewPoints() {
		return 0;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		cancelFunction();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A fling moves a page only when its horizontal travel exceeds 180 pixels. Going from
		// x=500 to x=250 is a left swipe of 250, which requests currentPage + 1 unless that would
		// pass pageCount. A right swipe requests currentPage - 1, and shorter flings do nothing.
		if (e1 != null && e2 != null) {
			// swipe left: next page, swipe right: previous page
			if (e1.getX() - e2.getX() > 180) {
				if ((currentPage + 1) > pageCount) {
					handler.showMessage(R.string.err_is_last_page);
				} else {
					doGet(currentPage + 1);
				}
			} else if (e1.getX() - e2.getX() < -180) {
				if (currentPage - 1 <= 0) {
					handler.showMessage(R.string.err_is_first_page);
				} else {
					doGet(currentPage - 1);
				}
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onClick(View v) {
		// Refresh always restarts at page 1 rather than reloading the current page.
		switch (v.getId()) {
		case R.btn.refresh:
			this.doGet(1);
			break;
		}
	}
}
