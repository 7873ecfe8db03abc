/*
 * Holds the string constants the app shares: preference keys, request parameter names and server
 * paths. It also has two helpers, one for screen density and one for location settings. Paths are
 * appended to uri to build a request URL. picUri is uri with a trailing slash, so a relative image
 * path can be appended directly.
 */
package com.drarinor.contants;

import android.content.Context;
import android.location.LocationManager;

/**
 * 常量：服务器地址与接口、请求参数名、Preferences 的键
 */
public class Contant {

	/** 服务器地址（本机，端口 8765），不带结尾的 / */
	public static final String uri = "http://127.0.0.1:8765";
	/** 每周之星接口返回的图片相对路径的前缀 */
	public static final String picUri = "http://127.0.0.1:8765/";

	// Preferences 的键。这些值同时是服务器返回的 JSON 字段名或请求参数名，不能随意改动
	public static final String HEAD = "head";
	public static final String NICKNAME = "nickname";
	public static final String GENDER = "gender";
	public static final String BIRTHDAY = "birthday";
	public static final String CITY_NAME = "city_name";
	public static final String APPEARANCE = "appearance";
	public static final String UPDATETIME = "updatetime";
	public static final String SPECIALITY = "speciality";
	/**
	 * Country, province and city each keep their id and their name under separate keys, so both
	 * must be written to stay in step.
	 */
	public static final String PROVINCE_ID = "province_id";
	public static final String PROFESSION = "profession";
	public static final String COUNTRY_ID = "country_id";
	public static final String HOBBY = "hobby";
	public static final String SHAPE = "shape";
	public static final String COUNTRY_NAME = "country_name";
	public static final String CITY_ID = "city_id";
	public static final String EMID = "emid";
	public static final String PROVINCE_NAME = "province_name";
	public static final String HEIGHT = "height";
	public static final String INCOME = "income";
	public static final String YEAR = "year";
	public static final String WORKING_LIFE = "working_life";
	public static final String HOROSCOPE = "horoscope";
	public static final String ACCEPTED_DATING = "accepted_dating";
	public static final String SEXUALITY = "sexuality";
	public static final String CELL_SEARCHABLE = "cell_searchable";
	public static final String PHONEBOOK_USABLE = "phonebook_usable";
	/**
	 * Each value is an exact string; changing the spelling or case changes which stored entry or
	 * field it refers to.
	 */
	public static final String DAIRY_OPEN = "dairy_open";

	// 只在本地使用的 Preferences 键
	public static final String TOKEN = "token";
	public static final String USER_ID = "user_id";
	public static final String isLOGIN = "is_login";
	public static final String lOGIN_PASSWORD = "login_password";
	public static final String DEFAULT_ADDRESS = "default_address";
	public static final String MARITAL_STATUS = "marital_status";
	public static final String TELEPHONE = "telephone";
	public static final String EMAIL = "email";
	public static final String SINA_WEIBO_ALIAS = "sina_weibo_alias";
	public static final String WEIXIN_ALIAS = "weixin_alias";
	public static final String QQ_ALIAS = "qq_alias";
	public static final String BG_URI = "bg_uri";
	/** 经度（float） */
	public static final String LOG = "log";
	/** 纬度（float） */
	public static final String LAT = "lat";
	/**
	 * CITY is a different string from CITY_NAME, so the two are stored as separate entries.
	 */
	public static final String CITY = "city";
	public static final String LOCATION = "location";

	// 请求参数名
	public static final String USERNAME = "username";
	/**
	 * These parameter names use camelCase, unlike the snake_case keys above, and the exact case
	 * must be kept.
	 */
	public static final String PASSWORD = "password";
	public static final String CONFIRMPASSWORD = "confirmPassword";
	public static final String LOGINTYPE = "loginType";

