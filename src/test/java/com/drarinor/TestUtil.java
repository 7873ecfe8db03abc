package com.drarinor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.drarinor.activity.MainActivity;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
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
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import cn.smssdk.SMSSDK;
import stubs.server.StubServer;

/** Shared test helpers: main-thread waits, the app's singletons, the float window, users on the replacement server. */
public class TestUtil {

	/** Idles the main looper until cond holds; fails after about 10 s. */
	public static void waitFor(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (cond.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met within 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Connects or disconnects the mobile network, the one connection the device has. */
	public static void online(boolean on) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE))
				.setConnectionStatus(on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	/** Forgets what earlier tests left in the app's singletons (stored login, float window, waiting dialog, SMS listeners). */
	public static void reset() {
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

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	public static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The float view of this class that the window manager shows, or null. */
	public static View window(Class<?> type) {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (type.isInstance(view)) {
				return view;
			}
		}
		return null;
	}

	public static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Shows a tab with the float window and its button of that class, as a user does. */
	public static void showTab(Class<?> button) {
		tap(window(FloatWindowSmallView.class));
		tap(window(button));
	}

	/** Starts MainActivity and shows the My tab. */
	public static ActivityController<MainActivity> openMyTab() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		showTab(FloatWindowBtnMy.class);
		assertEquals(1, MainActivity.mainViewFlipper.getDisplayedChild());
		return main;
	}

	public static String newPhone() {
		return "139" + String.format("%08d", System.nanoTime() % 100000000L);
	}

	/** A form request to the replacement server (kv: parameter names and values); returns its answer. */
	public static JSONObject call(String path, String token, String... kv) throws Exception {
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

	/** Registers a user on the replacement server (loginType 1 phone, 2 e-mail). */
	public static void register(String name, String password, int loginType) throws Exception {
		String md5 = MD5Util.getMD5Str(password);
		assertEquals(200, call(Contant.registerUri, null, "username", name, "password", md5, "confirmPassword", md5,
				"loginType", "" + loginType).getInt("errcode"));
	}

	/** A phone user of the replacement server (password secret1), logged in there. */
	public static class Account {
		public String name, token, nickname;
		public int id, gender;
	}

	/** Registers and logs in a new phone user and stores its nickname and the profile fields given (key, value ...). */
	public static Account account(String nickname, String... profile) throws Exception {
		StubServer.start();
		Account a = new Account();
		a.name = newPhone();
		a.nickname = nickname;
		register(a.name, "secret1", 1);
		JSONObject msg = call(Contant.loginUri, null, "username", a.name, "password", MD5Util.getMD5Str("secret1"),
				"loginType", "1").getJSONObject("msg");
		a.token = msg.getString("token");
		a.id = msg.getJSONObject("user").getInt("user_id");
		String[] fields = new String[profile.length + 2];
		fields[0] = "nickname";
		fields[1] = nickname;
		System.arraycopy(profile, 0, fields, 2, profile.length);
		a.gender = call(Contant.updateMe, a.token, fields).getJSONObject("msg").getJSONObject("user").getInt("gender");
		return a;
	}

	/** The app user: a new account whose log-in is stored as Login_Main stores it, in fresh singletons. */
	public static Account appUser(String nickname, String... profile) throws Exception {
		reset();
		Account me = account(nickname, profile);
		Preferences p = Preferences.getInstance(RuntimeEnvironment.getApplication());
		p.setBooleanPreference(Contant.isLOGIN, true);
		p.setStringPreference(Contant.TOKEN, me.token);
		p.setIntPreference(Contant.USER_ID, me.id);
		p.setStringPreference(Contant.NICKNAME, nickname);
		p.setIntPreference(Contant.GENDER, me.gender);
		return me;
	}
}
