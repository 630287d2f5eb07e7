/*
 * Base for the app's activities: onCreate hides the title bar, creates the shared MessageHandler
 * that subclasses and callbacks use to show messages, and sets up ad offers unless both the
 * AdUtils payment check and points check pass. One IFunction at a time can be registered through
 * setFunction. cancelFunction stops it, and onDestroy always calls cancelFunction so a running
 * function does not outlive the activity. setImage and setAd give subclasses background image
 * loading and a banner slot that stays empty once paid.
 */
package com.calvafen.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.calvafen.function.IControlFunction;
import com.calvafen.function.IFunction;
import com.calvafen.service.ReadImageService;
import com.calvafen.utils.AdUtils;
import com.calvafen.utils.MessageHandler;

public abstract class BaseActivity extends Activity implements IControlFunction {

	/**
	 * Only the latest registered function is kept; registering another replaces the reference
	 * without cancelling the earlier one.
	 */
	private IFunction function;

	public abstract String getCachePath();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		handler = new MessageHandler(this);
		
		// Both branches do the same thing, so the offer setup runs unless the payment check and
		// the points check both return true.
		if (!AdUtils.hasPayMoney(this)) {
			AdUtils.initYouMiOffer(this);
		} else if(!AdUtils.hasYouMiPoints(this)) {
			AdUtils.initYouMiOffer(this);
		}
	}

	@Override
	public void setFunction(IFunction function) {
		this.function = function;
	}

	@Override
	public void cancelFunction() {
		if (this.function != null) {
			this.function.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Points are queried unless both checks pass, and only when both pass is the paid state
		// recorded through setPayMoeny.
		if (!AdUtils.hasPayMoney(this)) {
			AdUtils.queryYouMiPoints(this);
		} else if(!AdUtils.hasYouMiPoints(this)) {
			AdUtils.queryYouMiPoints(this);
		} else {
			AdUtils.setPayMoeny(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.cancelFunction();
	}

	public abstract String getYouMiAppId();
	public abstract String getYouMiAppSec();
	public abstract int getViewPoints();
	public abstract int getAppId();
	public abstract String getTaoBaoAppKey();
	public abstract String getTaoBaoAppSec();
	public abstract String getTaoBaoTtid();

	/**
	 * Assigned in onCreate, so it is null until a subclass has called super.onCreate.
	 */
	public MessageHandler handler;

	/**
	 * Reads the image at url on a daemon thread through ReadImageService. On success the image is
	 * set on iv on the UI thread with a 300 ms fade-in. Timeouts, exceptions and errors are
	 * ignored, so the view keeps whatever it showed before.
	 */
	public final void setImage(final ImageView iv, final String url) {
		new Thread() {
			ImageView iv;
			private String url;

			public void startThread(final ImageView iv, String url) {
				this.iv = iv;
				this.url = url;
				this.setDaemon(true);
				this.start();
			}

			@Override
			public void run() {
				ReadImageService ris = new ReadImageService(BaseActivity.this,
						new ReadImageService.ReadImageListener() {
							@Override
							public void onTimeOut() {
							}

							@Override
							public void onReciveResponse(final Bitmap bitmap) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AlphaAnimation in = new AlphaAnimation(
												0F, 1.0F);
										in.setDuration(300);
										// Scale to the screen width less a 50px margin, keeping the aspect ratio
										int w_width = getWindowManager()
												.getDefaultDisplay().getWidth();
										// On a 1080 px wide display the target width is 1030, so a
										// 2060x1000 bitmap gives inSize 2.0 and a height of 500.
										w_width = w_width - 50;
										float inSize = ((float) bitmap
												.getWidth()) / w_width;
										int w_height = (int) (bitmap
												.getHeight() / inSize);
										iv.setImageBitmap(Bitmap
												.createScaledBitmap(bitmap,
														w_width, w_height,
														true));
										iv.startAnimation(in);
									}
								});
							}

							@Override
							public void onException(Exception e) {
							}

							@Override
							public void onError(int errorCode, String error) {
							}
						});
				ris.read(url);
			}
		}.startThread(iv, url);
	}
	
	public final void setAd(LinearLayout adLayout) {
		// The banner is added only when both checks fail; otherwise adLayout is left untouched.
		if (!AdUtils.hasPayMoney(this) && !AdUtils.hasYouMiPoints(this)) {
			AdUtils.setYouMiAdView(this, adLayout);
		}
	}
	
}
