/*
 * Searches saved favorites by keyword, shows the matches one page at a time, and keeps a list of
 * past search keys. The search button saves the key through DBHandler, reloads the key list and
 * calls doGet for page 1. doGet asks DBHandler for one page, then refills favoriteAdapter on the
 * UI thread and starts one daemon thread per row to load its photo. Swipes, the home and refresh
 * buttons and a ViewPager of page buttons all page through doGet, which changes currentPage and
 * pageCount only when the page is non-empty. keyStr is the shared key every paging path reuses.
 */
package com.calvafen.cookie.favorite;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.calvafen.adapter.ViewPagerAdapter;
import com.calvafen.cookie.CookieUtils;
import com.calvafen.cookie.R;
import com.calvafen.cookie.TtmsAppActivity;
import com.calvafen.cookie.adapter.FavoriteAdapter;
import com.calvafen.cookie.adapter.SearchKeyAdapter;
import com.calvafen.cookie.db.DBHandler;
import com.calvafen.cookie.entity.Cookie;
import com.calvafen.cookie.entity.Favorite;
import com.calvafen.service.ReadImageService;
import com.calvafen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchFavoriteListActivity extends TtmsAppActivity implements
		View.OnClickListener, GestureDetector.OnGestureListener, DialogInterface.OnCancelListener {
	private View menuLayout;
	/**
	 * Page size handed to queryFavorite for every query.
	 */
	private int rows = 12;
	FavoriteAdapter favoriteAdapter;
	ListView listView;
	private GestureDetector detector;
	private EditText key;
	/**
	 * Last key actually searched; it can differ from the text field if the user edits without
	 * pressing search, and refresh, home, swipes and page buttons all use this value.
	 */
	private String keyStr;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_list_activity);
		((TextView)this.findViewById(R.txt.title)).setText("美食搜一搜");
		listView = (ListView) findViewById(com.calvafen.cookie.R.id.listView);
		favoriteAdapter = new FavoriteAdapter(this, R.layout.cookie_adapter, null);
		listView.setAdapter(favoriteAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				menuLayout.setVisibility(View.GONE);
				// Detail values come from parsing the stored content, not from Favorite's own
				// fields, and each is passed as an intent extra along with the current key.
				Cookie cookie = CookieUtils.parserCookie(favoriteAdapter.getItem(position).getContent());
				Intent intent = new Intent(SearchFavoriteListActivity.this,
						DetailFavoriteActivity.class);
				intent.putExtra("id", cookie.getId());
				intent.putExtra("title", cookie.getTitle());
				intent.putExtra("nd", cookie.getNd());
				intent.putExtra("zf", cookie.getZf());
				intent.putExtra("kw", cookie.getKw());
				intent.putExtra("sj", cookie.getSj());
				intent.putExtra("zbsj", cookie.getZbsj());
				intent.putExtra("hits", cookie.getHits());
				intent.putExtra("rs", cookie.getRs());
				intent.putExtra("photo", cookie.getPhotoFile());
				intent.putExtra("key", keyStr);
				startActivity(intent);
			}
		});
		detector = new GestureDetector(this);
		// Returns false so the list still scrolls and item clicks still fire; the detector only
		// watches the events to catch swipes for onFling.
		listView.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				menuLayout.setVisibility(View.GONE);
				detector.onTouchEvent(event);
				return false;
			}});
		searchKeyListView = (ListView) findViewById(com.calvafen.cookie.R.id.searchKeylistView);
		keyAdapter = new SearchKeyAdapter(this, R.layout.key_adapter, null);
		searchKeyListView.setAdapter(keyAdapter);
		searchKeyListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						// Runs the search at page 1 without saving the key again, since it already
						// came from the saved list.
						keyStr = keyAdapter.getItem(position);
						key.setText(keyStr);
						doGet(keyStr, 1);
					}
				});
		searchKeyListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					public boolean onItemLongClick(AdapterView<?> arg0,
							View arg1, int position, long arg3) {
						// Removes the key from both the database and the adapter; returning true
						// stops a normal click from also firing.
						String key = keyAdapter.getItem(position);
						DBHandler dbHandler = new DBHandler(getApplicationContext());
						dbHandler.deleteSearchKey(key);
						dbHandler.close();
						keyAdapter.remove(key);
						keyAdapter.notifyDataSetChanged();
						return true;
					}
				});
		key = (EditText)this.findViewById(R.txt.key);
		menuLayout = this.findViewById(R.id.menu);
		pageLayout = this.findViewById(R.id.pageLayout);
		// Alpha 120 out of 255 makes the page picker background partly transparent.
		pageLayout.getBackground().setAlpha(120);
		this.findViewById(R.btn.menu).setOnClickListener(this);
		this.findViewById(R.btn.search).setOnClickListener(this);
		this.findViewById(R.btn.home).setOnClickListener(this);
		this.findViewById(R.btn.refresh).setOnClickListener(this);
		this.findViewById(R.btn.gotoPage).setOnClickListener(this);
		getSearchKey();
		this.setAd((LinearLayout)this.findViewById(R.id.ad));
	}

	/**
	 * Loads saved keys into keyAdapter; an empty result leaves the adapter's current entries in
	 * place rather than clearing them.
	 */
	private void getSearchKey(){
		DBHandler dbHandler = new DBHandler(this);
		List<String> keys = dbHandler.listSearchKey();
		dbHandler.close();
		if(!keys.isEmpty()){
			keyAdapter.clear();
			for(String key : keys){
				keyAdapter.add(key);
			}
			keyAdapter.notifyDataSetChanged();
		}
		
	}
	private void doGet(String key, final int page) {
		DBHandler dbHandler = new DBHandler(this);
		dbHandler.queryFavorite(key, page, rows, new DBHandler.OnFavoriteQueryListener(){

			@Override
			public void onResult(int pageCount,final List<Favorite> favorites) {
				// An empty page shows only a message, so currentPage, pageCount and the visible
				// list keep their previous values.
				if(favorites.isEmpty()){
					handler.showMessage(R.string.err_search_result_is_null);
				}else{
					currentPage = page;
					SearchFavoriteListActivity.this.pageCount = pageCount;
					handler.showMessage(
							new StringBuilder().append(currentPage)
									.append("/").append(pageCount).toString());
					// Adapter and view changes are posted with runOnUiThread so they run on the UI
					// thread whatever thread delivers onResult.
					SearchFavoriteListActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							favoriteAdapter.clear();
							favoriteAdapter.notifyDataSetChanged();
							listView.setVisibility(View.VISIBLE);
							for (Favorite favorite : favorites) {
								Cookie cookie = CookieUtils.parserCookie(favorite.getContent());
								// Copies zzff from the parsed content onto the Favorite before the
								// adapter shows it.
								favorite.setZzff(cookie.getZzff());
								favoriteAdapter.add(favorite);
								// Loads the photo in the background and refreshes the list once it arrives
								new Thread(){
									// Each thread keeps its own Favorite, set through startThread,
									// so the loaded bitmap lands on the right row; daemon threads
									// do not keep the process alive.
									Favorite favorite;
									public void startThread(Favorite favorite){
										this.favorite = favorite;
										this.setDaemon(true);
										this.start();
									}
									public void run(){
										ReadImageService ris = new ReadImageService(
												SearchFavoriteListActivity.this,
												new ReadImageService.ReadImageListener() {
													public void onException(Exception e) {
													}
													public void onTimeOut() {
													}
													
													public void onReciveResponse(Bitmap bitmap) {
														// The bitmap is stored from the loader thread and
														// only the refresh is posted to the UI thread;
														// exceptions, timeouts and errors are ignored, so
														// that row keeps no photo.
														favorite.setPhoto(bitmap);
														SearchFavoriteListActivity.this.runOnUiThread(new Runnable() {
															public void run() {
																favoriteAdapter.notifyDataSetChanged();
															}
														});
													}

													@Override
													public void onError(
															int code,
															String message) {
													}
												});
										ris.read(favorite.getPhotoFile());
									}
								}.startThread(favorite);
							}
							favoriteAdapter.notifyDataSetChanged();
							// Scrolls back to the top so a new page starts at its first row.
							listView.setSelection(0);
						}
					});
				}
				
			}
		});
	}

	/**
	 * Back closes the menu first, then the page picker, then swaps the result list for the key
	 * list; only when none of these is shown does the normal back action run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuLayout.getVisibility() == View.VISIBLE) {
				menuLayout.setVisibility(View.GONE);
				return true;
			}
			if (pageLayout.getVisibility() == View.VISIBLE) {
				pageLayout.setVisibility(View.GONE);
				return true;
			}
			if (listView.getVisibility() == View.VISIBLE) {
				listView.setVisibility(View.GONE);
				searchKeyListView.setVisibility(View.VISIBLE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Number of page buttons on each ViewPager screen.
	 */
	private int pageRows = 8;
	int pageCount = 1;
	int currentPage = 1;
	public void onClick(View v) {
		// Visibility is read before every panel is hidden, so the menu button can toggle the menu.
		int menuVisibility = menuLayout.getVisibility();
		pageLayout.setVisibility(View.GONE);
		menuLayout.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.btn.refresh:
			if(StringUtils.isNullOrBlank(keyStr)){
				handler.showMessage(R.string.err_search_key_is_empty);
			}else{
				// Refresh reloads the page currently shown rather than page 1.
				doGet(keyStr, this.currentPage);
			}
			break;
		case R.btn.menu:
			menuLayout.setVisibility(menuVisibility == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			break;
		case R.btn.home:
			if (StringUtils.isNullOrBlank(keyStr)) {
				handler.showMessage(R.string.err_search_key_is_empty);
			} else if (currentPage == 1) {
				handler.showMessage(R.string.err_is_first_page);
			} else {
				doGet(keyStr, 1);
			}
			break;
		case R.btn.search:
			// Takes the key from the text field; a non-blank key is saved, the key list reloaded,
			// and page 1 fetched.
			keyStr = key.getText().toString();
			if(StringUtils.isNullOrBlank(keyStr)){
				handler.showMessage(R.string.err_search_key_is_empty);
			}else{
				DBHandler dbHandler = new DBHandler(this);
				dbHandler.addSearchKey(keyStr);
				dbHandler.close();
				getSearchKey();
				doGet(keyStr, 1);
			}
			break;
		case R.btn.gotoPage:
			if (listView.getVisibility() == View.VISIBLE){
				// count is pageCount divided by pageRows, rounded up: with 20 pages and 8 per
				// screen, 20 % 8 is 4, so count is 3, holding pages 1–8, 9–16 and 17–20.
				int count;
				if (pageCount % pageRows == 0)
					count = pageCount / pageRows;
				else
					count = pageCount / pageRows + 1;
				List<View> pages = new ArrayList<View>();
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
						// Skips slots past the last page, so the final screen can hold fewer
						// buttons.
						if ((i - 1) * pageRows + j <= pageCount) {
							ImageButton ib = new ImageButton(this);
							// The slot's page number is (i - 1) * pageRows + j, e.g. i = 2, j = 3
							// gives 11; currentItem records the screen holding currentPage so the
							// pager opens there.
							if ((i - 1) * pageRows + j == currentPage) {
								ib.setBackgroundResource(R.drawable.index_select);
								currentItem = i - 1;
							} else
								ib.setBackgroundResource(R.drawable.index_normal);
	
							// The page number rides on the tag and is read back when the button is
							// clicked.
							ib.setTag((i - 1) * pageRows + j);
							ib.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									int page = (Integer) v.getTag();
									pageLayout.setVisibility(View.GONE);
									// Picking the page already shown only closes the picker.
									if (page != currentPage) {
										doGet(keyStr, page);
									}
								}
	
							});
							LinearLayout tmp = new LinearLayout(this);
							tmp.setGravity(Gravity.CENTER);
							LinearLayout.LayoutParams tmpLp = new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.WRAP_CONTENT,
									LinearLayout.LayoutParams.WRAP_CONTENT);
							// Weight 1 on each wrapper spreads the buttons evenly across the
							// screen.
							tmpLp.weight = 1;
							tmp.setLayoutParams(tmpLp);
							tmp.addView(ib);
							layout.addView(tmp);
						}
					}
					pages.add(layout);
				}
				ViewPagerAdapter adapter = new ViewPagerAdapter(pages);
				ViewPager vp = (ViewPager) this.findViewById(R.id.page);
				vp.setAdapter(adapter);
				vp.setCurrentItem(currentItem);
				pageLayout.setVisibility(View.VISIBLE);
	
			}else{
				// With no result list showing there is nothing to page, so only a message is
				// shown.
				handler.showMessage(R.string.err_search_not_search);
			}
			break;
		}
	}

	private SearchKeyAdapter keyAdapter;
	private ListView searchKeyListView;
	private View pageLayout;
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A swipe moving left by more than 180 pixels asks for the next page and one moving right
		// by more than 180 asks for the previous; e.g. start x 400, end x 150 gives 250, so the
		// next page is fetched if currentPage + 1 is within pageCount.
		if (e1 != null && e2 != null) {
			if (e1.getX() - e2.getX() > 180) {
				if (StringUtils.isNullOrBlank(keyStr)) {
					handler.showMessage(R.string.err_search_key_is_empty);
				} else if (currentPage + 1 <= pageCount) {
					doGet(keyStr, currentPage + 1);
				} else {
					handler.showMessage(R.string.err_is_last_page);
				}
			} else if (e1.getX() - e2.getX() < -180) {
				if (StringUtils.isNullOrBlank(keyStr)) {
					handler.showMessage(R.string.err_search_key_is_empty);
				} else if (currentPage - 1 > 0) {
					doGet(keyStr, currentPage - 1);
				} else {
					handler.showMessage(R.string.err_is_first_page);
				}
			}
		}
		// Returns false, leaving the event unconsumed by the detector.
		return false;
	}

	public void onLongPress(MotionEvent e) {
		
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
		
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Hands dialog cancellation to cancelFunction from the base activity.
	 */
	public void onCancel(DialogInterface dialog) {
		this.cancelFunction();
		
	}
}
