/*
 * Data holder for one listed person, mixing profile text, int codes and match figures, filled
 * through setters after construction. Because the text fields start initialised, code that formats
 * them can call String methods without a null check unless a setter is later given null.
 */
package com.drarinor.domain;

/**
 * 首页推荐或附近的人，文字字段默认为空串
 */
public class HomePersonInfo {
	/**
	 * user_id, gender and horoscope are ints that read as 0 until set, so 0 cannot be told apart
	 * from an unset value.
	 */
	private int user_id;
	/**
	 * Setters accept null and store it, which replaces the empty-string start value.
	 */
	private String nickname = "";
	private int gender;
	private String head = "";
	private int horoscope;
	private String city_name = "";
	private String country_name = "";
	private String province_name = "";
	private String profession = "";
	private String taProfession = "";
	/**
	 * year is text, not a number, so any arithmetic on it needs parsing first.
	 */
	private String year = "";
	private String maritalStatus = "";
	private String acceptedDating = "";
	/**
	 * matching is the only double field; the class does not round or bound it.
	 */
	private double matching;
	/**
	 * distance, long_ago and lastTime are ints with no unit attached here, stored exactly as set.
	 */
	private int distance;
	private int long_ago;
	private int lastTime;
	private String title = "";
	private String comment = "";
	private String type = "";
	/**
	 * userPic is also text; the class does not check whether it is a path or an address.
	 */
	private String userPic = "";

	public int getUser_id() {
		return user_id;
	}

	public void setUser_id(int user_id) {
		this.user_id = user_id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getHead() {
		return head;
	}

	public void setHead(String head) {
		this.head = head;
	}

	public int getHoroscope() {
		return horoscope;
	}

	public void setHoroscope(int horoscope) {
		this.horoscope = horoscope;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public String getCountry_name() {
		return country_name;
	}

	public void setCountry_name(String country_name) {
		this.country_name = country_name;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getTaProfession() {
		return taProfession;
	}

	public void setTaProfession(String taProfession) {
		this.taProfession = taProfession;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getMaritalStatus() {
		return maritalStatus;
	}

	public void setMaritalStatus(String maritalStatus) {
		this.maritalStatus = maritalStatus;
	}

	public String getAcceptedDating() {
		return acceptedDating;
	}

	public void setAcceptedDating(String acceptedDating) {
		this.acceptedDating = acceptedDating;
	}

	public double getMatching() {
		return matching;
	}

	public void setMatching(double matching) {
		this.matching = matching;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public int getLong_ago() {
		return long_ago;
	}

	public void setLong_ago(int long_ago) {
		this.long_ago = long_ago;
	}

	public void setLastTime(int lastTime) {
		this.lastTime = lastTime;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUserPic() {
		return userPic;
	}

	public void setUserPic(String userPic) {
		this.userPic = userPic;
	}
}
