package com.drarinor.activity;

import static com.drarinor.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.bravonor.codemonkey.R;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.floatview.FlaotWindowManager;
import com.drarinor.floatview.FloatWindowBtnContacts;
import com.drarinor.floatview.FloatWindowBtnConversation;
import com.drarinor.floatview.FloatWindowBtnDynamic;
import com.drarinor.floatview.FloatWindowBtnHome;
import com.drarinor.floatview.FloatWindowBtnMy;
import com.drarinor.floatview.FloatWindowSmallView;
import com.drarinor.md5.MD5Util;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginMainTest {

	private ActivityController<MainActivity> main;

	@BeforeClass
	public static void server() throws Exception {
		StubServer.start();
	}

	/** Preferences and the float window manager keep a context-bound singleton in a static field; each test has a new application. */
	@Before
	public void freshStatics() throws Exception {
		clear(Preferences.class, "instance");
		clear(FlaotWindowManager.class, "mWindowManager");
	}

	@After
	public void closeMain() {
		if (main != null) {
			main.pause().stop().destroy();
		}
		System.clearProperty("sharesdk.Wechat.id");
	}

	@Test
	public void registeredUserLogsInToMainWithFloatWindow() throws Exception {
		String phone = register();
		Login_Main login = Robolectric.buildActivity(Login_Main.class).setup().get();
		type(login, phone, "secret1");
		login.findViewById(R.id.login_btn).performClick();

		Intent next = waitForStart(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertTrue(Preferences.getInstance(login).getBooleanPreference(Contant.isLOGIN, false));
		assertEquals(String.valueOf(Preferences.getInstance(login).getIntPreference(Contant.USER_ID, 0)), JPushInterface.alias);

		main = Robolectric.buildActivity(MainActivity.class, next).setup();
		assertEquals(0, MainActivity.mainViewFlipper.getDisplayedChild());
		assertEquals(View.GONE, MainActivity.mainImage.getVisibility());
		assertNotNull(window(FloatWindowSmallView.class));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() throws Exception {
		String phone = register();
		Login_Main login = Robolectric.buildActivity(Login_Main.class).setup().get();
		type(login, phone, "wrong");
		login.findViewById(R.id.login_btn).performClick();

		JSONObject answer = new JSONObject(get(Contant.uri + Contant.loginUri + "?username=" + phone
				+ "&password=" + MD5Util.getMD5Str("wrong") + "&loginType=1"));
		String message = answer.getString("msg");
		waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void emptyFieldsAreRefusedWithoutRequest() throws Exception {
		Login_Main login = Robolectric.buildActivity(Login_Main.class).setup().get();
		login.findViewById(R.id.login_btn).performClick();
		ShadowLooper.idleMainLooper();

		assertEquals(login.getString(R.string.login_username_password_can_not_null), ShadowToast.getTextOfLatestToast());
		assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void storedLoginSkipsToMain() {
		Context context = RuntimeEnvironment.getApplication();
		Preferences.getInstance(context).setBooleanPreference(Contant.isLOGIN, true);
		Login_Main login = Robolectric.buildActivity(Login_Main.class).setup().get();

		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void floatButtonsShowTheirTab() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		Class<?>[] buttons = { FloatWindowBtnHome.class, FloatWindowBtnMy.class, FloatWindowBtnConversation.class,
				FloatWindowBtnContacts.class, FloatWindowBtnDynamic.class };
		for (int index = buttons.length - 1; index >= 0; index--) {
			tap(window(FloatWindowSmallView.class));
			assertEquals(View.VISIBLE, MainActivity.mainImage.getVisibility());
			tap(window(buttons[index]));
			assertEquals(index, MainActivity.mainViewFlipper.getDisplayedChild());
			assertEquals(index, MainActivity.currentTabIndex);
			assertEquals(View.GONE, MainActivity.mainImage.getVisibility());
			assertNull(window(buttons[index]));
		}
	}

	@Test
	public void thirdPartyLoginCreatesAccount() throws Exception {
		String id = "wx" + System.nanoTime();
		System.setProperty("sharesdk.Wechat.id", id);
		System.setProperty("sharesdk.Wechat.nickname", "weixinuser");
		System.setProperty("sharesdk.Wechat.headimgurl", "http://127.0.0.1/head.png");
		System.setProperty("sharesdk.Wechat.sex", "2");
		Login_Main login = Robolectric.buildActivity(Login_Main.class).setup().get();
		login.findViewById(R.id.login_threelogin_weixin).performClick();

		Intent next = waitForStart(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Preferences preferences = Preferences.getInstance(login);
		assertEquals("weixinuser", preferences.getStringPreference(Contant.NICKNAME, ""));
		assertEquals(0, preferences.getIntPreference(Contant.GENDER, -1));
		assertTrue(preferences.getIntPreference(Contant.USER_ID, 0) > 0);
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Registers a new phone user with password secret1 on the replacement server. */
	private static String register() throws Exception {
		String phone = "138" + (System.nanoTime() % 100000000L);
		String md5 = MD5Util.getMD5Str("secret1");
		String body = "username=" + phone + "&password=" + md5 + "&confirmPassword=" + md5 + "&loginType=1";
		HttpURLConnection c = (HttpURLConnection) new URL(Contant.uri + Contant.registerUri).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, new JSONObject(read(c)).getInt("errcode"));
		return phone;
	}

	private static String get(String url) throws Exception {
		return read((HttpURLConnection) new URL(url).openConnection());
	}

	private static String read(HttpURLConnection c) throws Exception {
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void type(Login_Main login, String name, String password) {
		((EditText) login.findViewById(R.id.login_username)).setText(name);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
	}

	private static Intent waitForStart(Login_Main login) {
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null && login.isFinishing());
		return shadowOf(login).getNextStartedActivity();
	}

	/** The float view of this class that the window manager shows, or null. */
	private static View window(Class<?> type) {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
		for (View view : views) {
			if (type.isInstance(view)) {
				return view;
			}
		}
		return null;
	}

	private static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		ShadowLooper.idleMainLooper();
	}
}
