/*
 * Plain holder for one entry of name, value and photo file string. Every field is null until its
 * setter runs.
 */
package com.calvafen.cookie.entity;

/**
 * 主料、辅料、调料中的一项
 */
public class Item {

	private String name;
	private String value;
	private String photoFile;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getPhotoFile() {
		return photoFile;
	}

	public void setPhotoFile(String photoFile) {
		this.photoFile = photoFile;
	}

}
