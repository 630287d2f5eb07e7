/*
 * Runs the main screen's three recipe lists, each keyed by its menu button id in maps that tie the
 * id to a layout, a type code, an adapter and a ListView. At start all lists are filled from the
 * database cache, and the type-1 list is also fetched when its cache is empty. Choosing a list
 * shows its layout and fetches it through BackCookieListThread, unless cookieIsRead (set by
 * ShowCookiesTask) marks it as loaded; refresh clears that mark first. A sliding side menu and a
 * panel menu with a rotating arrow share flags that also gate clicks on the arrow.
 */
package com.calvafen.cookie;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.calvafen.activity.market.AppActivity;
import com.calvafen.activity.market.MarketActivity;
import com.calvafen.cookie.adapter.CookieAdapter;
import com.calvafen.cookie.animation.TVOffAnimation;
import com.calvafen.cookie.animation.TVOnAnimation;
import com.calvafen.cookie.db.DBHandler;
import com.calvafen.cookie.entity.Cookie;
import com.calvafen.cookie.favorite.ListFavoriteActivity;
import com.calvafen.utils.AdUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 控制Activity
 * 显示菜谱，菜过，三大列表
 * 调用菜谱列表function
 * 图片下载
 */
public class TtmsActivity_Back extends TtmsAppActivity implements
		DialogInterface.OnCancelListener,

		View.OnClickListener {
	
	/**
	 * 最新
	 */
	private ListView newListView;
	/**
	 * 推荐
	 */
	private ListView recommendListView;
	/**
	 * 热门
	 */
	private ListView hotListView;

	int rows = 12;

	// 显示3大类容的布局
	private Map<Integer, View> listLayoutMap = new ConcurrentHashMap<Integer, View>();
	// 3大类类型，1-newCookie,5-recommendCookie,3-hotCookie
	private Map<Integer, Integer> typeMap = new ConcurrentHashMap<Integer, Integer>();

	/**
	 * Keyed by the same button ids as listLayoutMap, typeMap and listViewMap, so one id reaches a
	 * list's layout, type, adapter and ListView; refresh looks the adapter up here.
	 */
	private Map<Integer, CookieAdapter> adapterMap = new ConcurrentHashMap<Integer, CookieAdapter>();
	private CookieAdapter newAdapter;
	private CookieAdapter recommendAdapter;
	private CookieAdapter hotAdapter;

	// 控制系统，用户点击后，不需要再次请求网络
	Map<Integer, Boolean> cookieIsRead = new ConcurrentHashMap<Integer, Boolean>();

	private RelativeLayout menuLayout;

	private RelativeLayout mainLayout;

	private ImageButton menu;
	private Bitmap menuBitmap;

	/**
	 * True while the main layout is slid aside to show the side menu; showOrHideMenu flips it.
	 */
	private boolean menuIsShow = false;
	/**
	 * True while the more/refresh panel is shown; the arrow click and hidePanelMenu flip it.
	 */
	private boolean panelMenuIsShow = false;

	/**
	 * Slide distance used by showOrHideMenu, taken in initMenu from the menu layout's measured
	 * width.
	 */
	private int rightMenuWidth;
	
	private View menuList;

	private ImageButton more;

	private ImageButton refresh;

	private Matrix matrix = new Matrix();

	/**
	 * ShowCookiesTask uses this map to scroll the matching list back to its first row.
	 */
	Map<Integer, ListView> listViewMap = new ConcurrentHashMap<Integer, ListView>();
	private Animation rotateAnimation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		this.mainLayout = (RelativeLayout) findViewById(R.id.mainLayout);
		this.menuLayout = (RelativeLayout) this.findViewById(R.id.menuLayout);
		// No splash on this screen: the lists and the side menu behind them show at once.
		this.findViewById(R.id.firstLayout).setVisibility(View.GONE);
		this.mainLayout.setVisibility(View.VISIBLE);
		this.menuLayout.setVisibility(View.VISIBLE);

		// 中间部分切换后，另一部分需要根据下面获得的宽度大小补充
		this.mainLayout.getLayoutParams().width = this.getWindowManager()
				.getDefaultDisplay().getWidth();

		// initMenu must run before the cache check below, because doGet shows layouts from
		// listLayoutMap; initList must create newAdapter before it is passed in.
		initMenu();
		initList();
		initPanelMenu();

		// The type-1 cache is read again only to decide on a fetch. With no cached rows the new
		// list is fetched at once, while the other two lists wait for a menu choice.
		DBHandler db = new DBHandler(this);
		List<Cookie> cookies = db
				.queryCache(1);
		db.close();
		if (cookies.isEmpty()) {
			doGet(R.btn.newCookie, 1,
					this.newAdapter);
		}
	}
	
	private TVOffAnimation tvOffAnimation = new TVOffAnimation();
	private TVOnAnimation tvOnAnimation = new TVOnAnimation();

	private void initPanelMenu() {
		this.more = (ImageButton) this.findViewById(R.menu.more);
		this.refresh = (ImageButton) this.findViewById(R.menu.refresh);

		this.more.setOnClickListener(this);
		this.refresh.setOnClickListener(this);

		// Each animation end shows menuBitmap and then replaces it with a copy turned 180 degrees,
		// so the arrow alternates: the first end shows the decoded up arrow, the next shows it
		// turned, and so on.
		matrix.setRotate(180);
		this.menuBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.menu_arrow_up);
		this.menu = (ImageButton) this.findViewById(R.menu.menu);

		this.rotateAnimation = AnimationUtils.loadAnimation(this,
				R.anim.rotate_menu);
		// Invalidates a fixed area of the visible list layout at the start and end of each arrow
		// turn; the view found at the start is kept for the end.
		this.rotateAnimation.setAnimationListener(new Animation.AnimationListener() {

			private View view;

			public void onAnimationStart(Animation animation) {
				view = getView();
				if (view != null) {
					Rect r = new Rect(180, 100, 0, 0);
					view.invalidate(r);
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if(view!=null){
					Rect r = new Rect(180, 100, 0, 0);
					view.invalidate(r);
				}
				TtmsActivity_Back.this.menu
						.setImageBitmap(TtmsActivity_Back.this.menuBitmap);

				// The arrow stays disabled while the side menu is open, matching showOrHideMenu.
				if (!TtmsActivity_Back.this.menuIsShow) {
					TtmsActivity_Back.this.menu.setClickable(true);
				}

				TtmsActivity_Back.this.menuBitmap = Bitmap.createBitmap(
						TtmsActivity_Back.this.menuBitmap, 0, 0,
						TtmsActivity_Back.this.menuBitmap.getWidth(),
						TtmsActivity_Back.this.menuBitmap.getHeight(),
						TtmsActivity_Back.this.matrix, true);
			}
		});
		
		this.menuList = this.findViewById(R.menu.listLayout);

		this.menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Disabled here and re-enabled in onAnimationEnd, so each tap gets one full turn
				// before the next tap is taken.
				TtmsActivity_Back.this.menu.setClickable(false);
				
				TtmsActivity_Back.this.menu.startAnimation(
						TtmsActivity_Back.this.rotateAnimation);
				
				if (TtmsActivity_Back.this.panelMenuIsShow) {
					TtmsActivity_Back.this.menuList.setVisibility(View.GONE);
					TtmsActivity_Back.this.menuList.startAnimation(TtmsActivity_Back.this.tvOffAnimation);
				} else {
					TtmsActivity_Back.this.menuList.setVisibility(View.VISIBLE);
					TtmsActivity_Back.this.menuList.startAnimation(TtmsActivity_Back.this.tvOnAnimation);
				}
				
				TtmsActivity_Back.this.panelMenuIsShow = !TtmsActivity_Back.this.panelMenuIsShow;
			}

		});
	}

	/**
	 * Returns the first list layout found visible. If none is visible it returns whichever layout
	 * the map yielded last, and null only when the map is empty; ConcurrentHashMap does not
	 * iterate in insertion order.
	 */
	private View getView() {
		View result= null;
		for (int id : this.listLayoutMap.keySet()) {
			result = this.listLayoutMap.get(id);
			if (result.getVisibility() == View.VISIBLE) {
				break;
			}
		}
		return result;
	}

	private void initList() {
		// 初始化最新列表
		this.newListView = (ListView) this.findViewById(R.id.newCookieListView);
		this.newAdapter = new CookieAdapter(TtmsActivity_Back.this,
				R.layout.cookie_adapter, null);
		this.newListView.setAdapter(this.newAdapter);
		// 初始化推荐列表
		this.recommendListView = (ListView) this
				.findViewById(R.id.recommendCookieListView);
		this.recommendAdapter = new CookieAdapter(TtmsActivity_Back.this,
				R.layout.cookie_adapter, null);
		this.recommendListView.setAdapter(this.recommendAdapter);
		// 初始化热门列表
		this.hotListView = (ListView) this.findViewById(R.id.hotCookieListView);
		this.hotAdapter = new CookieAdapter(TtmsActivity_Back.this,
				R.layout.cookie_adapter, null);
		this.hotListView.setAdapter(this.hotAdapter);

		// 根据用户选择类型，区分显示内容
		this.typeMap.put(R.btn.newCookie,
				1);
		this.typeMap.put(R.btn.recommendCookie,
				5);
		this.typeMap.put(R.btn.hotCookie, 3);

		this.adapterMap.put(R.btn.newCookie, this.newAdapter);
		this.adapterMap.put(R.btn.recommendCookie, this.recommendAdapter);
		this.adapterMap.put(R.btn.hotCookie, this.hotAdapter);

		this.listViewMap.put(R.btn.newCookie, this.newListView);
		this.listViewMap.put(R.btn.recommendCookie, this.recommendListView);
		this.listViewMap.put(R.btn.hotCookie, this.hotListView);

		// Shared by all three lists: any touch closes the panel and the side menu. Returning false
		// leaves the touch to the list, so scrolling and item clicks still work.
		View.OnTouchListener listTouchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				TtmsActivity_Back.this.hidePanelMenu();
				if (TtmsActivity_Back.this.menuIsShow) {
					TtmsActivity_Back.this.showOrHideMenu();
				}
				return false;
			}

		};

		this.newListView.setOnTouchListener(listTouchListener);
		this.recommendListView.setOnTouchListener(listTouchListener);
		this.hotListView.setOnTouchListener(listTouchListener);

		// 点击进入详细页面，数据通过intent传递
		this.newListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The list's header takes position 0, so position 1 is adapter item 0; the "type"
			// extra tells the detail page which list the item came from.
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				Cookie cookie = TtmsActivity_Back.this.newAdapter
						.getItem(position - 1);

				Intent intent = new Intent(TtmsActivity_Back.this,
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

				intent.putExtra("type",
						1);

				TtmsActivity_Back.this.startActivity(intent);
			}

		});

		// Same as the new list's handler, but with the recommend adapter and type 5.
		this.recommendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				Cookie cookie = TtmsActivity_Back.this.recommendAdapter
						.getItem(position - 1);
				Intent intent = new Intent(TtmsActivity_Back.this,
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

				intent.putExtra("type",
						5);

				TtmsActivity_Back.this.startActivity(intent);
			}
		});

		// Same as the new list's handler, but with the hot adapter and type 3.
		this.hotListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				Cookie cookie = TtmsActivity_Back.this.hotAdapter
						.getItem(position - 1);
				Intent intent = new Intent(TtmsActivity_Back.this,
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

				TtmsActivity_Back.this.startActivity(intent);
			}
		});

		// Cached rows fill each list before any fetch. doGet does not look at them, so a cached
		// list is still fetched the first time it is chosen.
		initCache(this.newAdapter,
				1);
		initCache(this.recommendAdapter,
				5);
		initCache(this.hotAdapter, 3);
	}

	/**
	 * A null or empty cache leaves the adapter untouched. Otherwise each row is appended in cache
	 * order and gets its own photo thread.
	 */
	private void initCache(CookieAdapter adapter, int type) {
		DBHandler db = new DBHandler(this);
		List<Cookie> list = db.queryCache(type);
		db.close();
		if (list == null || list.isEmpty())
			return;
		for (Cookie cookie : list) {
			adapter.add(cookie);
			this.setImage(adapter, cookie);
		}
	}

	private void initMenu() {
		// rightMenuWidth is read from menuLayout's measured width after this measure call;
		// showOrHideMenu slides the main layout by exactly that amount.
		this.menuLayout.measure(this.menuLayout.getMeasuredWidth(),
				this.menuLayout.getMeasuredHeight());
		this.rightMenuWidth = View.MeasureSpec.getSize(this.menuLayout
				.getMeasuredWidth());

		MenuClickListener listener = new MenuClickListener();

		this.findViewById(R.btn.newCookie).setOnClickListener(listener);
		this.findViewById(R.btn.recommendCookie).setOnClickListener(listener);
		this.findViewById(R.btn.hotCookie).setOnClickListener(listener);
		this.findViewById(R.btn.searchCookie).setOnClickListener(listener);
		this.findViewById(R.btn.market).setOnClickListener(listener);
		this.findViewById(R.btn.app).setOnClickListener(listener);
		this.findViewById(R.btn.favorite).setOnClickListener(listener);
		// The remove-ads button is hidden when either AdUtils check passes, and only otherwise
		// gets the listener.
		if (AdUtils.hasPayMoney(this)) {
			this.findViewById(R.btn.clearad).setVisibility(View.GONE);
		} else if(AdUtils.hasYouMiPoints(this)){
			this.findViewById(R.btn.clearad).setVisibility(View.GONE);
		} else {
			this.findViewById(R.btn.clearad).setOnClickListener(listener);
		}

		// The menu button goes to the activity's own onClick, which closes the panel before
		// toggling the side menu.
		this.findViewById(R.btn.menu).setOnClickListener(this);

		// 初始化显示位置

		this.listLayoutMap.put(R.btn.newCookie,
				this.findViewById(R.id.newCookieLayout));
		this.listLayoutMap.put(R.btn.recommendCookie,
				this.findViewById(R.id.recommendCookieLayout));
		this.listLayoutMap.put(R.btn.hotCookie,
				this.findViewById(R.id.hotCookieLayout));
	}

	/**
	 * Shows only the layout for id and hides the other two. It then fetches page 1 of the type
	 * into adapter, unless cookieIsRead marks id as loaded. Example: choosing hot again after its
	 * fetch has finished only switches the view.
	 */
	private void doGet(int id, int type, CookieAdapter adapter) {
		for (int bid : this.listLayoutMap.keySet()) {
			View view = this.listLayoutMap.get(bid);
			view.setVisibility(bid == id ? View.VISIBLE : View.GONE);
		}

		Boolean read = this.cookieIsRead.get(id);
		if (read == null || read == false) {
			// CookieListCallback dismisses this dialog through the thread on every outcome; a user
			// cancel goes to onCancel.
			ProgressDialog dialog = new ProgressDialog(TtmsActivity_Back.this);
			dialog.setTitle(R.string.dialog_title);
			dialog.setMessage("正在读取，请稍候...");
			dialog.setOnCancelListener(TtmsActivity_Back.this);
			dialog.show();
			// cookieIsRead is set only once ShowCookiesTask runs, so choosing the list again
			// before then starts a second fetch with its own dialog.
			new BackCookieListThread(TtmsActivity_Back.this).startThread(dialog,
					id, 1, type, adapter);
		}
	}

	/**
	 * Starts one daemon thread per cookie; initCache and ShowCookiesTask call this for every row
	 * they add.
	 */
	void setImage(CookieAdapter adapter, Cookie cookie) {
		new ImageLoadThread(TtmsActivity_Back.this).startThread(adapter, cookie);
	}

	public void onCancel(DialogInterface dialog) {
		this.cancelFunction();
	}

	// 捕捉返回键，让菜单消失
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back closes an open side menu and consumes the key; otherwise the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.menuIsShow) {
			this.showOrHideMenu();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void showOrHideMenu() {
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.mainLayout.getLayoutParams();
		// Example: with rightMenuWidth 240, a closed menu gives leftMargin -240, sliding the main
		// layout left by the menu's width. An open menu gives 0, which puts the layout back.
		lp.leftMargin = (this.menuIsShow ? 0 : -1) * this.rightMenuWidth;
		this.mainLayout.setLayoutParams(lp);
		this.menuIsShow = !this.menuIsShow;
		// The arrow button is clickable only while the side menu is closed.
		this.menu.setClickable(!this.menuIsShow);
	}

	/**
	 * Does nothing when the panel is hidden. Otherwise it hides the panel and turns the arrow
	 * back, so the arrow's picture stays in step with the panel.
	 */
	private void hidePanelMenu() {
		if (this.panelMenuIsShow) {
			this.panelMenuIsShow = !this.panelMenuIsShow;
			this.menuList.setVisibility(View.GONE);
			this.menuList.startAnimation(this.tvOffAnimation);
			this.menu.startAnimation(TtmsActivity_Back.this.rotateAnimation);
		}
	}

	public void onClick(View v) {
		// Every click here first closes the panel, so more and refresh act with the panel already
		// hidden.
		this.hidePanelMenu();
		switch (v.getId()) {
		case R.btn.menu: {
			this.showOrHideMenu();
			break;
		}
		case R.menu.more: {
			// Opens the full list page for whichever list is visible, passing its type code.
			for (int id : this.listLayoutMap.keySet()) {
				View view = this.listLayoutMap.get(id);
				if (view.getVisibility() == View.VISIBLE) {
					Intent intent = new Intent(TtmsActivity_Back.this,
							ListCookieActivity.class);
					intent.putExtra("type", this.typeMap.get(id));
					this.startActivity(intent);
					break;
				}
			}
			break;
		}
		case R.menu.refresh: {
			for (int id : this.listLayoutMap.keySet()) {
				View view = this.listLayoutMap.get(id);
				if (view.getVisibility() == View.VISIBLE) {
					// Removing the read mark makes doGet fetch again rather than only switch
					// views.
					this.cookieIsRead.remove(id);
					doGet(id, this.typeMap.get(id), this.adapterMap.get(id));
					break;
				}
			}
			break;
		}
		}
	}

	/**
	 * Every side-menu button first toggles the side menu and then acts. List buttons go to doGet;
	 * the rest open other screens or the remove-ads offer.
	 */
	private class MenuClickListener implements View.OnClickListener {
		public void onClick(View v) {
			TtmsActivity_Back.this.showOrHideMenu();
			switch (v.getId()) {
			case R.btn.favorite: {
				Intent intent = new Intent(TtmsActivity_Back.this,
						ListFavoriteActivity.class);
				TtmsActivity_Back.this.startActivity(intent);
				break;
			}
			case R.btn.newCookie: {
				TtmsActivity_Back.this.doGet(R.btn.newCookie,
						1,
						TtmsActivity_Back.this.newAdapter);
				break;
			}
			case R.btn.recommendCookie: {
				TtmsActivity_Back.this.doGet(R.btn.recommendCookie,
						5,
						TtmsActivity_Back.this.recommendAdapter);
				break;
			}
			case R.btn.hotCookie: {
				TtmsActivity_Back.this.doGet(R.btn.hotCookie,
						3,
						TtmsActivity_Back.this.hotAdapter);
				break;
			}
			case R.btn.searchCookie: {
				Intent intent = new Intent(TtmsActivity_Back.this,
						SearchListActivity.class);
				intent.putExtra("type", 1);
				TtmsActivity_Back.this.startActivity(intent);
				break;
			}
			case R.btn.market: {
				Intent intent = new Intent(TtmsActivity_Back.this,
						MarketActivity.class);
				intent.putExtra("title", "美食商城");
				intent.putExtra("key", "美食");
				intent.putExtra("appKey", getTaoBaoAppKey());
				intent.putExtra("appSec", getTaoBaoAppSec());
				intent.putExtra("ttid", getTaoBaoTtid());
				TtmsActivity_Back.this.startActivity(intent);
				break;
			}
			case R.btn.app: {
				Intent intent = new Intent(TtmsActivity_Back.this,
						AppActivity.class);
				TtmsActivity_Back.this.startActivity(intent);
				break;
			}
			case R.btn.clearad: {
				// 消除广告
				AdUtils.showYouMiOfferDialog(TtmsActivity_Back.this,
						1,
						"消除《天天美食》应用广告条，支付1.5元",
						(float)1.5,
						new Runnable() {
							// Callback handed to the offer dialog: hides the button at once and
							// records the payment through AdUtils.
							public void run() {
								TtmsActivity_Back.this.findViewById(R.btn.clearad).setVisibility(View.GONE);
								AdUtils.setPayMoeny(TtmsActivity_Back.this);
							}
						}
						);
				break;
			}
			}
		}
	}

}
