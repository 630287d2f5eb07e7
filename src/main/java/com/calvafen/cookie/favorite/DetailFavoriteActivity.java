/*
 * Shows one saved favorite in full and lets the user step through the saved list, reload it, or
 * toggle whether it is saved. onCreate reads the launch extras and fills the header fields, then
 * calls getCookie. getCookie loads the favorite through DBHandler, parses its stored content into
 * a Cookie and rebuilds every section of the layout from it. onClick calls getCookie again for
 * navigation and refresh. Images load on daemon threads that each build a ReadImageService and
 * post their results back with runOnUiThread. The fields id, prevId, nextId, cookie and
 * cookieContent hold the record currently shown and are rewritten on each successful getCookie
 * call.
 */
package com.calvafen.cookie.favorite;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.calvafen.cookie.CookieUtils;
import com.calvafen.cookie.R;
import com.calvafen.cookie.TtmsAppActivity;
import com.calvafen.cookie.db.DBHandler;
import com.calvafen.cookie.entity.Cookie;
import com.calvafen.cookie.entity.Favorite;
import com.calvafen.cookie.entity.Item;
import com.calvafen.cookie.entity.ObjLine;
import com.calvafen.service.ReadImageService;
import com.calvafen.utils.StringUtils;

import java.util.List;

/**
 * Implements the click listener itself, so the four menu buttons share one onClick switch keyed by
 * view id.
 */
public class DetailFavoriteActivity extends TtmsAppActivity implements View.OnClickListener {

	/**
	 * Scroll container for the record: touching it hides the menu, and it is scrolled back to the
	 * top after each load.
	 */
	private ScrollView contentLayout;
	/**
	 * Overlay menu that the menu key toggles, and that the back key or a touch on the content
	 * hides.
	 */
	private View menuLayout;

	/**
	 * Target pixel width for step images in setLineImage, set once in onCreate.
	 */
	int width;

	/**
	 * Id of the favorite on screen, kept as a string; it must parse as an int wherever
	 * Integer.parseInt reads it.
	 */
	private String id;
	private String titleStr;

	/**
	 * Needs an extras bundle; without one the activity finishes at once.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_cookie);
		width = getWindowManager().getDefaultDisplay().getWidth();
		// Leaves a 100 pixel margin: a 480 px wide display gives width 380.
		width -= 100;
		contentLayout = (ScrollView) findViewById(R.id.contentLayout);
		// menuLayout is assigned a few lines below, before any touch can be delivered, so the
		// listener finds it set.
		contentLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (menuLayout.getVisibility() == View.VISIBLE) {
					menuLayout.setVisibility(View.GONE);
				}
				// Returning false lets the ScrollView still handle the touch and scroll.
				return false;
			}

		});
		menuLayout = findViewById(R.id.menuLayout);
		// Alpha 200 out of 255 leaves the menu background slightly see-through.
		menuLayout.getBackground().setAlpha(200);

		findViewById(R.btn.prev).setOnClickListener(this);
		findViewById(R.btn.next).setOnClickListener(this);
		findViewById(R.btn.favorite).setOnClickListener(this);
		findViewById(R.btn.refresh).setOnClickListener(this);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			id = bundle.getString("id");
			titleStr = bundle.getString("title");
			// key is stored before getCookie runs, because getCookie passes it to
			// getFavoritePrevId.
			key = bundle.getString("key");
			TextView title = (TextView) findViewById(R.txt.title);
			title.setText(titleStr);

			// Each optional field row is hidden when its extra is null or blank; otherwise its
			// text is set.
			String kw = bundle.getString("kw");
			if (StringUtils.isNullOrBlank(kw)) {
				((LinearLayout) findViewById(R.id.LinearLayout_Kw))
						.setVisibility(View.GONE);
			} else {
				((TextView) findViewById(R.txt.kw)).setText(kw);
			}

			String nd = bundle.getString("nd");
			if (StringUtils.isNullOrBlank(nd)) {
				((LinearLayout) findViewById(R.id.LinearLayout_Nd))
						.setVisibility(View.GONE);
			} else {
				((TextView) findViewById(R.txt.nd)).setText(nd);
			}

			String sj = bundle.getString("sj");
			if (StringUtils.isNullOrBlank(sj)) {
				((LinearLayout) findViewById(R.id.LinearLayout_Sj))
						.setVisibility(View.GONE);
			} else {
				((TextView) findViewById(R.txt.sj)).setText(sj);
			}

			String zbsj = bundle.getString("zbsj");
			if (StringUtils.isNullOrBlank(zbsj)) {
				((LinearLayout) findViewById(R.id.LinearLayout_Zbsj))
						.setVisibility(View.GONE);
			} else {
				((TextView) findViewById(R.txt.zbsj)).setText(zbsj);
			}

			String rs = bundle.getString("rs");
			if (StringUtils.isNullOrBlank(rs)) {
				((LinearLayout) findViewById(R.id.LinearLayout_Rs))
						.setVisibility(View.GONE);
			} else {
				((TextView) findViewById(R.txt.rs)).setText(rs);
			}

			String zf = bundle.getString("zf");
			if (StringUtils.isNullOrBlank(zf)) {
				((LinearLayout) findViewById(R.id.LinearLayout_Zf))
						.setVisibility(View.GONE);
			} else {
				((TextView) findViewById(R.txt.zf)).setText(zf);
			}

			// hits has no row to hide, so a blank value just leaves the layout's text.
			String hits = bundle.getString("hits");
			if (!StringUtils.isNullOrBlank(hits)) {
				((TextView) findViewById(R.txt.hits)).setText(hits);
			}

			// This load runs in parallel with the one getCookie starts, and each response clears
			// the photo area first, so whichever arrives last is shown.
			String photo = bundle.getString("photo");
			if (!StringUtils.isNullOrBlank(photo)) {
				setPhotoImage(photo);
			}
			// The stored record then refills the same views synchronously, so it, not the extras,
			// decides what remains shown.
			getCookie(id);

			setAd((LinearLayout) findViewById(R.id.ad));
		} else {
			this.finish();
		}
	}

	/**
	 * Filter passed with the current id to getFavoritePrevId to find neighbouring favorites.
	 */
	private String key;

