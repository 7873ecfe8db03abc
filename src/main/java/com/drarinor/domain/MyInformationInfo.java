/*
 * Read-only after construction: the constructor fixes all three values and there are no setters.
 */
package com.drarinor.domain;

/**
 * “我的”页面列表中的一项：标题、说明和图标
 */
public class MyInformationInfo {
	private String title;
	private String content;
	/**
	 * int id for the icon, as given to the constructor.
	 */
	private int drawableId;

	public MyInformationInfo(String title, String content, int drawableId) {
		this.title = title;
		this.content = content;
		this.drawableId = drawableId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public int getDrawableId() {
		return drawableId;
	}
}
