package com.calvafen.internet;

public interface IFileDownloadTaskListener extends ITaskListener {
	
	/**
	 * 下载进度
	 * @param length 文件总长度
	 * @param readLength 已下载长度
	 */
	public void onDownload(long length, long readLength);
	
}
