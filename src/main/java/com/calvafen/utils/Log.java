package com.calvafen.utils;

public class Log {
	
	private static final String TAG = "com.calvafen";
	
	public static void i(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}
	
}
