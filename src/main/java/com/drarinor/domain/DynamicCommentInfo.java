/*
 * Data holder for a single comment, with three int ids, an int time and two text fields, each
 * stored and returned as given.
 */
package com.drarinor.domain;

/**
 * 动态的一条评论
 */
public class DynamicCommentInfo {
	private String avatar;
	private String content;
	private int post_id;
	private int post_reply_id;
	/**
	 * time is an int; TimeFromatUtils.IntToDate reads an int as seconds since the epoch.
	 */
	private int time;
	private int user_id;

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setPost_id(int post_id) {
		this.post_id = post_id;
	}

	public void setPost_reply_id(int post_reply_id) {
		this.post_reply_id = post_reply_id;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}
}
