/*
 * Plain data holder for one search result, filled field by field through setters and read back
 * through getters with no checks or conversion.
 */
package com.drarinor.domain;

/**
 * 查找好友的结果
 */
public class AddContactInfo {
	/**
	 * Numeric id that reads as 0 until set, while the four text fields read as null.
	 */
	private int userId;
	private String email;
	private String nickName;
	private String head;
	private String phone;

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
