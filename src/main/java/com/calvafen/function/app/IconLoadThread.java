package com.calvafen.function.app;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.calvafen.internet.ITaskListener;
import com.calvafen.internet.http.HttpImageTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 应用图标下载线程
 * 下载后保存到图标目录，并在界面线程显示
 */
class IconLoadThread extends Thread {

	private final AppListRunnable owner;
	private ImageView imageView;
	private String icon;

	IconLoadThread(AppListRunnable owner) {
		this.owner = owner;
	}

	/**
	 * 启动线程
	 * @param imageView 显示图标的控件
	 * @param icon 图标路径，以"/"开头
	 */
	public void startThread(ImageView imageView, String icon) {
		this.imageView = imageView;
		this.icon = icon;
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		new HttpImageTask().execute("http://www.apps.example" + icon, new ITaskListener() {
			@Override
			public void onTimeOut() {
			}

			@Override
			public void onException(Exception e) {
			}

			@Override
			public void onStopTask() {
			}

			@Override
			public void onReciveResponse(String sessionId, byte[] data) {
				final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				// 不是图片时不保存，下次重新下载
				if (bitmap == null) return;
				String name = icon.substring(icon.lastIndexOf("/"), icon.length());
				File path = new File(owner.owner.thread.factory.iconPath);
				if (!path.exists()) path.mkdirs();
				try {
					FileOutputStream fos = new FileOutputStream(new File(path + name));
					fos.write(data);
					fos.close();
				} catch (IOException e) {
				}
				owner.owner.thread.factory.activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}
}
