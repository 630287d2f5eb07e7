/*
 * Search screen for cookies. The user types a key or picks a saved one, and each request runs on a
 * SearchCookieThread, which writes currentPage and pageCount back here and fills cookieAdapter.
 * Saved keys come from DBHandler and appear in a second list: tapping a key searches it,
 * long-pressing deletes it. Paging works through the home and refresh buttons, horizontal flings
 * on the results and a ViewPager of page buttons built on demand. Tapping a result opens
 * DetailCookieActivity, and the back key closes overlays before returning from the results to the
 * key list.
 */
package com.calvafen.cookie;

import android.app.ProgressDialog;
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
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.calvafen.adapter.ViewPagerAdapter;
import com.calvafen.cookie.adapter.CookieAdapter;
import com.calvafen.cookie.adapter.SearchKeyAdapter;
import com.calvafen.cookie.db.DBHandler;
import com.calvafen.cookie.entity.Cookie;
import com.calvafen.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchListActivity extends TtmsAppActivity implements OnClickListener,OnGestureListener,OnCancelListener{

	/**
	 * The number of results requested per page, passed to the search function.
	 */
	int rows = 12;
	/**
	 * Both page fields start at 1 and are overwritten by SearchCookieThread only after a non-empty
	 * result.
	 */
	int pageCount = 1;
	int currentPage = 1;
	/**
	 * The number of page buttons on one page of the page picker.
	 */
	private int pageRows = 8;
	
	/**
	 * Read from the launching intent, sent with every search and passed on to the detail screen.
	 */
	int type = 0;
	ListView listView;
	CookieAdapter cookieAdapter;
	private GestureDetector detector;
	private SearchKeyAdapter keyAdapter;
	private ListView searchKeyListView;
	
	private EditText key;
	/**
	 * The last key searched or picked. Refresh, home, swipes and page buttons all reuse it.
	 */
	private String keyStr;
	private View menuLayout;
	private View pageLayout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.search_list_activity);
		((TextView)findViewById(R.txt.title)).setText("\u7f8e\u98df\u641c\u4e00\u641c");
		
		// The launching intent must carry extras, or getExtras returns null. A missing "type"
		// reads as 0.
		type = getIntent().getExtras().getInt("type");
		listView = (ListView)findViewById(R.id.listView);
		
		cookieAdapter = new CookieAdapter(this,R.layout.cookie_adapter,null);
		listView.setAdapter(cookieAdapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				// Hides the menu, then sends every field of the tapped cookie, plus the type and
				// the current key, to the detail screen.
				menuLayout.setVisibility(View.GONE);
				Cookie cookie = cookieAdapter.getItem(position);
				Intent intent = new Intent(SearchListActivity.this,DetailCookieActivity.class);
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
				intent.putExtra("type", type);
				intent.putExtra("key", keyStr);
				startActivity(intent);
			}
		});
		detector = new GestureDetector(this);
		// Each touch closes the menu and feeds the gesture detector, which drives onFling.
		// Returning false leaves scrolling and item clicks working.
		listView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				menuLayout.setVisibility(View.GONE);
				detector.onTouchEvent(event);
				return false;
			}
		});
		
		searchKeyListView = (ListView)findViewById(R.id.searchKeylistView);
		keyAdapter = new SearchKeyAdapter(this,R.layout.key_adapter,null);
		searchKeyListView.setAdapter(keyAdapter);
		searchKeyListView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// A saved key is searched from page 1 without being saved again.
				keyStr = keyAdapter.getItem(position);
				key.setText(keyStr);
				doGet(keyStr,1);
			}
		});
		searchKeyListView.setOnItemLongClickListener(new OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int position, long arg3) {
				// This local key shadows the EditText field of the same name. The key is deleted
				// from the database and from the adapter, so the list updates without reloading.
				String key = keyAdapter.getItem(position);
				DBHandler dbHandler = new DBHandler(getApplicationContext());
				dbHandler.deleteSearchKey(key);
				dbHandler.close();
				
				keyAdapter.remove(key);
				keyAdapter.notifyDataSetChanged();
				return true;
			}
		});
		key = ((EditText)findViewById(R.txt.key));
		
		menuLayout = findViewById(R.id.menu);
		pageLayout = findViewById(R.id.pageLayout);
		// Drawable alpha runs from 0 to 255, so 120 makes the page bar about half transparent.
		pageLayout.getBackground().setAlpha(120);
		
		findViewById(R.btn.menu).setOnClickListener(this);
		findViewById(R.btn.search).setOnClickListener(this);
		findViewById(R.btn.home).setOnClickListener(this);
		findViewById(R.btn.refresh).setOnClickListener(this);
		findViewById(R.btn.gotoPage).setOnClickListener(this);
		
		getSearchKey();
		LinearLayout ad = (LinearLayout) findViewById(R.id.ad);
		setAd(ad);
	}

	/**
	 * Reloads the saved keys from the database. An empty list leaves the adapter as it was.
	 */
	private void getSearchKey(){
		DBHandler dbHandler = new DBHandler(this);
		List<String> keys = dbHandler.listSearchKey();
		dbHandler.close();
		
		if(!keys.isEmpty()){
			keyAdapter.clear();
			for(String k : keys){
				keyAdapter.add(k);
			}
			keyAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Each call shows a new cancellable dialog and starts a new thread. The thread dismisses the
	 * dialog when any callback arrives.
	 */
	private void doGet(String key,int page){
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setTitle(R.string.dialog_title);
		dialog.setMessage("\u6b63\u5728\u8bfb\u53d6\uff0c\u8bf7\u7a0d\u5019...");
		dialog.setOnCancelListener(this);
		dialog.show();
		SearchCookieThread searchCookieThread = new SearchCookieThread(this);
		searchCookieThread.startThread(dialog,key,page);
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key unwinds in order: menu, then page picker, then results list (revealing the
    	// saved keys). Only after that does the default behaviour run.
    	if(keyCode == KeyEvent.KEYCODE_BACK){
    		if(menuLayout.getVisibility() == View.VISIBLE){
    			menuLayout.setVisibility(View.GONE);
    			return true;
    		}
    		if(pageLayout.getVisibility() == View.VISIBLE){
    			pageLayout.setVisibility(View.GONE);
    			return true;
    		}
    		if(listView.getVisibility() == View.VISIBLE){
    			listView.setVisibility(View.GONE);
    			searchKeyListView.setVisibility(View.VISIBLE);
    			return true;
    		}
    	}
    	return super.onKeyDown(keyCode, event);
    }

	@Override
	public void onClick(View v) {
		// The menu's visibility is read before both overlays are hidden, so the menu button
		// toggles while every other button closes it.
		int menuVisibility = menuLayout.getVisibility();
		pageLayout.setVisibility(View.GONE);
		menuLayout.setVisibility(View.GONE);
		switch (v.getId()) {
		case R.btn.menu:
			menuLayout.setVisibility(menuVisibility == View.VISIBLE?View.GONE:View.VISIBLE);
			break;
			
		case R.btn.refresh:
			if(StringUtils.isNullOrBlank(keyStr)){
				handler.showMessage(R.string.err_search_key_is_empty);
			}else{
				// Reloads the page last loaded successfully.
				doGet(keyStr, currentPage);
			}
			break;
			
		case R.btn.home:
			if(StringUtils.isNullOrBlank(keyStr)){
				handler.showMessage(R.string.err_search_key_is_empty);
			}else{
				if(currentPage == 1){
					handler.showMessage(R.string.err_is_first_page);
				}else{
					doGet(keyStr, 1);
				}
			}
			break;
			
		case R.btn.search:
			// keyStr is assigned even when blank, so refresh, home and swipes then report an empty
			// key as well.
			keyStr = key.getText().toString();
			if(StringUtils.isNullOrBlank(keyStr)){
				handler.showMessage(R.string.err_search_key_is_empty);
			}else{
				DBHandler dbHandler = new DBHandler(this);
				// The key is saved and the key list reloaded before the search, so the new key
				// appears at once.
				dbHandler.addSearchKey(keyStr);
				dbHandler.close();
				getSearchKey();
				doGet(keyStr,1);
			}
			break;
		case R.btn.gotoPage:
			// The picker is built only once results are showing, since pageCount comes from the
			// last search.
			if(listView.getVisibility() == View.VISIBLE){
				ViewPager vp = (ViewPager) findViewById(R.id.page);
				
				// one pager page holds pageRows page buttons
				int t = pageCount / pageRows;
				// The quotient is rounded up. For example, pageCount 20 with pageRows 8 gives 20/8
				// = 2 with remainder 4, so t = 3, and the pages hold buttons 1-8, 9-16 and 17-20.
				t = pageCount % pageRows == 0?t:(t+1);
				List<View> pages = new ArrayList<View>();
				int currentItem = 0;
				for(int i=1;i<=t;i++){
					LinearLayout layout = new LinearLayout(this);
					layout.setOrientation(LinearLayout.HORIZONTAL);
					layout.setGravity(Gravity.CENTER);
					LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					lp.leftMargin = 10;
					lp.rightMargin = 10;
					layout.setLayoutParams(lp);
					for(int j=1;j<=pageRows;j++){
						// Skips slots past pageCount, so the last pager page can hold fewer
						// buttons, such as only 4 for pages 17-20.
						if((i-1)*pageRows+j<=pageCount){
							ImageButton ib = new ImageButton(this);
							// currentItem records which pager page holds the current page. For
							// example, currentPage 10 with pageRows 8 matches at i = 2, giving
							// item 1.
							if((i-1)*pageRows+j == currentPage){
								ib.setBackgroundResource(R.drawable.index_select);
								currentItem = i-1;
							}else{
								ib.setBackgroundResource(R.drawable.index_normal);
							}
							// The tag holds the absolute page number, boxed as an Integer and cast
							// back in the click handler.
							ib.setTag((i-1)*pageRows+j);
							ib.setOnClickListener(new android.view.View.OnClickListener() {
								@Override
								public void onClick(View v) {
									int page = (Integer)v.getTag();
									pageLayout.setVisibility(View.GONE);
									// Tapping the page already shown only closes the picker.
									if(page == currentPage){
										return;
									}
									doGet(keyStr,page);
								}
							});
							// Each button sits in a weight-1 wrapper, so the buttons share the row
							// evenly.
							LinearLayout tmp = new LinearLayout(this);
							tmp.setGravity(Gravity.CENTER);
							LinearLayout.LayoutParams tmpLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
							tmpLp.weight = 1;
							tmp.setLayoutParams(tmpLp);
							tmp.addView(ib);
							layout.addView(tmp);
						}
					}
					pages.add(layout);
				}
				ViewPagerAdapter adapter = new ViewPagerAdapter(pages);
				vp.setAdapter(adapter);
				// Opens the picker on the pager page that contains the current page.
				vp.setCurrentItem(currentItem);
				pageLayout.setVisibility(View.VISIBLE);
			}else{
				handler.showMessage(R.string.err_search_not_search);
			}
			break;
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if(e1 != null && e2 != null){
			// Only horizontal distance counts; velocity and vertical movement are ignored. For
			// example, a start x of 400 and an end x of 150 give 250 > 180, which loads the next
			// page.
			if(e1.getX()-e2.getX() > 180){
				if(StringUtils.isNullOrBlank(keyStr)){
					handler.showMessage(R.string.err_search_key_is_empty);
				}else{
					// Stays within 1 to pageCount and shows a message at either end.
					if((currentPage + 1)<=pageCount){
						doGet(keyStr,currentPage+1);
					}else{
						handler.showMessage(R.string.err_is_last_page);
					}
				}
			}else if (e1.getX()-e2.getX() < -180){
				if(StringUtils.isNullOrBlank(keyStr)){
					handler.showMessage(R.string.err_search_key_is_empty);
				}else{
					if((currentPage - 1)>0){
						doGet(keyStr,currentPage-1);
					}else{
						handler.showMessage(R.string.err_is_first_page);
					}
				}
			}
		}
		// The fling is never consumed, matching the touch listener, which also returns false.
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
	public void onCancel(DialogInterface dialog) {
		// Fires when a progress dialog from doGet is cancelled, because doGet registers this
		// activity as its cancel listener.
		this.cancelFunction();
	}
	
}
