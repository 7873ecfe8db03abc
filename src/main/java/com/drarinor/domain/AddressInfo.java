/*
 * Serializable data holder for one shipping address. Every field is a String or an int, so an
 * instance can be serialized whole, for example into an Intent extra.
 */
package com.drarinor.domain;

import java.io.Serializable;

/**
 * 收货地址，selectedFlag 为 1 表示默认地址
 */
public class AddressInfo implements Serializable {
	private String address;
	/**
	 * addressId is an int key and defaults to 0 until set.
	 */
	private int addressId;
	private String phone;
	private String postName;
	/**
	 * Stored as given with no range check, so values other than 0 and 1 pass through unchanged.
	 */
	private int selectedFlag;
	private int updateTime;
	private int userId;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getAddressId() {
		return addressId;
	}

	public void setAddressId(int addressId) {
		this.addressId = addressId;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPostName() {
		return postName;
	}

	public void setPostName(String postName) {
		this.postName = postName;
	}

	public int getSelectedFlag() {
		return selectedFlag;
	}

	public void setSelectedFlag(int selectedFlag) {
		this.selectedFlag = selectedFlag;
	}

	public void setUpdateTime(int updateTime) {
		this.updateTime = updateTime;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}
}
