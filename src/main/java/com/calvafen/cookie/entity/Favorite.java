/*
 * Carries one saved favorite, and its constants name the columns of the favorite table. Its fields
 * mirror those columns, plus an in-memory Bitmap and a zzff ObjLine list that have no column.
 * Accessors only read or write fields.
 */
package com.calvafen.cookie.entity;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 取到的收藏信息
 */
public class Favorite {
	/**
	 * These constants must match the favorite table created in DBHelper.
	 */
	public static final String TABLE_NAME="favorite";
	
	public static final String ID="id";
	
	public static final String TID="tid";
	
	public static final String TITLE="title";
	
	public static final String KW="kw";
	
	public static final String ZF="zf";
	
	public static final String ND="nd";
	
	public static final String RS="rs";
	
	public static final String ZBSJ="zbsj";
	
	public static final String ZZSJ="zzsj";
	
	public static final String CONTENT="content";
	
	public static final String PHOTOFILE="photofile";
	
	public static final String CREATETIME="createtime";
	
	/**
	 * Row key, matching the INTEGER PRIMARY KEY id column.
	 */
	private int id;
	
	private int tid;
	
	private String title;
	
	private String kw;
	
	private String zf;
	
	private String nd;
	
	private String rs;
	
	private String zbsj;
	
	private String zzsj;
	
	/**
	 * No favorite column holds this image; the photofile column matches photoFile instead.
	 */
	private Bitmap photo;
	
	private String content;
	
	private String photoFile;
	
	/**
	 * Matches the Long createtime column, and it stays 0 until set.
	 */
	private long createtime;
	
	/**
	 * The favorite table has no zzff column for this list.
	 */
	private List<ObjLine> zzff;
	
	public Bitmap getPhoto() {
		return photo;
	}
	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getKw() {
		return kw;
	}
	public void setKw(String kw) {
		this.kw = kw;
	}
	public String getZf() {
		return zf;
	}
	public void setZf(String zf) {
		this.zf = zf;
	}
	public String getNd() {
		return nd;
	}
	public void setNd(String nd) {
		this.nd = nd;
	}
	public String getRs() {
		return rs;
	}
	public void setRs(String rs) {
		this.rs = rs;
	}
	public String getZbsj() {
		return zbsj;
	}
	public void setZbsj(String zbsj) {
		this.zbsj = zbsj;
	}
	public String getZzsj() {
		return zzsj;
	}
	public void setZzsj(String zzsj) {
		this.zzsj = zzsj;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getPhotoFile() {
		return photoFile;
	}
	public void setPhotoFile(String photoFile) {
		this.photoFile = photoFile;
	}
	public long getCreatetime() {
		return createtime;
	}
	public void setCreatetime(long createtime) {
		this.createtime = createtime;
	}
	public int getTid() {
		return tid;
	}
	public void setTid(int tid) {
		this.tid = tid;
	}
	/**
	 * Returns the stored list itself, not a copy.
	 */
	public List<ObjLine> getZzff() {
		return zzff;
	}
	public void setZzff(List<ObjLine> zzff) {
		this.zzff = zzff;
	}
}
