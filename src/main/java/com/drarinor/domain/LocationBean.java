package com.drarinor.domain;

import java.io.Serializable;

/**
 * 选择的虚拟位置
 */
public class LocationBean implements Serializable {
	private String city;
	private String addStr;
	private double longitude;
	private double latitude;

	public String getCity() {
		return city;
	}

	public String getAddStr() {
		return addStr;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}
}
