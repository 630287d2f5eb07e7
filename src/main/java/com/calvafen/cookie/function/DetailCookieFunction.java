/*
 * Requests one cookie's detail over HTTP and turns the XML answer into a callback. detail builds
 * the URL with GB2312-encoded id and key and hands it to the GET task. The response handler either
 * reports the server's error element or extracts the cookie element, writes it back to text and
 * parses that with CookieUtils. It then passes the cookie, its XML text and the neighbour ids to
 * onDetail. Any parse failure goes to onException.
 */
package com.calvafen.cookie.function;

import com.calvafen.cookie.CookieUtils;
import com.calvafen.cookie.entity.Cookie;
import com.calvafen.function.Function;
import com.calvafen.function.IControlFunction;
import com.calvafen.function.IFunctionListener;

import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * 获取菜谱详细内容及其在所来自列表中的上一个、下一个菜谱
 */
public class DetailCookieFunction extends Function {
	
	private IDetailCookieListener listener;
	
	public DetailCookieFunction(IControlFunction control,IDetailCookieListener listener){
		super(control,listener);
		this.listener=listener;
	}
	
	/**
	 * 获取菜谱id的内容；key不为空时上一个、下一个取自key的搜索结果，否则取自type类列表
	 */
	public void detail(String id,String key,int type){
		try {
			// A null id or key is sent as an empty parameter. Each Chinese character in the key
			// becomes two percent-encoded bytes.
			String url=ListCookiesFunction.cookieUrl+"detail.asp?id="+URLEncoder.encode(id==null?"":id,"GB2312")
					+"&type="+type+"&key="+URLEncoder.encode(key==null?"":key,"GB2312");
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
				// A code attribute that is not numeric makes parseInt throw, which ends in
				// onException instead of onError.
				listener.onError(Integer.parseInt(root.getAttribute("code")), root.getTextContent());
				return;
			}
			Element doc=null;
			// Only direct children are scanned, and when there are several cookie elements the
			// last one wins.
			for(Node node=root.getFirstChild();node!=null;node=node.getNextSibling()){
				if(node.getNodeName().equals("cookie")){
					doc=(Element)node;
				}
			}
			if(doc==null){
				// Thrown so that the catch below reports a missing cookie element through
				// onException like any other parse failure.
				throw new Exception("抱歉，菜谱数据有误！");
			}
			// 菜谱自身的XML文档，收藏时保存，再由CookieUtils解析
			Transformer transformer=TransformerFactory.newInstance().newTransformer();
			// With the declaration omitted, the text is just the cookie element, which
			// parserCookie then reads.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			StringWriter writer=new StringWriter();
			transformer.transform(new DOMSource(doc), new StreamResult(writer));
			String content=writer.toString();
			Cookie cookie=CookieUtils.parserCookie(content);
			if(cookie==null){
				throw new Exception("抱歉，菜谱数据有误！");
			}
			// childText returns "" when prev or next is absent, which is how onDetail learns that
			// there is no neighbour.
			listener.onDetail(cookie, content, ListCookiesFunction.childText(root,"prev"),
					ListCookiesFunction.childText(root,"next"));
		} catch (Exception e) {
			onException(e);
			e.printStackTrace();
		}
	}
	
	/**菜谱详细 回调接口*/
	public interface IDetailCookieListener extends IFunctionListener{
		/**
		 * 成功获取到菜谱；content为菜谱的XML文档，prevId、nextId为空时表示没有
		 */
		public void onDetail(Cookie cookie,String content,String prevId,String nextId);
	}
	
}
