/*
 * Stand-in for the outside open-platform client. A client is registered per app key; api sends the
 * call as an HTTP GET to the gateway (method, app_key, format=json and the call's parameters,
 * URL-encoded as UTF-8), parses the JSON answer and hands it to the listener: onError when it holds
 * an error_response, onException when the gateway cannot be reached or read. It signs nothing, so
 * the secret and callback URL are not kept.
 */
package com.taobao.top.android;

import android.content.Context;

import com.taobao.top.android.api.ApiError;
import com.taobao.top.android.api.TopApiListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopAndroidClient {

	static final String GATEWAY = "http://gw.api.example/router/rest";
	private static final int TIMEOUT = 15000;

	private static final Map<String, TopAndroidClient> clients = new HashMap<String, TopAndroidClient>();

	private String appKey;

	private TopAndroidClient(String appKey) {
		this.appKey = appKey;
	}

	public static void registerAndroidClient(Context context, String appKey, String appSec,
			String callbackUrl) {
		synchronized (clients) {
			clients.put(appKey, new TopAndroidClient(appKey));
		}
	}

	public static TopAndroidClient getAndroidClientByAppKey(String appKey) {
		synchronized (clients) {
			return clients.get(appKey);
		}
	}

	/**
	 * @param userId
	 *            calls for a signed-in user are not made here; it is not sent
	 * @param async
	 *            true: the call runs on its own thread; false: on the caller's thread
	 */
	public void api(final TopParameters parameters, Long userId, final TopApiListener listener,
			boolean async) {
		if (async) {
			Thread thread = new Thread() {
				@Override
				public void run() {
					call(parameters, listener);
				}
			};
			thread.setDaemon(true);
			thread.start();
		} else {
			call(parameters, listener);
		}
	}

	private void call(TopParameters parameters, TopApiListener listener) {
		JSONObject json;
		try {
			json = new JSONObject(get(buildUrl(parameters)));
		} catch (IOException e) {
			listener.onException(e);
			return;
		} catch (JSONException e) {
			listener.onException(e);
			return;
		}
		JSONObject error = json.optJSONObject("error_response");
		if (error != null) {
			listener.onError(new ApiError(error.optString("code"), error.optString("msg")));
		} else {
			listener.onComplete(json);
		}
	}

	private String buildUrl(TopParameters parameters) throws IOException {
		StringBuilder url = new StringBuilder(GATEWAY);
		url.append("?method=").append(encode(parameters.getMethod()));
		url.append("&app_key=").append(encode(appKey));
		url.append("&format=json");
		for (Map.Entry<String, String> param : parameters.getParams().entrySet()) {
			if (param.getValue() != null) {
				url.append('&').append(encode(param.getKey())).append('=')
						.append(encode(param.getValue()));
			}
		}
		return url.toString();
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}

	private static String get(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			int status = conn.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + GATEWAY);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				return new String(out.toByteArray(), "UTF-8");
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

}
