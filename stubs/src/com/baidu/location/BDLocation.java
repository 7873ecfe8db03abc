// Stand-in for the location SDK's BDLocation: one fix, its position and address.
package com.baidu.location;

public class BDLocation {

	private final double latitude, longitude;
	private final String country, province, city, addrStr;

	/**
	 * The library's BDLocation takes no constructor arguments; fields come from setters instead.
	 */
	public BDLocation(double latitude, double longitude, String country, String province, String city, String addrStr) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.country = country;
		this.province = province;
		this.city = city;
		this.addrStr = addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getAddrStr() {
		return addrStr;
	}
}
