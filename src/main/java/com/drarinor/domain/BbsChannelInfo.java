/*
 * Data holder for a forum channel with an optional sub-channel. The four-argument constructor
 * fills the top-level fields and the selection; the no-argument one leaves everything at its
 * default.
 */
package com.drarinor.domain;

/**
 * 论坛频道，selected 为 1 表示用户选择的频道，0 表示其他频道
 */
public class BbsChannelInfo {
	private int typeId;
	private String typeName;
	private int subTypeId;
	private String subTypeName;
	/**
	 * Ordering value kept as given; this class does not sort by it.
	 */
	private int orderId;
	private int selected;

	public BbsChannelInfo() {
	}

	/**
	 * subTypeId and subTypeName are not set here, so they stay 0 and null until their setters run.
	 */
	public BbsChannelInfo(int typeId, String typeName, int orderId, int selected) {
		this.typeId = typeId;
		this.typeName = typeName;
		this.orderId = orderId;
		this.selected = selected;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getSubTypeId() {
		return subTypeId;
	}

	public void setSubTypeId(int subTypeId) {
		this.subTypeId = subTypeId;
	}

	public String getSubTypeName() {
		return subTypeName;
	}

	public void setSubTypeName(String subTypeName) {
		this.subTypeName = subTypeName;
	}

	public int getOrderId() {
		return orderId;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
	}
}
