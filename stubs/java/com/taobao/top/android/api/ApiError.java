/*
 * Stand-in for the outside open-platform client's error: the code and message of the gateway's
 * error_response.
 */
package com.taobao.top.android.api;

public class ApiError {

	private String code;
	private String msg;

	public ApiError(String code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	@Override
	public String toString() {
		return "ApiError " + code + ": " + msg;
	}

}
