/*
 * Robolectric tests for sign-up by phone and by e-mail, the profile screen that follows, and the
 * dialog for an e-mail already in use. Each flow moves through Screens helpers that click a view
 * and build the activity its intent names, so screens are chained as the app chains them.
 * Verification codes are read from the SMS and e-mail outboxes, keyed by the phone or address.
 * Results are checked in Preferences and by fetching the user record from the server with the
 * stored token. The private helpers build on each other: open starts at a fresh login screen,
 * fillEmail fills the e-mail form and registerByEmail submits it.
 */
package com.drarinor.activity;

import static com.drarinor.TestUtil.waitFor;
import static com.drarinor.activity.Screens.click;
import static com.drarinor.activity.Screens.clickForToast;
import static com.drarinor.activity.Screens.started;
import static com.drarinor.activity.Screens.type;
import static com.drarinor.activity.Screens.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bravonor.codemonkey.R;
import com.drarinor.TestUtil;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.db.UserDao;
import com.drarinor.domain.User;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.smssdk.SMSSDK;
import stubs.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisteredActivityTest {

	/**
	 * Fetched after TestUtil.reset for every test, from the application context whose values the
	 * screens write.
	 */
	private Preferences preferences;

	@BeforeClass
	public static void server() {
		StubServer.start();
	}

	@Before
	public void setUp() {
		TestUtil.reset();
		preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void registerByPhoneAfterAnotherUserLeft() throws Exception {
		// user A, with a friend, a bound QQ and the phone search off, logs out
		TestUtil.Account a = TestUtil.account("A", "cell_searchable", "false");
		// Binds a QQ id to A directly on the server with A's token, so the new user can later be
		// checked for not seeing it.
		TestUtil.call(Contant.bindingThirdpartyID, a.token, "user_id", "" + a.id, "qq", "qq" + a.id);
		// Screens.login types A's name and password on a fresh login screen and returns the intent
		// for MainActivity.
		MainActivity mainA = Robolectric.buildActivity(MainActivity.class, Screens.login(a.name, "secret1")).setup().get();
		User friend = new User();
		friend.setUsername("friend" + a.id);
		friend.setNick("A的朋友");
		// Stored in the local contact table with mainA as context; this row must not appear in B's
		// contact list.
		new UserDao(mainA).saveContact(friend);
		SettingActivity setting = Screens.open(mainA, R.id.my_information_set, SettingActivity.class);
		click(setting, R.id.setting_logout);

		// The logout leads to Login_Main, whose phone-register button opens the sign-up screen.
		RegisteredActivity registered = Screens.open(Screens.next(setting, Login_Main.class), R.id.login_phone_register,
				RegisteredActivity.class);
		String phone = TestUtil.newPhone();
		type(registered, R.id.registered_input_phone, phone);
		assertEquals("验证码已经发送,请耐心等待", clickForToast(registered, R.id.registered_get_verification_code));
		// The code comes from the SMS outbox under the phone it was sent to.
		type(registered, R.id.registered_input_verification_code, SMSSDK.OUTBOX.get(phone));
		assertEquals("提交验证码成功", clickForToast(registered, R.id.registered_nextbtn));
		// The password step is shown only after the code has been accepted.
		assertTrue(visible(registered, R.id.phone_password_registered_linearlayout));
		type(registered, R.id.registered_input_phone_password, "secret1");
		type(registered, R.id.registered_confirm_phone_password, "secret1");
		UserInformationActivity info = Screens.open(registered, R.id.registered_complete_phone,
				UserInformationActivity.class);
		assertTrue(preferences.getBooleanPreference(Contant.isLOGIN, false));
		int id = preferences.getIntPreference(Contant.USER_ID, 0);
		// A larger id than A's shows that B got a new account and not A's.
		assertTrue(id > a.id);

		// B sees nothing of A's: no friend, no binding, a new account's privacy
		MainActivity main = Screens.open(info, R.id.user_information_no, MainActivity.class);
		// The contact list holds a single row, so A's locally saved friend must not have been
		// carried over.
		assertEquals(1, ((ListView) main.findViewById(R.id.main_contact_listview)).getAdapter().getCount());
		AccountAndSafeActivity safe = Screens.open(Screens.open(main, R.id.my_information_set, SettingActivity.class),
				R.id.setting_account_safe_relativelayout, AccountAndSafeActivity.class);
		BindAccountsActivity accounts = Screens.open(safe, R.id.accounts_safe_bind_relativelayout,
				BindAccountsActivity.class);
		// The QQ row must show the prompt to bind, not A's QQ id.
		assertEquals(accounts.getString(R.string.bind_accound_onclick_bind),
				TestUtil.text(accounts, R.id.bind_accounts_qq_text));
		PrivateActivity privacy = Screens.open(safe, R.id.account_safe_private_relativelayout, PrivateActivity.class);
		// The toggles read in order as phone, recommend friend and diary: the first two on, the
		// diary off, for a new account.
		assertEquals("开开关", SettingActivityTest.switches(privacy));
		// Turning the diary switch on uploads the profile, after which the server must report all
		// three flags true.
		assertEquals("上传资料成功", clickForToast(privacy, R.id.private_check_diary_togglebtn));
		// getOther with the id appended returns the user under msg.user; the stored token is sent
		// with the request.
		JSONObject user = TestUtil.call(Contant.getOther + id, preferences.getStringPreference(Contant.TOKEN, ""))
				.getJSONObject("msg").getJSONObject("user");
		assertTrue(user.getBoolean("cell_searchable"));
		assertTrue(user.getBoolean("phonebook_usable"));
		assertTrue(user.getBoolean("dairy_open"));
	}

	@Test
	public void wrongSmsCodeKeepsPasswordStepHidden() {
		RegisteredActivity registered = open(R.id.login_phone_register);
		String phone = TestUtil.newPhone();
		type(registered, R.id.registered_input_phone, phone);
		clickForToast(registered, R.id.registered_get_verification_code);
		// A "9" appended to the real code makes it one digit longer, so it can never match.
		type(registered, R.id.registered_input_verification_code, SMSSDK.OUTBOX.get(phone) + "9");

		assertEquals("验证码错误,请重新输入", clickForToast(registered, R.id.registered_nextbtn));
		assertFalse(visible(registered, R.id.phone_password_registered_linearlayout));
		// 获取验证码重新可用
		assertTrue(registered.findViewById(R.id.registered_get_verification_code).isClickable());
		assertEquals("重新发送", TestUtil.text(registered, R.id.registered_get_verification_code));
	}

	@Test
	public void existingUserGetsUserHadDialog() throws Exception {
		String email = Screens.newEmail();
		// Registers the address on the server first with type 2, the loginType the e-mail logins
		// use, so sign-up finds it taken.
		TestUtil.register(email, "secret1", 2);
		RegisteredActivity registered = fillEmail(email);
		click(registered, R.id.registered_complete_email);

		// Waits for a dialog that has the yes button, since a waiting dialog can be the latest one
		// before the reply arrives.
		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_user_had_yes) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_user_had_yes).performClick();
		// Confirming the dialog closes the sign-up screen.
		assertTrue(registered.isFinishing());
	}

	@Test
	public void completeProfileSavesAndOpensEditInformation() throws Exception {
		UserInformationActivity info = registerByEmail(Screens.newEmail());
		type(info, R.id.user_information_nickname, "小明");
		click(info, R.id.user_information_man_radio);
		click(info, R.id.user_information_woman_orientation_radio);

		// 生日：转动滚轮到 1990年05月03日 (金牛座, 1)
		EditBrithdayActivity brithday = Screens.open(info, R.id.user_information_brithday_linearlayout,
				EditBrithdayActivity.class);
		((kankan.wheel.widget.WheelView) brithday.findViewById(R.id.brithday_year)).setCurrentItem(90);
		((kankan.wheel.widget.WheelView) brithday.findViewById(R.id.brithday_month)).setCurrentItem(4);
		((kankan.wheel.widget.WheelView) brithday.findViewById(R.id.brithday_day)).setCurrentItem(2);
		// The wheels were set to items 90, 4 and 2, which the text check below reads as
		// 1990年05月03日.
		click(brithday, R.id.edit_brithday_complete);
		// The birthday screen's result is handed back by hand, with its own intent as the request.
		shadowOf(info).receiveResult(brithday.getIntent(), shadowOf(brithday).getResultCode(),
				shadowOf(brithday).getResultIntent());
		assertEquals("1990年05月03日", TestUtil.text(info, R.id.user_information_brithday_text));

		// 头像：拍照
		click(info, R.id.user_information_avatar);
		// The avatar click shows a popup; the latest popup is taken from the application's shadow.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		// The intent that the camera item started is answered with an 8 by 8 bitmap in the data
		// extra. upload waits for the success toast and checks that one waiting dialog was shown
		// and then closed.
		Screens.upload(info, started(info), new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		// HEAD must now hold an address on the local server, where the picture was uploaded.
		assertTrue(preferences.getStringPreference(Contant.HEAD, "").startsWith("http://127.0.0.1"));

		click(info, R.id.user_information_yes);
		// The yes button goes on to EditInformationActivity and saves the profile.
		Intent edit = started(info);
		assertEquals(EditInformationActivity.class.getName(), edit.getComponent().getClassName());
		// The nickname is written after the server replies, so the test polls for it.
		waitFor(() -> "小明".equals(preferences.getStringPreference(Contant.NICKNAME, "")));
		// The man radio was clicked, and it must be stored as GENDER 1.
		assertEquals(1, preferences.getIntPreference(Contant.GENDER, 0));

		JSONObject user = TestUtil.call(Contant.getOther + preferences.getIntPreference(Contant.USER_ID, 0),
				preferences.getStringPreference(Contant.TOKEN, "")).getJSONObject("msg").getJSONObject("user");
		assertEquals("小明", user.getString("nickname"));
		// The horoscope is derived from the chosen birthday; 05-03 must give 1.
		assertEquals(1, user.getInt("horoscope"));
		// The server's head must equal the address stored in HEAD after the upload.
		assertEquals(preferences.getStringPreference(Contant.HEAD, ""), user.getString("head"));
	}

	@Test
	public void registerByEmailAndSkipTheProfile() {
		UserInformationActivity info = registerByEmail(Screens.newEmail());
		assertTrue(preferences.getBooleanPreference(Contant.isLOGIN, false));
		type(info, R.id.user_information_nickname, "小红");
		// The no button skips the profile, but the typed nickname must still be saved.
		click(info, R.id.user_information_no);

		assertEquals(MainActivity.class.getName(), started(info).getComponent().getClassName());
		waitFor(() -> "小红".equals(preferences.getStringPreference(Contant.NICKNAME, "")));
		// the radios left alone keep the stored gender: a new account is a man
		assertEquals(1, preferences.getIntPreference(Contant.GENDER, 0));
	}

	private static RegisteredActivity open(int button) {
		// Builds a fresh login screen and opens the sign-up screen from the given button, which
		// chooses phone or e-mail.
		return Screens.open(Robolectric.buildActivity(Login_Main.class).setup().get(), button, RegisteredActivity.class);
	}

	private static RegisteredActivity fillEmail(String email) {
		RegisteredActivity registered = open(R.id.login_email_register);
		// Opening from the e-mail button must show the e-mail form.
		assertTrue(visible(registered, R.id.email_registered_linearlayout));
		type(registered, R.id.registered_input_email, email);
		type(registered, R.id.registered_input_email_password, "secret1");
		type(registered, R.id.registered_confirm_email_password, "secret1");
		return registered;
	}

	private static UserInformationActivity registerByEmail(String email) {
		RegisteredActivity registered = fillEmail(email);
		// The complete button registers the address and opens the profile screen.
		return Screens.open(registered, R.id.registered_complete_email, UserInformationActivity.class);
	}
}
