/*
 * Stand-in for the outside payment service's helper: log writes to android.util.Log and showDialog
 * shows an AlertDialog with one 确定 button.
 */
package com.alipay.android.util;

import android.app.Activity;
import android.app.AlertDialog;

public class BaseHelper {

	public static void log(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void showDialog(Activity context, String title, String message, int icon) {
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

}
