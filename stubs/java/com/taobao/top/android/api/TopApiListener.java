/*
 * Stand-in for the outside open-platform client's listener: the gateway's JSON answer, its
 * error_response, or a failure to reach or read it.
 */
package com.taobao.top.android.api;

import org.json.JSONObject;

public interface TopApiListener {

	void onComplete(JSONObject json);

	void onError(ApiError error);

	void onException(Exception e);

}
