/*
 * Stand-in for the outside open-platform client's call parameters: the API method name and its
 * parameters, kept in the order they are added.
 */
package com.taobao.top.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class TopParameters {

	private String method;
	private Map<String, String> params = new LinkedHashMap<String, String>();

	public void setMethod(String method) {
		this.method = method;
	}

	public void addParam(String key, String value) {
		params.put(key, value);
	}

	String getMethod() {
		return method;
	}

	Map<String, String> getParams() {
		return params;
	}

}
