/*
 * Main screen showing three cookie lists (types 1, 5 and 3), each in its own layout keyed by its
 * menu button id, behind a sliding side menu. The lists are first filled from the database cache.
 * doGet is the single path for switching tabs and fetching: it shows the chosen layout and, if the
 * tab has not been read yet, starts a TtmsCookieListThread. The shared maps cookieIsRead and
 * isRefreshMap hold per-tab read and in-progress state, which the result and refresh runnables
 * update. The back key closes the menu, cancels a running refresh on the visible tab, or asks
 * before exiting.
 */
package com.calvafen.cookie;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.calvafen.activity.market.AppActivity;
import com.calvafen.activity.market.MarketActivity;
import com.calvafen.cookie.adapter.CookieAdapter;
import com.calvafen.cookie.db.DBHandler;
import com.calvafen.cookie.entity.Cookie;
import com.calvafen.cookie.favorite.ListFavoriteActivity;
import com.calvafen.utils.AdUtils;
import com.calvafen.widget.PullRefreshListView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TtmsActivity extends TtmsAppActivity implements
		DialogInterface.OnCancelListener, View.OnClickListener {

	private CookieAdapter newAdapter;
	private CookieAdapter recommendAdapter;
	private CookieAdapter hotAdapter;

	PullRefreshListView newListView, recommendListView, hotListView;

	/** 显示的记录数 **/
	int rows = 12;

	/** 列表展示母布局图 **/
	private Map<Integer, View> listLayoutMap = new ConcurrentHashMap<Integer, View>();
	
	/** 记录列表类型 **/
	private Map<Integer, Integer> typeMap = new ConcurrentHashMap<Integer, Integer>();
	
	/** 记录列表适配器 **/
	private Map<Integer, CookieAdapter> adapterMap = new ConcurrentHashMap<Integer, CookieAdapter>();

	/**
	 * Keyed by menu button id; true once a network result has been applied to that tab, so later
	 * doGet calls report cache use instead of fetching. Pull-to-refresh removes the entry to force
	 * a fetch.
	 */
	Map<Integer, Boolean> cookieIsRead = new ConcurrentHashMap<Integer, Boolean>();

	/** 保存列表 **/
	Map<Integer, PullRefreshListView> listViewMap = new ConcurrentHashMap<Integer, PullRefreshListView>();

	/**
	 * True for a tab while its fetch is running; set in doGet and removed by RefreshStateRunnable
	 * or by a back-key cancel.
	 */
	Map<Integer, Boolean> isRefreshMap = new ConcurrentHashMap<Integer, Boolean>();

	/**
	 * Whether the main layout is shifted left to reveal the menu; only showOrHideMenu changes it.
	 */
	private boolean menuIsShow = false;

	private RelativeLayout mainLayout;
	private RelativeLayout menuLayout;

	/**
	 * Measured menu width, used as the left-margin offset when sliding the main layout.
	 */
	private int rightMenuWidth;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.main);

		mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		menuLayout = (RelativeLayout) findViewById(R.id.menuLayout);

		// The main layout is fixed to the full screen width, so a negative left margin slides it
		// partly off screen instead of shrinking it.
		mainLayout.getLayoutParams().width = getWindowManager()
				.getDefaultDisplay().getWidth();

		initMenu();

		// initList also loads the cached rows into the adapters synchronously here, before the
		// splash layout is hidden.
		initList();

		initPanelMenu();
		
		// A background thread keeps the splash layout (firstLayout) for 3 seconds, then swaps in
		// the main and menu layouts on the UI thread. An interrupted sleep just shortens the wait.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(3000);
				} catch (InterruptedException e) {
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.firstLayout).setVisibility(View.GONE);
						findViewById(R.id.mainLayout)
								.setVisibility(View.VISIBLE);
						findViewById(R.id.menuLayout)
						.setVisibility(View.VISIBLE);
					}
				});
				
				// The cache is read on this background thread, and only type 1 is checked; the
				// other tabs fetch when they are first selected, because they have no read flag
				// yet.
				DBHandler dbHandler = new DBHandler(getApplicationContext());
				List<Cookie> cookies = dbHandler.queryCache(1);
				dbHandler.close();
				if(cookies.isEmpty()){
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// doGet touches views, so it is posted to the UI thread; pullRefresh
							// false makes it start the list's refresh animation itself.
							doGet(R.btn.newCookie, 1, newListView, newAdapter,false);
						}
					});
				}
			}
		}.start();
	}

	private void initPanelMenu() {
		findViewById(R.menu.more).setOnClickListener(this);
	}

	private void initList() {
		// Each list gets its own adapter. Its pull-to-refresh listener first removes the tab's
		// read flag, so doGet fetches from the network instead of reporting cache use.
		newListView = (PullRefreshListView) findViewById(R.id.newCookieListView);
		newAdapter = new CookieAdapter(this, R.layout.cookie_adapter, null);
		newListView.setAdapter(newAdapter);
		newListView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				cookieIsRead.remove(R.btn.newCookie);
				doGet(R.btn.newCookie, 1, newListView, newAdapter,true);
			}
		});

		recommendListView = (PullRefreshListView) findViewById(R.id.recommendCookieListView);
		recommendAdapter = new CookieAdapter(this, R.layout.cookie_adapter,
				null);
		recommendListView.setAdapter(recommendAdapter);
		recommendListView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				cookieIsRead.remove(R.btn.recommendCookie);
				doGet(R.btn.recommendCookie, 5, recommendListView,
						recommendAdapter,true);
			}
		});

		hotListView = (PullRefreshListView) findViewById(R.id.hotCookieListView);
		hotAdapter = new CookieAdapter(this, R.layout.cookie_adapter, null);
		hotListView.setAdapter(hotAdapter);
		hotListView.setOnRefreshListener(new PullRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				cookieIsRead.remove(R.btn.hotCookie);
				doGet(R.btn.hotCookie, 3, hotListView, hotAdapter,true);
			}
		});

		// The three maps below use the same keys, the menu button ids, and tie each tab to its
		// type number (1, 5, 3), its adapter and its list view.
		typeMap.put(R.btn.newCookie, 1);
		typeMap.put(R.btn.recommendCookie, 5);
		typeMap.put(R.btn.hotCookie, 3);
		
		adapterMap.put(R.btn.newCookie, newAdapter);
		adapterMap.put(R.btn.recommendCookie, recommendAdapter);
		adapterMap.put(R.btn.hotCookie, hotAdapter);
		
		listViewMap.put(R.btn.newCookie, newListView);
		listViewMap.put(R.btn.recommendCookie, recommendListView);
		listViewMap.put(R.btn.hotCookie, hotListView);

		// Touching any list while the menu is open closes the menu. Returning false still lets the
		// list handle the touch, for example scrolling or pulling.
		View.OnTouchListener otl = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (menuIsShow) {
					showOrHideMenu();
				}
				return false;
			}
		};

		newListView.setOnTouchListener(otl);
		recommendListView.setOnTouchListener(otl);
		hotListView.setOnTouchListener(otl);

		newListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {

				// Position 1 maps to adapter item 0, because the row above it is treated as the
				// list's header.
				Cookie cookie = newAdapter.getItem(position - 1);

				// All cookie fields travel as intent extras, plus the type of the list the cookie
				// came from (1 here, 5 and 3 in the other lists).
				Intent intent = new Intent(TtmsActivity.this,
						DetailCookieActivity.class);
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

				intent.putExtra("type", 1);

				startActivity(intent);

			}
		});

		recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Cookie cookie = recommendAdapter.getItem(position - 1);

				Intent intent = new Intent(TtmsActivity.this,
						DetailCookieActivity.class);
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
				intent.putExtra("type", 5);

				startActivity(intent);
			}
		});
		hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				Cookie cookie = hotAdapter.getItem(position - 1);

				Intent intent = new Intent(TtmsActivity.this,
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
				intent.putExtra("type", 3);

				startActivity(intent);
			}
		});
		
		
		// Cached rows from the database fill each adapter before any network fetch, with images
		// loaded the same way as for fresh results.
		initCache(newAdapter, 1);
		initCache(recommendAdapter, 5);
		initCache(hotAdapter, 3);
	}
	
	private void initCache(CookieAdapter adapter, int cacheType){
		DBHandler dbHandler = new DBHandler(this);
		List<Cookie> cookies = dbHandler.queryCache(cacheType);
		dbHandler.close();
		// A null or empty cache leaves the adapter empty, so the tab shows nothing until it is
		// fetched.
		if(cookies == null || cookies.isEmpty()){
			return;
		}
		for(Cookie cookie : cookies){
			adapter.add(cookie);
			// setImage starts a separate image thread for each cookie.
			setImage(adapter, cookie);
		}
	}

	private void initMenu() {
		// Measuring here gives the menu a size before the first layout pass; that width is the
		// distance the main layout slides in showOrHideMenu.
		menuLayout.measure(menuLayout.getMeasuredWidth(),
				menuLayout.getMeasuredHeight());
		rightMenuWidth = View.MeasureSpec.getSize(menuLayout.getMeasuredWidth());

		MenuClickListener menuClickListener = new MenuClickListener();
		findViewById(R.btn.newCookie).setOnClickListener(menuClickListener);
		findViewById(R.btn.recommendCookie).setOnClickListener(
				menuClickListener);
		findViewById(R.btn.hotCookie).setOnClickListener(menuClickListener);
		findViewById(R.btn.searchCookie).setOnClickListener(menuClickListener);
		findViewById(R.btn.market).setOnClickListener(menuClickListener);
		findViewById(R.btn.app).setOnClickListener(menuClickListener);
		findViewById(R.btn.favorite).setOnClickListener(menuClickListener);
		// The ad-removal button is hidden if a payment or points are recorded; otherwise it opens
		// the paid-offer dialog through MenuClickListener.
		if (AdUtils.hasPayMoney(this)){
			findViewById(R.btn.clearad).setVisibility(View.GONE);
		} else if (AdUtils.hasYouMiPoints(this)) {
			findViewById(R.btn.clearad).setVisibility(View.GONE);
		} else {
			findViewById(R.btn.clearad).setOnClickListener(menuClickListener);
		}
		findViewById(R.btn.menu).setOnClickListener(this);
		
		// listLayoutMap decides which tab is visible. doGet, the back key and the more button all
		// iterate over it and compare its keys to button ids.
		listLayoutMap.put(R.btn.newCookie, findViewById(R.id.newCookieLayout));
		listLayoutMap.put(R.btn.recommendCookie, findViewById(R.id.recommendCookieLayout));
		listLayoutMap.put(R.btn.hotCookie, findViewById(R.id.hotCookieLayout));
	}

	private void doGet(int id, int type, PullRefreshListView listView,
			CookieAdapter adapter, boolean pullRefresh) {
		// Shows only the layout whose key equals id and hides the other two, which switches tabs.
		for(Integer integer : listLayoutMap.keySet()){
			int viewId = integer;
			View view = listLayoutMap.get(viewId);
			view.setVisibility(viewId == id ? View.VISIBLE : View.GONE);
		}

		// A pull refresh already shows its own animation, so the refresh is started here only for
		// menu and startup calls.
		if(!pullRefresh){
			listView.startRefresh();
		}
		
		// 当前列表未读取过数据时读取网络数据，否则使用缓存
		Boolean read = cookieIsRead.get(id);
		// A missing flag counts as unread. An already-read tab cancels the refresh with a
		// cache-browsing message instead of fetching.
		if(read != null && read){
			listView.onRefreshCancel("正在使用缓存浏览！");
		}else{
			// Marking the tab as refreshing before starting the thread lets the back key cancel
			// this fetch.
			isRefreshMap.put(id, true);
			new TtmsCookieListThread(this).startThread(listView,
					id, 1, type,adapter);
		}
	}

	/**
	 * Called by initCache and CookieListResultRunnable; each call starts a new
	 * TtmsCookieImageThread for one cookie.
	 */
	void setImage( CookieAdapter adapter, Cookie cookie) {
		new TtmsCookieImageThread(this).startThread(adapter,cookie);
	}

	/**
	 * Cancelling a dialog delegates to the inherited cancelFunction.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		cancelFunction();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled in three steps, each consuming the key: close an open menu, otherwise
		// cancel a running fetch on the visible tab, otherwise confirm before exiting.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuIsShow) {
				showOrHideMenu();
				return true;
			}
			// 判断展示列表
			for(Integer integer : listLayoutMap.keySet()){
				int id = integer;
				View v = listLayoutMap.get(id);
				
				if (v.getVisibility() == View.VISIBLE) {
					
					// Only the visible tab is checked, so a fetch running on a hidden tab does not
					// stop the exit dialog.
					Boolean isRefresh = isRefreshMap.get(id);
					if (isRefresh != null && isRefresh) {
						cancelFunction();
						listViewMap.get(id).onRefreshCancel("已取消刷新");
						isRefreshMap.remove(id);
						return true;
					}
				} 
			}

			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_title)
					.setMessage(R.string.dialog_exit)
					.setPositiveButton(R.string.btn_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									TtmsActivity.this.finish();
								}
							})
					.setNegativeButton(R.string.btn_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create();
			dialog.show();
			return true;
		}
		// Other keys keep the default handling.
		return super.onKeyDown(keyCode, event);
	}

	private void showOrHideMenu() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mainLayout
				.getLayoutParams();
		// Opening sets the left margin to minus rightMenuWidth, e.g. -200 for a 200-pixel menu,
		// which moves the main layout left by that much; closing resets it to 0. The flag flips
		// only after the margin is computed from its old value.
		lp.leftMargin = (menuIsShow ? 0 : -1) * rightMenuWidth;
		mainLayout.setLayoutParams(lp);
		menuIsShow = !menuIsShow;
	}

	/**
	 * Every menu button first toggles the menu, then opens a tab through doGet or starts another
	 * screen.
	 */
	private class MenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			
			showOrHideMenu();
			switch (v.getId()) {
			case R.btn.newCookie:
				doGet(R.btn.newCookie, 1, newListView, newAdapter,false);
				break;
			case R.btn.recommendCookie:
				doGet(R.btn.recommendCookie, 5, recommendListView,recommendAdapter,false);
				break;
			case R.btn.hotCookie:
				doGet(R.btn.hotCookie, 3, hotListView, hotAdapter,false);
				break;
			case R.btn.searchCookie:
				Intent searchIntent = new Intent(TtmsActivity.this,
						SearchListActivity.class);
				searchIntent.putExtra("type", 1);
				startActivity(searchIntent);
				break;
			case R.btn.market:
				Intent marketIntent = new Intent(TtmsActivity.this,
						MarketActivity.class);
				marketIntent.putExtra("title", "美食商城");
				marketIntent.putExtra("key", "美食");
				// The shopping screen receives a fixed title and search key, plus the key, secret
				// and ttid from the inherited getters.
				marketIntent.putExtra("appKey", getTaoBaoAppKey());
				marketIntent.putExtra("appSec", getTaoBaoAppSec());
				marketIntent.putExtra("ttid", getTaoBaoTtid());
				startActivity(marketIntent);
				break;
			case R.btn.app:
				Intent appIntent = new Intent(TtmsActivity.this,
						AppActivity.class);
				startActivity(appIntent);
				break;
			case R.btn.favorite:
				Intent intent = new Intent(TtmsActivity.this,
						ListFavoriteActivity.class);
				startActivity(intent);
				break;
			case R.btn.clearad:
				AdUtils.showYouMiOfferDialog(TtmsActivity.this, 1, "消除《天天美食》应用广告条，支付1.5元", 1.5f,
						new Runnable() {
							@Override
							public void run() {
								findViewById(R.btn.clearad).setVisibility(View.GONE);
								AdUtils.setPayMoeny(TtmsActivity.this);
							}
						});
			default:
				break;
			}
		}
	}

	/**
	 * Handles the menu toggle button and the more button. More opens ListCookieActivity with the
	 * type of whichever tab layout is visible, so the hot tab, for example, passes type 3.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.btn.menu:
			showOrHideMenu();
			break;
		case R.menu.more:
			// 判断展示列表
			for(Integer integer : listLayoutMap.keySet()){
				int id = integer;
				View view = listLayoutMap.get(id);
				
				if (view.getVisibility() == View.VISIBLE) {
					Intent intent = new Intent(this, ListCookieActivity.class);
					intent.putExtra("type", typeMap.get(id));
					startActivity(intent);
					// This break leaves the loop after the first visible layout; if no layout is
					// visible, nothing starts.
					break;
				}
			}
			break;
		default:
			break;
		}
	}
}
