/*
 * Data holder for one block-list entry with three int ids and two text fields, set and read
 * through plain accessors with no checks.
 */
package com.drarinor.domain;

/**
 * 黑名单中的一个用户，head 为索引字母
 */
public class BlackListInfo {
	/**
	 * All three ids are ints and read as 0 until set.
	 */
	private int blackUserId;
	private int userBlId;
	private int userId;
	private String nickName;
	private String head;

	public int getBlackUserId() {
		return blackUserId;
	}

	public void setBlackUserId(int blackUserId) {
		this.blackUserId = blackUserId;
	}

	public int getUserBlId() {
		return userBlId;
	}

	public void setUserBlId(int userBlId) {
		this.userBlId = userBlId;
	}

	public int getUserId() {
		return userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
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
}
