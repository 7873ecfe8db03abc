/*
 * Robolectric tests for the Settings screens reached from the My tab. They cover logout, password
 * change and reset, binding a phone, an e-mail and third-party accounts, the privacy switches, and
 * the about, feedback and agreement pages. openSetting creates a phone account with the given
 * profile fields, logs in, keeps the MainActivity in main and its phone in phone. The other open
 * helpers chain on openSetting, so each test starts from a logged-in user. reopened builds a new
 * bind screen to show that a change outlives the screen that made it. Third-party binds read
 * sharesdk.<platform>.* system properties, and tearDown clears their id properties after each
 * test.
 */
package com.drarinor.activity;

import static com.drarinor.TestUtil.waitFor;
import static com.drarinor.TestUtil.call;
import static com.drarinor.TestUtil.text;
import static com.drarinor.TestUtil.window;
import static com.drarinor.activity.Screens.click;
import static com.drarinor.activity.Screens.clickForToast;
import static com.drarinor.activity.Screens.open;
import static com.drarinor.activity.Screens.started;
import static com.drarinor.activity.Screens.type;
import static com.drarinor.activity.Screens.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.bravonor.codemonkey.R;
import com.drarinor.TestUtil;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.PasswordChangeDialog;
import com.drarinor.floatview.FloatWindowSmallView;
import com.drarinor.md5.MD5Util;
import com.drarinor.widget.ToggleButton;
import com.easemob.chat.EMChatManager;
import com.umeng.fb.FeedbackAgent;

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
import org.robolectric.shadows.ShadowToast;

