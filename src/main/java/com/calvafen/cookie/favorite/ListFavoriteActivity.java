/*
 * Shows saved favorites from the database 12 at a time and reloads the current page on every
 * resume. Each loaded favorite starts its own image thread, whose listener stores the bitmap and
 * refreshes the shared adapter on the UI thread. Swipes, the home button and a ViewPager page
 * picker all change pages through doGet, which updates currentPage and pageCount only when the
 * page it gets back has rows. The back key closes the menu, then the picker, before leaving the
 * screen, and the delete button clears every favorite after a confirmation dialog.
 */
package com.calvafen.cookie.favorite;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvafen.adapter.ViewPagerAdapter;
import com.calvafen.cookie.CookieUtils;
import com.calvafen.cookie.R;
import com.calvafen.cookie.TtmsAppActivity;
import com.calvafen.cookie.adapter.FavoriteAdapter;
import com.calvafen.cookie.db.DBHandler;
import com.calvafen.cookie.entity.Cookie;
import com.calvafen.cookie.entity.Favorite;

import java.util.ArrayList;
import java.util.List;

public class ListFavoriteActivity extends TtmsAppActivity implements
		OnCancelListener, OnGestureListener, OnClickListener {
	/**
	 * Package-visible so that NotifyAdapterRunnable can redraw the list after an image thread sets
	 * a photo.
	 */
	FavoriteAdapter adapter;
	private ListView listView;
	private View pageLayout;
	private View cookieLayout;
	private View noFavoriteLayout;
	private View menuLayout;
	/**
	 * Number of favorites asked of the database per page.
	 */
	private int rows = 12;
	/**
	 * Total number of pages, as last reported by a query that returned rows.
	 */
	private int pageCount = 1;
	/**
	 * Page numbers start at 1.
	 */
	private int currentPage = 1;
	/**
	 * Number of page buttons on each screen of the page picker.
	 */
	private int pageRows = 8;
	private GestureDetector detector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_favorite_activity);
		((TextView) findViewById(R.txt.title)).setText("我的收藏夹");
		cookieLayout = findViewById(R.id.cookieLayout);
		noFavoriteLayout = findViewById(R.id.noFavoriteLayout);
		listView = (ListView) findViewById(R.id.listView);

		adapter = new FavoriteAdapter(this, R.layout.cookie_adapter, null);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
									long arg3) {
				// Parses the favorite's stored content back into a Cookie and passes its fields as
				// extras to the detail screen.
				Cookie cookie = CookieUtils.parserCookie(adapter
						.getItem(position).getContent());
				Intent intent = new Intent(ListFavoriteActivity.this,
						DetailFavoriteActivity.class);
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
				startActivity(intent);
			}
		});

		// Swipes on the list switch between pages
		detector = new GestureDetector(this);
		// Every touch on the list closes the menu and feeds the gesture detector. Returning false
		// lets the ListView still scroll and handle item clicks.
		listView.setOnTouchListener(new OnTouchListener() {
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
		findViewById(R.btn.delete).setOnClickListener(this);

		pageLayout = findViewById(R.id.pageLayout);
		// Drawable alpha runs from 0 to 255, so 120 makes the picker's background about half
		// transparent.
		pageLayout.getBackground().setAlpha(120);
		setAd((LinearLayout) findViewById(R.id.ad));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the open menu first, then the page picker, and only then falls through to
		// the default handling.
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuLayout.getVisibility() == View.VISIBLE) {
				hideMenu();
			} else if (pageLayout.getVisibility() == View.VISIBLE) {
				pageLayout.setVisibility(View.GONE);
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			showOrHideMenu();
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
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
	 * Starts one new daemon thread per favorite, so each page load can start up to 12 image reads.
	 */
	private void setImage(Favorite favorite) {
		FavoriteImageThread thread = new FavoriteImageThread(this);
		thread.startThread(favorite);
	}

	/**
	 * Loads one page. With no favorites at all, pageCount and currentPage keep their old values and
	 * only the empty view is shown.
	 */
	private void doGet(final int page) {
		DBHandler dbHandler = new DBHandler(this);
		dbHandler.queryFavorite(page, rows,
				new DBHandler.OnFavoriteQueryListener() {

					@Override
					public void onResult(int pageCount, List<Favorite> data) {
						// The listener's pageCount parameter hides the field, so the field changes
						// only through the explicit assignment here.
						if (!data.isEmpty()) {
							ListFavoriteActivity.this.pageCount = pageCount;
							ListFavoriteActivity.this.currentPage = page;
							noFavoriteLayout.setVisibility(View.GONE);
							cookieLayout.setVisibility(View.VISIBLE);
							// Clears the old page before the new rows are added, so the list never
							// shows two pages mixed together.
							adapter.clear();
							for (Favorite favorite : data) {
								// Copies one parsed field onto the Favorite before it reaches the
								// adapter.
								Cookie cookie = CookieUtils.parserCookie(favorite.getContent());
								favorite.setZzff(cookie.getZzff());
								adapter.add(favorite);
								setImage(favorite);
							}
							adapter.notifyDataSetChanged();
							// Scrolls back to the top so a newly loaded page starts at its first
							// row.
							listView.setSelection(0);
						} else if (pageCount > 0) {
							// The page asked for is past the last one: the last page loads instead.
							doGet(pageCount);
						} else {
							noFavoriteLayout.setVisibility(View.VISIBLE);
							cookieLayout.setVisibility(View.GONE);
						}
					}

				});
		dbHandler.close();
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
	protected void onResume() {
		super.onResume();
		// Runs on first start too, when currentPage is 1. Coming back from the detail or search
		// screen re-reads the same page.
		doGet(currentPage);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		// Paging by swipe is off while the empty view is shown. Either event may be null, and a
		// null event is ignored.
		if (noFavoriteLayout.getVisibility() != View.VISIBLE && e1 != null
				&& e2 != null) {
			// A swipe of more than 180 pixels to the left loads the next page, and one of more
			// than 180 pixels to the right loads the previous page.
			if (e1.getX() - e2.getX() > 180) {
				if (currentPage + 1 <= pageCount) {
					doGet(currentPage + 1);
				} else {
					handler.showMessage(R.string.err_is_last_page);
				}
			} else if (e1.getX() - e2.getX() < -180) {
				if (currentPage - 1 > 0) {
					doGet(currentPage - 1);
				} else {
					handler.showMessage(R.string.err_is_first_page);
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
	public void onClick(View view) {
		// The menu state is read before every button hides the menu and the page picker, so the
		// menu button can act as a toggle.
		boolean menuShown = menuLayout.getVisibility() == View.VISIBLE;
		hideMenu();
		pageLayout.setVisibility(View.GONE);
		switch (view.getId()) {
			case R.btn.refresh: {
				if (noFavoriteLayout.getVisibility() != View.VISIBLE) {
					doGet(currentPage);
				}
				break;
			}
			case R.btn.menu: {
				// hideMenu() has already run above, so this opens the menu only if it was closed.
				if (!menuShown) showOrHideMenu();
				break;
			}
			case R.btn.home: {
				if (noFavoriteLayout.getVisibility() != View.VISIBLE) {
					if (currentPage != 1) {
						doGet(1);
					} else {
						handler.showMessage(R.string.err_is_first_page);
					}
				}
				break;
			}
			case R.btn.search: {
				if (noFavoriteLayout.getVisibility() != View.VISIBLE) {
					Intent intent = new Intent(this, SearchFavoriteListActivity.class);
					startActivity(intent);
				}
				break;
			}
			case R.btn.gotoBtn: {
				if (noFavoriteLayout.getVisibility() != View.VISIBLE) {
					int count;
					// Rounds up the number of picker screens. For example, pageCount 20 with
					// pageRows 8 gives 20 / 8 = 2, with a remainder, so 3 screens.
					if (pageCount % pageRows == 0) {
						count = pageCount / pageRows;
					} else {
						count = pageCount / pageRows + 1;
					}
					List<View> pages = new ArrayList<View>();
					int currentItem = 0;
					for (int i = 1; i <= count; i++) {
						LinearLayout layout = new LinearLayout(this);
						layout.setOrientation(LinearLayout.HORIZONTAL);
						layout.setGravity(Gravity.CENTER);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT);
						lp.leftMargin = 10;
						lp.rightMargin = 10;
						layout.setLayoutParams(lp);
						for (int j = 1; j <= pageRows; j++) {
							// Skips slots past the last page. With pageCount 20, the third screen
							// (i = 3) only holds pages 17 to 20.
							if ((i - 1) * pageRows + j <= pageCount) {
								ImageButton ib = new ImageButton(this);
								// Marks the current page's button and records which screen holds
								// it. For example, currentPage 10 gives i = 2 and j = 2, so
								// currentItem is 1.
								if ((i - 1) * pageRows + j == currentPage) {
									ib.setBackgroundResource(R.drawable.index_select);
									currentItem = i - 1;
								} else {
									ib.setBackgroundResource(R.drawable.index_normal);
								}
								// The tag holds the absolute page number that the click handler
								// reads back.
								ib.setTag((i - 1) * pageRows + j);
								ib.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										int page = (Integer) v.getTag();
										pageLayout.setVisibility(View.GONE);
										// Clicking the current page only closes the picker and
										// does not reload.
										if (page != currentPage) {
											doGet(page);
										}
									}
								});
								// Each button sits in a weight-1 wrapper, so the buttons on a
								// screen share its width evenly.
								LinearLayout tmp = new LinearLayout(this);
								tmp.setGravity(Gravity.CENTER);
								LinearLayout.LayoutParams tmpLp = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.WRAP_CONTENT,
										LinearLayout.LayoutParams.WRAP_CONTENT);
								tmpLp.weight = 1;
								tmp.setLayoutParams(tmpLp);
								tmp.addView(ib);
								layout.addView(tmp);
							}
						}
						pages.add(layout);
					}
					ViewPagerAdapter adapter = new ViewPagerAdapter(pages);
					ViewPager vp = (ViewPager) findViewById(R.id.page);
					vp.setAdapter(adapter);
					// Opens the picker on the screen that contains the current page.
					vp.setCurrentItem(currentItem);
					pageLayout.setVisibility(View.VISIBLE);
				}
				break;
			}
			case R.btn.delete: {
				if (noFavoriteLayout.getVisibility() != View.VISIBLE) {
					AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
							R.string.dialog_title).setMessage(
							R.string.delete_all_favorite).setPositiveButton(
							R.string.btn_ok,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
									// The application context is used because the click runs
									// inside the dialog's listener, where "this" is not the
									// activity.
									DBHandler dbHandler = new DBHandler(
											getApplicationContext());
									dbHandler.clearFavorite();
									dbHandler.close();
									noFavoriteLayout.setVisibility(View.VISIBLE);
									cookieLayout.setVisibility(View.GONE);
								}
							}).setNegativeButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							}).create();
					dialog.show();
				}
				break;
			}
		}
	}
}
