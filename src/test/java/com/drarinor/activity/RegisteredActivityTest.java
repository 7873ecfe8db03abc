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
import android.widget.PopupWindow;

import com.bravonor.codemonkey.R;
import com.drarinor.TestUtil;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;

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
	public void registerByPhoneWithSmsCode() {
		RegisteredActivity registered = open(R.id.login_phone_register);
		String phone = TestUtil.newPhone();
		type(registered, R.id.registered_input_phone, phone);
		assertEquals("验证码已经发送,请耐心等待", clickForToast(registered, R.id.registered_get_verification_code));
		type(registered, R.id.registered_input_verification_code, SMSSDK.OUTBOX.get(phone));
		assertEquals("提交验证码成功", clickForToast(registered, R.id.registered_nextbtn));
		assertTrue(visible(registered, R.id.phone_password_registered_linearlayout));
		type(registered, R.id.registered_input_phone_password, "secret1");
		type(registered, R.id.registered_confirm_phone_password, "secret1");
		Screens.open(registered, R.id.registered_complete_phone, UserInformationActivity.class);
		assertTrue(preferences.getBooleanPreference(Contant.isLOGIN, false));
		assertTrue(preferences.getIntPreference(Contant.USER_ID, 0) > 0);
	}

	@Test
	public void wrongSmsCodeKeepsPasswordStepHidden() {
		RegisteredActivity registered = open(R.id.login_phone_register);
		String phone = TestUtil.newPhone();
		type(registered, R.id.registered_input_phone, phone);
		clickForToast(registered, R.id.registered_get_verification_code);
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
		TestUtil.register(email, "secret1", 2);
		RegisteredActivity registered = fillEmail(email);
		click(registered, R.id.registered_complete_email);

		waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.dialog_user_had_yes) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_user_had_yes).performClick();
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
		click(brithday, R.id.edit_brithday_complete);
		shadowOf(info).receiveResult(brithday.getIntent(), shadowOf(brithday).getResultCode(),
				shadowOf(brithday).getResultIntent());
		assertEquals("1990年05月03日", TestUtil.text(info, R.id.user_information_brithday_text));

		// 头像：拍照
		click(info, R.id.user_information_avatar);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		Screens.upload(info, started(info), new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		assertTrue(preferences.getStringPreference(Contant.HEAD, "").startsWith("http://127.0.0.1"));

		click(info, R.id.user_information_yes);
		Intent edit = started(info);
		assertEquals(EditInformationActivity.class.getName(), edit.getComponent().getClassName());
		waitFor(() -> "小明".equals(preferences.getStringPreference(Contant.NICKNAME, "")));
		assertEquals(1, preferences.getIntPreference(Contant.GENDER, 0));

		JSONObject user = TestUtil.call(Contant.getOther + preferences.getIntPreference(Contant.USER_ID, 0),
				preferences.getStringPreference(Contant.TOKEN, "")).getJSONObject("msg").getJSONObject("user");
		assertEquals("小明", user.getString("nickname"));
		assertEquals(1, user.getInt("horoscope"));
		assertEquals(preferences.getStringPreference(Contant.HEAD, ""), user.getString("head"));
	}

	@Test
	public void registerByEmailAndSkipTheProfile() {
		UserInformationActivity info = registerByEmail(Screens.newEmail());
		assertTrue(preferences.getBooleanPreference(Contant.isLOGIN, false));
		type(info, R.id.user_information_nickname, "小红");
		click(info, R.id.user_information_no);

		assertEquals(MainActivity.class.getName(), started(info).getComponent().getClassName());
		waitFor(() -> "小红".equals(preferences.getStringPreference(Contant.NICKNAME, "")));
		// the radios left alone keep the stored gender: a new account is a man
		assertEquals(1, preferences.getIntPreference(Contant.GENDER, 0));
	}

	private static RegisteredActivity open(int button) {
		return Screens.open(Robolectric.buildActivity(Login_Main.class).setup().get(), button, RegisteredActivity.class);
	}

	private static RegisteredActivity fillEmail(String email) {
		RegisteredActivity registered = open(R.id.login_email_register);
		assertTrue(visible(registered, R.id.email_registered_linearlayout));
		type(registered, R.id.registered_input_email, email);
		type(registered, R.id.registered_input_email_password, "secret1");
		type(registered, R.id.registered_confirm_email_password, "secret1");
		return registered;
	}

	private static UserInformationActivity registerByEmail(String email) {
		RegisteredActivity registered = fillEmail(email);
		return Screens.open(registered, R.id.registered_complete_email, UserInformationActivity.class);
	}
}
