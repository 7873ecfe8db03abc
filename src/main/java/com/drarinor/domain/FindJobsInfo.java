/*
 * Data holder for one job listing, with ids, title, highlight text, time, poster nickname, type
 * and picture address, each set and read as given.
 */
package com.drarinor.domain;

/**
 * 一条招聘信息
 */
public class FindJobsInfo {
	private int user_id;
	private int job_id;
	private String title;
	private String highlight;
	/**
	 * int time; pass it to TimeFromatUtils.IntToDate only if it holds seconds, since that method
	 * multiplies by 1000.
	 */
	private int time;
	private String nickname;
	/**
	 * bestJobId is kept separately from job_id and defaults to 0.
	 */
	private int bestJobId;
	private String type;
	private String picUrl;

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getJob_id() {
		return job_id;
	}

	public void setJob_id(int job_id) {
		this.job_id = job_id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getHighlight() {
		return highlight;
	}

	public void setHighlight(String highlight) {
		this.highlight = highlight;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setBestJobId(int bestJobId) {
		this.bestJobId = bestJobId;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
