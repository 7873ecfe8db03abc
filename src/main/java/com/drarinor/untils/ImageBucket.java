/*
 * Plain holder for one image folder: its name, its image items and a count set by whoever fills
 * it.
 */
package com.drarinor.untils;

import java.util.List;

/**
 * 拍照时选择图片 文件夹
 * 
 */

public class ImageBucket {
	public int count = 0;
	public String bucketName;
	public List<ImageItem> imageList;
}
