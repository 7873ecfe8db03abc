/*
 * Lazily creates one wrapper around a private SharedPreferences file and offers typed get and set
 * calls on it. Every setter commits synchronously, so a getter called right after sees the value;
 * clear empties the whole file at once.
 */
package com.drarinor.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地保存的用户状态（登录信息、个人资料、位置等），都放在同一个 SharedPreferences 文件里
 */
public class Preferences {
	private static final String PREFERENCES_NAME = "cxy_preferences";
	private static Preferences instance;
	private SharedPreferences sharedPreferences;

	private Preferences(Context context) {
		sharedPreferences = context.getSharedPreferences(PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	public static synchronized Preferences getInstance(Context context) {
		if (instance == null) {
			// Keeping the application context means the singleton does not hold on to whichever
			// activity called first.
			instance = new Preferences(context.getApplicationContext());
		}
		return instance;
	}

	public String getStringPreference(String key, String defValue) {
		// defValue is returned when the key is missing. Reading a key that was stored under
		// another type throws ClassCastException.
		return sharedPreferences.getString(key, defValue);
	}

	public void setStringPreference(String key, String value) {
		sharedPreferences.edit().putString(key, value).commit();
	}

	public int getIntPreference(String key, int defValue) {
		return sharedPreferences.getInt(key, defValue);
	}

	public void setIntPreference(String key, int value) {
		sharedPreferences.edit().putInt(key, value).commit();
	}

	public float getFloatPreference(String key, float defValue) {
		return sharedPreferences.getFloat(key, defValue);
	}

	public void setFloatPreference(String key, float value) {
		sharedPreferences.edit().putFloat(key, value).commit();
	}

	public boolean getBooleanPreference(String key, boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}

	public void setBooleanPreference(String key, boolean value) {
		sharedPreferences.edit().putBoolean(key, value).commit();
	}

	public void clear() {
		// Removes every key in the file, not only the login entries.
		sharedPreferences.edit().clear().commit();
	}
}
