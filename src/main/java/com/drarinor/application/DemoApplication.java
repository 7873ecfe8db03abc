/*
 * Application entry point that starts the chat helper and the push service when the process
 * starts. It keeps a static handle to itself and stores the chat login name and password in the
 * default SharedPreferences.
 */
package com.drarinor.application;

import android.app.Application;
import android.preference.PreferenceManager;

import cn.jpush.android.api.JPushInterface;

public class DemoApplication extends Application {

	private static DemoApplication instance;
	/**
	 * 当前用户的昵称
	 */
	public static String currentUserNick = "";

	private static final String PREF_USERNAME = "username";
	private static final String PREF_PWD = "pwd";

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, so getInstance returns this object from here on; before
		// onCreate runs it returns null.
		instance = this;
		// 初始化环信聊天和推送
		new DemoHXSDKHelper().onInit(this);
		JPushInterface.init(this);
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	/**
	 * 当前登录的环信用户名，重启后仍保留
	 */
	public String getUserName() {
		return PreferenceManager.getDefaultSharedPreferences(this).getString(PREF_USERNAME, null);
	}

	public void setUserName(String username) {
		// commit writes synchronously, so a getUserName call made right after sees the new value.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString(PREF_USERNAME, username).commit();
	}

	public void setPassword(String pwd) {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString(PREF_PWD, pwd).commit();
	}
}
