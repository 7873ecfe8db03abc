/*
 * Plain public-field holder for a video's id, duration, file path, size and title.
 */
package com.drarinor.domain;

public class VideoEntity {
	public int ID;
	public int duration;
	public String filePath;
	public int size;
	public String title;
}
