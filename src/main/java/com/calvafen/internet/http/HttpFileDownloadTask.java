/*
 * Downloads one URL on its own daemon thread, buffers the whole body in memory and reports
 * progress after every chunk. execute stores the listener, URL and timeout and starts the thread.
 * run then performs the GET and ends with one of onReciveResponse, onTimeOut or onException, all
 * called on the download thread. If run sees the stop flag between chunks, it returns silently,
 * because stopDownload has already called onStopTask. Each instance runs only once, since
 * Thread.start throws on a second call.
 */
package com.calvafen.internet.http;

import com.calvafen.internet.IFileDownloadTask;
import com.calvafen.internet.IFileDownloadTaskListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class HttpFileDownloadTask extends Thread implements IFileDownloadTask{

	private IFileDownloadTaskListener listener;
	
	private String url;
	
	private volatile boolean isStop = false;
	
	private int timeOut;
	
	private HttpClient client;
	
	public HttpFileDownloadTask() {
		super();
	}

	@Override
	public void execute(String url, IFileDownloadTaskListener listener) {
		// A timeout of 0 reaches HttpConnectionParams as 0 ms, which HttpClient treats as no
		// timeout.
		this.execute(0, url, listener);
	}

	@Override
	public void execute(int timeOut, String url,
			IFileDownloadTaskListener listener) {
		this.listener = listener;
		this.url = url;
		this.execute(timeOut,url,"",listener);
	}

	@Override
	public void execute(int timeOut, String url, String sessionId,
			IFileDownloadTaskListener listener) {
		this.listener = listener;
		this.url = url;
		this.timeOut = timeOut;
		this.isStop = false;
		this.setDaemon(true);
		start();
	}

	@Override
	public void run() {
		client = new DefaultHttpClient();
		HttpConnectionParams.setConnectionTimeout(client.getParams(), timeOut * 1000);
		HttpConnectionParams.setSoTimeout(client.getParams(), timeOut * 1000);
		HttpGet httpGet = new HttpGet(url);
		try {
			HttpResponse response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			if (entity == null)
				throw new Exception();
			
			InputStream is = entity.getContent();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[500];
			int ch;
			
			while ((ch = is.read(buf)) > 0) {
				if (isStop)
					return;
				
				baos.write(buf, 0, ch);
				// The total is the Content-Length value, or -1 when the server sent none, so a
				// report such as 1000 of 5000 bytes is only meaningful when the length is known.
				listener.onDownload(entity.getContentLength(),baos.size());
			}
			
			listener.onReciveResponse(null, baos.toByteArray());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			listener.onException(new Exception("抱歉，获取数据异常！！"));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			listener.onException(new Exception("抱歉，获取数据异常！！"));
		} catch (InterruptedIOException e) {
			e.printStackTrace();
			listener.onTimeOut();
		} catch (IOException e) {
			e.printStackTrace();
			listener.onException(new Exception("抱歉，获取数据异常！！"));
		} catch (Exception e) {
			e.printStackTrace();
			listener.onException(new Exception("抱歉，获取数据异常！！"));
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	public void stopDownload() {
		isStop = true;
		listener.onStopTask();
	}
}
