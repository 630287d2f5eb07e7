/*
 * Fetches the app list from the server's list page and turns the JSON reply into App objects for
 * an OnPullListener. doPull starts an HTTP task with 30 as its first argument. onReciveResponse
 * parses the reply after the base class clears its task. Parse and decoding failures go through
 * onException to the listener's onException.
 */
package com.calvafen.function.app;

import com.calvafen.function.Function;
import com.calvafen.function.IControlFunction;
import com.calvafen.function.IFunctionListener;
import com.calvafen.internet.ITask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PullAppFunction extends Function {
	
	private OnPullListener listener;
	
	public PullAppFunction(IControlFunction control,OnPullListener listener){
		super(control,listener);
		this.listener=listener;
	}
	
	public PullAppFunction(OnPullListener listener){
		this(null,listener);
	}
	
	/**获取应用数据*/
	public void doPull(){
		// baseUrl already ends in "/", so the path is joined without a separator.
		String url=baseUrl+"app/list.asp";
		ITask task=getTask(Function.GET_HTTP_TASK);
		task.execute(30, url, this);
	}
	
	/**成功获取数据*/
	@Override
	public void onReciveResponse(String sessionId,byte[] data) {
		super.onReciveResponse(sessionId, data);
		// Bytes are decoded with the platform default charset; each field is then URL-decoded as
		// gb2312.
		String c=new String(data);
		try {
			JSONObject json=new JSONObject(c);
			List<App> list=new ArrayList<App>();
			// The reply must be an object holding a "list" array. getString throws if any field is
			// missing, and that abandons the whole list.
			JSONArray array=json.getJSONArray("list");
			for(int i=0;i<array.length();i++){
				JSONObject obj=array.getJSONObject(i);
				// Empty objects, such as a trailing {} element, are skipped rather than failing
				// the parse.
				if(obj.length()==0)continue;
				App app=new App();
				app.setId(obj.getString("id"));
				app.setPackge(URLDecoder.decode(obj.getString("packge"),"gb2312"));
				app.setName(URLDecoder.decode(obj.getString("name"),"gb2312"));
				app.setIcon(URLDecoder.decode(obj.getString("icon"),"gb2312"));
				app.setApk(URLDecoder.decode(obj.getString("apk"),"gb2312"));
				app.setContent(URLDecoder.decode(obj.getString("content"),"gb2312"));
				app.setVersion(URLDecoder.decode(obj.getString("version"),"gb2312"));
				list.add(app);
			}
			// Reached only when every element parsed, so a partial list is never delivered.
			listener.onPull(list);
		} catch (JSONException e) {
			onException(e);
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			onException(e);
			e.printStackTrace();
		}
	}

	/**获取应用 回调接口*/
	public interface OnPullListener extends IFunctionListener{
		/**
		 * 成功获取到应用列表
		 */
		public void onPull(List<App> apps);
	}
	
}
