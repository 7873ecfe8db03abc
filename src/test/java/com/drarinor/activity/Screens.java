package com.drarinor.activity;

import static com.drarinor.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bravonor.codemonkey.R;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.floatview.FlaotWindowManager;
import com.drarinor.md5.MD5Util;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;

/** Test helper for the account screens: moves from screen to screen as the app does. */
class Screens {

	/** Forgets what earlier tests left in the app's singletons (stored login, float window, waiting dialog, SMS listeners). */
	static void reset() {
		clear(Preferences.class, "instance");
		clear(FlaotWindowManager.class, "mWindowManager");
		clear(FlaotWindowManager.class, "smallWindow");
		clear(ShowDialog.class, "showDialog");
		SMSSDK.unregisterAllEventHandler();
	}

	private static void clear(Class<?> type, String field) {
		try {
			Field f = type.getDeclaredField(field);
			f.setAccessible(true);
			f.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for the next activity that from starts, checks its class and creates it. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = started(from);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for the next intent that from starts and takes it. */
	static Intent started(final Activity from) {
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return shadowOf(from).getNextStartedActivity();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** Clicks and waits for the toast it leads to; returns its text. */
	static String clickForToast(Activity activity, int id) {
		final int shown = ShadowToast.shownToastCount();
		click(activity, id);
		waitFor(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	static boolean visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String newPhone() {
		return "139" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	static String newEmail() {
		return "u" + System.nanoTime() + "@mail.example";
	}

	/** Registers a user on the replacement server (loginType 1 phone, 2 e-mail). */
	static void register(String name, String password, int loginType) throws Exception {
		String md5 = MD5Util.getMD5Str(password);
		HttpURLConnection c = (HttpURLConnection) new URL(Contant.uri + Contant.registerUri).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(("username=" + name + "&password=" + md5 + "&confirmPassword=" + md5 + "&loginType="
					+ loginType).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, new JSONObject(read(c)).getInt("errcode"));
	}

	/** GETs a server path with the given token and returns the answer. */
	static JSONObject get(String path, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(Contant.uri + path).openConnection();
		if (token != null) {
			c.setRequestProperty("Authorization", token);
		}
		return new JSONObject(read(c));
	}

	private static String read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Logs in on Login_Main as the user types it and returns the intent for MainActivity. */
	static Intent login(String name, String password) {
		Login_Main login = Robolectric.buildActivity(Login_Main.class).setup().get();
		type(login, R.id.login_username, name);
		type(login, R.id.login_password, password);
		click(login, R.id.login_btn);
		Intent intent = started(login);
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}
}