import cn.smssdk.SMSSDK;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Set by openSetting and taken down in tearDown when not null.
	 */
	private ActivityController<MainActivity> main;
	private Preferences preferences;
	/**
	 * The login name of the account from openSetting; tests log in again with it and check it
	 * against the server.
	 */
	private String phone;

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Before
	public void setUp() {
		TestUtil.reset();
		preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() {
		if (main != null) {
			main.pause().stop().destroy();
		}
		// Only the id property of each platform is cleared; tests set new ids before they bind.
		for (String name : new String[] { "QQ", "SinaWeibo", "Wechat" }) {
			System.clearProperty("sharesdk." + name + ".id");
		}
	}

	@Test
	public void logoutForgetsTheAccountAndShowsLogin() throws Exception {
		// The account starts with phone search off, so the logout can be checked for dropping that
		// stored value.
		SettingActivity setting = openSetting("cell_searchable", "false");
		String qq = "qq" + System.nanoTime();
		// Binds a QQ id on the server with the logged-in token; after the next login it must come
		// back on the bind screen.
		call(Contant.bindingThirdpartyID, preferences.getStringPreference(Contant.TOKEN, ""), "qq", qq);
		// The floating window exists before logout, so its removal below is a real change.
		assertTrue(window(FloatWindowSmallView.class) != null);
		click(setting, R.id.setting_logout);

		Screens.next(setting, Login_Main.class);
		assertFalse(preferences.getBooleanPreference(Contant.isLOGIN, false));
		assertEquals("", preferences.getStringPreference(Contant.TOKEN, ""));
		assertEquals(0, preferences.getIntPreference(Contant.USER_ID, 0));
		assertEquals("", preferences.getStringPreference(Contant.TELEPHONE, ""));
		// CELL_SEARCHABLE read with a default of true gives true, so the stored false is gone.
		assertTrue(preferences.getBooleanPreference(Contant.CELL_SEARCHABLE, true));
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertNull(window(FloatWindowSmallView.class));
		assertTrue(setting.isFinishing());
		// The logout closes MainActivity as well as the Settings screen.
		assertTrue(main.get().isFinishing());

		// logging in again brings back the account's own binding and switches
		Screens.login(phone, "secret1");
		// A new bind screen after the new login shows the QQ id the server holds.
		assertEquals(qq, reopened(R.id.bind_accounts_qq_text));
		// The account's own false switch is stored again after logging in.
		assertFalse(preferences.getBooleanPreference(Contant.CELL_SEARCHABLE, true));
	}

	@Test
	public void changePassword() throws Exception {
		ChangePasswordActivity change = openChangePassword("secret1");
		// The new-password step is visible at once after the old password is accepted in the
		// dialog.
		assertTrue(visible(change, R.id.change_password_nextbtn_linearlayout));
		type(change, R.id.change_password_input_new_password, "secret2");
		type(change, R.id.change_password_confirm_new_password, "secret2");

		assertEquals("修改密码成功", clickForToast(change, R.id.change_password_complete));
		assertTrue(change.isFinishing());
		// The new password is stored in plain text under lOGIN_PASSWORD.
		assertEquals("secret2", preferences.getStringPreference(Contant.lOGIN_PASSWORD, ""));
		// An errcode of 200 for a phone login with the new password's MD5 shows that the server
		// changed it.
		assertEquals(200, call(Contant.loginUri, null, "username", phone, "password", MD5Util.getMD5Str("secret2"),
				"loginType", "1").getInt("errcode"));
	}

	@Test
	public void forgotPasswordByEmail() throws Exception {
		// The address contains a plus sign, and the same string must key the e-mail outbox and the
		// later login.
		String email = "li+" + Screens.newEmail();
		TestUtil.register(email, "secret1", 2);
		ChangePasswordActivity change = open(openPasswordChangeDialog(), R.id.password_change_dialog_forget,
				ChangePasswordActivity.class);
		type(change, R.id.change_password_input_phone, email);
		clickForToast(change, R.id.change_password_get_verification_code);
		// The code is read from StubServer's e-mail outbox under the address it was sent to.
		type(change, R.id.change_password_input_verification_code, StubServer.EMAIL_OUTBOX.get(email));
		click(change, R.id.change_password_nextbtn);
		// The code is checked asynchronously, so the test waits until the new-password step
		// appears.
		waitFor(() -> visible(change, R.id.change_password_nextbtn_linearlayout));
		type(change, R.id.change_password_input_new_password, "secret2");
		type(change, R.id.change_password_confirm_new_password, "secret2");

		assertEquals("密码修改成功", clickForToast(change, R.id.change_password_complete));
		// loginType 2 logs in by e-mail, as the account was registered with type 2.
		assertEquals(200, call(Contant.loginUri, null, "username", email, "password", MD5Util.getMD5Str("secret2"),
				"loginType", "2").getInt("errcode"));
	}

	@Test
	public void wrongOldPasswordIsRefused() {
		PasswordChangeDialog dialog = openPasswordChangeDialog();
		type(dialog, R.id.password_change_dialog_edit, "nope");

		assertEquals("原密码输入错误", clickForToast(dialog, R.id.password_change_dialog_ok));
		// A wrong old password leaves the dialog without starting the change screen.
		assertNull(shadowOf(dialog).getNextStartedActivity());
	}

	@Test
	public void mismatchedNewPasswordsAreRefused() {
		ChangePasswordActivity change = openChangePassword("secret1");
		type(change, R.id.change_password_input_new_password, "secret2");
		type(change, R.id.change_password_confirm_new_password, "secret3");

		assertEquals("两次输入的密码不一致", clickForToast(change, R.id.change_password_complete));
		// Mismatched passwords keep the change screen open.
		assertFalse(change.isFinishing());
	}

	@Test
	public void bindPhone() throws Exception {
		BindAccountsActivity accounts = openBindAccounts();
		// the login's own phone is shown as bound
		assertEquals(phone, text(accounts, R.id.bind_accounts_phone_text));
		ImageView icon = (ImageView) accounts.findViewById(R.id.bind_accounts_phone_image);
		// The icon must come from the phoneb drawable, the one for a bound phone.
		assertEquals(R.drawable.phoneb, shadowOf(icon.getDrawable()).getCreatedFromResId());
		bind(accounts, R.id.bind_accounts_phone_layout, TestUtil.newPhone());
		// 第二次绑定：关闭的绑定页不再收到短信回调，只有本页的两条提示（已发送、绑定成功）
		int shown = ShadowToast.shownToastCount();
		String other = TestUtil.newPhone();
		bind(accounts, R.id.bind_accounts_phone_layout, other);
		// Exactly two new toasts show that the closed bind screen did not toast again.
		assertEquals(shown + 2, ShadowToast.shownToastCount());
		assertEquals(other, text(accounts, R.id.bind_accounts_phone_text));
		assertEquals(other, reopened(R.id.bind_accounts_phone_text));
		// The new phone becomes the login name, with the unchanged password secret1.
		assertEquals(200, call(Contant.loginUri, null, "username", other, "password", MD5Util.getMD5Str("secret1"),
				"loginType", "1").getInt("errcode"));
	}

	@Test
	public void bindEmail() throws Exception {
		BindAccountsActivity accounts = openBindAccounts();
		String email = "li+" + Screens.newEmail();
		bind(accounts, R.id.bind_accounts_email_layout, email);
		assertEquals(email, text(accounts, R.id.bind_accounts_email_text));
		// The bound address is also shown on a bind screen opened anew.
		assertEquals(email, reopened(R.id.bind_accounts_email_text));
	}

	@Test
	public void bindQqWeiboWechat() {
		BindAccountsActivity accounts = openBindAccounts();
		// Each id is made new with nanoTime; QQ and Wechat give a nickname property and Weibo a
		// name property, whose values the rows must show.
		System.setProperty("sharesdk.QQ.id", "qq" + System.nanoTime());
		System.setProperty("sharesdk.QQ.nickname", "企鹅");
		System.setProperty("sharesdk.SinaWeibo.id", "wb" + System.nanoTime());
		System.setProperty("sharesdk.SinaWeibo.name", "围脖");
		System.setProperty("sharesdk.Wechat.id", "wx" + System.nanoTime());
		System.setProperty("sharesdk.Wechat.nickname", "微信号");

		click(accounts, R.id.bind_accounts_qq_layout);
		// Each bind completes asynchronously, so the next click waits until the row shows the
		// name.
		waitFor(() -> "企鹅".equals(text(accounts, R.id.bind_accounts_qq_text)));
		click(accounts, R.id.bind_accounts_weibo_layout);
		waitFor(() -> "围脖".equals(text(accounts, R.id.bind_accounts_weibo_text)));
		click(accounts, R.id.bind_accounts_weixin_layout);
		waitFor(() -> "微信号".equals(text(accounts, R.id.bind_accounts_weixin_text)));
		// New bind screens read the three names back, so the binds were kept.
		assertEquals("企鹅", reopened(R.id.bind_accounts_qq_text));
		assertEquals("围脖", reopened(R.id.bind_accounts_weibo_text));
		assertEquals("微信号", reopened(R.id.bind_accounts_weixin_text));
	}

	@Test
	public void privacySwitchesAreSaved() throws Exception {
		// The profile is created with phone search off and the diary open, so the switches read
		// "关开开": phone off, recommend on, diary on.
		AccountAndSafeActivity safe = openAccountAndSafe("cell_searchable", "false", "dairy_open", "true");
		PrivateActivity privacy = open(safe, R.id.account_safe_private_relativelayout, PrivateActivity.class);
		assertEquals("关开开", switches(privacy));

		// Turning recommend friend off uploads the profile. The server's flags then show how the
		// toggles map: phone to cell_searchable, recommend to phonebook_usable, diary to
		// dairy_open.
		assertEquals("上传资料成功", clickForToast(privacy, R.id.private_recommend_friend_togglebtn));
		JSONObject user = call(Contant.getOther + preferences.getIntPreference(Contant.USER_ID, 0),
				preferences.getStringPreference(Contant.TOKEN, "")).getJSONObject("msg").getJSONObject("user");
		assertFalse(user.getBoolean("cell_searchable"));
		assertFalse(user.getBoolean("phonebook_usable"));
		assertTrue(user.getBoolean("dairy_open"));
		click(privacy, R.id.private_back);
		// Reopening the privacy screen after going back shows the saved state "关关开".
		assertEquals("关关开", switches(open(safe, R.id.account_safe_private_relativelayout, PrivateActivity.class)));
	}

	/**
	 * Builds one character per toggle, in the fixed order phone, recommend friend, diary: "开" when
	 * on, "关" when off. For example, on, on, off gives "开开关".
	 */
	static String switches(PrivateActivity privacy) {
		String s = "";
		for (int id : new int[] { R.id.private_phone_togglebtn, R.id.private_recommend_friend_togglebtn,
				R.id.private_check_diary_togglebtn }) {
			s += ((ToggleButton) privacy.findViewById(id)).getToggleState() ? "开" : "关";
		}
		return s;
	}

	@Test
	public void aboutUsFeedbackAndAgreement() {
		SettingActivity setting = openSetting();
		AboutUsActivity about = open(setting, R.id.setting_about_us_relativelayout, AboutUsActivity.class);
		// The version row shows the app name followed by "1.0".
		assertEquals(about.getString(R.string.app_name) + "1.0", text(about, R.id.about_us_version));

		FeedbackActivity feedback = open(about, R.id.about_us_advice_relativelayout, FeedbackActivity.class);
		type(feedback, R.id.feedback_edit, "很好用");
		assertEquals("反馈成功", clickForToast(feedback, R.id.feedback_btn));
		// The feedback is the last entry in FeedbackAgent's outbox.
		assertEquals("很好用", FeedbackAgent.OUTBOX.get(FeedbackAgent.OUTBOX.size() - 1).content);

		UserAgreementAndProgrammerActivity agreement = open(about, R.id.about_us_user_read_relativelayout,
				UserAgreementAndProgrammerActivity.class);
		// The same activity serves two rows: from the user-read row it shows the agreement text
		// and hides the programmers layout.
		assertTrue(text(agreement, R.id.service_agreement_text).contains("服务协议"));
		assertFalse(visible(agreement, R.id.about_progromance_layout));

		UserAgreementAndProgrammerActivity programmers = open(about, R.id.about_us_progromance_relativelayout,
				UserAgreementAndProgrammerActivity.class);
		// From the programmers row, the agreement scroll view is hidden.
		assertFalse(visible(programmers, R.id.service_agreement_scrollView));
		click(programmers, R.id.about_progromance_phone);
		Intent dial = started(programmers);
		// Tapping the phone asks to dial the shown number rather than calling it directly.
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:01000000000", dial.getDataString());
	}

	/** Registers a phone user with the profile fields given (key, value ...), logs in and opens Settings from the My tab's set icon. */
	private SettingActivity openSetting(String... profile) {
		// A failure to create the account becomes an AssertionError, so the helpers need no throws
		// clause.
		try {
			phone = TestUtil.account("设置", profile).name;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		// The login intent from Screens.login is replayed into MainActivity, whose controller is
		// kept for tearDown.
		main = Robolectric.buildActivity(MainActivity.class, Screens.login(phone, "secret1")).setup();
		return open(main.get(), R.id.my_information_set, SettingActivity.class);
	}

	private AccountAndSafeActivity openAccountAndSafe(String... profile) {
		return open(openSetting(profile), R.id.setting_account_safe_relativelayout, AccountAndSafeActivity.class);
	}

	private BindAccountsActivity openBindAccounts() {
		return open(openAccountAndSafe(), R.id.accounts_safe_bind_relativelayout, BindAccountsActivity.class);
	}

	/** The text of a row of the bind screen opened anew. */
	private static String reopened(int id) {
		// Built without an intent, so the rows can only come from stored data or the server.
		return text(Robolectric.buildActivity(BindAccountsActivity.class).setup().get(), id);
	}

	/** Binds a phone or an e-mail from a new bind screen opened on the row of accounts, then closes that screen. */
	private static void bind(BindAccountsActivity accounts, int row, String address) {
		click(accounts, row);
		// The intent the row started names BindPhoneActivity and tells it whether a phone or an
		// e-mail is bound.
		Intent request = started(accounts);
		ActivityController<BindPhoneActivity> controller = Robolectric.buildActivity(BindPhoneActivity.class, request).setup();
		BindPhoneActivity bind = controller.get();
		type(bind, R.id.bind_phone_input_phone, address);
		clickForToast(bind, R.id.bind_phone_get_verification_code);
		type(bind, R.id.bind_phone_input_verification_code,
				(address.contains("@") ? StubServer.EMAIL_OUTBOX : SMSSDK.OUTBOX).get(address));
		click(bind, R.id.bind_phone_btn);
		// The bind screen finishes only after the server has accepted the code.
		waitFor(() -> bind.isFinishing());
		// The result is passed back by hand with the row's own request, so the bind screen updates
		// its text.
		shadowOf(accounts).receiveResult(request, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent());
		// The bind screen is taken down before the next bind, so a second bind runs with only one
		// such screen alive.
		controller.pause().stop().destroy();
	}

	private PasswordChangeDialog openPasswordChangeDialog() {
		// PasswordChangeDialog is started like an activity from the change-password row.
		return open(openAccountAndSafe(), R.id.account_safe_change_relativelayout, PasswordChangeDialog.class);
	}

	private ChangePasswordActivity openChangePassword(String oldPassword) {
		PasswordChangeDialog dialog = openPasswordChangeDialog();
		// The old password is typed before ok; the change screen opens only when the server
		// accepts it.
		type(dialog, R.id.password_change_dialog_edit, oldPassword);
		return open(dialog, R.id.password_change_dialog_ok, ChangePasswordActivity.class);
	}
}
