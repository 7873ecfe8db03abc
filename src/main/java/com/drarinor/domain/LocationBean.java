/*
 * Serializable data holder for a chosen place: city and address text plus longitude and latitude
 * as doubles, so it can be serialized whole.
 */
package com.drarinor.domain;

import java.io.Serializable;

/**
 * 选择的虚拟位置
 */
public class LocationBean implements Serializable {
	private String city;
	private String addStr;
	/**
	 * Both coordinates default to 0.0 until set.
	 */
	private double longitude;
	private double latitude;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getAddStr() {
		return addStr;
	}

	public void setAddStr(String addStr) {
		this.addStr = addStr;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
