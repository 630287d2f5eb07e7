package com.calvafen.internet;

public interface ITaskListener {
	
	/**超时无响应*/
	public void onTimeOut();
	
	/**发生异常*/
	public void onException(Exception e);
	
	/**请求被终止*/
	public void onStopTask();
	
	/**成功获取数据*/
	public void onReciveResponse(String sessionId, byte[] data);
	
}
