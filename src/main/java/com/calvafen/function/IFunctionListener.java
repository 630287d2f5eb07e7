/*
 * Failure callbacks that every request listener shares. Success callbacks come from sub-interfaces
 * such as OnCookieListListener.
 */
package com.calvafen.function;

public interface IFunctionListener {
	
	/**超时无响应*/
	public void onTimeOut();
	
	/**发生异常*/
	public void onException(Exception e);
	
	/**返回错误*/
	public void onError(int code, String message);
	
}
