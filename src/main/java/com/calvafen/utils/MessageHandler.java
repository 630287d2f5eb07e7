package com.calvafen.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

/**
 * 在UI线程中显示提示信息，可在任意线程调用
 */
public class MessageHandler extends Handler {
	
	private Activity activity;
	
	public MessageHandler(Activity activity) {
		super(Looper.getMainLooper());
		this.activity = activity;
	}
	
	public void showMessage(int resId) {
		showMessage(activity.getString(resId));
	}
	
	public void showMessage(String message) {
		sendMessage(obtainMessage(0, message));
	}
	
	public void showMessage(Exception e) {
		showMessage(e.getMessage());
	}
	
	@Override
	public void handleMessage(Message msg) {
		Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
	}
	
}
