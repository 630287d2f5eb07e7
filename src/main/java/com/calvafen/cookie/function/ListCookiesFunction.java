/*
 * Requests one page of cookies of a given type and parses the XML answer. Its static helpers
 * parserAnswer, childText and parserCookies are shared with the search and detail functions. list
 * builds the query URL and hands it to the GET task with this object as receiver. The answer comes
 * back through onReciveResponse, which reports either the server's error or the page count and the
 * parsed cookies.
 */
package com.calvafen.cookie.function;

import com.calvafen.cookie.entity.Cookie;
import com.calvafen.function.Function;
import com.calvafen.function.IControlFunction;
import com.calvafen.function.IFunctionListener;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 分页获取某类菜谱
 */
public class ListCookiesFunction extends Function {
	
	/**菜谱服务器地址*/
	public final static String cookieUrl="http://img.example/cms/ttms/";
	
	/**
	 * The same listener also goes to the base constructor; this typed copy is kept so that
	 * onResult can be called.
	 */
	private OnCookieListListener listener;
	
	public ListCookiesFunction(IControlFunction control,OnCookieListListener listener){
		super(control,listener);
		this.listener=listener;
	}
	
	/**获取某类菜谱的第page页，每页rows条*/
	public void list(int type,int page,int rows){
		// For example, type 2, page 1 and rows 12 append "list.asp?type=2&page=1&rows=12" to
		// cookieUrl.
		String url=cookieUrl+"list.asp?type="+type+"&page="+page+"&rows="+rows;
		getTask(Function.GET_HTTP_TASK).execute(30, url, this);
	}
	
	/**成功获取数据*/
	@Override
	public void onReciveResponse(String sessionId,byte[] data) {
		super.onReciveResponse(sessionId, data);
		try {
			Element root=parserAnswer(new String(data));
			// The server signals failure with an error root element; any other root is treated as
			// a page.
			if(root.getNodeName().equals("error")){
				listener.onError(Integer.parseInt(root.getAttribute("code")), root.getTextContent());
			}else{
				// A missing pagecount element gives "", and parseInt("") throws, so the listener
				// gets onException instead of onResult.
				listener.onResult(Integer.parseInt(childText(root,"pagecount")), parserCookies(root));
			}
		} catch (Exception e) {
			onException(e);
			e.printStackTrace();
		}
	}
	
	/**解析服务器返回的XML，返回根元素*/
	static Element parserAnswer(String content) throws Exception{
		// A new factory on each call. Factories are not namespace-aware by default, so names are
		// matched as written.
		DocumentBuilderFactory factory=DocumentBuilderFactory.newInstance();
		// 内容已是字符串，声明中的编码不再起作用
		return factory.newDocumentBuilder().parse(new InputSource(new StringReader(content))).getDocumentElement();
	}
	
	/**子元素的文字，没有该元素时为空串*/
	static String childText(Element parent,String name){
		// Only direct children count, and the first match wins.
		for(Node node=parent.getFirstChild();node!=null;node=node.getNextSibling()){
			if(node.getNodeName().equals(name)){
				// The text includes all descendant text, trimmed at both ends.
				return node.getTextContent().trim();
			}
		}
		return "";
	}
	
	/**读取根元素下的每个cookie元素*/
	static List<Cookie> parserCookies(Element root){
		List<Cookie> list=new ArrayList<Cookie>();
		// getElementsByTagName searches every descendant in document order, not only direct
		// children.
		NodeList nodes=root.getElementsByTagName("cookie");
		for(int i=0;i<nodes.getLength();i++){
			Element e=(Element)nodes.item(i);
			Cookie cookie=new Cookie();
			cookie.setId(childText(e,"id"));
			cookie.setTitle(childText(e,"title"));
			cookie.setHits(childText(e,"hits"));
			cookie.setKw(childText(e,"kw"));
			cookie.setZf(childText(e,"zf"));
			cookie.setNd(childText(e,"nd"));
			cookie.setRs(childText(e,"rs"));
			cookie.setSj(childText(e,"sj"));
			cookie.setZbsj(childText(e,"zbsj"));
			cookie.setLevel(childText(e,"level"));
			// 只保留日期部分，与CookieUtils一致
			cookie.setPubtime(childText(e,"pubtime").split(" ")[0]);
			cookie.setPhotoFile(childText(e,"photo"));
			list.add(cookie);
		}
		return list;
	}
	
	/**菜谱列表 回调接口*/
	public interface OnCookieListListener extends IFunctionListener{
		/**
		 * 成功获取到一页菜谱
		 */
		public void onResult(int pageCount,List<Cookie> list);
	}
	
}
