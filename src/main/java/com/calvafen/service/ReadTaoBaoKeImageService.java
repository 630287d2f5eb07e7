/*
 * Works like a cached image reader, but passes the given string itself as the download address.
 * Every downloaded image is shrunk to 100 pixels wide before it is cached and delivered, so cached
 * copies are already small. Out-of-memory failures are caught, followed by System.gc(), and
 * reported as listener.onError(-1000, "") rather than through onException. read sets the file
 * field that names the cache file for the pending download.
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
 * 加载本地或http图片<br/>
 * 图片取出时进行了压缩以减少内存占用
 * 
 */
public class ReadTaoBaoKeImageService extends Function {

	/** 结束监听器 */
	private ReadImageListener listener;

	private ITask task;

	private String savePath = null;

	private String file;

	public ReadTaoBaoKeImageService(BaseActivity activity, ReadImageListener listener) {
		super(activity, listener);
		this.listener = listener;
		savePath = activity.getCachePath();
	}

	public void read(String file) {
		if (StringUtils.isNullOrBlank(file)) {
			this.listener.onException(new Exception("file name is null"));
		} else {
			// The cache name is the last path segment, so an address ending in /x.jpg is cached as
			// x.jpg.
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
					if (localFile.length() > 0) {
						FileInputStream fis = new FileInputStream(localFile);
						Bitmap pic = BitmapFactory.decodeStream(fis);
						fis.close();
						listener.onReciveResponse(pic);
					} else {
						// An empty cache file means an earlier save failed, so the image is
						// downloaded again and the empty file removed.
						task.execute(60, file, this);
						localFile.delete();
					}
				} catch (IOException e) {
					e.printStackTrace();
					task.execute(60, file, this);
				} catch (OutOfMemoryError e) {
					System.gc();
					listener.onError(-1000, "");
				}
			} else {
				task.execute(60, file, this);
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

		try {
			// 解析图片
			ByteArrayInputStream bais = new ByteArrayInputStream(data);
			// Purgeable, input-shareable decoding reduces the memory held by the full-size bitmap
			// before it is scaled.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPurgeable = true;
			options.inInputShareable = true;
			Bitmap bitmap = BitmapFactory.decodeStream(bais, null, options);

			// 缩放成100×?像素
			int height = Math.max(1, bitmap.getHeight() * 100 / bitmap.getWidth());
			// Height keeps the aspect ratio with integer division. 400×300 becomes 100×75, while a
			// 1000×5 strip gives 0, which Math.max raises to 1 so createScaledBitmap gets a valid
			// size.
			Bitmap result = Bitmap.createScaledBitmap(bitmap, 100, height, false);
			// The full-size original is recycled right after scaling; only result is used from
			// here on.
			bitmap.recycle();

			// 保存到本地
			FileOutputStream fos = new FileOutputStream(saveFile);
			// Always saved as JPEG, whatever the file extension.
			result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
			listener.onReciveResponse(result);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			saveFile.delete();
			onException(e);
		} catch (OutOfMemoryError e) {
			// Running out of memory removes any partial cache file and reports error -1000 with an
			// empty message.
			saveFile.delete();
			System.gc();
			listener.onError(-1000, "");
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
