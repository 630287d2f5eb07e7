/*
 * Asks the server whether ads should be shown for a given app id and reports yes or no to an
 * OnShowAdListener. The reply body is parsed as an integer: exactly 1 means show, and any other
 * number means don't show. A body that is not a number also means show.
 */
package com.calvafen.function.app;

import com.calvafen.function.Function;
import com.calvafen.function.IControlFunction;
import com.calvafen.function.IFunctionListener;

/**
 * 显示广告功能
 * @see com.calvafen.function.Function
 */
public class ShowAdFunction extends Function {
	
	private OnShowAdListener listener;
	
	public ShowAdFunction(IControlFunction control,OnShowAdListener listener){
		super(control,listener);
		this.listener=listener;
	}
	
	public ShowAdFunction(OnShowAdListener listener){
		this(null,listener);
	}
	
	/**
	 * 获取广告
	 * @param id 该应用在广告中心的ID
	 */
	public void doShow(String id){
		// baseUrl ends in "/" and this path starts with one, so the request has a doubled slash;
		// id is appended as given.
		String url=baseUrl+"/app/ad.asp?id="+id;
		getTask(Function.GET_HTTP_TASK).execute(30, url, this);
	}
	
	/**成功获取数据*/
	@Override
	public void onReciveResponse(String sessionId,byte[] data) {
		super.onReciveResponse(sessionId, data);
		try{
			int show=Integer.parseInt(new String(data));
			if(show==1){
				listener.onShow(true);
			}else{
				listener.onShow(false);
			}
		}catch (Exception e) {
			// Unparsable bodies such as an empty reply, "abc" or "1\n" all give true, unlike
			// timeouts and errors, which AppFactory stores as false.
			listener.onShow(true);
		}
	}
	
	/**是否显示广告 回调接口*/
	public interface OnShowAdListener extends IFunctionListener{
		/**
		 * 显示广告
		 * @param show true：显示 false：不显示
		 */
		public void onShow(boolean show);
	}
	
}
