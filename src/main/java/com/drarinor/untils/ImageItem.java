/*
 * Serializable holder of one image path, so lists of it can be serialized inside DynamicInfo.
 */
package com.drarinor.untils;

import java.io.Serializable;

/**
 * 一张图片：本地文件路径或网络地址
 */
public class ImageItem implements Serializable {
	public String imagePath;

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
