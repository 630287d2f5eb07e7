/*
 * Shows one detail record chosen by the id in the launching intent, first filling the header from
 * intent extras and then replacing it with data loaded on a background thread. getCookie drives
 * each load and is reused by the prev, next and refresh buttons. Its success callback rebuilds
 * every section: optional text rows, two-column item tables and lists that mix text and image
 * lines. hasFullData and lastHasFullData are shared by the load callbacks, onCancel and the
 * favorite button, which adds or removes the shown record in the local database only after a load
 * has succeeded. Images are fetched on daemon threads, and every view change is posted back
 * through runOnUiThread.
 */
package com.calvafen.cookie;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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

import com.calvafen.cookie.db.DBHandler;
import com.calvafen.cookie.entity.Cookie;
import com.calvafen.cookie.entity.Favorite;
import com.calvafen.cookie.entity.Item;
import com.calvafen.cookie.entity.ObjLine;
import com.calvafen.cookie.function.DetailCookieFunction;
import com.calvafen.service.ReadImageService;
import com.calvafen.utils.StringUtils;

import java.util.List;

public class DetailCookieActivity extends TtmsAppActivity implements DialogInterface.OnCancelListener, View.OnClickListener
{
	ScrollView contentLayout;
	
	/**
	 * Raw content string from the last successful load; the favorite button stores it with the
	 * record.
	 */
	String cookieContent = "";
	
	/**
	 * True only after a load has completed through onDetail; the favorite button refuses to act
	 * while it is false.
	 */
	boolean hasFullData = false;
	
	/**
	 * Value of hasFullData before the current load began, so cancel, timeout, error and exception
	 * can put it back.
	 */
	private boolean lastHasFullData = false;
	
	/**
	 * Record from the last successful load; the favorite button reads its fields, so it must not
	 * be used while hasFullData is false.
	 */
	Cookie cookie;
	
	/**
	 * Id of the record on screen: it starts from the intent and is replaced only when a load
	 * succeeds, not when one starts.
	 */
	String id;
	
	/**
	 * Neighbor ids from the last successful load; blank or "0" means there is no neighbor in that
	 * direction.
	 */
	String prevId;
	
	String nextId;
	
	private String titleStr;
	
	int type;
	
	String key;
	
	/**
	 * Target pixel width for inline line images: the display width minus 100, set once in
	 * onCreate.
	 */
	int width;
	