	// 接口路径，接在 uri 后面
	public static final String loginUri = "/loginUri";
	/**
	 * Every path starts with a slash, so uri + loginUri forms the full URL without adding a
	 * separator.
	 */
	public static final String thirdLogin = "/thirdLogin";
	public static final String registerUri = "/registerUri";
	public static final String sendEmailCheckWords = "/sendEmailCheckWords";
	public static final String verifyCode = "/verifyCode";
	public static final String updateUserPassword = "/updateUserPassword";
	public static final String changePassword = "/changePassword";
	public static final String bindingThirdpartyID = "/bindingThirdpartyID";
	public static final String updateMe = "/updateMe";
	public static final String getYoursTa = "/getYoursTa";
	public static final String updateYoursTa = "/updateYoursTa";
	public static final String updateHead = "/updateHead";
	public static final String addPost = "/addPost";
	/** 后面直接接用户 id */
	public static final String getOther = "/getOther/";
	public static final String getUserAllPosts = "/getUserAllPosts";
	public static final String deleteUserPost = "/deleteUserPost";
	public static final String getPost = "/getPost";
	public static final String getNearPost = "/getNearPost";
	public static final String getFriendPost = "/getFriendPost";
	public static final String getLastestDynamic = "/getLastestDynamic";
	public static final String getPreDynamic = "/getPreDynamic";
	public static final String getFriendLastedDynamic = "/getFriendLastedDynamic";
	public static final String getFriendPreDynamic = "/getFriendPreDynamic";
	public static final String getPostDetail = "/getPostDetail";
	public static final String replyPost = "/replyPost";
	public static final String addFavour = "/addFavour";
	public static final String getWeekGods = "/getWeekGods";
	public static final String matchingPerson = "/matchingPerson";
	public static final String nearbyPerson = "/nearbyPerson";
	public static final String getAllBBS = "/getAllBBS";
	public static final String getLastestBBS = "/getLastestBBS";
	public static final String getPreBBS = "/getPreBBS";
	public static final String searchBBSByKeyword = "/searchBBSByKeyword";
	public static final String getBBSDetail = "/getBBSDetail";
	public static final String addBBSFavor = "/addBBSFavor";
	public static final String addBBSReply = "/addBBSReply";
	public static final String getBBSReply = "/getBBSReply";
	public static final String getLastestBBSReply = "/getLastestBBSReply";
	public static final String getPreBBSReply = "/getPreBBSReply";
	public static final String getCollectBBS = "/getCollectBBS";
	public static final String allJobs = "/allJobs";
	public static final String historyJob = "/historyJob";
	public static final String searchJob = "/searchJob";
	public static final String getLatestJob = "/getLatestJob";
	public static final String getPreJob = "/getPreJob";
	public static final String addJob = "/addJob";
	public static final String deleteJob = "/deleteJob";
	public static final String getUserAddress = "/getUserAddress";
	public static final String addUserAddress = "/addUserAddress";
	public static final String updateUserAddress = "/updateUserAddress";
	public static final String deleteUserAddress = "/deleteUserAddress";
	public static final String selectUserAddress = "/selectUserAddress";
	public static final String getUserBlacklist = "/getUserBlacklist";
	public static final String addUserBlacklist = "/addUserBlacklist";
	public static final String deleteUserBlacklist = "/deleteUserBlacklist";
	public static final String queryUser = "/queryUser";
	/** 后面接 "/" + 好友 id */
	public static final String addFriend = "/addFriend";
	/** 后面接 "/" + 好友 id */
	public static final String deleteFriend = "/deleteFriend";
	public static final String modifyFriendalias = "/modifyFriendalias";
	/**
	 * getCountries takes no id. The next two take a parent id appended directly, for example
	 * getProvinces + "12" gives "/getProvinces/12".
	 */
	public static final String getCountries = "/getCountries";
	/** 后面直接接国家 id */
	public static final String getProvinces = "/getProvinces/";
	/** 后面直接接省份 id */
	public static final String getCities = "/getCities/";

	/**
	 * dp 转 px
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
		// 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px, and 10 dp at density 0.75 gives 7.5 + 0.5 =
		// 8 px. Because the cast truncates toward zero, negative inputs do not round the same way.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * GPS 或网络定位是否打开
	 */
	public static boolean isLocationOPen(Context context) {
		LocationManager locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		// True when either the GPS or the network provider is enabled; false only when both are
		// off. No other provider is checked.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}
}
