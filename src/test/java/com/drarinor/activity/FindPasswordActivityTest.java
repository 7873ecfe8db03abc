/*
 * Drives the forgotten-password screen under Robolectric against the stub server, once by phone
 * and once by email address, and checks that the new password is saved and then accepted at login.
 * Each test registers an account with password secret1 and opens the screen through the login
 * page's link with open. It fetches a code and reads it back from the matching outbox, then
 * advances to the new-password panel. setNewPassword then sets secret2, and Screens.login proves
 * the change reached the server.
 */
package com.drarinor.activity;

import static com.drarinor.TestUtil.waitFor;
import static com.drarinor.activity.Screens.click;
import static com.drarinor.activity.Screens.clickForToast;
import static com.drarinor.activity.Screens.type;
import static com.drarinor.activity.Screens.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bravonor.codemonkey.R;
import com.drarinor.TestUtil;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

	private Preferences preferences;

	/**
	 * Runs once for the class, because every test registers its accounts on this server.
	 */
	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Before
	public void setUp() {
		// TestUtil.reset runs before each test, and the preferences fetched afterwards are the
		// ones the app writes, so the assertions read the same store the screens change.
		TestUtil.reset();
		preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void findPasswordByPhone() throws Exception {
		String phone = TestUtil.newPhone();
		TestUtil.register(phone, "secret1", 1);
		// 先前打开又关闭的找回密码页不再收到短信回调
		Robolectric.buildActivity(FindPasswordActivity.class).setup().pause().stop().destroy();
		FindPasswordActivity find = open();
		// This count is taken before the code request, so the +1 expected below is the code-sent
		// toast alone: entering a correct code and advancing must show no further toast, not even
		// from the screen destroyed above.
		int shown = ShadowToast.shownToastCount();
		type(find, R.id.findpassword_input_phone, phone);
		assertEquals("验证码已经发送,请耐心等待", clickForToast(find, R.id.findpassword_get_verification_code));
		// The stub SMS library keeps each sent code in OUTBOX under the exact phone string, which
		// lets the test type the real code.
		type(find, R.id.findpassword_input_verification_code, SMSSDK.OUTBOX.get(phone));
		click(find, R.id.findpassword_nextbtn);
		// Success is the new-password panel becoming visible; waitFor lets the asynchronous check
		// finish.
		waitFor(() -> visible(find, R.id.findpassword_nextbtn_linearlayout));
		assertEquals(shown + 1, ShadowToast.shownToastCount());

		setNewPassword(find);
		Screens.login(phone, "secret2");
	}

	@Test
	public void findPasswordByEmail() throws Exception {
		// 带加号的邮箱地址原样到达服务器
		String email = "li+" + Screens.newEmail();
		TestUtil.register(email, "secret1", 2);
		// Seeds the saved login password with secret1, so the assertion after the email code
		// request can show that the request left it unchanged.
		preferences.setStringPreference(Contant.lOGIN_PASSWORD, "secret1");
		FindPasswordActivity find = open();
		// A code is first requested in phone mode, so the clickable check after switching to email
		// is made while a phone request is already in progress.
		type(find, R.id.findpassword_input_phone, TestUtil.newPhone());
		clickForToast(find, R.id.findpassword_get_verification_code);
		click(find, R.id.findpassword_email);
		// 换到邮箱后获取验证码重新可用
		assertTrue(find.findViewById(R.id.findpassword_get_verification_code).isClickable());
		type(find, R.id.findpassword_input_phone, email);
		clickForToast(find, R.id.findpassword_get_verification_code);
		// 发送邮箱验证码不改动保存的登录密码
		assertEquals("secret1", preferences.getStringPreference(Contant.lOGIN_PASSWORD, ""));

		// The stub server's email outbox is keyed by the address exactly as sent, plus sign
		// included, so this lookup succeeds only if the address was not altered on the way.
		type(find, R.id.findpassword_input_verification_code, StubServer.EMAIL_OUTBOX.get(email));
		click(find, R.id.findpassword_nextbtn);
		waitFor(() -> visible(find, R.id.findpassword_nextbtn_linearlayout));
		// No dialog may still be showing once the code has been accepted.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		setNewPassword(find);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		Screens.login(email, "secret2");
	}

	/**
	 * Types the same value in both fields, expects the success toast and the saved login password
	 * to become secret2, which both tests then use to log in.
	 */
	private void setNewPassword(FindPasswordActivity find) {
		type(find, R.id.findpassword_input_new_password, "secret2");
		type(find, R.id.findpassword_confirm_new_password, "secret2");
		assertEquals("密码修改成功", clickForToast(find, R.id.findpassword_complete));
		assertEquals("secret2", preferences.getStringPreference(Contant.lOGIN_PASSWORD, ""));
	}

	/**
	 * Starts from the login page and taps its forgotten-password link through Screens.open, then
	 * checks that the first panel, the phone or email input, is visible.
	 */
	private static FindPasswordActivity open() {
		FindPasswordActivity find = Screens.open(Robolectric.buildActivity(Login_Main.class).setup().get(),
				R.id.login_forgin_password, FindPasswordActivity.class);
		assertTrue(visible(find, R.id.findpassword_linearlayout));
		return find;
	}
}
