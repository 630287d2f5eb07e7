/*
 * Carries one search result for the list screen, and its constants name the columns of the
 * cookie_cache table. Scalar fields are plain strings. zl, fl and tl hold Item lists, and the
 * other list fields hold ObjLine lists. Every accessor only reads or writes its field, so filling
 * and reading an instance depends entirely on its callers.
 */
package com.calvafen.cookie.entity;

import android.graphics.Bitmap;

import java.util.List;

/**
 * 查询到的结果list展示列表
 */
public class Cookie {
	
	/**
	 * These constants must match the cookie_cache columns created in DBHelper. CATCHTYPE names a
	 * column that has no field here.
	 */
	public static final String TABLE_NAME="cookie_cache";
	
	public static final String ID="id";
	
	public static final String PUBTIME="pubtime";
	
	public static final String CATCHTYPE="catchType";
	
	public static final String TITLE="title";
	
	public static final String HITS="hits";
	
	public static final String KW="kw";
	
	public static final String ZF="zf";
	
	public static final String ND="nd";
	
	public static final String RS="rs";
	
	public static final String SJ="sj";
	
	public static final String ZBSJ="zbsj";
	
	public static final String LEVEL="level";
	
	public static final String SAVETIME="savetime";
	
	public static final String PHOTO="photo";
	
	public static final String ZZFF="zzff";
	
	/**
	 * Kept as a String even though the id column is INTEGER.
	 */
	private String id;
	
	private String pubtime;

	private String title;
	
	private String hits;
	
	private String kw;
	
	private String zf;
	
	private String nd;
	
	private String rs;
	
	//时间
	private String sj;
	
	private String zbsj;
	
	//重要星级
	private String level = "1";
	
	/**
	 * Starts at "0", just as level starts at "1", so both read as these values until a setter
	 * runs. Neither replyNums nor photoFile has a column constant.
	 */
	private String replyNums = "0";
	
	/**
	 * In-memory image, while the photo column in cookie_cache is a text column.
	 */
	private Bitmap photo;
	
	private List<Item> zl;
	
	private List<Item> fl;
	
	private List<Item> tl;
	
	/**
	 * Typed as a list, although the zzff column is a single VARCHAR2(500) text value.
	 */
	private List<ObjLine> zzff;
	
	private List<ObjLine> yscs;

	private List<ObjLine> cpts;
	
	private List<ObjLine> prjq;
	
	private List<ObjLine> yygx;
	
	private String photoFile;
	
	/**
	 * Getters and setters pass list references through without copying, so changes a caller makes
	 * to a returned list show in this object.
	 */
	public List<Item> getFl() {
		return fl;
	}
	public void setFl(List<Item> fl) {
		this.fl = fl;
	}
	public List<Item> getTl() {
		return tl;
	}
	public void setTl(List<Item> tl) {
		this.tl = tl;
	}
	public List<ObjLine> getPrjq() {
		return prjq;
	}
	public void setPrjq(List<ObjLine> prjq) {
		this.prjq = prjq;
	}
	public List<ObjLine> getYygx() {
		return yygx;
	}
	public void setYygx(List<ObjLine> yygx) {
		this.yygx = yygx;
	}
	public List<ObjLine> getCpts() {
		return cpts;
	}
	public void setCpts(List<ObjLine> cpts) {
		this.cpts = cpts;
	}
	public List<ObjLine> getZzff() {
		return zzff;
	}
	public void setZzff(List<ObjLine> zzff) {
		this.zzff = zzff;
	}
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getHits() {
		return hits;
	}
	public void setHits(String hits) {
		this.hits = hits;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getPubtime() {
		return pubtime;
	}
	public void setPubtime(String pubtime) {
		this.pubtime = pubtime;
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
	public String getRs() {
		return rs;
	}
	public void setRs(String rs) {
		this.rs = rs;
	}
	public String getNd() {
		return nd;
	}
	public void setNd(String nd) {
		this.nd = nd;
	}
	public String getSj() {
		return sj;
	}
	public void setSj(String sj) {
		this.sj = sj;
	}
	public Bitmap getPhoto() {
		return photo;
	}
	public void setPhoto(Bitmap photo) {
		this.photo = photo;
	}
	public List<Item> getZl() {
		return zl;
	}
	public void setZl(List<Item> zl) {
		this.zl = zl;
	}
	public String getZbsj() {
		return zbsj;
	}
	public void setZbsj(String zbsj) {
		this.zbsj = zbsj;
	}
	public String getLevel() {
		return level;
	}
	public void setLevel(String level) {
		this.level = level;
	}
	public List<ObjLine> getYscs() {
		return yscs;
	}
	public void setYscs(List<ObjLine> yscs) {
		this.yscs = yscs;
	}
	public String getReplyNums() {
		return replyNums;
	}
	public void setReplyNums(String replyNums) {
		this.replyNums = replyNums;
	}
	public String getPhotoFile() {
		return photoFile;
	}
	public void setPhotoFile(String photoFile) {
		this.photoFile = photoFile;
	}
	
	
}