	/**
	 * Overlay holding the prev, next, favorite and refresh buttons; shown and hidden by the menu
	 * key, the back key and touches on the content.
	 */
	private View menuLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_cookie);
		// The 100-pixel margin is taken off here; for example, a 720-pixel-wide display gives 620,
		// and setLineImage scales every line image to that width.
		width = getWindowManager().getDefaultDisplay().getWidth();
		width = width - 100;
		contentLayout = (ScrollView) findViewById(R.id.contentLayout);
		// This listener reads menuLayout, which is assigned a few lines below; touches can only
		// arrive after onCreate returns, so the field is set by then.
		contentLayout.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (menuLayout.getVisibility() == View.VISIBLE)
				{
					menuLayout.setVisibility(View.GONE);
				}
				// Returning false leaves the touch unconsumed, so the ScrollView still scrolls
				// after the menu is hidden.
				return false;
			}
		});
		menuLayout = findViewById(R.id.menuLayout);
		// Alpha runs from 0 to 255, so 200 makes the menu background about 78 percent opaque.
		menuLayout.getBackground().setAlpha(200);
		findViewById(R.btn.prev).setOnClickListener(this);
		findViewById(R.btn.next).setOnClickListener(this);
		findViewById(R.btn.favorite).setOnClickListener(this);
		findViewById(R.btn.refresh).setOnClickListener(this);
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Without extras there is no id to load, so the activity closes itself in the else branch.
		if (extras != null)
		{
			this.id = extras.getString("id");
			this.titleStr = extras.getString("title");
			this.type = extras.getInt("type");
			this.key = extras.getString("key");
			TextView title = (TextView) findViewById(R.txt.title);
			title.setText(titleStr);
			String kw = extras.getString("kw");
			// Each optional row is hidden when its extra is null or blank; onDetail later makes
			// rows visible again if the loaded record has a value for them.
			if (StringUtils.isNullOrBlank(kw))
			{
				LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_Kw);
				ll.setVisibility(View.GONE);
			}
			else
			{
				TextView textView = (TextView) findViewById(R.txt.kw);
				textView.setText(kw);
			}
			String nd = extras.getString("nd");
			if (StringUtils.isNullOrBlank(nd))
			{
				LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_Nd);
				ll.setVisibility(View.GONE);
			}
			else
			{
				TextView textView = (TextView) findViewById(R.txt.nd);
				textView.setText(nd);
			}
			String sj = extras.getString("sj");
			if (StringUtils.isNullOrBlank(sj))
			{
				LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_Sj);
				ll.setVisibility(View.GONE);
			}
			else
			{
				TextView textView = (TextView) findViewById(R.txt.sj);
				textView.setText(sj);
			}
			String zbsj = extras.getString("zbsj");
			if (StringUtils.isNullOrBlank(zbsj))
			{
				LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_Zbsj);
				ll.setVisibility(View.GONE);
			}
			else
			{
				TextView textView = (TextView) findViewById(R.txt.zbsj);
				textView.setText(zbsj);
			}
			String rs = extras.getString("rs");
			if (StringUtils.isNullOrBlank(rs))
			{
				LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_Rs);
				ll.setVisibility(View.GONE);
			}
			else
			{
				TextView textView = (TextView) findViewById(R.txt.rs);
				textView.setText(rs);
			}
			String zf = extras.getString("zf");
			if (StringUtils.isNullOrBlank(zf))
			{
				LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_Zf);
				ll.setVisibility(View.GONE);
			}
			else
			{
				TextView textView = (TextView) findViewById(R.txt.zf);
				textView.setText(zf);
			}
			// The hits field has no row to hide; it keeps the layout's own text when the extra is
			// blank.
			String hits = extras.getString("hits");
			if (!StringUtils.isNullOrBlank(hits))
			{
				TextView textView = (TextView) findViewById(R.txt.hits);
				textView.setText(hits);
			}
			// The photo is requested from the extra so a picture can appear before the detail load
			// finishes; onDetail requests the record's own photo again.
			String photo = extras.getString("photo");
			if (!StringUtils.isNullOrBlank(photo))
			{
				setPhotoImage(photo);
			}
			// The header above is only a preview; this load replaces it with the record's full
			// data.
			getCookie(this.id);
			setAd((LinearLayout) findViewById(R.id.ad));
		}
		else
		{
			this.finish();
		}
	}
	
	/**
	 * Starts a load for the given id behind a cancelable progress dialog. The result arrives
	 * through a listener: onDetail commits the record, the neighbor ids and the new current id,
	 * then rebuilds the screen; the other three outcomes only restore the favorite flag and close
	 * the dialog. Each button press starts a new thread; nothing here prevents two loads from
	 * running at once.
	 */
	private void getCookie(String id)
	{
		// Saved so a cancel or a failed load can restore it; the flag is cleared so
		// the favorite button is refused until a new detail arrives.
		this.lastHasFullData = this.hasFullData;
		this.hasFullData = false;
		// The dialog's cancel is routed to onCancel, which restores the favorite flag.
		ProgressDialog p = new ProgressDialog(this);
		p.setOnCancelListener(DetailCookieActivity.this);
		p.setMessage("正在读取，请稍候...");
		p.show();
		new Thread()
		{
			ProgressDialog waitDialog;
			
			String id;
			
			// Receives the dialog and id through fields, because an anonymous Thread subclass has
			// no constructor that takes arguments, then marks itself daemon and starts.
			public void startThread(ProgressDialog dialog, String id)
			{
				this.waitDialog = dialog;
				this.id = id;
				this.setDaemon(true);
				this.start();
			}
			
			// Posts the dismissal through runOnUiThread, so it runs on the UI thread whichever
			// thread the callback arrives on.
			final void dismissDialog()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						waitDialog.dismiss();
					}
				});
			}
			
			public void run()
			{
				// The listener's id refers to this thread's field, the id being loaded, not to the
				// activity's current id.
				DetailCookieFunction f = new DetailCookieFunction(
						DetailCookieActivity.this,
						new DetailCookieFunction.IDetailCookieListener()
						{
							public void onTimeOut()
							{
								hasFullData = lastHasFullData;
								dismissDialog();
								handler.showMessage(R.string.err_time_out);
							}
							
							public void onException(Exception e)
							{
								hasFullData = lastHasFullData;
								dismissDialog();
								handler.showMessage(e);
							}
							
							// An error restores the flag and closes the dialog but shows no
							// message.
							public void onError(int code, String message)
							{
								hasFullData = lastHasFullData;
								dismissDialog();
							}
							
							// Fields are written on the callback's thread before any view work,
							// and the view rebuild is then posted as one Runnable to the UI
							// thread.
							public void onDetail(final Cookie cookie,
									String content, String prevId, String nextId)
							{
								dismissDialog();
								hasFullData = true;
								cookieContent = content;
								DetailCookieActivity.this.cookie = cookie;
								DetailCookieActivity.this.prevId = prevId;
								DetailCookieActivity.this.nextId = nextId;
								// Only this assignment moves the current id, so after a failed
								// prev or next load, refresh and favorite still act on the record
								// still shown.
								DetailCookieActivity.this.id = id;
								runOnUiThread(new Runnable()
								{
									public void run()
									{
										TextView title = (TextView) findViewById(R.txt.title);
										title.setText(cookie.getTitle());
										TextView hits = (TextView) findViewById(R.txt.hits);
										hits.setText(cookie.getHits());
										if (StringUtils.isNullOrBlank(cookie
												.getKw()))
										{
											LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_Kw);
											ll.setVisibility(View.GONE);
										}
										else
										{
											// The row is made visible again, because the intent
											// preview or a previous record may have hidden it.
											findViewById(R.id.LinearLayout_Kw).setVisibility(View.VISIBLE);
											TextView textView = (TextView) findViewById(R.txt.kw);
											textView.setText(cookie.getKw());
										}
										if (StringUtils.isNullOrBlank(cookie
												.getNd()))
										{
											LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_Nd);
											ll.setVisibility(View.GONE);
										}
										else
										{
											findViewById(R.id.LinearLayout_Nd).setVisibility(View.VISIBLE);
											TextView textView = (TextView) findViewById(R.txt.nd);
											textView.setText(cookie.getNd());
										}
										if (StringUtils.isNullOrBlank(cookie
												.getSj()))
										{
											LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_Sj);
											ll.setVisibility(View.GONE);
										}
										else
										{
											findViewById(R.id.LinearLayout_Sj).setVisibility(View.VISIBLE);
											TextView textView = (TextView) findViewById(R.txt.sj);
											textView.setText(cookie.getSj());
										}
										if (StringUtils.isNullOrBlank(cookie
												.getZbsj()))
										{
											LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_Zbsj);
											ll.setVisibility(View.GONE);
										}
										else
										{
											LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_Zbsj);
											ll.setVisibility(View.VISIBLE);
											TextView textView = (TextView) findViewById(R.txt.zbsj);
											textView.setText(cookie.getZbsj());
										}
										if (StringUtils.isNullOrBlank(cookie
												.getRs()))
										{
											LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_Rs);
											ll.setVisibility(View.GONE);
										}
										else
										{
											findViewById(R.id.LinearLayout_Rs).setVisibility(View.VISIBLE);
											TextView textView = (TextView) findViewById(R.txt.rs);
											textView.setText(cookie.getRs());
										}
										if (StringUtils.isNullOrBlank(cookie
												.getZf()))
										{
											LinearLayout ll = (LinearLayout) findViewById(R.id.LinearLayout_Zf);
											ll.setVisibility(View.GONE);
										}
										else
										{
											findViewById(R.id.LinearLayout_Zf).setVisibility(View.VISIBLE);
											TextView textView = (TextView) findViewById(R.txt.zf);
											textView.setText(cookie.getZf());
										}
										// Replaces the preview photo with this record's photo; if
										// that download fails, the earlier picture stays.
										setPhotoImage(cookie.getPhotoFile());
										LinearLayout zl = (LinearLayout) findViewById(R.id.LinearLayout_Zl);
										if (cookie.getZl() != null
												&& cookie.getZl().size() > 0)
										{
											zl.setVisibility(View.VISIBLE);
											TableLayout zlList = (TableLayout) findViewById(R.id.tableLayout_Zl_List);
											// Clearing first stops a reload from adding rows under
											// those of the previous record.
											zlList.removeAllViews();
											// Rows equal the item count divided by two, rounded
											// up: 5 items give 5 / 2 + 1 = 3 rows.
											for (int i = 0; i < (cookie.getZl()
													.size() % 2 == 0 ? cookie
													.getZl().size() / 2 : cookie
													.getZl().size() / 2 + 1); i++)
											{
												TableRow tableRow = new TableRow(
														DetailCookieActivity.this);
												for (int j = 0; j < 2; j++)
												{
													// The guard skips the missing second cell of an
													// odd-sized list; with 5 items, row 2 holds index 4
													// and skips index 5.
													if (i * 2 + j < cookie
															.getZl().size())
													{
														Item item = cookie
																.getZl().get(
																		i * 2
																				+ j);
														setFoodImage(tableRow,
																item);
													}
												}
												zlList.addView(tableRow);
											}
										}
										else
										{
											zl.setVisibility(View.GONE);
										}
										LinearLayout fl = (LinearLayout) findViewById(R.id.LinearLayout_Fl);
										if (cookie.getFl() != null
												&& cookie.getFl().size() > 0)
										{
											fl.setVisibility(View.VISIBLE);
											TableLayout flList = (TableLayout) findViewById(R.id.tableLayout_Fl_List);
											flList.removeAllViews();
											for (int i = 0; i < (cookie.getFl()
													.size() % 2 == 0 ? cookie
													.getFl().size() / 2 : cookie
													.getFl().size() / 2 + 1); i++)
											{
												TableRow tableRow = new TableRow(
														DetailCookieActivity.this);
												for (int j = 0; j < 2; j++)
												{
													if (i * 2 + j < cookie
															.getFl().size())
													{
														Item item = cookie
																.getFl().get(
																		i * 2
																				+ j);
														setFoodImage(tableRow,
																item);
													}
												}
												flList.addView(tableRow);
											}
										}
										else
										{
											fl.setVisibility(View.GONE);
										}
										LinearLayout tl = (LinearLayout) findViewById(R.id.LinearLayout_Tl);
										if (cookie.getTl() != null
												&& cookie.getTl().size() > 0)
										{
											tl.setVisibility(View.VISIBLE);
											TableLayout tlList = (TableLayout) findViewById(R.id.tableLayout_Tl_List);
											tlList.removeAllViews();
											for (int i = 0; i < (cookie.getTl()
													.size() % 2 == 0 ? cookie
													.getTl().size() / 2 : cookie
													.getTl().size() / 2 + 1); i++)
											{
												TableRow tableRow = new TableRow(
														DetailCookieActivity.this);
												for (int j = 0; j < 2; j++)
												{
													if (i * 2 + j < cookie
															.getTl().size())
													{
														Item item = cookie
																.getTl().get(
																		i * 2
																				+ j);
														setFoodImage(tableRow,
																item);
													}
												}
												tlList.addView(tableRow);
											}
										}
										else
										{
											tl.setVisibility(View.GONE);
										}
										// The padding is reset on every load, whether or not the
										// section is shown.
										LinearLayout zzff = (LinearLayout) findViewById(R.id.LinearLayout_Zzff);
										zzff.setPadding(5, 5, 5, 5);
										if (cookie.getZzff() != null
												&& cookie.getZzff().size() > 0)
										{
											zzff.setVisibility(View.VISIBLE);
											LinearLayout zzffList = (LinearLayout) findViewById(R.id.linearLayout_Zzff_List);
											zzffList.removeAllViews();
											List<ObjLine> lines = cookie
													.getZzff();
											for (ObjLine line : lines)
											{
												// type 2 is an image line, type 1 a text line
												if (line.getType() == 2)
												{
													setLineImage(zzffList,
															(String) line
																	.getObj());
												}
												else if (line.getType() == 1)
												{
													setLineText(zzffList,
															(String) line
																	.getObj());
												}
											}
										}
										else
										{
											zzff.setVisibility(View.GONE);
										}
										LinearLayout yscs = (LinearLayout) findViewById(R.id.linearLayout_Yscs);
										yscs.setPadding(5, 5, 5, 5);
										if (cookie.getYscs() != null
												&& cookie.getYscs().size() > 0)
										{
											yscs.setVisibility(View.VISIBLE);
											LinearLayout yscsList = (LinearLayout) findViewById(R.id.linearLayout_Yscs_List);
											yscsList.removeAllViews();
											List<ObjLine> lines = cookie
													.getYscs();
											for (ObjLine line : lines)
											{
												// Same dispatch as the list above: lines whose type
												// is neither 1 nor 2 are skipped.
												if (line.getType() == 2)
												{
													setLineImage(yscsList,
															(String) line
																	.getObj());
												}
												else if (line.getType() == 1)
												{
													setLineText(yscsList,
															(String) line
																	.getObj());
												}
											}
										}
										else
										{
											yscs.setVisibility(View.GONE);
										}
										LinearLayout prjq = (LinearLayout) findViewById(R.id.LinearLayout_Prjq);
										if (cookie.getPrjq() != null
												&& cookie.getPrjq().size() > 0)
										{
											prjq.setVisibility(View.VISIBLE);
											LinearLayout prjqList = (LinearLayout) findViewById(R.id.linearLayout_Prjq_List);
											prjqList.removeAllViews();
											List<ObjLine> lines = cookie
													.getPrjq();
											for (ObjLine line : lines)
											{
												if (line.getType() == 2)
												{
													setLineImage(prjqList,
															(String) line
																	.getObj());
												}
												else if (line.getType() == 1)
												{
													setLineText(prjqList,
															(String) line
																	.getObj());
												}
											}
										}
										else
										{
											prjq.setVisibility(View.GONE);
										}
										LinearLayout cpts = (LinearLayout) findViewById(R.id.LinearLayout_Cpts);
										if (cookie.getCpts() != null
												&& cookie.getCpts().size() > 0)
										{
											cpts.setVisibility(View.VISIBLE);
											LinearLayout cptsList = (LinearLayout) findViewById(R.id.linearLayout_Cpts_List);
											cptsList.removeAllViews();
											List<ObjLine> lines = cookie
													.getCpts();
											for (ObjLine line : lines)
											{
												if (line.getType() == 2)
												{
													setLineImage(cptsList,
															(String) line
																	.getObj());
												}
												else if (line.getType() == 1)
												{
													setLineText(cptsList,
															(String) line
																	.getObj());
												}
											}
										}
										else
										{
											cpts.setVisibility(View.GONE);
										}
										LinearLayout yygx = (LinearLayout) findViewById(R.id.LinearLayout_Yygx);
										if (cookie.getYygx() != null
												&& cookie.getYygx().size() > 0)
										{
											yygx.setVisibility(View.VISIBLE);
											LinearLayout yygxList = (LinearLayout) findViewById(R.id.linearLayout_Yygx_List);
											yygxList.removeAllViews();
											List<ObjLine> lines = cookie
													.getYygx();
											for (ObjLine line : lines)
											{
												if (line.getType() == 2)
												{
													setLineImage(yygxList,
															(String) line
																	.getObj());
												}
												else if (line.getType() == 1)
												{
													setLineText(yygxList,
															(String) line
																	.getObj());
												}
											}
										}
										else
										{
											yygx.setVisibility(View.GONE);
										}
										// A new record is shown from its top, not at the scroll
										// position of the previous one.
										contentLayout.scrollTo(0, 0);
									}
								});
							}
						});
				// Runs on this worker thread; key and type come from the intent and are the same
				// for every load.
				f.detail(id, key, type);
			}
		}.startThread(p, id);
	}
	
	/**
	 * Inflates one item cell, fills in the name and value, adds it to the row, and then fetches
	 * the item's picture on its own daemon thread. The cell is added at once, so cell order
	 * follows list order even though pictures arrive in any order.
	 */
	final void setFoodImage(TableRow row, Item item)
	{
		View v = getLayoutInflater().inflate(R.layout.sc_item, null);
		TextView textView_Name = (TextView) v.findViewById(R.id.textView_Name);
		textView_Name.setText(item.getName());
		TextView textView_Value = (TextView) v
				.findViewById(R.id.textView_Value);
		textView_Value.setText(item.getValue());
		TableRow.LayoutParams tlp = new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
		// With both cells weighted 0.5, a two-cell row splits its extra width evenly; a lone last
		// cell is also weighted 0.5.
		tlp.weight = 0.5f;
		row.addView(v, tlp);
		final ProgressBar progressBar = (ProgressBar) v
				.findViewById(R.id.progressBar);
		final ImageView imageView = (ImageView) v
				.findViewById(R.id.imageView);
		// The progress bar is hidden on every outcome, so a failed download leaves the cell
		// without a picture instead of a spinner that never stops.
		new Thread()
		{
			private ProgressBar progressBar;
			private ImageView imageView;
			private String url;
			public void startThread(String url, ProgressBar progressBar, ImageView imageView)
			{
				this.progressBar = progressBar;
				this.imageView = imageView;
				this.url = url;
				this.setDaemon(true);
				this.start();
			}
			
			private void hideProgressBar()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						progressBar.setVisibility(View.GONE);
					}
				});
			}
			
			public void run()
			{
				ReadImageService rs = new ReadImageService(DetailCookieActivity.this, new ReadImageService.ReadImageListener()
				{
					
					@Override
					public void onTimeOut()
					{
						hideProgressBar();
					}
					
					@Override
					public void onException(Exception e)
					{
						hideProgressBar();
					}
					
					@Override
					public void onError(int code, String message)
					{
						hideProgressBar();
					}
					
					// Hiding the bar and setting the bitmap are posted as two separate Runnables,
					// one after the other.
					@Override
					public void onReciveResponse(final Bitmap bitmap)
					{
						hideProgressBar();
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								imageView.setImageBitmap(bitmap);
							}
						});
					}
				});
				rs.read(url);
			}
		}.startThread("/cms/ttms/photo/" + item.getPhotoFile(), progressBar, imageView);
	}
	
	/**
	 * Downloads the main photo on a daemon thread and, on success, swaps it into the photo
	 * container; timeout, error and exception are ignored, leaving the container as it was.
	 */
	final void setPhotoImage(String url)
	{
		new Thread()
		{
			private String url;
			public void startThread(String url)
			{
				this.url = url;
				this.setDaemon(true);
				this.start();
			}
			
			public void run()
			{
				ReadImageService rs = new ReadImageService(DetailCookieActivity.this, new ReadImageService.ReadImageListener()
				{
					
					@Override
					public void onTimeOut()
					{
					}
					
					@Override
					public void onException(Exception e)
					{
					}
					
					@Override
					public void onError(int code, String message)
					{
					}
					
					@Override
					public void onReciveResponse(final Bitmap bitmap)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// Removing the old views first means a second load replaces the
								// picture instead of stacking a new one under it.
								LinearLayout layoutPhoto = (LinearLayout) findViewById(R.id.LinearLayout_Photo);
								layoutPhoto.removeAllViews();
								ImageView iv = new ImageView(DetailCookieActivity.this);
								LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
								iv.setLayoutParams(p);
								// FIT_XY stretches the bitmap to fill the container on both axes,
								// so its aspect ratio is not kept.
								iv.setScaleType(ImageView.ScaleType.FIT_XY);
								iv.setImageBitmap(bitmap);
								layoutPhoto.addView(iv);
							}
						});
					}
				});
				rs.read(url);
			}
		}.startThread(url);
	}
	
	/**
	 * Appends one text line of size 15, in black, to the given section in order.
	 */
	final void setLineText(LinearLayout parent, String text)
	{
		TextView tv = new TextView(DetailCookieActivity.this);
		tv.setPadding(2, 2, 2, 2);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(15);
		// The two ideographic spaces act as a first-line indent.
		tv.setText("　　" + text);
		parent.addView(tv);
	}
	
	/**
	 * Adds a placeholder for an image line at once, so images stay in line order among the text
	 * lines, then downloads the picture on a daemon thread. The detail_photo layout must contain
	 * views tagged "pb" and "iv", which the success path looks up.
	 */
	final void setLineImage(LinearLayout parent, String url)
	{
		// Passing false for attachToRoot returns the inflated view unattached; it is added to the
		// parent on the next line.
		final View v = getLayoutInflater().inflate(R.layout.detail_photo, null, false);
		parent.addView(v);
		new Thread()
		{
			View v;
			String url;
			public void startThread(View v, String url)
			{
				this.v = v;
				this.url = url;
				this.setDaemon(true);
				this.start();
			}
			
			final void hideView()
			{
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						v.setVisibility(View.GONE);
					}
				});
			}
			
			public void run()
			{
				ReadImageService rs = new ReadImageService(DetailCookieActivity.this, new ReadImageService.ReadImageListener()
				{
					
					// On any failure the whole placeholder is hidden, so a broken image takes no
					// space in the list.
					@Override
					public void onTimeOut()
					{
						hideView();
					}
					
					@Override
					public void onException(Exception e)
					{
						hideView();
					}
					
					@Override
					public void onError(int code, String message)
					{
						hideView();
					}
					
					@Override
					public void onReciveResponse(final Bitmap bitmap)
					{
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								v.findViewWithTag("pb").setVisibility(View.GONE);
								// scale the image to the available width, keeping its aspect ratio
								float scale = (float)bitmap.getWidth()/width;
								int height = (int)(bitmap.getHeight()/scale);
								ImageView iv = (ImageView) v.findViewWithTag("iv");
								iv.setImageBitmap(Bitmap.createScaledBitmap(bitmap, width, height, true));
								iv.setVisibility(View.VISIBLE);
							}
						});
					}
				});
				rs.read(url);
			}
		}.startThread(v, url);
	}
	
	/**
	 * Called when the user dismisses the progress dialog; it restores the flag the load cleared
	 * and then resets the saved copy.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
		cancelFunction();
		// After this, favorite works again if the record on screen had been loaded in full before
		// the canceled load began.
		this.hasFullData = this.lastHasFullData;
		this.lastHasFullData = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The menu key toggles the overlay and is consumed, so the default menu handling does not
		// run.
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			menuLayout.setVisibility(menuLayout.getVisibility() == View.VISIBLE ? View.GONE
					: View.VISIBLE);
			return true;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back only closes an open overlay; with the overlay hidden it falls through to the
			// default handling, which can leave the activity.
			if (menuLayout.getVisibility() == View.VISIBLE)
			{
				menuLayout.setVisibility(View.GONE);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.btn.prev:
				// A blank id or "0" counts as no previous record, and only a message is shown.
				if (StringUtils.isNullOrBlank(this.prevId)
						|| this.prevId.equals("0"))
				{
					handler.showMessage(R.string.err_not_has_prev_id);
				}
				else
				{
					getCookie(this.prevId);
				}
				break;
			case R.btn.next:
				if (StringUtils.isNullOrBlank(this.nextId)
						|| this.nextId.equals("0"))
				{
					handler.showMessage(R.string.err_not_has_next_id);
				}
				else
				{
					getCookie(this.nextId);
				}
				break;
			case R.btn.favorite:
				// Blocked while a load is in progress or before the first load succeeds, because
				// cookie and cookieContent would be missing or out of date.
				if (!hasFullData)
				{
					handler.showMessage(R.string.err_not_has_all_data);
				}
				else
				{
					// Each press opens its own DBHandler and closes it on both branches.
					DBHandler db = new DBHandler(DetailCookieActivity.this);
					// Integer.parseInt throws NumberFormatException if id is not a decimal
					// integer; the same press either deletes an existing favorite or inserts a new
					// one, so the button toggles.
					if (db.hasFavorite(Integer.parseInt(id)))
					{
						db.deleteFavorite(Integer.parseInt(id));
						db.close();
						handler.showMessage(R.string.success_del_favorite);
					}
					else
					{
						// Copies the header fields of the loaded record and the raw content,
						// stamped with the current time in milliseconds; the sj value goes into
						// the favorite's zzsj field.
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
						favorite.setZzsj(cookie.getSj());
						db.insertFavorite(favorite);
						db.close();
						handler.showMessage(R.string.success_add_favorite);
					}
				}
				break;
			// Reloads the current id; on failure the record already shown stays and its favorite
			// flag is restored.
			case R.btn.refresh:
				this.getCookie(this.id);
				break;
		}
	}
}
