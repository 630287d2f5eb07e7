/*
 * Plain data holder for one app-center entry: id, packge, name, icon, apk, content and version
 * strings, plus a Bitmap pic. AppListThread saves each App to the database and builds a layout row
 * from it. Every field is null until its setter runs.
 */
package com.calvafen.function.app;

import android.graphics.Bitmap;


/**
 * 应用中心的应用
 */
public class App {

	private String id;
	/**
	 * The field and its accessors are spelled packge, and callers must use that spelling.
	 */
	private String packge;
	private String name;
	private String icon;
	private String apk;
	private String content;
	private String version;
	/**
	 * pic is set only through setPic; nothing here fills it from icon.
	 */
	private Bitmap pic;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPackge() {
		return packge;
	}

	public void setPackge(String packge) {
		this.packge = packge;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getApk() {
		return apk;
	}

	public void setApk(String apk) {
		this.apk = apk;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Bitmap getPic() {
		return pic;
	}

	public void setPic(Bitmap pic) {
		this.pic = pic;
	}

}
