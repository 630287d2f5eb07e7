/*
 * Supplies the fixed app-wide values the base activity asks its subclasses for: a cache path built
 * from File.separator, fixed identifier strings, a point threshold of 150 and app id 1.
 */
package com.calvafen.cookie;

import com.calvafen.activity.BaseActivity;

import java.io.File;

/**
 * 菜谱各界面的基类，提供本应用的缓存目录与各平台参数
 */
public abstract class TtmsAppActivity extends BaseActivity {

	@Override
	public String getCachePath() {
		// Where the separator is "/", this yields "/com.calvafen.cookie/catch".
		return new StringBuilder(File.separator).append("com.calvafen.cookie")
				.append(File.separator).append("catch").toString();
	}

	@Override
	public String getYouMiAppId() {
		return "ttms";
	}

	@Override
	public String getYouMiAppSec() {
		return "ttms";
	}

	/** 免广告所需积分 */
	@Override
	public int getViewPoints() {
		return 150;
	}

	@Override
	public int getAppId() {
		return 1;
	}

	@Override
	public String getTaoBaoAppKey() {
		return "ttms";
	}

	@Override
	public String getTaoBaoAppSec() {
		return "ttms";
	}

	@Override
	public String getTaoBaoTtid() {
		return "ttms";
	}
}
