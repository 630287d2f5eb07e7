/*
 * Performs a text GET that carries a JSESSIONID cookie both ways. The worker thread in run sends
 * the request, stores the body and releases a one-shot latch. A watcher thread waits timeOut
 * seconds on that latch and then delivers the body with the session id from the response, or shuts
 * the client down and reports onTimeOut. The worker reports errors itself; the volatile flags keep
 * the threads from reporting twice, and stopTask sets them so that later reports are suppressed.
 */
package com.calvafen.internet.http;

import android.util.Log;

import com.calvafen.internet.ITask;
import com.calvafen.internet.ITaskListener;
import com.calvafen.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpTask extends Thread implements ITask {

	private HttpClient client;

	private ITaskListener listener;

	private int timeOut;

	/**
	 * sessionId is sent to the server; jSessionId is the value the response set, or null if it set
	 * none, and is passed to onReciveResponse.
	 */
	private String sessionId, jSessionId;

	private String url;

	private volatile boolean isTimeout = false, isException = false, isStop = false;

	private CountDownLatch latch;

	private Thread waitThread;

	private byte[] data;

	public HttpTask() {
		super();
	}

	public void execute(String url, ITaskListener listener) {
		// This form uses a 60-second timeout and an empty session id, so no cookie is sent.
		timeOut = 60;
		this.execute(timeOut, url, listener);
	}

	public void execute(int timeOut, String url, ITaskListener listener) {
		this.listener = listener;
		this.url = url;
		this.timeOut = timeOut;
		this.execute(timeOut, url, "", listener);
	}

	public void execute(int timeOut, String url, String sessionId,
			ITaskListener listener) {
		this.listener = listener;
		this.url = url;
		this.timeOut = timeOut;

		this.sessionId = sessionId;

		latch = new CountDownLatch(1);

		// Watches the request and reports the result or a timeout
		waitThread = new Thread() {

			@Override
			public void run() {
				Log.i("task", "http task wait thread starting...");
				try {
					if (latch.await(HttpTask.this.timeOut, TimeUnit.SECONDS)) {
						if (!isException) {
							HttpTask.this.listener.onReciveResponse(jSessionId, data);
						}
					} else if (!isException) {
						isTimeout = true;
						client.getConnectionManager().shutdown();
						HttpTask.this.listener.onTimeOut();
						HttpTask.this.interrupt();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				Log.i("task", "http task wait thread stoping...");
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

		client.getConnectionManager().closeIdleConnections(timeOut,
				TimeUnit.SECONDS);

		HttpGet httpGet = new HttpGet(url);

		// A null or blank session id sends no Cookie header, as with the empty string passed by
		// the shorter execute overloads.
		if (!StringUtils.isNullOrBlank(sessionId)) {
			HttpClientParams.setCookiePolicy(httpGet.getParams(),
					CookiePolicy.BROWSER_COMPATIBILITY);
			httpGet.setHeader("Cookie", "JSESSIONID=" + sessionId);
		}

		try {
			HttpResponse response = client.execute(httpGet);

			if (response.getHeaders("Set-Cookie") != null) {
				Header[] header = response.getHeaders("Set-Cookie");
				for (Header h : header) {
					for (HeaderElement e : h.getElements()) {
						// Cookie names are compared without regard to case; if several Set-Cookie
						// headers carry JSESSIONID, the last one wins.
						if (e.getName().toUpperCase().equals("JSESSIONID")) {
							jSessionId = e.getValue();
						}
					}
				}
			}

			HttpEntity entity = response.getEntity();
			if (entity == null)
				throw new Exception();

			InputStream is = entity.getContent();
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buf = new byte[500];
			int ch;
			while ((ch = is.read(buf)) > 0) {
				baos.write(buf, 0, ch);
				if (isTimeout)
					break;
				if (isStop)
					return;

			}
			if (!isTimeout) {
				// The body is decoded as GB2312 and then re-encoded in the platform default
				// charset, so listeners receive bytes in the default charset, not the server's.
				String content = new String(baos.toByteArray(), "GB2312");
				data = content.getBytes();

				latch.countDown();
			}
			// This also runs after a timeout break. A stop returns before this line and leaves the
			// stream to the connection manager shutdown in finally.
			is.close();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			isException = true;
			if (!isTimeout)
				listener.onException(new Exception("抱歉，获取数据异常！！"));
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			isException = true;
			if (!isTimeout)
				listener.onException(new Exception("抱歉，获取数据异常！"));
		} catch (IOException e) {
			e.printStackTrace();
			isException = true;
			if (!isTimeout)
				listener.onException(new Exception("抱歉，获取数据异常！"));
		} catch (Exception e) {
			e.printStackTrace();
			isException = true;
			if (!isTimeout)
				listener.onException(new Exception("抱歉，获取数据异常！"));
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public void stopTask() {
		// Setting isTimeout as well as isStop makes the worker skip both the result and any error
		// report.
		if (waitThread != null)
			waitThread.interrupt();
		isStop = true;
		isTimeout = true;
		listener.onStopTask();
	}
}
