/*
 * Serializable data holder for a place entry: an int id plus name, index-letter and code strings,
 * each stored exactly as set.
 */
package com.drarinor.domain;

import java.io.Serializable;

/**
 * 国家、省份或城市，head 为拼音首字母
 */
public class CountryAndCityInfo implements Serializable {
	/**
	 * id reads as 0 until set.
	 */
	private int id;
	private String name;
	private String head;
	private String code;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
