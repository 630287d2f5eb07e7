/*
 * Runs a keyword search over cookie titles within a type and reports one page of hits. The URL
 * carries the GB2312-encoded key with type, page and rows. The answer is parsed with
 * ListCookiesFunction's helpers, so it uses the same error and page format as a plain list.
 */
package com.calvafen.cookie.function;

import com.calvafen.cookie.entity.Cookie;
import com.calvafen.function.Function;
import com.calvafen.function.IControlFunction;
import com.calvafen.function.IFunctionListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.w3c.dom.Element;

/**
 * 按关键字分页搜索某类菜谱的标题
 */
public class ListSearchCookiesFunction extends Function {
	
	/**
	 * This is this class's own OnCookieListListener, separate from ListCookiesFunction's even
	 * though the method is the same. One listener class can serve both only if it implements both
	 * interfaces.
	 */
	private OnCookieListListener listener;
	
	public ListSearchCookiesFunction(IControlFunction control,OnCookieListListener listener){
		super(control,listener);
		this.listener=listener;
	}
	
	/**搜索标题含key的菜谱，取第page页，每页rows条*/
	public void list(String key,int type,int page,int rows){
		try {
			// A null key is sent as an empty parameter, which the server receives as an empty
			// search.
			String url=ListCookiesFunction.cookieUrl+"search.asp?key="+URLEncoder.encode(key==null?"":key,"GB2312")
					+"&type="+type+"&page="+page+"&rows="+rows;
			getTask(Function.GET_HTTP_TASK).execute(30, url, this);
		} catch (UnsupportedEncodingException e) {
			onException(e);
		}
	}
	
	/**成功获取数据*/
	@Override
	public void onReciveResponse(String sessionId,byte[] data) {
		super.onReciveResponse(sessionId, data);
		try {
			Element root=ListCookiesFunction.parserAnswer(new String(data));
			if(root.getNodeName().equals("error")){
				// Same error shape as the plain list: a numeric code attribute and a text message.
				listener.onError(Integer.parseInt(root.getAttribute("code")), root.getTextContent());
			}else{
				listener.onResult(Integer.parseInt(ListCookiesFunction.childText(root,"pagecount")),
						ListCookiesFunction.parserCookies(root));
			}
		} catch (Exception e) {
			onException(e);
			e.printStackTrace();
		}
	}
	
	/**搜索结果 回调接口*/
	public interface OnCookieListListener extends IFunctionListener{
		/**
		 * 成功获取到一页搜索结果
		 */
		public void onResult(int pageCount,List<Cookie> list);
	}
	
}
