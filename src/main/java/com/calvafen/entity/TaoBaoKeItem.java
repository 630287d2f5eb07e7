/*
 * Plain data holder for one product entry. It keeps the click link, nick, item id, picture
 * address, price, shop link and title as strings, plus a Bitmap pic. The price stays a string, so
 * no arithmetic is done on it here. Every field is null until its setter runs, and pic is separate
 * from picUrl, so setting one does not change the other.
 */
package com.calvafen.entity;

import android.graphics.Bitmap;


/**
 * 淘宝客商品
 */
public class TaoBaoKeItem {

	private String clickUrl;
	private String nick;
	private String numIid;
	private String picUrl;
	private String price;
	private String shopClickUrl;
	private String title;
	private Bitmap pic;

	public String getClickUrl() {
		return clickUrl;
	}

	public void setClickUrl(String clickUrl) {
		this.clickUrl = clickUrl;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getNumIid() {
		return numIid;
	}

	public void setNumIid(String numIid) {
		this.numIid = numIid;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getShopClickUrl() {
		return shopClickUrl;
	}

	public void setShopClickUrl(String shopClickUrl) {
		this.shopClickUrl = shopClickUrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Bitmap getPic() {
		return pic;
	}

	public void setPic(Bitmap pic) {
		this.pic = pic;
	}

}
