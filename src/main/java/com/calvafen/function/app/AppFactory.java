/*
 * Builds views listing promoted apps and runs the background requests that go with them. pullApp
 * first fills a layout from the local AppDbHandler copy, then starts a thread class with this
 * factory and that layout. Each entry shows an icon read from a file under iconPath when the icon
 * value contains a slash, or from the bundled assets otherwise. Tapping an entry opens a dialog
 * whose install button opens the apk link with ACTION_VIEW. checkShowAd caches a positive server
 * answer in shared preferences, and updateDownloads sends a request without reporting its result.
 */
package com.calvafen.function.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvafen.cookie.R;
import com.calvafen.database.AppDbHandler;
import com.calvafen.function.IFunctionListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AppFactory {
	
	public final static int HORIZONTAL=0;
	public final static int VERTICAL=1;
	/**
	 * The same preference file name that AppDbHandler uses, so the showAd flag and the database
	 * version share one file.
	 */
	private final String APP_KEY="com.calvafen";
	Activity activity;
	/**
	 * Icon files here are named by the last path segment of each icon value.
	 */
	String iconPath=Environment.getExternalStorageDirectory().getAbsolutePath()+"/com.calvafen/app/icon/";
	/**
	 * Fixed id for each row's icon, so the text column can be placed RIGHT_OF it; it only needs to
	 * be unique within one row.
	 */
	int imageId=123456789;
	int imageWidth=80,imageHeight=80;

	public AppFactory(Activity activity){
		this.activity=activity;
	}

	
	/**
	 * 检测是否显示推广
	 * @param id 该应用在广告中心的ID
	 * @param listener 检测显示监听
	 */
	public void checkShowAd(final String id,final OnShowListener listener){
		// Only a stored true skips the request: once the server has said to show, later calls
		// answer true at once, while a stored false, or no value, asks again every time.
		SharedPreferences setting=activity.getSharedPreferences(APP_KEY,0);
		boolean showAd=setting.getBoolean("showAd", false);
		if(!showAd){
			new Thread(){
				private String id;//该应用在广告中心的ID
				private OnShowListener listener;//检测显示监听
				private Activity activity;
				/**启动线程*/
				public void startThread(final Activity activity,final String id,final OnShowListener listener){
					this.id=id;
					this.listener=listener;
					this.activity=activity;
					// Daemon, so a pending request does not keep the process alive.
					setDaemon(true);
					start();
				}
				/**
				 * 是否显示推广
				 * @param flag true 显示 false不显示
				 */
				private void showAd(boolean flag){
					// Every outcome is stored before the listener is told, and timeouts,
					// exceptions and errors are all stored as false.
					SharedPreferences setting=activity.getSharedPreferences(APP_KEY,0);
					SharedPreferences.Editor editor=setting.edit();
					editor.putBoolean("showAd", flag);
					editor.commit();
					listener.onShow(flag);
				}
				@Override
				public void run(){
					ShowAdFunction show=new ShowAdFunction(new ShowAdFunction.OnShowAdListener(){
						@Override
						public void onTimeOut() {
							showAd(false);
						}
						@Override
						public void onException(Exception e) {
							showAd(false);
						}
						@Override
						public void onError(int code, String e) {
							showAd(false);
						}
						@Override
						public void onShow(boolean show) {
							showAd(show);
						}
					});
					show.doShow(id);
				}
			}.startThread(activity, id, listener);
		}else{
			// showAd is always true on this branch.
			listener.onShow(showAd);
		}
	}
	
	/**
	 * 上传下载数
	 * @param id 该应用在广告中心的ID
	 */
	public void updateDownloads(final String id){
		new Thread(){
			private String id;//该应用在广告中心的ID
			/**启动线程*/
			public void startThread(final String id){
				this.id=id;
				setDaemon(true);
				start();
			}
			@Override
			public void run(){
				// The failure callbacks are empty, so the outcome of doUpdate is never reported.
				UpdateDownloadsFunction updateDownload=new UpdateDownloadsFunction(new IFunctionListener(){
					@Override
					public void onTimeOut() {
						
					}
					@Override
					public void onException(Exception e) {
						
					}
					@Override
					public void onError(int code, String e) {
						
					}
				});
				updateDownload.doUpdate(id);
			}
		}.startThread(id);
	}
	
	/**创建应用列表弹出窗口*/
	public AlertDialog buildAppDialog(){
		LinearLayout ll=new LinearLayout(activity);
		android.widget.LinearLayout.LayoutParams lp=new android.widget.LinearLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.FILL_PARENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(lp);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(5, 5, 5, 5);
		pullApp(ll,VERTICAL);
		// The rows sit inside a ScrollView, so a long list scrolls within the dialog.
		ScrollView view=new ScrollView(activity);
		view.addView(ll);
		AlertDialog dialog=new AlertDialog.Builder(activity).setTitle("我们的应用").setView(view).create();
		return dialog;
	}
	
	/**
	 * 加载应用布局
	 * @param layout 需要添加应用的布局
	 * @param orientation 应用的布局方向 VERTICAL为纵向 HORIZONTAL为横向
	 */
	public void pullApp(LinearLayout layout,int orientation){
		// An orientation other than VERTICAL or HORIZONTAL adds nothing.
		switch(orientation){
		case VERTICAL:
			// The database is opened and closed just around the read, so no handle is held while
			// the views are built.
			AppDbHandler handler=new AppDbHandler(activity);
			List<App> apps=handler.list();
			handler.close();
			for(App app:apps){
				View v=buildAppRowView(app);
				layout.addView(v);
			}
			// Started after the cached rows are added, with this factory and the same layout.
			new AppListThread(this).startThread(layout);
			break;
		case HORIZONTAL:
			pullApp(layout);
			break;
		}
	}
	
	final View buildAppRowView(final App app){
		RelativeLayout v=new RelativeLayout(activity);
		v.setBackgroundResource(android.R.drawable.list_selector_background);
		ImageView icon=new ImageView(activity);
		// addView below passes lp1, which replaces these 50 by 50 params on the icon.
		android.widget.LinearLayout.LayoutParams iconLp=new android.widget.LinearLayout.LayoutParams(50,50);
		icon.setLayoutParams(iconLp);
		icon.setScaleType(ImageView.ScaleType.FIT_XY);
		icon.setId(imageId);
		icon.setPadding(5, 5, 5, 5);
		try {
			// A slash means a stored file. The substring keeps the slash, e.g. "img/a.png" gives
			// "/a.png"; iconPath already ends in "/", and File collapses the doubled separator.
			if(app.getIcon().lastIndexOf("/")>=0){
				String iconName=app.getIcon().substring(app.getIcon().lastIndexOf("/"),app.getIcon().length());
				File file=new File(iconPath+iconName);
				FileInputStream fis=new FileInputStream(file);
				Bitmap bitmap=BitmapFactory.decodeStream(fis);
				// decodeStream returns null for unreadable data; scaling is then skipped and the
				// view gets no image.
				if(bitmap!=null)bitmap=Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
				icon.setImageBitmap(bitmap);
				fis.close();
			}else{
				InputStream is=activity.getResources().getAssets().open("app/icon/"+app.getIcon());
				Bitmap bitmap=BitmapFactory.decodeStream(is);
				bitmap=Bitmap.createScaledBitmap(bitmap, imageWidth, imageHeight, true);
				icon.setImageBitmap(bitmap);
				is.close();
			}
		} catch (IOException e1) {
		}
		RelativeLayout.LayoutParams lp1=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp1.addRule(RelativeLayout.CENTER_VERTICAL);
		v.addView(icon, lp1);
		
		LinearLayout ll=new LinearLayout(activity);
		ll.setOrientation(LinearLayout.VERTICAL);
		RelativeLayout.LayoutParams lp2=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.CENTER_VERTICAL);
		lp2.addRule(RelativeLayout.RIGHT_OF, icon.getId());
		ll.setPadding(0, 5, 5, 5);
		v.addView(ll, lp2);
		
		TextView name=new TextView(activity);
		name.setText(app.getName());
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP,15);
		name.setTextColor(Color.WHITE);
		ll.addView(name);
		
		TextView content=new TextView(activity);
		content.setText(app.getContent());
		content.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
		content.setTextColor(Color.WHITE);
		content.setLines(2);
		ll.addView(content);
		
		v.setClickable(true);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						AlertDialog.Builder builder=new AlertDialog.Builder(activity);
						builder.setTitle(app.getName())
						.setMessage("应用名称:"+app.getName()+"\n当前版本:"+app.getVersion()+"\n\n"+app.getContent())
						.setPositiveButton("安装", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent=new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								// apk is appended right after the host with no separator, so the
								// stored value supplies its own leading slash.
								intent.setData(Uri.parse("http://www.apps.example"+app.getApk()));
								activity.startActivity(intent);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).create().show();
					}
				});
			}
		});
		return v;
	}
	
	/**加载并显示应用*/
	public void pullApp(LinearLayout layout){
		// Horizontal variant: the same flow as the vertical branch, but each entry is inflated
		// from the app_button layout, icons are not rescaled, and a different thread class is
		// started.
		AppDbHandler handler=new AppDbHandler(activity);
		List<App> apps=handler.list();
		handler.close();
		for(App app:apps){
			View v=buildAppView(app);
			layout.addView(v);
		}
		new AppPullThread(this).startThread(layout);
	}
	
	final View buildAppView(final App app){
		View v=activity.getLayoutInflater().inflate(R.layout.app_button, null);
		TextView name=(TextView) v.findViewById(R.txt.name);
		name.setText(app.getName());
		ImageView icon=(ImageView) v.findViewById(R.id.icon);
		try {
			if(app.getIcon().lastIndexOf("/")>=0){
				String iconName=app.getIcon().substring(app.getIcon().lastIndexOf("/"),app.getIcon().length());
				File file=new File(iconPath+iconName);
				FileInputStream fis=new FileInputStream(file);
				Bitmap bitmap=BitmapFactory.decodeStream(fis);
				icon.setImageBitmap(bitmap);
				fis.close();
			}else{
				InputStream is=activity.getResources().getAssets().open("app/icon/"+app.getIcon());
				Bitmap bitmap=BitmapFactory.decodeStream(is);
				icon.setImageBitmap(bitmap);
				is.close();
			}
		} catch (IOException e1) {
		}
		v.setClickable(true);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						AlertDialog.Builder builder=new AlertDialog.Builder(activity);
						builder.setTitle(app.getName())
						.setMessage("应用名称:"+app.getName()+"\n当前版本:"+app.getVersion()+"\n\n"+app.getContent())
						.setPositiveButton("安装", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								Intent intent=new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(Uri.parse("http://www.apps.example"+app.getApk()));
								activity.startActivity(intent);
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).setCancelable(false).create().show();
					}
				});
			}
		});
		return v;
	}
	
	/**是否显示推广 回调接口*/
	public interface OnShowListener{
		/**
		 * 是否显示推广
		 * @param show true:显示 false:不显示
		 */
		public void onShow(boolean show);
	}
	
	
}
