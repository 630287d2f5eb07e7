/*
 * Fetches raw bytes, such as an image, with a timeout enforced by a watcher thread rather than by
 * socket settings. The worker thread in run downloads the body; on success it stores the body in
 * data and counts down a one-shot latch. The watcher waits timeOut seconds on that latch and then
 * either delivers data through onReciveResponse or marks isTimeout, shuts down the client, reports
 * onTimeOut and interrupts the worker. The worker reports errors itself, and the volatile flags
 * keep the two threads from reporting twice.
 */
package com.calvafen.internet.http;

import com.calvafen.internet.ITask;
import com.calvafen.internet.ITaskListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpImageTask extends Thread implements ITask{

	private ITaskListener listener;
	private HttpClient client;
	private String url;
	private int timeOut;
	private byte[] data;
	/**
	 * isTimeout also silences late error reports. isException keeps the watcher quiet, though
	 * after an error the watcher still waits out the full timeout, because the latch is never
	 * released.
	 */
	private volatile boolean isTimeout = false,isException = false,isStop = false;
	private CountDownLatch latch;
	private Thread waitThread;
	
	public HttpImageTask() {
		super();
	}
	@Override
	public void execute(String url, ITaskListener listener) {
		timeOut = 60;
		this.execute(timeOut, url, listener);
	}

	@Override
	public void execute(int timeOut, String url, ITaskListener listener) {
		this.listener = listener;
		this.url = url;
		this.timeOut = timeOut;
		this.execute(timeOut, url,"", listener);
	}

	@Override
	public void execute(int timeOut, String url, String sessionId,
			ITaskListener listener) {
		this.listener = listener;
		this.url = url;
		this.timeOut = timeOut;
		latch = new CountDownLatch(1);
		
		// Watches the download and reports the result or a timeout
		waitThread = new Thread(){
			@Override
			public void run(){
				try {
					// The latch orders memory, so data written by the worker before countDown is
					// visible here.
					if (latch.await(HttpImageTask.this.timeOut, TimeUnit.SECONDS)) {
						if(!isException){
							HttpImageTask.this.listener.onReciveResponse(null,data);
						}
					} else if(!isException){
						isTimeout = true;
						client.getConnectionManager().shutdown();
						HttpImageTask.this.listener.onTimeOut();
						HttpImageTask.this.interrupt();
					}
				} catch (InterruptedException e) {
				} catch(Exception e1){
				}
			}
		};
		
		waitThread.setDaemon(true);
		waitThread.start();
		setDaemon(true);
		start();
	}

	@Override
	public void run() {
		client = new DefaultHttpClient();
		client.getConnectionManager().closeIdleConnections(timeOut,TimeUnit.SECONDS);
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
			
			// Each chunk is written before the flags are checked; after a timeout the loop breaks
			// and the buffer is discarded.
			while ((ch = is.read(buf)) > 0) {
				baos.write(buf, 0, ch);
				if(isTimeout) break;
				if(isStop) return;
			}
			if(!isTimeout){
				data = baos.toByteArray();
				latch.countDown();
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			isException = true;
			if(!isTimeout)listener.onException(new Exception("抱歉，获取数据异常！！"));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			isException = true;
			if(!isTimeout)listener.onException(new Exception("抱歉，获取数据异常！！"));
		} catch (IOException e) {
			e.printStackTrace();
			isException = true;
			if(!isTimeout)listener.onException(new Exception("抱歉，获取数据异常！！"));
		} catch (Exception e) {
			e.printStackTrace();
			isException = true;
			if(!isTimeout)listener.onException(new Exception("抱歉，获取数据异常！！"));
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	public void stopTask() {
		// Interrupting the watcher ends a pending await with an InterruptedException it swallows,
		// so that wait reports nothing.
		waitThread.interrupt();
		isStop = true;
		isTimeout = true;
		listener.onStopTask();
	}

}
