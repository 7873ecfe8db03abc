/*
 * Plain data holder for one contact and its profile, where every field has a getter and setter
 * that store values unchanged. RobotUser extends it without adding fields, so both share these
 * accessors. There is no constructor with arguments, so a new instance has null strings and zero
 * ints until filled.
 */
package com.drarinor.domain;

/**
 * 好友（联系人），对应本地数据库的 user 表
 */
public class User {
	/**
	 * Text fields have no defaults and read as null until set, so code that displays them should
	 * expect null.
	 */
	private String username;
	private String nick;
	private String avatar;
	private String header;
	private String birthday;
	private String appearance;
	/**
	 * updatetime is an int; if it is passed to TimeFromatUtils.IntToDate it is read as seconds.
	 */
	private int updatetime;
	private String speciality;
	/**
	 * province_id, country_id and city_id are Strings, unlike the int ids at the end of the class,
	 * so compare them with equals rather than == and parse them before numeric use.
	 */
	private String province_id;
	private String profession;
	private String country_id;
	private String hobby;
	private String shape;
	private String city_id;
	/**
	 * height and income are text too, so sorting them as strings gives lexical order, for example
	 * "9" after "10".
	 */
	private String height;
	private String income;
	/**
	 * horoscope and gender are int codes with no range check; any int is accepted.
	 */
	private int horoscope;
	private int gender;
	private String year;
	private String working_life;
	private String telePhone;
	private String email;
	/**
	 * alias is stored separately from nick; the class does not fall back from one to the other.
	 */
	private String alias;
	/**
	 * These three ints read as 0 until set, so 0 also stands for an id that was never filled.
	 */
	private int t_friend_id;
	private int friend_user_id;
	private int host_user_id;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getAppearance() {
		return appearance;
	}

	public void setAppearance(String appearance) {
		this.appearance = appearance;
	}

	public int getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(int updatetime) {
		this.updatetime = updatetime;
	}

	public String getSpeciality() {
		return speciality;
	}

	public void setSpeciality(String speciality) {
		this.speciality = speciality;
	}

	public String getProvince_id() {
		return province_id;
	}

	public void setProvince_id(String province_id) {
		this.province_id = province_id;
	}

	public String getProfession() {
		return profession;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public String getCountry_id() {
		return country_id;
	}

	public void setCountry_id(String country_id) {
		this.country_id = country_id;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	public String getShape() {
		return shape;
	}

	public void setShape(String shape) {
		this.shape = shape;
	}

	public String getCity_id() {
		return city_id;
	}

	public void setCity_id(String city_id) {
		this.city_id = city_id;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getIncome() {
		return income;
	}

	public void setIncome(String income) {
		this.income = income;
	}

	public int getHoroscope() {
		return horoscope;
	}

	public void setHoroscope(int horoscope) {
		this.horoscope = horoscope;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public String getWorking_life() {
		return working_life;
	}

	public void setWorking_life(String working_life) {
		this.working_life = working_life;
	}

	public String getTelePhone() {
		return telePhone;
	}

	public void setTelePhone(String telePhone) {
		this.telePhone = telePhone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getT_friend_id() {
		return t_friend_id;
	}

	public void setT_friend_id(int t_friend_id) {
		this.t_friend_id = t_friend_id;
	}

	public int getFriend_user_id() {
		return friend_user_id;
	}

	public void setFriend_user_id(int friend_user_id) {
		this.friend_user_id = friend_user_id;
	}

	public int getHost_user_id() {
		return host_user_id;
	}

	public void setHost_user_id(int host_user_id) {
		this.host_user_id = host_user_id;
	}
}
