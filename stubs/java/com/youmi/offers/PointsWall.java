/*
 * Stand-in for the outside points-wall (offers) ad service: it keeps the app id and secret it is
 * started with and answers every points query with 0 points. It reaches no server.
 */
package com.youmi.offers;

import android.content.Context;

public class PointsWall {

	private static String appId;
	private static String appSec;

	public static void init(Context context, String appId, String appSec) {
		PointsWall.appId = appId;
		PointsWall.appSec = appSec;
	}

	/** 当前积分，总是0 */
	public static int queryPoints(Context context) {
		android.util.Log.i("PointsWall", "queryPoints appId=" + appId);
		return 0;
	}

}
