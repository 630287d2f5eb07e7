package com.calvafen.internet;

public interface IFileDownloadTask {
	
	public void execute(String url, IFileDownloadTaskListener listener);
	
	public void execute(int timeOut, String url, IFileDownloadTaskListener listener);
	
	public void execute(int timeOut, String url, String sessionId, IFileDownloadTaskListener listener);
	
	public void stopDownload();
	
}
