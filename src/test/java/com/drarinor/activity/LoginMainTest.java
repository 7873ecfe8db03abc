/*
 * Robolectric tests that drive the login screen against a server started once for the class. They
 * cover password login, a wrong password, empty fields, a stored login that skips ahead, the
 * floating tab buttons and third-party login. Results are read from Preferences, toasts, started
 * intents and static fields of MainActivity. Any MainActivity a test builds is kept in main so the
 * after-hook can take it down, and the after-hook also clears the third-party id property.
 */
package com.drarinor.activity;

import static com.drarinor.TestUtil.call;
import static com.drarinor.TestUtil.tap;
import static com.drarinor.TestUtil.waitFor;
import static com.drarinor.TestUtil.window;
import static com.drarinor.activity.Screens.click;
import static com.drarinor.activity.Screens.started;
import static com.drarinor.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.bravonor.codemonkey.R;
import com.drarinor.TestUtil;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.floatview.FloatWindowBtnContacts;
import com.drarinor.floatview.FloatWindowBtnConversation;
import com.drarinor.floatview.FloatWindowBtnDynamic;
import com.drarinor.floatview.FloatWindowBtnHome;
import com.drarinor.floatview.FloatWindowBtnMy;
import com.drarinor.floatview.FloatWindowSmallView;
import com.drarinor.md5.MD5Util;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LoginMainTest {

	/**
	 * Set only by tests that build MainActivity through a controller; it stays null otherwise, and
	 * closeMain checks for that.
	 */
	private ActivityController<MainActivity> main;

	@BeforeClass
	public static void server() throws Exception {
		// Runs once before the first test, so all tests of the class share one server and the
		// accounts it holds.
		StubServer.start();
	}

	@Before
	public void freshStatics() {
		// Runs before every test; the assertions read static fields such as
		// MainActivity.currentTabIndex, so no test may rely on values an earlier one left.
		TestUtil.reset();
	}

	@After
	public void closeMain() {
		if (main != null) {
			// Steps through pause, stop and destroy in the platform's order, so the activity's own
			// teardown runs before the next test.
			main.pause().stop().destroy();
		}
		System.clearProperty("sharesdk.Wechat.id");
	}

	@Test
	public void registeredUserLogsInToMainWithFloatWindow() throws Exception {
		// The account's name is typed as the phone number, and secret1 is the password the tests
		// log in with.
		String phone = TestUtil.account("登录").name;
		Login_Main login = Robolectric.buildActivity(Login_Main.class).setup().get();
		// 输入法常在末尾补上的空格也随用户名编码进查询串
		type(login, R.id.login_username, phone + " ");
		type(login, R.id.login_password, "secret1");
		click(login, R.id.login_btn);

		// started waits until the login screen starts an activity and takes its intent, so the
		// server's reply has been handled by this point.
		Intent next = started(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		assertTrue(Preferences.getInstance(login).getBooleanPreference(Contant.isLOGIN, false));
		// The stored user id is an int, while the alias is a string; an id of 42 must give the
		// alias "42".
		assertEquals(String.valueOf(Preferences.getInstance(login).getIntPreference(Contant.USER_ID, 0)), JPushInterface.alias);

		// The intent from the login is replayed into a real MainActivity, so its startup sees the
		// same extras.
		main = Robolectric.buildActivity(MainActivity.class, next).setup();
		assertEquals(0, MainActivity.mainViewFlipper.getDisplayedChild());
		assertEquals(View.GONE, MainActivity.mainImage.getVisibility());
		assertNotNull(window(FloatWindowSmallView.class));
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() throws Exception {
		String phone = TestUtil.account("登录").name;
		Login_Main login = Robolectric.buildActivity(Login_Main.class).setup().get();
		type(login, R.id.login_username, phone);
		type(login, R.id.login_password, "wrong");
		click(login, R.id.login_btn);

		// Sends the same request as the screen, with the MD5 of the password and loginType 1, to
		// get the server's own message for the toast check.
		String message = call(Contant.loginUri, null, "username", phone, "password", MD5Util.getMD5Str("wrong"),
				"loginType", "1").getString("msg");
		// The toast follows the asynchronous reply, so the test polls for it instead of reading it
		// at once.
		waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void emptyFieldsAreRefusedWithoutRequest() throws Exception {
		Login_Main login = Robolectric.buildActivity(Login_Main.class).setup().get();
		click(login, R.id.login_btn);
		// Runs posted main-thread work so any toast queued by the click is shown before it is
		// read.
		ShadowLooper.idleMainLooper();

		assertEquals(login.getString(R.string.login_username_password_can_not_null), ShadowToast.getTextOfLatestToast());
		// No latest dialog means that no waiting dialog was opened for the refused input.
		assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void storedLoginSkipsToMain() {
		Context context = RuntimeEnvironment.getApplication();
		// Set before the screen is created, so its startup already sees a logged-in user.
		Preferences.getInstance(context).setBooleanPreference(Contant.isLOGIN, true);
		Login_Main login = Robolectric.buildActivity(Login_Main.class).setup().get();

		// Nothing is typed and no wait is needed: the start of MainActivity happens during setup.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void floatButtonsShowTheirTab() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup();
		Class<?>[] buttons = { FloatWindowBtnHome.class, FloatWindowBtnMy.class, FloatWindowBtnConversation.class,
				FloatWindowBtnContacts.class, FloatWindowBtnDynamic.class };
		// Walks from the last button down to index 0, so the first tap moves away from the default
		// tab 0 and a tap that did nothing would fail. The array order gives each button's child
		// index: Home 0, My 1, Conversation 2, Contacts 3, Dynamic 4.
		for (int index = buttons.length - 1; index >= 0; index--) {
			// The small window is tapped on every pass because picking a button removes that
			// button's window again, as the last check shows.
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
		// nanoTime makes the id new on each run, so the server must create an account instead of
		// finding one.
		String id = "wx" + System.nanoTime();
		System.setProperty("sharesdk.Wechat.id", id);
		System.setProperty("sharesdk.Wechat.nickname", "Rose Li");
		System.setProperty("sharesdk.Wechat.headimgurl", "http://127.0.0.1/head.png?size=46&v=2");
		// A sex value of "2" must be stored as GENDER 0, as the check below asserts.
		System.setProperty("sharesdk.Wechat.sex", "2");
		Login_Main login = Robolectric.buildActivity(Login_Main.class).setup().get();
		click(login, R.id.login_threelogin_weixin);

		Intent next = started(login);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		Preferences preferences = Preferences.getInstance(login);
		assertEquals("Rose Li", preferences.getStringPreference(Contant.NICKNAME, ""));
		assertEquals("http://127.0.0.1/head.png?size=46&v=2", preferences.getStringPreference(Contant.HEAD, ""));
		assertEquals(0, preferences.getIntPreference(Contant.GENDER, -1));
		// A positive user id shows that the server made the account and its id was stored.
		assertTrue(preferences.getIntPreference(Contant.USER_ID, 0) > 0);
	}
}
