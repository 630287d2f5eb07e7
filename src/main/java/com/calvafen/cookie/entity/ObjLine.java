/*
 * Pairs a type code with an untyped payload, so readers must check type before casting obj.
 */
package com.calvafen.cookie.entity;

/**
 * 内容中的一行，type 1为文字，2为图片
 */
public class ObjLine {

	private int type;
	private Object obj;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public Object getObj() {
		return obj;
	}

	public void setObj(Object obj) {
		this.obj = obj;
	}

}
