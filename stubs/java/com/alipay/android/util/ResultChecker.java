/*
 * Stand-in for the outside payment service's signature check. No key exists here, so it verifies
 * nothing: checkSign answers NOT_CHECKED, never SIGN_FAILED (1) and never a pass.
 */
package com.alipay.android.util;

public class ResultChecker {

	public static final int NOT_CHECKED = 0;
	public static final int SIGN_FAILED = 1;

	private String result;

	public ResultChecker(String result) {
		this.result = result;
	}

	public int checkSign() {
		return NOT_CHECKED;
	}

}
