/*
 * Loads an image by name. When a non-empty copy exists in a cache directory on external storage it
 * is served from there; otherwise it is downloaded through an HttpImageTask that is handed this
 * object as its listener. Downloaded bytes are decoded, written back to the cache and delivered to
 * the ReadImageListener. read sets the file field that onReciveResponse later uses for the save
 * path, so a later read call changes where a pending download is stored.
 */
package com.calvafen.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.calvafen.activity.BaseActivity;
import com.calvafen.function.Function;
import com.calvafen.function.IFunctionListener;
import com.calvafen.internet.ITask;
import com.calvafen.internet.http.HttpImageTask;
import com.calvafen.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 加载本地或http图片
 * 
 */
public class ReadImageService extends Function {

	/** 结束监听器 */
	private ReadImageListener listener;

	private ITask task;

	private String savePath = null;

	private String file;

	public ReadImageService(BaseActivity activity, ReadImageListener listener) {
		super(activity, listener);
		this.listener = listener;
		savePath = activity.getCachePath();
	}

	public void read(String file) {
		if (StringUtils.isNullOrBlank(file)) {
			this.listener.onException(new Exception("file name is null"));
		} else {
			// Only the last path segment names the cache file. For a/b/c.png the cache name is
			// c.png, while the download URL below uses the full argument a/b/c.png.
			if (file.indexOf('/') >= 0) {
				this.file = file.substring(file.lastIndexOf('/') + 1, file.length());
			} else {
				this.file = file;
			}
			task = new HttpImageTask();
			File localFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + File.separator
					+ savePath + File.separator + this.file);
			if (localFile != null && localFile.exists()) {
				try {
					// A zero-length cache file is treated as a failed earlier save: the image is
					// fetched again and the empty file removed.
					if (localFile.length() > 0) {
						FileInputStream fis = new FileInputStream(localFile);
						Bitmap pic = BitmapFactory.decodeStream(fis);
						fis.close();
						// A cache hit delivers the bitmap synchronously, inside this call.
						listener.onReciveResponse(pic);
					} else {
						task.execute(60, "http://img.example/" + file, this);
						localFile.delete();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// A failure reading the cached copy falls back to the network.
					task.execute(60, "http://img.example/" + file, this);
				}
			} else {
				task.execute(60, "http://img.example/" + file, this);
			}
		}
	}

	@Override
	public void onReciveResponse(String sessionId, byte[] data) {
		File sDir = Environment.getExternalStorageDirectory();
		File outDir = new File(sDir.getAbsoluteFile() + File.separator + savePath);
		if (!outDir.exists()) {
			outDir.mkdirs();
		}
		File saveFile = new File(sDir.getAbsoluteFile() + File.separator + savePath + File.separator + file);

		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		Bitmap bitmap = BitmapFactory.decodeStream(bais);
		try {
			FileOutputStream fos = new FileOutputStream(saveFile);
			// The format is PNG whenever the lowercased name contains png anywhere, so
			// png_photo.jpg is saved as PNG; every other name is saved as JPEG at quality 100.
			if (file.toLowerCase().lastIndexOf("png") >= 0) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			}
			fos.close();
			listener.onReciveResponse(bitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Any failure deletes the partly written file, so a later read does not find a broken
			// cache entry, then reports through onException.
			saveFile.delete();
			onException(e);
		} catch (Exception e) {
			e.printStackTrace();
			saveFile.delete();
			onException(e);
		}
	}

	public static interface ReadImageListener extends IFunctionListener {
		public void onReciveResponse(Bitmap pic);
	}
}
