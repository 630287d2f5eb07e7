package com.calvafen.utils;

public class StringUtils {
	
	/**是否为null、空串或只含空白*/
	public static boolean isNullOrBlank(String str) {
		return str == null || str.trim().length() == 0;
	}
	
}
