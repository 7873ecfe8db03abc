/*
 * Data holder for a forum post or a reply, with author, category and media fields set one by one
 * through setters; nothing is computed or checked.
 */
package com.drarinor.domain;

/**
 * 论坛帖子及其回复
 */
public class BbsInfo {
	private int bbsId;
	/**
	 * int timestamp. TimeFromatUtils.IntToDate treats an int as seconds, so a value passed there
	 * must be in seconds.
	 */
	private int time;
	private String content;
	private String title;
	private String nickName;
	private String picUrl;
	private String videoUrl;
	private String head;
	/**
	 * Kept as text rather than a boolean; the class does not restrict its values.
	 */
	private String favourState;
	/**
	 * subType is an int while type is a String, so the two category fields compare differently: ==
	 * for subType, equals for type.
	 */
	private int subType;
	private String subTypeName;
	private String type;
	private String typeName;
	private int userId;
	private int postNumber;
	/**
	 * Defaults to 0 until set, which is also how a holder with no reply id reads.
	 */
	private int bbsReplyId;

	public int getBbsId() {
		return bbsId;
	}

	public void setBbsId(int bbsId) {
		this.bbsId = bbsId;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public void setFavourState(String favourState) {
		this.favourState = favourState;
	}

	public void setSubType(int subType) {
		this.subType = subType;
	}

	public String getSubTypeName() {
		return subTypeName;
	}

	public void setSubTypeName(String subTypeName) {
		this.subTypeName = subTypeName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setPostNumber(int postNumber) {
		this.postNumber = postNumber;
	}

	public int getBbsReplyId() {
		return bbsReplyId;
	}

	public void setBbsReplyId(int bbsReplyId) {
		this.bbsReplyId = bbsReplyId;
	}
}
