/*
 * Stand-in for the outside mobile payment service. It takes no money and always answers unpaid:
 * the handler gets message `what` whose obj is a result with status 6001 (cancelled by the user).
 */
package com.alipay.android.util;

import android.os.Handler;

public class MobilePay {

	static final String UNPAID_RESULT = "resultStatus={6001};memo={用户中途取消支付操作};result={}";

	/**
	 * @param goodsId
	 *            商品编号
	 * @param subject
	 *            商品说明
	 * @param price
	 *            金额（元）
	 */
	public static void pay(String goodsId, String subject, float price, Handler handler, int what) {
		BaseHelper.log("MobilePay", "pay " + goodsId + " " + subject + " " + price);
		handler.sendMessage(handler.obtainMessage(what, UNPAID_RESULT));
	}

}
