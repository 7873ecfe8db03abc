/*
 * Holds one selected video path in a static field shared app-wide.
 */
package com.drarinor.untils;

/**
 * 发表动态时选中的视频
 */
public class Bimp {
	public static String videoPath;
}
