/*
 * Turns an XML document string into a Cookie. It parses the string with DOM, walks the direct
 * children of the root element and copies the text of each recognised tag into the matching
 * setter. Three tags hold lists of item elements that become Item objects, and the content tag
 * holds line-based sections that become lists of ObjLine, typed by their c attribute. Unknown tags
 * and whitespace text nodes match no branch and are skipped. Any failure during parsing or in the
 * branches, including a null dereference, ends the call with null instead of a partial Cookie.
 */
package com.calvafen.cookie;

import com.calvafen.cookie.entity.Cookie;
import com.calvafen.cookie.entity.Item;
import com.calvafen.cookie.entity.ObjLine;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class CookieUtils {

	/**
	 * Returns the filled Cookie, or null after any caught exception, so callers must check for
	 * null; a null content also gives null because the resulting exception is caught.
	 */
	public static Cookie parserCookie(String content){
		try {
			// The bytes use the platform default charset, while the parser takes its encoding from
			// the XML declaration or assumes UTF-8, so non-ASCII text relies on the two agreeing.
			ByteArrayInputStream bais = new ByteArrayInputStream(content.getBytes());
			Cookie cookie = new Cookie();
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				// With this feature on, a document carrying a DOCTYPE fails with SAXException and
				// the method returns null; a parser that rejects the feature throws
				// ParserConfigurationException, which is swallowed so parsing still goes ahead.
				factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			} catch (ParserConfigurationException e) {
				// parser does not support this feature; go on with entity expansion disabled
			}
			// Entity references stay as their own nodes instead of being replaced with text, so an
			// element whose text starts with one has a first child with a null value, and the null
			// checks below leave that field unset.
			factory.setExpandEntityReferences(false);
			Document doc = factory.newDocumentBuilder().parse(bais);
			// item(0) is the first child of the document, which is the root element when nothing
			// such as a comment comes before it; only the root's direct children are examined.
			NodeList nodeList = doc.getChildNodes().item(0).getChildNodes();
			
			for(int i = 0; i < nodeList.getLength(); i ++){
			
				Node node = nodeList.item(i);
				// Each scalar tag copies only its first child's text; an empty element has no
				// child, so the setter is skipped and the field keeps its initial value.
				if(node.getNodeName().equals("id")){
					if(node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null)
						cookie.setId(node.getFirstChild().getNodeValue());
				}else if(node.getNodeName().equals("title")){
					if(node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null)
						cookie.setTitle(node.getFirstChild().getNodeValue());
				}else if(node.getNodeName().equals("hits")){
					if(node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null)
						cookie.setHits(node.getFirstChild().getNodeValue());
				}else if(node.getNodeName().equals("pubtime")){
					try{
						// Keeps the text before the first space, so a value holding a date and a
						// time keeps just the date; a value with no space is kept whole.
						cookie.setPubtime(node.getFirstChild().getNodeValue().split(" ")[0]);
					}catch(Exception e){
						// An empty pubtime element has a null first child, and the resulting
						// exception lands here, so pubtime always gets a value when the tag is
						// present.
						cookie.setPubtime("2011-7-1");
					}
				}else if(node.getNodeName().equals("kw")){
					if(node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null)
						cookie.setKw(node.getFirstChild().getNodeValue());
				}else if(node.getNodeName().equals("zf")){
					if(node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null)
						cookie.setZf(node.getFirstChild().getNodeValue());
				}else if(node.getNodeName().equals("rs")){
					if(node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null)
						cookie.setRs(node.getFirstChild().getNodeValue());
				}else if(node.getNodeName().equals("nd")){
					if(node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null)
						cookie.setNd(node.getFirstChild().getNodeValue());
				}else if(node.getNodeName().equals("sj")){
					if(node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null)
						cookie.setSj(node.getFirstChild().getNodeValue());
				}else if(node.getNodeName().equals("photo")){
					if(node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null)
						cookie.setPhotoFile(node.getFirstChild().getNodeValue());
				}else if(node.getNodeName().equals("zbsj")){
					if(node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null)
						cookie.setZbsj(node.getFirstChild().getNodeValue());
				}else if(node.getNodeName().equals("level")){
					if(node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null)
						cookie.setLevel(node.getFirstChild().getNodeValue());
				}else if(node.getNodeName().equals("replynums")){
					if(node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null)
						cookie.setReplyNums(node.getFirstChild().getNodeValue());
				}else if(node.getNodeName().equals("zl")){
					List<Item> zlList = new LinkedList<Item>();
					// getElementsByTagName searches all descendants in document order, so item
					// elements nested below direct children are collected too.
					NodeList itemList = ((Element) node).getElementsByTagName("item");
					for(int j = 0; j < itemList.getLength(); j++){
						Item item = new Item();
						// Only the item's direct children are checked; an item with none of name,
						// value or img is still added as an empty Item.
						for(int k = 0; k < itemList.item(j).getChildNodes().getLength(); k++){
							Node zlNode = itemList.item(j).getChildNodes().item(k);
							if(zlNode.getNodeName().equals("name")){
								if(zlNode.getFirstChild() != null && zlNode.getFirstChild().getNodeValue() != null)
									item.setName(zlNode.getFirstChild().getNodeValue());
							}else if(zlNode.getNodeName().equals("value")){
								if(zlNode.getFirstChild() != null && zlNode.getFirstChild().getNodeValue() != null)
									item.setValue(zlNode.getFirstChild().getNodeValue());
							}else if(zlNode.getNodeName().equals("img")){
								if(zlNode.getFirstChild() != null && zlNode.getFirstChild().getNodeValue() != null)
									item.setPhotoFile(zlNode.getFirstChild().getNodeValue());
							}
						}
						zlList.add(item);
					}
					// A repeated zl tag replaces the earlier list instead of adding to it.
					cookie.setZl(zlList);
				}else if(node.getNodeName().equals("fl")){
					List<Item> flList = new LinkedList<Item>();
					// Same item parsing as for zl, stored as the fl list.
					NodeList itemList = ((Element) node).getElementsByTagName("item");
					for(int j = 0; j < itemList.getLength(); j++){
						Item item = new Item();
						for(int k = 0; k < itemList.item(j).getChildNodes().getLength(); k++){
							Node zlNode = itemList.item(j).getChildNodes().item(k);
							if(zlNode.getNodeName().equals("name")){
								if(zlNode.getFirstChild() != null && zlNode.getFirstChild().getNodeValue() != null)
									item.setName(zlNode.getFirstChild().getNodeValue());
							}else if(zlNode.getNodeName().equals("value")){
								if(zlNode.getFirstChild() != null && zlNode.getFirstChild().getNodeValue() != null)
									item.setValue(zlNode.getFirstChild().getNodeValue());
							}else if(zlNode.getNodeName().equals("img")){
								if(zlNode.getFirstChild() != null && zlNode.getFirstChild().getNodeValue() != null)
									item.setPhotoFile(zlNode.getFirstChild().getNodeValue());
							}
						}
						flList.add(item);
					}
					cookie.setFl(flList);
				}else if(node.getNodeName().equals("tl")){
					List<Item> tlList = new LinkedList<Item>();
					// Same item parsing as for zl, stored as the tl list.
					NodeList itemList = ((Element) node).getElementsByTagName("item");
					for(int j = 0; j < itemList.getLength(); j++){
						Item item = new Item();
						for(int k = 0; k < itemList.item(j).getChildNodes().getLength(); k++){
							Node zlNode = itemList.item(j).getChildNodes().item(k);
							if(zlNode.getNodeName().equals("name")){
								if(zlNode.getFirstChild() != null && zlNode.getFirstChild().getNodeValue() != null)
									item.setName(zlNode.getFirstChild().getNodeValue());
							}else if(zlNode.getNodeName().equals("value")){
								if(zlNode.getFirstChild() != null && zlNode.getFirstChild().getNodeValue() != null)
									item.setValue(zlNode.getFirstChild().getNodeValue());
							}else if(zlNode.getNodeName().equals("img")){
								if(zlNode.getFirstChild() != null && zlNode.getFirstChild().getNodeValue() != null)
									item.setPhotoFile(zlNode.getFirstChild().getNodeValue());
							}
						}
						tlList.add(item);
					}
					cookie.setTl(tlList);
				}else if(node.getNodeName().equals("content")){
					
					// The first child of content is taken as a wrapper whose children are the
					// sections; if whitespace text comes first this list is empty and no section
					// is read, and an empty content element makes item(0) null, so the whole call
					// returns null.
					NodeList list = node.getChildNodes().item(0).getChildNodes();
					List<ObjLine> zzff = new LinkedList<ObjLine>();
					for(int j = 0; j < list.getLength(); j ++){
						
						Node objLine = list.item(j);
						// 制作方法
						if(objLine.getNodeName().equals("line")){
							ObjLine line = new ObjLine();
							// getAttribute returns an empty string when c is absent, so such a
							// line matches neither branch and its type is never set.
							String c = ((Element)objLine).getAttribute("c");
							if(c.equals("str")){
								line.setType(1);
							}else if(c.equals("img")){
								line.setType(2);
							}
							// A line element with no text throws here, which makes the whole parse
							// return null.
							line.setObj(objLine.getFirstChild().getNodeValue());
							zzff.add(line);
						}
						
						// 贴士
						else if(objLine.getNodeName().equals("prjq")){
							
							// Only direct line children of prjq are read; other children,
							// including whitespace text, are skipped.
							NodeList jqNodeList = objLine.getChildNodes();
							List<ObjLine> prjq = new LinkedList<ObjLine>();
							for(int k = 0; k < jqNodeList.getLength(); k++){
								
								Node jq = jqNodeList.item(k);
								if(jq.getNodeName().equals("line")){
									ObjLine line = new ObjLine();
									String c = ((Element)jq).getAttribute("c");
									if(c.equals("str")){
										line.setType(1);
									}else if(c.equals("img")){
										line.setType(2);
									}
									line.setObj(jq.getFirstChild().getNodeValue());
									prjq.add(line);
								}
							}
							// A later prjq section replaces this list.
							cookie.setPrjq(prjq);
						}
						
						// 营养关系
						else if(objLine.getNodeName().equals("yygx")){
							
							// Same line parsing as for prjq, stored as yygx.
							NodeList gxNodeList = objLine.getChildNodes();
							List<ObjLine> yygx = new LinkedList<ObjLine>();
							for(int k = 0; k < gxNodeList.getLength(); k ++){
								
								Node jq = gxNodeList.item(k);
								if(jq.getNodeName().equals("line")){
									ObjLine line = new ObjLine();
									String c = ((Element)jq).getAttribute("c");
									if(c.equals("str")){
										line.setType(1);
									}else if(c.equals("img")){
										line.setType(2);
									}
									line.setObj(jq.getFirstChild().getNodeValue());
									yygx.add(line);
								}
							}
							cookie.setYygx(yygx);
						}
						
						else if(objLine.getNodeName().equals("cpts")){
							
							// Same line parsing as for prjq, stored as cpts.
							NodeList tsNodeList = objLine.getChildNodes();
							List<ObjLine> cpts = new LinkedList<ObjLine>();
							for(int k = 0; k < tsNodeList.getLength(); k ++){
								
								Node jq = tsNodeList.item(k);
								if(jq.getNodeName().equals("line")){
									ObjLine line = new ObjLine();
									String c = ((Element)jq).getAttribute("c");
									if(c.equals("str")){
										line.setType(1);
									}else if(c.equals("img")){
										line.setType(2);
									}
									line.setObj(jq.getFirstChild().getNodeValue());
									cpts.add(line);
								}
							}
							cookie.setCpts(cpts);
						}
						
						else if(objLine.getNodeName().equals("yscs")){
							
							// Same line parsing as for prjq, stored as yscs.
							NodeList tsNodeList = objLine.getChildNodes();
							List<ObjLine> yscs = new LinkedList<ObjLine>();
							for(int k = 0; k < tsNodeList.getLength(); k ++){
								
								Node jq = tsNodeList.item(k);
								if(jq.getNodeName().equals("line")){
									ObjLine line = new ObjLine();
									String c = ((Element)jq).getAttribute("c");
									if(c.equals("str")){
										line.setType(1);
									}else if(c.equals("img")){
										line.setType(2);
									}
									line.setObj(jq.getFirstChild().getNodeValue());
									yscs.add(line);
								}
							}
							cookie.setYscs(yscs);
						}
						// Runs once for each child of the wrapper, always passing the same list
						// object, so the Cookie ends up holding every line; if the wrapper has no
						// children, setZzff is never called.
						cookie.setZzff(zzff);
					}
				}
			}
			return cookie;
		} catch (SAXException e) {
			// Each failure is only printed; control then falls through to the final return null.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (FactoryConfigurationError e) {
			// FactoryConfigurationError is an Error, so the Exception clause below would not catch
			// it without this clause.
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
