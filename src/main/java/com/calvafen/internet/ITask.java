package com.calvafen.internet;

public interface ITask {
	
	public void execute(String url, ITaskListener listener);
	
	public void execute(int timeOut, String url, ITaskListener listener);
	
	public void execute(int timeOut, String url, String sessionId, ITaskListener listener);
	
	public void stopTask();
	
}
