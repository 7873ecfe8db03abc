/*
 * Serializable data holder of four strings for a saved place: name, location, address and
 * telephone, each returned exactly as set.
 */
package com.drarinor.domain;

import java.io.Serializable;

/**
 * 用户保存的地点
 */
public class LocationInfo implements Serializable {
	private String locationName;
	/**
	 * location is plain text, so any coordinates in it must be parsed by the caller.
	 */
	private String location;
	private String address;
	private String telephone;

	public String getLocationName() {
		return locationName;
	}

	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}
}