	/**
	 * Neighbour ids for the prev and next buttons; a null or blank value means there is no
	 * neighbour in that direction.
	 */
	private String prevId;
	private String nextId;
	/**
	 * Raw stored content, kept so the favorite button can re-insert exactly what was parsed.
	 */
	private String cookieContent;
	private Cookie cookie;

	/**
	 * Loads the favorite with this id and redraws the whole screen from it. It runs from onCreate
	 * and again for refresh, prev and next, so every section also resets views left over from the
	 * previous record. When no favorite matches, it shows an error, closes the handler and
	 * finishes the activity.
	 */
	private void getCookie(String id) {
		DBHandler dbHandler = new DBHandler(DetailFavoriteActivity.this);
		// Integer.parseInt throws NumberFormatException if id is not a decimal integer.
		Favorite favorite = dbHandler.queryFavorite(Integer.parseInt(id));
		if (favorite == null) {
			handler.showMessage(R.string.err_not_has_favorite);
			dbHandler.close();
			this.finish();
		} else {
			cookie = CookieUtils.parserCookie(favorite.getContent());
			cookieContent = favorite.getContent();
			// The array's first element is used as the previous id and its second as the next id;
			// both are read before the handler is closed.
			String[] tmp = dbHandler.getFavoritePrevId(id, key);
			prevId = tmp[0];
			nextId = tmp[1];
			dbHandler.close();

			// id is updated only after the lookup succeeds, so the favorite button acts on the
			// record now shown.
			this.id = id;
			TextView title = (TextView) findViewById(R.txt.title);
			title.setText(cookie.getTitle());

			TextView hits = (TextView) findViewById(R.txt.hits);
			hits.setText(cookie.getHits());

			if (StringUtils.isNullOrBlank(cookie.getKw())) {
				LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_Kw);
				ll.setVisibility(View.GONE);
			} else {
				// Made visible explicitly because an earlier record may have hidden this row.
				findViewById(R.id.LinearLayout_Kw).setVisibility(View.VISIBLE);
				TextView kw = (TextView) findViewById(R.txt.kw);
				kw.setText(cookie.getKw());
			}

			if (StringUtils.isNullOrBlank(cookie.getNd())) {
				LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_Nd);
				ll.setVisibility(View.GONE);
			} else {
				findViewById(R.id.LinearLayout_Nd).setVisibility(View.VISIBLE);
				TextView nd = (TextView) findViewById(R.txt.nd);
				nd.setText(cookie.getNd());
			}

