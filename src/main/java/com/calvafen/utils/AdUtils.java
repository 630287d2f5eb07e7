package com.calvafen.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.LinearLayout;

import com.alipay.android.util.MobilePay;
import com.calvafen.activity.BaseActivity;
import com.calvafen.pay.appwall.PayHandler;
import com.youmi.offers.BannerView;
import com.youmi.offers.PointsWall;

/**
 * 广告条、积分墙与付费消除广告
 */
public class AdUtils {

	private static final String PREFS_NAME = "ad_setting";
	private static final String KEY_PAY_MONEY = "payMoney";
	private static final String KEY_YOUMI_POINTS = "youMiPoints";

	/** PayHandler处理的支付结果消息 */
	private static final int WHAT_PAY_RESULT = 1;

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 是否已付费消除广告 */
	public static boolean hasPayMoney(Context context) {
		return getPreferences(context).getBoolean(KEY_PAY_MONEY, false);
	}

	/** 记录已付费消除广告 */
	public static void setPayMoeny(Context context) {
		getPreferences(context).edit().putBoolean(KEY_PAY_MONEY, true).commit();
	}

	/** 最近一次查询到的积分是否达到该界面免广告所需的积分 */
	public static boolean hasYouMiPoints(Context context) {
		if (!(context instanceof BaseActivity)) {
			return false;
		}
		int points = getPreferences(context).getInt(KEY_YOUMI_POINTS, 0);
		return points >= ((BaseActivity) context).getViewPoints();
	}

	public static void initYouMiOffer(BaseActivity activity) {
		PointsWall.init(activity, activity.getYouMiAppId(), activity.getYouMiAppSec());
	}

	/** 查询积分并保存 */
	public static void queryYouMiPoints(BaseActivity activity) {
		initYouMiOffer(activity);
		int points = PointsWall.queryPoints(activity);
		getPreferences(activity).edit().putInt(KEY_YOUMI_POINTS, points).commit();
	}

	public static void setYouMiAdView(BaseActivity activity, LinearLayout adLayout) {
		if (adLayout == null) {
			return;
		}
		adLayout.addView(new BannerView(activity), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 付费消除广告的对话框，支付成功后执行onPaid
	 * 
	 * @param goodsId
	 *            商品编号
	 * @param price
	 *            金额（元）
	 */
	public static void showYouMiOfferDialog(final Activity activity, final int goodsId,
			final String message, final float price, final Runnable onPaid) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage(message)
				.setPositiveButton("支付", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						PayHandler payHandler = new PayHandler(activity, onPaid);
						ProgressDialog progress = new ProgressDialog(activity);
						progress.setMessage("正在支付，请稍候...");
						progress.show();
						payHandler.setProgress(progress);
						MobilePay.pay(String.valueOf(goodsId), message, price, payHandler,
								WHAT_PAY_RESULT);
					}
				}).setNegativeButton("取消", null).show();
	}

}
