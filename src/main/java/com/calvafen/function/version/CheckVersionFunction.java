/*
 * Asks the server for version details of an id and parses the JSON reply into a version, a
 * description and a download URL for an OnCheckVersionListener. doCheck starts a 30-second GET
 * whose reply arrives in onReciveResponse; JSON and decoding errors go to onException instead of
 * onResult.
 */
package com.calvafen.function.version;

import com.calvafen.function.Function;
import com.calvafen.function.IControlFunction;
import com.calvafen.function.IFunctionListener;
import com.calvafen.utils.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本检测方法
 */
public class CheckVersionFunction extends Function {
	
	/**
	 * Kept as the narrower listener type so onResult can be called; the superclass gets the same
	 * object as a plain IFunctionListener.
	 */
	private OnCheckVersionListener listener;
	
	public CheckVersionFunction(OnCheckVersionListener listener) {
		this(null,listener);
	}
	
	public CheckVersionFunction(IControlFunction controlFunction,OnCheckVersionListener listener){
		super(controlFunction,listener);
		this.listener = listener;
	}
	
	public void doCheck(String id) {
		String url = "http://www.appserver.example/app/checkversion.asp?id=" + id;
		getTask(Function.GET_HTTP_TASK).execute(30, url, this);
	}

	@Override
	public void onReciveResponse(String sessionId, byte[] data) {
		super.onReciveResponse(sessionId, data);
		String content = new String(data);
		Log.i(content);
		try {
			JSONObject object = new JSONObject(content);
			String version = object.getString("version");
			// desc and url arrive URL-encoded and are decoded as GB2312; a missing key throws
			// JSONException.
			String desc = URLDecoder.decode(object.getString("desc"),
					"GB2312");
			String url = URLDecoder.decode(object.getString("url"),
					"GB2312");
			listener.onResult(version, desc, url);
		} catch (JSONException e) {
			onException(e);
		} catch (UnsupportedEncodingException e) {
			onException(e);
		}
	}
	
	public interface OnCheckVersionListener extends IFunctionListener{
		public abstract void onResult(String version,String desc,String url);
	}
}