			if (StringUtils.isNullOrBlank(cookie.getSj())) {
				LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_Sj);
				ll.setVisibility(View.GONE);
			} else {
				findViewById(R.id.LinearLayout_Sj).setVisibility(View.VISIBLE);
				TextView sj = (TextView) findViewById(R.txt.sj);
				sj.setText(cookie.getSj());
			}

			if (StringUtils.isNullOrBlank(cookie.getZbsj())) {
				LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_Zbsj);
				ll.setVisibility(View.GONE);
			} else {
				LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_Zbsj);
				ll.setVisibility(View.VISIBLE);
				TextView zbsj = (TextView) findViewById(R.txt.zbsj);
				zbsj.setText(cookie.getZbsj());
			}

			if (StringUtils.isNullOrBlank(cookie.getRs())) {
				LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_Rs);
				ll.setVisibility(View.GONE);
			} else {
				findViewById(R.id.LinearLayout_Rs).setVisibility(View.VISIBLE);
				TextView rs = (TextView) findViewById(R.txt.rs);
				rs.setText(cookie.getRs());
			}

			if (StringUtils.isNullOrBlank(cookie.getZf())) {
				LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_Zf);
				ll.setVisibility(View.GONE);
			} else {
				findViewById(R.id.LinearLayout_Zf).setVisibility(View.VISIBLE);
				TextView zf = (TextView) findViewById(R.txt.zf);
				zf.setText(cookie.getZf());
			}

			setPhotoImage(cookie.getPhotoFile());

			LinearLayout zl = (LinearLayout) findViewById(R.id.LinearLayout_Zl);
			// Items are laid out two per TableRow.
			if (cookie.getZl() != null && cookie.getZl().size() > 0) {
				zl.setVisibility(View.VISIBLE);
				TableLayout zlList = (TableLayout) findViewById(R.id.tableLayout_Zl_List);
				// Cleared first so rows from the previous record do not pile up when navigating.
				zlList.removeAllViews();
				// The row count is size / 2 rounded up. For 5 items that gives 3 rows; in the last
				// row j = 1 yields index 5, which the bounds check skips, so that row holds one
				// cell.
				for (int i = 0; i < (cookie.getZl().size() % 2 == 0 ? cookie
						.getZl().size() / 2 : (cookie.getZl().size() / 2 + 1)); i++) {
					TableRow tableRow = new TableRow(DetailFavoriteActivity.this);
					for (int j = 0; j < 2; j++) {
						if (i * 2 + j < cookie.getZl().size()) {
							Item item = cookie.getZl().get(i * 2 + j);
							setFoodImage(tableRow, item);
						}
					}
					zlList.addView(tableRow);
				}
			} else {
				zl.setVisibility(View.GONE);
			}

			LinearLayout fl = (LinearLayout) findViewById(R.id.LinearLayout_Fl);
			if (cookie.getFl() != null && cookie.getFl().size() > 0) {
				fl.setVisibility(View.VISIBLE);
				TableLayout flList = (TableLayout) findViewById(R.id.tableLayout_Fl_List);
				flList.removeAllViews();
				for (int i = 0; i < (cookie.getFl().size() % 2 == 0 ? cookie
						.getFl().size() / 2 : (cookie.getFl().size() / 2 + 1)); i++) {
					TableRow tableRow = new TableRow(DetailFavoriteActivity.this);
					for (int j = 0; j < 2; j++) {
						if (i * 2 + j < cookie.getFl().size()) {
							Item item = cookie.getFl().get(i * 2 + j);
							setFoodImage(tableRow, item);
						}
					}
					flList.addView(tableRow);
				}
			} else {
				fl.setVisibility(View.GONE);
			}

			LinearLayout tl = (LinearLayout) findViewById(R.id.LinearLayout_Tl);
			if (cookie.getTl() != null && cookie.getTl().size() > 0) {
				tl.setVisibility(View.VISIBLE);
				TableLayout tlList = (TableLayout) findViewById(R.id.tableLayout_Tl_List);
				tlList.removeAllViews();
				for (int i = 0; i < (cookie.getTl().size() % 2 == 0 ? cookie
						.getTl().size() / 2 : (cookie.getTl().size() / 2 + 1)); i++) {
					TableRow tableRow = new TableRow(DetailFavoriteActivity.this);
					for (int j = 0; j < 2; j++) {
						if (i * 2 + j < cookie.getTl().size()) {
							Item item = cookie.getTl().get(i * 2 + j);
							setFoodImage(tableRow, item);
						}
					}
					tlList.addView(tableRow);
				}
			} else {
				tl.setVisibility(View.GONE);
			}

			LinearLayout zzff = (LinearLayout) findViewById(R.id.LinearLayout_Zzff);
			// Padding is set on every load, including when the section ends up hidden.
			zzff.setPadding(5, 5, 5, 5);
			if (cookie.getZzff() != null && cookie.getZzff().size() > 0) {
				zzff.setVisibility(View.VISIBLE);
				LinearLayout zzffList = (LinearLayout) findViewById(R.id.linearLayout_Zzff_List);
				zzffList.removeAllViews();
				List<ObjLine> lines = cookie.getZzff();

				// Type 2 entries become images and type 1 entries become text lines, in list
				// order; any other type adds nothing.
				for (ObjLine objLine : lines) {
					if (objLine.getType() == 2) {
						setLineImage(zzffList, (String) objLine.getObj());
					} else if (objLine.getType() == 1) {
						setLineText(zzffList, (String) objLine.getObj());
					}
				}

			} else {
				zzff.setVisibility(View.GONE);
			}

			LinearLayout yscs = (LinearLayout) findViewById(R.id.linearLayout_Yscs);
			yscs.setPadding(5, 5, 5, 5);
			if (cookie.getYscs() != null && cookie.getYscs().size() > 0) {
				yscs.setVisibility(View.VISIBLE);
				LinearLayout yscsList = (LinearLayout) findViewById(R.id.linearLayout_Yscs_List);
				yscsList.removeAllViews();
				List<ObjLine> lines = cookie.getYscs();

				for (ObjLine objLine : lines) {
					if (objLine.getType() == 2) {
						setLineImage(yscsList, (String) objLine.getObj());
					} else if (objLine.getType() == 1) {
						setLineText(yscsList, (String) objLine.getObj());
					}
				}

			} else {
				yscs.setVisibility(View.GONE);
			}

			LinearLayout prjq = (LinearLayout) findViewById(R.id.LinearLayout_Prjq);
			if (cookie.getPrjq() != null && cookie.getPrjq().size() > 0) {
				prjq.setVisibility(View.VISIBLE);
				LinearLayout prjqList = (LinearLayout) findViewById(R.id.linearLayout_Prjq_List);
				prjqList.removeAllViews();
				List<ObjLine> lines = cookie.getPrjq();

				for (ObjLine objLine : lines) {
					if (objLine.getType() == 2) {
						setLineImage(prjqList, (String) objLine.getObj());
					} else if (objLine.getType() == 1) {
						setLineText(prjqList, (String) objLine.getObj());
					}
				}

			} else {
				prjq.setVisibility(View.GONE);
			}

			LinearLayout cpts = (LinearLayout) findViewById(R.id.LinearLayout_Cpts);
			if (cookie.getCpts() != null && cookie.getCpts().size() > 0) {
				cpts.setVisibility(View.VISIBLE);
				LinearLayout cptsList = (LinearLayout) findViewById(R.id.linearLayout_Cpts_List);
				cptsList.removeAllViews();
				List<ObjLine> lines = cookie.getCpts();

				for (ObjLine objLine : lines) {
					if (objLine.getType() == 2) {
						setLineImage(cptsList, (String) objLine.getObj());
					} else if (objLine.getType() == 1) {
						setLineText(cptsList, (String) objLine.getObj());
					}
				}

			} else {
				cpts.setVisibility(View.GONE);
			}

			LinearLayout yygx = (LinearLayout) findViewById(R.id.LinearLayout_Yygx);
			if (cookie.getYygx() != null && cookie.getYygx().size() > 0) {
				yygx.setVisibility(View.VISIBLE);
				LinearLayout yygxList = (LinearLayout) findViewById(R.id.linearLayout_Yygx_List);
				yygxList.removeAllViews();
				List<ObjLine> lines = cookie.getYygx();

				for (ObjLine objLine : lines) {
					if (objLine.getType() == 2) {
						setLineImage(yygxList, (String) objLine.getObj());
					} else if (objLine.getType() == 1) {
						setLineText(yygxList, (String) objLine.getObj());
					}
				}

			} else {
				yygx.setVisibility(View.GONE);
			}
			// Returns to the top so a newly loaded record is not shown at the previous scroll
			// offset.
			contentLayout.scrollTo(0, 0);
		}
	}

	/**
	 * The menu key toggles the overlay. Back first closes an open overlay and reaches the default
	 * behaviour only when the overlay is already hidden. Returning true consumes the keys handled
	 * here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuLayout.getVisibility() == View.VISIBLE) {
				menuLayout.setVisibility(View.GONE);
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Adds one cell for item to row and fills its photo in the background; weight 0.5 lets two
	 * cells split the row evenly.
	 */
	private void setFoodImage(TableRow row, Item item) {
		View v = getLayoutInflater().inflate(R.layout.sc_item, null);
		((TextView) v.findViewById(R.id.textView_Name)).setText(item.getName());
		((TextView) v.findViewById(R.id.textView_Value)).setText(item
				.getValue());

		TableRow.LayoutParams tlp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);
		tlp.weight = 0.5f;
		row.addView(v, tlp);

		// Anonymous Thread subclass. startThread is callable only because it is invoked directly
		// on the creating expression, and it stores the views before start so that run sees them.
		new Thread() {
			private String url;
			private ProgressBar progressBar;
			private ImageView imageView;

			public void startThread(String url, ProgressBar progressBar,
					ImageView imageView) {
				this.progressBar = progressBar;
				this.imageView = imageView;
				this.url = url;
				// Daemon threads do not keep the process alive while a download is pending.
				setDaemon(true);
				this.start();
			}

			private void hideProgressBar() {
				DetailFavoriteActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void run() {
				// Every outcome hides the progress bar, and only a successful response sets the
				// bitmap. Both UI changes are posted through runOnUiThread because the callbacks
				// can run on this worker thread.
				ReadImageService readImageService = new ReadImageService(
						DetailFavoriteActivity.this,
						new ReadImageService.ReadImageListener() {

							@Override
							public void onTimeOut() {
								hideProgressBar();
							}

							@Override
							public void onException(Exception e) {
								hideProgressBar();
							}

							@Override
							public void onError(int responseCode,
									String responseMessage) {
								hideProgressBar();
							}

							@Override
							public void onReciveResponse(final Bitmap bitmap) {
								hideProgressBar();
								DetailFavoriteActivity.this
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												imageView.setImageBitmap(bitmap);
											}
										});
							}

						});
				readImageService.read(url);
			}
		}.startThread("/cms/ttms/photo/" + item.getPhotoFile(),
				(ProgressBar) v.findViewById(R.id.progressBar),
				(ImageView) v.findViewById(R.id.imageView));
	}

	/**
	 * Replaces the header photo area with the downloaded image. On timeout, exception or error
	 * nothing changes, so the previous content stays.
	 */
	private void setPhotoImage(final String url) {
		new Thread() {
			// This field shadows the parameter; run reads the copy that startThread stored.
			private String url;

			public void startThread(String url) {
				this.url = url;
				setDaemon(true);
				this.start();
			}

			@Override
			public void run() {
				ReadImageService readImageService = new ReadImageService(
						DetailFavoriteActivity.this,
						new ReadImageService.ReadImageListener() {

							@Override
							public void onTimeOut() {

							}

							@Override
							public void onException(Exception e) {

							}

							@Override
							public void onError(int responseCode,
									String responseMessage) {

							}

							@Override
							public void onReciveResponse(final Bitmap bitmap) {
								DetailFavoriteActivity.this
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												LinearLayout layoutPhoto = (LinearLayout) findViewById(R.id.LinearLayout_Photo);
												layoutPhoto.removeAllViews();

												ImageView iv = new ImageView(
														DetailFavoriteActivity.this);
												iv.setLayoutParams(new LinearLayout.LayoutParams(
														LinearLayout.LayoutParams.FILL_PARENT,
														LinearLayout.LayoutParams.FILL_PARENT));
												// FIT_XY stretches the bitmap to fill the area
												// without keeping its aspect ratio.
												iv.setScaleType(ImageView.ScaleType.FIT_XY);
												iv.setImageBitmap(bitmap);
												layoutPhoto.addView(iv);
											}
										});
							}

						});
				readImageService.read(url);
			}
		}.startThread(url);
	}

	/**
	 * Appends a paragraph of black text. setTextSize(15) is in scaled pixels, and the two leading
	 * full-width spaces indent the first line.
	 */
	private void setLineText(LinearLayout parent, String text) {
		TextView tv = new TextView(this);
		tv.setPadding(2, 2, 2, 2);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(15);
		tv.setText("　　" + text);
		parent.addView(tv);
	}

	/**
	 * Adds a placeholder from detail_photo right away, so images keep their place among the text
	 * lines even though downloads finish out of order, then fills it asynchronously.
	 */
	private void setLineImage(LinearLayout parent, String url) {
		final View view = getLayoutInflater().inflate(R.layout.detail_photo,
				null, false);
		parent.addView(view);
		new Thread() {
			private String url;
			private View view;

			public void startThread(View view, String url) {
				this.view = view;
				this.url = url;
				setDaemon(true);
				this.start();
			}

			// Removes the whole placeholder on failure, so no empty gap or spinner remains.
			final void hideView() {
				DetailFavoriteActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						view.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void run() {
				ReadImageService readImageService = new ReadImageService(
						DetailFavoriteActivity.this,
						new ReadImageService.ReadImageListener() {

							@Override
							public void onTimeOut() {
								hideView();
							}

							@Override
							public void onException(Exception e) {
								hideView();
							}

							@Override
							public void onError(int responseCode,
									String responseMessage) {
								hideView();
							}

							@Override
							public void onReciveResponse(final Bitmap bitmap) {
								DetailFavoriteActivity.this
										.runOnUiThread(new Runnable() {

											@Override
											public void run() {
												// The children are found by the tags "pb" and "iv",
												// which the detail_photo layout must carry.
												view.findViewWithTag("pb")
														.setVisibility(
																View.GONE);
												int height;
												// Scales the image to exactly `width` and keeps its
												// aspect ratio. For example, a 1000x600 bitmap with
												// width 380 gives scale ≈ 2.63 and height ≈ 228.
												float scale = (float) bitmap
														.getWidth() / width;
												height = (int) (bitmap.getHeight() / scale);
												ImageView iv = (ImageView) view
														.findViewWithTag("iv");
												iv.setImageBitmap(Bitmap
														.createScaledBitmap(
																bitmap, width,
																height, true));
												iv.setVisibility(View.VISIBLE);
											}
										});
							}

						});
				readImageService.read(url);
			}
		}.startThread(view, url);
	}

	/**
	 * Refresh reloads the current record by the cookie's own id. Prev and next load a neighbour,
	 * or show a message when there is none.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.btn.refresh:
			getCookie(cookie.getId());
			break;
		case R.btn.prev:
			if (StringUtils.isNullOrBlank(prevId)) {
				handler.showMessage(R.string.err_not_has_prev_id);
			} else {
				getCookie(prevId);
			}
			break;
		case R.btn.next:
			if (StringUtils.isNullOrBlank(nextId)) {
				handler.showMessage(R.string.err_not_has_next_id);
			} else {
				getCookie(nextId);
			}
			break;
		// Toggles whether the shown record is saved. If it is saved, it is deleted; otherwise a
		// Favorite is rebuilt from the parsed cookie plus the raw content and stored with the
		// current time as its creation time.
		case R.btn.favorite:
			DBHandler dbHandler = new DBHandler(DetailFavoriteActivity.this);
			if (dbHandler.hasFavorite(Integer.parseInt(id))) {
				dbHandler.deleteFavorite(Integer.parseInt(id));
				handler.showMessage(R.string.success_del_favorite);
			} else {
				Favorite favorite = new Favorite();
				favorite.setContent(cookieContent);
				favorite.setCreatetime(System.currentTimeMillis());
				favorite.setKw(cookie.getKw());
				favorite.setNd(cookie.getNd());
				favorite.setPhotoFile(cookie.getPhotoFile());
				favorite.setRs(cookie.getRs());
				favorite.setTid(Integer.parseInt(cookie.getId()));
				favorite.setTitle(cookie.getTitle());
				favorite.setZbsj(cookie.getZbsj());
				favorite.setZf(cookie.getZf());
				// Zzsj is filled from the cookie's sj value.
				favorite.setZzsj(cookie.getSj());
				dbHandler.insertFavorite(favorite);
				handler.showMessage(R.string.success_add_favorite);
			}
			// Closed on both branches, after the insert or delete has finished.
			dbHandler.close();
			break;
		default:
			break;
		}
	}

}
