/*
 * Serializable data holder for one posted update: text, author, place, coordinates, media paths
 * and counters. Every field is a primitive, a String or an ArrayList of ImageItem, and ImageItem
 * is itself Serializable, so the whole object, photos included, can be serialized in one piece.
 */
package com.drarinor.domain;

import com.drarinor.untils.ImageItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一条动态，可放入 Intent 传递
 */
public class DynamicInfo implements Serializable {
	private String content;
	private int time;
	private String head;
	private String location;
	private int user_id;
	private int post_id;
	private String city;
	private String cityName;
	/**
	 * log and lag are doubles set separately; nothing here ties them together or checks their
	 * range.
	 */
	private double log;
	private double lag;
	private String videoPath;
	/**
	 * The getter returns this same list object, so changes made through it show up in the holder,
	 * and a null list stays null.
	 */
	private ArrayList<ImageItem> photoPaht;
	private String nickName;
	/**
	 * Counters default to 0 and are stored as given; the class does not update them when
	 * favourState changes.
	 */
	private int favourNumber;
	private int postsNumber;
	/**
	 * favourState is free text, not a boolean.
	 */
	private String favourState;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public int getPost_id() {
		return post_id;
	}

	public void setPost_id(int post_id) {
		this.post_id = post_id;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setLog(double log) {
		this.log = log;
	}

	public void setLag(double lag) {
		this.lag = lag;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public ArrayList<ImageItem> getPhotoPaht() {
		return photoPaht;
	}

	public void setPhotoPaht(ArrayList<ImageItem> photoPaht) {
		this.photoPaht = photoPaht;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public int getFavourNumber() {
		return favourNumber;
	}

	public void setFavourNumber(int favourNumber) {
		this.favourNumber = favourNumber;
	}

	public int getPostsNumber() {
		return postsNumber;
	}

	public void setPostsNumber(int postsNumber) {
		this.postsNumber = postsNumber;
	}

	public String getFavourState() {
		return favourState;
	}

	public void setFavourState(String favourState) {
		this.favourState = favourState;
	}
}
