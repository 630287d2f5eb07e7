/*
 * Market screen that lists the app's other applications, downloads an entry's APK on request and
 * hands the saved file to the system installer. onCreate builds the list and calls doGet, which
 * shows a cancellable progress dialog while PullAppFunction fetches the list on a daemon thread.
 * The results are stored through AppDbHandler and added to the adapter, and readIcon loads each
 * icon. Tapping an item either stops its running download or offers to start one. The downloadTask
 * map is the shared record of running downloads, and every download listener removes its own entry
 * when it ends.
 */
package com.calvafen.activity.market;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvafen.activity.BaseActivity;
import com.calvafen.adapter.AppAdapter;
import com.calvafen.cookie.R;
import com.calvafen.database.AppDbHandler;
import com.calvafen.function.app.App;
import com.calvafen.function.app.PullAppFunction;
import com.calvafen.internet.IFileDownloadTaskListener;
import com.calvafen.internet.http.HttpFileDownloadTask;
import com.calvafen.service.ReadImageService;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AppActivity extends BaseActivity implements GestureDetector.OnGestureListener,
		View.OnClickListener, DialogInterface.OnCancelListener {

	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	private GestureDetector detector;
	AppAdapter adapter;

	/**
	 * Keyed by App.getApk(). An entry means that item's download is in progress. Entries are
	 * removed from listener callbacks that may run off the UI thread, hence the concurrent map.
	 */
	private Map<String, HttpFileDownloadTask> downloadTask = new ConcurrentHashMap<String, HttpFileDownloadTask>();

	@Override
	public String getCachePath() {
		// The path starts with a separator, so onReciveResponse can append it directly to the
		// external storage directory.
		return new StringBuilder(File.separator).append("com.calvafen.base")
				.append(File.separator).append("app").append(File.separator)
				.append("catch").toString();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Tunes the Dalvik heap: target utilisation is 0.75 and the minimum heap is 1024*1024*10
		// bytes, i.e. 10 MB.
		VMRuntime.getRuntime().setTargetHeapUtilization(TARGET_HEAP_UTILIZATION);
		VMRuntime.getRuntime().setMinimumHeapSize(1024 * 1024 * 10);
		setContentView(R.layout.base_market_activity);
		TextView tv = (TextView) this.findViewById(R.txt.title);
		tv.setText("我们的应用");
		tv.setTextColor(getResources().getColor(R.color.base_text_title));
		detector = new GestureDetector(this);
		adapter = new AppAdapter(this, R.layout.base_app_adapter, null);
		listView = (ListView) this.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		// Every touch is fed to the gesture detector. Returning false leaves scrolling and item
		// clicks to the list itself, and all the gesture callbacks below return false or do
		// nothing.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				detector.onTouchEvent(event);
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0,
					final View view, int arg2, long arg3) {
				final App item = adapter.getItem(arg2);
				// A tap on an item that is downloading acts as a stop. The task is taken out of
				// the map before it is stopped.
				if (downloadTask.get(item.getApk()) != null) {
					HttpFileDownloadTask task = downloadTask.remove(item
							.getApk());
					task.stopDownload();
				} else {
					AlertDialog dialog = new AlertDialog.Builder(AppActivity.this)
							.setTitle(item.getName())
							.setMessage(item.getContent())
							.setPositiveButton(R.string.btn_download,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
											// The row's progress bar and status text are read from
											// the tapped view's tags, and downLoad updates them as
											// the file arrives.
											ProgressBar progressBar = (ProgressBar) view
													.getTag(R.id.tag_first);
											TextView report = (TextView) view
													.getTag(R.id.tag_second);
											downLoad(report, progressBar,
													item.getApk());
										}
									})
							.setNegativeButton(R.string.btn_cancel,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).create();
					dialog.show();
				}
			}
		});
		doGet();
		this.findViewById(R.btn.refresh).setOnClickListener(this);
	}

	private void doGet() {
		System.gc();
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage("正在读取，请稍候...");
		// Cancelling the dialog calls onCancel, which cancels whatever function is registered
		// through setFunction.
		dialog.setOnCancelListener(this);
		dialog.show();
		
		new Thread() {
			ProgressDialog dialog;

			public void startThread(ProgressDialog dialog) {
				this.dialog = dialog;
				this.setDaemon(true);
				this.start();
			}

			void dismissDialog() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
					}
				});
			}

			@Override
			public void run() {
				PullAppFunction pullAppFunction = new PullAppFunction(
						AppActivity.this, new PullAppFunction.OnPullListener() {
							@Override
							public void onTimeOut() {
								dismissDialog();
								handler.showMessage(R.string.err_time_out);
							}

							@Override
							public void onException(Exception e) {
								dismissDialog();
								handler.showMessage(e.getMessage());
							}

							@Override
							public void onError(int errorCode, String error) {
								// Errors only close the dialog; no message is shown.
								dismissDialog();
							}

							@Override
							public void onPull(final List<App> apps) {
								dismissDialog();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// dismissDialog above also posts a dismissal, so the
										// isShowing check makes a second call harmless.
										if (dialog.isShowing()) {
											dialog.dismiss();
										}
										// An empty result leaves the current list and database
										// unchanged. Otherwise the list is cleared, and each app
										// is inserted into the database, added to the adapter and
										// given its own icon-loading thread.
										if (!apps.isEmpty()) {
											AppDbHandler dbHandler = new AppDbHandler(
													AppActivity.this
															.getApplicationContext());
											adapter.clear();
											adapter.notifyDataSetChanged();
											for (App app : apps) {
												dbHandler.insert(app);
												adapter.add(app);
												readIcon(app);
											}
											dbHandler.close();
											adapter.notifyDataSetChanged();
										}
									}
								});
							}
						});
				pullAppFunction.doPull();
			}
		}.startThread(dialog);
	}

	/**
	 * Starts an HTTP download of the APK path and records the task under url, so that a second tap
	 * on the row can stop it.
	 */
	private void downLoad(final TextView report, final ProgressBar progressBar, final String url) {
		report.setText("正在连接...");
		HttpFileDownloadTask task = new HttpFileDownloadTask();
		task.execute(30, "http://www.apps.example/" + url,
				new IFileDownloadTaskListener() {
					// The total-size text is formatted once, on the first progress event, and
					// reused for every later update.
					private String lenStr = "";

					private String getDownloadStr(long len) {
						String str;
						DecimalFormat df = new DecimalFormat("#0.00");
						// Units are decimal: 2500000 bytes gives "2.50Mb", while exactly 1000000
						// is not greater and gives "1000.00Kb".
						if (len > 1000000) {
							double f = ((double) len) / 1000000;
							str = new StringBuilder(df.format(f))
									.append("Mb").toString();
						} else {
							double f = ((double) len) / 1000;
							str = new StringBuilder(df.format(f))
									.append("Kb").toString();
						}
						return str;
					}

					@Override
					public void onTimeOut() {
						handler.showMessage(R.string.err_time_out);
						downloadTask.remove(url);
					}

					@Override
					public void onStopTask() {
						handler.showMessage(R.string.err_cancel_download);
						downloadTask.remove(url);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								progressBar.setProgress(0);
								report.setText("下载");
							}
						});
					}

					@Override
					public void onReciveResponse(String sessionId, byte[] data) {
						// The file is saved under the cache path plus "download", and the
						// directories are created on first use. The file name is the part of url
						// after its last slash.
						String path = Environment.getExternalStorageDirectory()
								.getAbsoluteFile()
								+ AppActivity.this.getCachePath()
								+ File.separator
								+ "download";
						File savePath = new File(path);
						if (!savePath.exists()) {
							savePath.mkdirs();
						}
						String file = url.substring(
								url.lastIndexOf('/') + 1, url.length());
						File saveFile = new File(new StringBuilder(path)
								.append(File.separator).append(file).toString());
						try {
							FileOutputStream fos = new FileOutputStream(saveFile);
							try {
								fos.write(data);
							} finally {
								fos.close();
							}
							// The installer intent starts only after the whole byte array has been
							// written. On a write failure the message is shown instead.
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(saveFile),
									"application/vnd.android.package-archive");
							AppActivity.this.startActivity(intent);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							handler.showMessage(e.getMessage());
						} catch (IOException e) {
							e.printStackTrace();
							handler.showMessage(e.getMessage());
						}
						// The entry is removed whatever the outcome, so a later tap offers the
						// download again.
						downloadTask.remove(url);
					}

					@Override
					public void onException(Exception e) {
						handler.showMessage(e.getMessage());
						downloadTask.remove(url);
					}

					@Override
					public void onDownload(final long length,
							final long readLength) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Percent of bytes read: 512 of 2048 gives 25, and the text reads
								// "0.51Kb/2.05Kb".
								int progress = (int) (((double) readLength / length) * 100);
								progressBar.setMax(100);
								progressBar.setProgress(progress);
								if (lenStr.length() == 0) {
									lenStr = getDownloadStr(length);
								}
								report.setText(new StringBuilder().append(
										getDownloadStr(readLength)).append("/")
										.append(lenStr).toString());
							}
						});
					}
				});
		this.downloadTask.put(url, task);
	}

	/**
	 * Loads app.getIcon() on a daemon thread and stores the bitmap on the App, then refreshes the
	 * whole list on the UI thread. Failures leave the icon unset.
	 */
	final void readIcon(final App app) {
		new Thread() {
			App app;

			public void startThread(App app) {
				this.app = app;
				this.setDaemon(true);
				this.start();
			}

			@Override
			public void run() {
				ReadImageService readImageService = new ReadImageService(
						AppActivity.this, new ReadImageService.ReadImageListener() {
							@Override
							public void onTimeOut() {
							}

							@Override
							public void onReciveResponse(Bitmap bitmap) {
								// setPic runs on the loading thread; only the adapter refresh is
								// posted to the UI thread.
								app.setPic(bitmap);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										adapter.notifyDataSetChanged();
									}
								});
							}

							@Override
							public void onException(Exception e) {
							}

							@Override
							public void onError(int errorCode, String error) {
							}
						});
				readImageService.read(app.getIcon());
			}
		}.startThread(app);
	}

	private ListView listView;

	@Override
	public void onCancel(DialogInterface dialog) {
		this.cancelFunction();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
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
	protected void onDestroy() {
		super.onDestroy();
		cancelDownload();
	}

	private void cancelDownload() {
		// Tasks are only stopped here. Map entries are removed by the listener callbacks, such as
		// onStopTask.
		for (String key : this.downloadTask.keySet()) {
			HttpFileDownloadTask task = downloadTask.get(key);
			if (task != null) {
				task.stopDownload();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Refresh stops every running download and then pulls the list again.
		case R.btn.refresh:
			cancelDownload();
			doGet();
			break;
		}
	}

	/**
	 * This activity supplies no ad or store credentials: all of these accessors return null or 0.
	 */
	@Override
	public String getYouMiAppId() {
		return null;
	}

	@Override
	public String getYouMiAppSec() {
		return null;
	}

	@Override
	public int getViewPoints() {
		return 0;
	}

	@Override
	public int getAppId() {
		return 0;
	}

	@Override
	public String getTaoBaoAppKey() {
		return null;
	}

	@Override
	public String getTaoBaoAppSec() {
		return null;
	}

	@Override
	public String getTaoBaoTtid() {
		return null;
	}
}
