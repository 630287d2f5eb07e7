/*
 * Stand-in for the outside ad service's banner: a plain view labelled 广告, light text on a dark
 * grey bar. It loads and shows no ads.
 */
package com.youmi.offers;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class BannerView extends TextView {

	public BannerView(Context context) {
		super(context);
		setText("广告");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0x44, 0x44, 0x44));
		setGravity(Gravity.CENTER);
		setTextSize(16);
		setPadding(0, 12, 0, 12);
	}

}
