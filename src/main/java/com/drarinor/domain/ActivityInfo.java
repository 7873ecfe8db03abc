/*
 * Plain data holder for an activity entry, filled through setters. In this class picUrl is the
 * only field with a getter.
 */
package com.drarinor.domain;

/**
 * 首页每周之星中的活动
 */
public class ActivityInfo {
	/**
	 * The time fields are plain ints; no unit or conversion is applied here.
	 */
	private int sEndTime;
	private int aStartTime;
	private int sStartTime;
	private int aEndTime;
	private int aCreateTime;
	private String position;
	private String forwardUri;
	private int activityId;
	private String type;
	private String content;
	private String title;
	private String poster;
	/**
	 * userId is an int, while position, type and the text fields are strings, so a numeric
	 * position is held as text.
	 */
	private int userId;
	private String comment;
	private String picUrl;

	public void setsEndTime(int sEndTime) {
		this.sEndTime = sEndTime;
	}

	public void setaStartTime(int aStartTime) {
		this.aStartTime = aStartTime;
	}

	public void setsStartTime(int sStartTime) {
		this.sStartTime = sStartTime;
	}

	public void setaEndTime(int aEndTime) {
		this.aEndTime = aEndTime;
	}

	public void setaCreateTime(int aCreateTime) {
		this.aCreateTime = aCreateTime;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setForwardUri(String forwardUri) {
		this.forwardUri = forwardUri;
	}

	public void setActivityId(int activityId) {
		this.activityId = activityId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setPoster(String poster) {
		this.poster = poster;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Returns null until setPicUrl has been called.
	 */
	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
