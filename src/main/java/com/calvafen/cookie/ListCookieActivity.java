/*
 * Shows a paged list of cookies whose type comes from the starting intent. On start it fills the
 * list from the cached first page, then loads page 1 through CookieListThread. That thread's
 * listener updates currentPage and pageCount, and its UI update replaces the rows. Horizontal
 * flings, the home and refresh buttons and a picker of page buttons all request pages through
 * doGet. Tapping a row opens DetailCookieActivity, and the back and menu keys close or toggle the
 * menu and the page picker.
 */
package com.calvafen.cookie;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calvafen.adapter.ViewPagerAdapter;
import com.calvafen.cookie.adapter.CookieAdapter;
import com.calvafen.cookie.db.DBHandler;
import com.calvafen.cookie.entity.Cookie;

import java.util.ArrayList;
import java.util.List;

public class ListCookieActivity extends TtmsAppActivity implements DialogInterface.OnCancelListener,
		GestureDetector.OnGestureListener, View.OnClickListener {
	/**
	 * Passed as the row count of every page request.
	 */
	int rows = 12;
	/**
	 * pageCount and currentPage are set by CookieListListener.onResult after a successful load.
	 * doGet leaves them alone, so a failed load keeps the previous page.
	 */
	int pageCount = 1;
	int currentPage = 1;
	CookieAdapter adapter;
	/**
	 * Picks which list is fetched and which cache rows are read and replaced.
	 */
	int type;
	ListView listView;
	private GestureDetector detector;
	private View menuLayout;
	private View pageLayout;
	/**
	 * Number of page buttons on one screen of the page picker.
	 */
	private int pageRows = 8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_activity);
		// The starting intent must carry extras holding an int "type".
		type = getIntent().getExtras().getInt("type");
		listView = (ListView) findViewById(R.id.listView);
		adapter = new CookieAdapter(this, R.layout.cookie_adapter, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				menuLayout.setVisibility(View.GONE);
				// Copies the tapped cookie's fields, plus the list type, into extras for
				// DetailCookieActivity.
				Cookie cookie = adapter.getItem(position);
				Intent intent = new Intent(ListCookieActivity.this,
						DetailCookieActivity.class);
				intent.putExtra("id", cookie.getId());
				intent.putExtra("title", cookie.getTitle());
				intent.putExtra("nd", cookie.getNd());
				intent.putExtra("zf", cookie.getZf());
				intent.putExtra("kw", cookie.getKw());
				intent.putExtra("sj", cookie.getSj());
				intent.putExtra("hits", cookie.getHits());
				intent.putExtra("zbsj", cookie.getZbsj());
				intent.putExtra("rs", cookie.getRs());
				intent.putExtra("photo", cookie.getPhotoFile());
				intent.putExtra("type", type);
				startActivity(intent);
			}
		});
		detector = new GestureDetector(this);
		// Any touch closes the menu and feeds the gesture detector so flings are seen. Returning
		// false lets the ListView still scroll and take item clicks.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideMenu();
				detector.onTouchEvent(event);
				return false;
			}
		});
		menuLayout = findViewById(R.menu.listLayout);
		findViewById(R.btn.menu).setOnClickListener(this);
		findViewById(R.btn.home).setOnClickListener(this);
		findViewById(R.btn.refresh).setOnClickListener(this);
		findViewById(R.btn.gotoBtn).setOnClickListener(this);
		findViewById(R.btn.search).setOnClickListener(this);
		pageLayout = findViewById(R.id.pageLayout);
		// Alpha runs from 0 to 255, so 120 leaves the picker background roughly half transparent.
		pageLayout.getBackground().setAlpha(120);
		// The cache goes in first so rows show at once. The load started next clears them when its
		// result arrives.
		initCache();
		doGet(currentPage);
		setAd((LinearLayout) findViewById(R.id.ad));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the menu first, then the page picker. Only with both closed does the
		// inherited back handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuLayout.getVisibility() == View.VISIBLE) {
				hideMenu();
				return true;
			} else if (pageLayout.getVisibility() == View.VISIBLE) {
				pageLayout.setVisibility(View.GONE);
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			showOrHideMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showOrHideMenu() {
		if (menuLayout.getVisibility() == View.VISIBLE) {
			hideMenu();
		} else {
			showMenu();
		}
	}

	private void showMenu() {
		menuLayout.setVisibility(View.VISIBLE);
	}

	private void hideMenu() {
		menuLayout.setVisibility(View.GONE);
	}

	/**
	 * Each call starts a separate daemon thread, so a page of 12 cookies starts 12 image reads.
	 */
	final void setImage(Cookie cookie) {
		new CookieImageThread(this).startThread(cookie);
	}

	// Shows the cached first page while the fresh list is loading
	private void initCache() {
		DBHandler dbHandler = new DBHandler(this);
		List<Cookie> cookies = dbHandler.queryCache(type);
		dbHandler.close();
		if (!cookies.isEmpty()) {
			for (Cookie cookie : cookies) {
				adapter.add(cookie);
				setImage(cookie);
			}
		}
	}

	/**
	 * Shows a cancelable progress dialog, then starts a new CookieListThread for the page. The
	 * listener closes the dialog on every outcome.
	 */
	private void doGet(int page) {
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(R.string.dialog_title);
		dialog.setMessage("正在读取，请稍候...");
		dialog.setOnCancelListener(this);
		dialog.show();
		new CookieListThread(this).startThread(dialog, page);
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Cancelling the dialog hands off to the inherited cancelFunction.
		cancelFunction();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// If either event is null, the fling is ignored.
		if (e1 == null || e2 == null) {
			return false;
		}
		// A horizontal move of more than 180 pixels counts. For example, a move from x=400 to
		// x=150 gives 250, so the next page is requested if it is within pageCount.
		if (e1.getX() - e2.getX() > 180) {// 向左
			if (currentPage + 1 <= pageCount) {
				doGet(currentPage + 1);
			} else {
				handler.showMessage(R.string.err_is_last_page);
			}
		} else if (e1.getX() - e2.getX() < -180) {// 向右
			if (currentPage - 1 > 0) {
				doGet(currentPage - 1);
			} else {
				handler.showMessage(R.string.err_is_first_page);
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
		// Both overlays close first; the menu button then opens the menu only if it was closed.
		boolean menuShown = menuLayout.getVisibility() == View.VISIBLE;
		hideMenu();
		pageLayout.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.btn.refresh:
			doGet(currentPage);
			break;
		case R.btn.menu:
			if (!menuShown) showOrHideMenu();
			break;
		case R.btn.home:
			// Home reloads page 1 only when another page is shown.
			if (currentPage != 1) {
				doGet(1);
			} else {
				handler.showMessage(R.string.err_is_first_page);
			}
			break;
		case R.btn.search:
			Intent intent = new Intent(this, SearchListActivity.class);
			intent.putExtra("type", type);
			startActivity(intent);
			break;
		case R.btn.gotoBtn:
			// Builds a pager of page buttons, pageRows buttons per screen
			int count = 0;
			// The number of screens is pageCount divided by pageRows, rounded up. With 20 pages at
			// 8 per screen the remainder is 4, so there are 3 screens.
			if (pageCount % pageRows == 0) {
				count = pageCount / pageRows;
			} else {
				count = (pageCount / pageRows) + 1;
			}
			List<View> pages = new ArrayList<View>();
			// Index of the screen holding currentPage, so the pager opens there. With currentPage
			// 10 it is index 1.
			int currentItem = 0;
			for (int i = 1; i <= count; i++) {
				LinearLayout layout = new LinearLayout(this);
				layout.setOrientation(LinearLayout.HORIZONTAL);
				layout.setGravity(Gravity.CENTER);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				lp.leftMargin = 10;
				lp.rightMargin = 10;
				layout.setLayoutParams(lp);
				for (int j = 1; j <= pageRows; j++) {
					// The page number is (i-1)*pageRows+j, and the last screen stops at pageCount.
					// With 20 pages, screen 3 holds pages 17 to 20.
					if ((i - 1) * pageRows + j <= pageCount) {
						ImageButton ib = new ImageButton(this);
						if ((i - 1) * pageRows + j == currentPage) {
							ib.setBackgroundResource(R.drawable.index_select);
							currentItem = i - 1;
						} else {
							ib.setBackgroundResource(R.drawable.index_normal);
						}
						// The tag carries the page number that the click handler reads back.
						ib.setTag((i - 1) * pageRows + j);
						ib.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								int page = (Integer) v.getTag();
								pageLayout.setVisibility(View.GONE);
								// Tapping the page already shown only closes the picker.
								if (page != currentPage) {
									doGet(page);
								}
							}
						});
						LinearLayout tmp = new LinearLayout(this);
						tmp.setGravity(Gravity.CENTER);
						LinearLayout.LayoutParams tmpLp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT,
								LinearLayout.LayoutParams.WRAP_CONTENT);
						// Weight 1 on each wrapper spreads the buttons evenly across the row.
						tmpLp.weight = 1;
						tmp.setLayoutParams(tmpLp);
						tmp.addView(ib);
						layout.addView(tmp);
					}
				}
				pages.add(layout);
			}
			// This local adapter belongs to the pager and hides the list adapter field within this
			// case.
			ViewPagerAdapter adapter = new ViewPagerAdapter(pages);
			ViewPager vp = (ViewPager) findViewById(R.id.page);
			vp.setAdapter(adapter);
			vp.setCurrentItem(currentItem);
			pageLayout.setVisibility(View.VISIBLE);
			break;
		}
	}
}
