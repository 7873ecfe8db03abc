package com.drarinor;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.drarinor.activity.MainActivity;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.floatview.FlaotWindowManager;
import com.drarinor.floatview.FloatWindowBtnMy;
import com.drarinor.floatview.FloatWindowSmallView;
import com.drarinor.md5.MD5Util;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.server.StubServer;

/** Test helper for the profile screens: a user logged in on the replacement server, and the My tab. */
public class ProfileUser {

	public final int id;
	public final String token;

	private ProfileUser(int id, String token) {
		this.id = id;
		this.token = token;
	}

	/** Registers and logs in a new phone user and stores the log-in as Login_Main does. */
	public static ProfileUser login(String nickname, int gender) throws Exception {
		StubServer.start();
		// these keep a context-bound singleton in a static field, and each test has a new application
		clear(Preferences.class, "instance");
		clear(FlaotWindowManager.class, "mWindowManager");
		String phone = "139" + (System.nanoTime() % 100000000L);
		String md5 = MD5Util.getMD5Str("secret1");
		assertEquals(200, post(null, Contant.registerUri, "username", phone, "password", md5, "confirmPassword", md5,
				"loginType", "1").getInt("errcode"));
		JSONObject msg = post(null, Contant.loginUri, "username", phone, "password", md5, "loginType", "1")
				.getJSONObject("msg");
		ProfileUser user = new ProfileUser(msg.getJSONObject("user").getInt("user_id"), msg.getString("token"));
		user.call(Contant.updateMe, Contant.NICKNAME, nickname, Contant.GENDER, "" + gender);
		Preferences preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
		preferences.setBooleanPreference(Contant.isLOGIN, true);
		preferences.setStringPreference(Contant.TOKEN, user.token);
		preferences.setIntPreference(Contant.USER_ID, user.id);
		preferences.setStringPreference(Contant.NICKNAME, nickname);
		preferences.setIntPreference(Contant.GENDER, gender);
		for (String key : new String[] { Contant.HEAD, Contant.BIRTHDAY, Contant.HEIGHT, Contant.SHAPE,
				Contant.COUNTRY_NAME, Contant.PROVINCE_NAME, Contant.CITY_NAME, Contant.PROFESSION,
				Contant.WORKING_LIFE, Contant.HOBBY, Contant.INCOME, Contant.APPEARANCE, Contant.DEFAULT_ADDRESS,
				"accepted_dating" }) {
			preferences.setStringPreference(key, "");
		}
		preferences.setIntPreference(Contant.HOROSCOPE, 0);
		return user;
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Calls the replacement server as this user; kv are parameter names and values. */
	public JSONObject call(String path, String... kv) throws Exception {
		return post(token, path, kv);
	}

	private static JSONObject post(String token, String path, String... kv) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < kv.length; i += 2) {
			body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(Contant.uri + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		if (token != null) {
			c.setRequestProperty("Authorization", token);
		}
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}

	/** Starts MainActivity and opens the My tab with the float window's My button, as a user does. */
	public static ActivityController<MainActivity> openMyTab() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		tap(window(FloatWindowSmallView.class));
		tap(window(FloatWindowBtnMy.class));
		assertEquals(1, MainActivity.mainViewFlipper.getDisplayedChild());
		return main;
	}

	private static View window(Class<?> type) {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		for (View view : views) {
			if (type.isInstance(view)) {
				return view;
			}
		}
		throw new AssertionError("no window " + type.getSimpleName());
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		ShadowLooper.idleMainLooper();
	}
}
