/*
 * Robolectric tests that drive the profile editor the way a user does: open it from the My tab,
 * tap a row, build the sub-screen from the intent the editor started, work its wheels, grids or
 * text, press complete and hand the result back, then save and read the user back from the server.
 * The fields main, edit and editorIntent are shared by the helpers: open() records the request
 * intent that complete() later returns the result against, so each opened screen must be completed
 * before the next is opened. Tests set baidu.* system properties to supply the answer of the
 * location buttons, and close() clears them after every test.
 */
package com.drarinor.activity;

import static com.drarinor.TestUtil.appUser;
import static com.drarinor.TestUtil.call;
import static com.drarinor.TestUtil.openMyTab;
import static com.drarinor.TestUtil.text;
import static com.drarinor.TestUtil.waitFor;
import static com.drarinor.TestUtil.online;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravonor.codemonkey.R;
import com.drarinor.TestUtil.Account;
import com.drarinor.adapter.EditCountryAndCityAdapter;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.widget.Sidebar;
import com.drarinor.widget.XCFlowLayout;

import java.io.File;
import java.io.FileOutputStream;

import kankan.wheel.widget.WheelView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditInformationActivityTest {

	/**
	 * Kept so close() can pause, stop and destroy it; it stays null when a test fails before
	 * openEditor().
	 */
	private ActivityController<MainActivity> main;
	/**
	 * The editor under test; the first test replaces it with a freshly reopened editor to check
	 * what was persisted.
	 */
	private EditInformationActivity edit;
	/**
	 * Request intent of the sub-screen last started by open(); complete() passes it to
	 * receiveResult so the editor can match the result to its request.
	 */
	private Intent editorIntent;

	/**
	 * Clearing the location properties keeps one test's located place from leaking into the next
	 * test's location button.
	 */
	@After
	public void close() {
		for (String key : new String[] { "country", "province", "city" }) {
			System.clearProperty("baidu." + key);
		}
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	@Test
	public void editorsReturnTheirValuesAndSaveSendsThem() throws Exception {
		// The returned Account supplies the id and token that save() and call() use to read the
		// server's copy.
		Account me = appUser("资料", "gender", "1");
		openEditor();

		// 1990-05-03 is a Taurus (code 1); saving sends this sign, not the stored one
		EditBrithdayActivity birthday = open(R.id.edit_information_brithday_linearlayout, EditBrithdayActivity.class);
		// Items 90, 4 and 2 give 1990年05月03日 as asserted below, so the year wheel starts at 1900
		// and month and day items count from 1.
		wheel(birthday, R.id.brithday_year).setCurrentItem(90);
		wheel(birthday, R.id.brithday_month).setCurrentItem(4);
		wheel(birthday, R.id.brithday_day).setCurrentItem(2);
		complete(birthday, R.id.edit_brithday_complete);
		assertEquals("1990年05月03日", text(edit, R.id.edit_information_brithday_text));
		// opened again, the wheels start at that date: a turned day keeps year and month, and
		// completing untouched keeps the date and its sign
		birthday = open(R.id.edit_information_brithday_linearlayout, EditBrithdayActivity.class);
		// Day item 14 is the 15th, so the saved birthday becomes 1990年05月15日 while year and month
		// stay from the first pick.
		wheel(birthday, R.id.brithday_day).setCurrentItem(14);
		complete(birthday, R.id.edit_brithday_complete);
		// Completing an untouched reopened screen must keep both the date and horoscope code 1
		// that the save asserts.
		birthday = open(R.id.edit_information_brithday_linearlayout, EditBrithdayActivity.class);
		complete(birthday, R.id.edit_brithday_complete);

		EditBodyHeightActivity height = open(R.id.edit_information_bodyhight_linearlayout, EditBodyHeightActivity.class);
		// Item 3 of the height wheel is the 165-174cm band.
		wheel(height, R.id.bodyheight_pv).setCurrentItem(3);
		complete(height, R.id.edit_body_height_complete);
		assertEquals("165-174cm", text(edit, R.id.edit_information_bodyheight_text));
		// opened again and left unmoved, the height keeps one "cm"
		height = open(R.id.edit_information_bodyhight_linearlayout, EditBodyHeightActivity.class);
		complete(height, R.id.edit_body_height_complete);
		assertEquals("165-174cm", text(edit, R.id.edit_information_bodyheight_text));

		EditBodyTypeActivity type = open(R.id.edit_information_bodytype_linearlayout, EditBodyTypeActivity.class);
		// Item 1 of the type wheel is 匀称, item 2 of work years is 5-10年 and item 3 of income is
		// 15-20万, as the saved user shows.
		wheel(type, R.id.bodytype_pv).setCurrentItem(1);
		complete(type, R.id.edit_body_type_complete);
		EditWorkYear years = open(R.id.edit_information_work_year_linearlayout, EditWorkYear.class);
		wheel(years, R.id.workyear_pv).setCurrentItem(2);
		complete(years, R.id.edit_workyear_complete);
		EditIncomeActivity income = open(R.id.edit_information_my_income_linearlayout, EditIncomeActivity.class);
		wheel(income, R.id.income_pv).setCurrentItem(3);
		complete(income, R.id.edit_income_complete);
		((EditText) edit.findViewById(R.id.edit_information_nickname)).setText("新昵称");
		((EditText) edit.findViewById(R.id.edit_information_marrage)).setText("未婚");

		// The my-comment button saves one's own profile; the returned JSON is the server's user
		// record.
		JSONObject user = save(me, R.id.edit_information_my_comment);
		assertEquals("1990年05月15日", user.getString("birthday"));
		assertEquals(1, user.getInt("horoscope"));
		assertEquals("165-174cm", user.getString("height"));
		assertEquals("匀称", user.getString("shape"));
		assertEquals("5-10年", user.getString("working_life"));
		assertEquals("15-20万", user.getString("income"));
		assertEquals("新昵称", user.getString("nickname"));
		assertEquals("未婚", user.getString("marital_status"));
		// The saved sign is also kept locally under HOROSCOPE; the default 0 lets the assertion
		// tell a stored 1 from an unset value.
		assertEquals(1, Preferences.getInstance(edit).getIntPreference(Contant.HOROSCOPE, 0));
		// the reopened editor shows the saved status
		edit = Screens.openEditor(main.get());
		assertEquals("未婚", text(edit, R.id.edit_information_marrage));
	}

	@Test
	public void nativePlaceKeepsItsCityAndPicksANewOneFromProvinceAndCityLists() throws Exception {
		Account me = appUser("籍贯", "gender", "0");
		// Seeded before the editor opens so it can show country, province and city joined as
		// 中国广东省深圳市.
		Preferences preferences = Preferences.getInstance(RuntimeEnvironment.getApplication());
		preferences.setStringPreference(Contant.COUNTRY_NAME, "中国");
		preferences.setStringPreference(Contant.PROVINCE_NAME, "广东省");
		preferences.setStringPreference(Contant.CITY_NAME, "深圳市");
		openEditor();
		assertEquals("中国广东省深圳市", text(edit, R.id.edit_information_native_place_text));

		EditNativePlaceActivity place = open(R.id.edit_information_native_place_linearlayout,
				EditNativePlaceActivity.class);
		// The place screen's city line joins only province and city, without the country.
		assertEquals("广东省深圳市", text(place, R.id.edit_native_place_city));
		complete(place, R.id.edit_native_place_complete);
		assertEquals("中国广东省深圳市", text(edit, R.id.edit_information_native_place_text));

		place = open(R.id.edit_information_native_place_linearlayout, EditNativePlaceActivity.class);
		place.findViewById(R.id.edit_native_place_city_linearlayout).performClick();
		// The city row starts the list screen for a result; passing true as default makes the
		// assertion fail if the isCountry extra is missing.
		ShadowActivity.IntentForResult pick = shadowOf(place).getNextStartedActivityForResult();
		assertFalse(pick.intent.getBooleanExtra("isCountry", true));
		EditCountryAndCityActivity lists = Robolectric.buildActivity(EditCountryAndCityActivity.class, pick.intent)
				.setup().get();
		ListView list = (ListView) lists.findViewById(R.id.edit_countryandcity_list);
		// The province list fills asynchronously, so the test polls until 浙江省 appears before
		// tapping it.
		waitFor(() -> position(list, "浙江省") >= 0);
		// offline, a province tap leaves the provinces to be tapped again
		online(false);
		// Offline, the tap shows the no-connection toast and the list keeps its provinces, so 浙江省
		// is found again at the same lookup.
		list.performItemClick(null, position(list, "浙江省"), 0);
		assertEquals(lists.getString(R.string.internet_not_connect), ShadowToast.getTextOfLatestToast());
		online(true);
		list.performItemClick(null, position(list, "浙江省"), 0);
		waitFor(() -> position(list, "杭州市") >= 0);
		list.performItemClick(null, position(list, "杭州市"), 0);
		// A city tap finishes the list screen; its result is then returned to the place screen
		// with the request intent it was started by.
		assertTrue(lists.isFinishing());
		shadowOf(place).receiveResult(pick.intent, shadowOf(lists).getResultCode(), shadowOf(lists).getResultIntent());
		assertEquals("浙江省杭州市", text(place, R.id.edit_native_place_city));
		complete(place, R.id.edit_native_place_complete);

		// The place is stored by name: country_id, province_id and city_id hold the chosen names.
		JSONObject user = save(me, R.id.edit_information_my_comment);
		assertEquals("中国", user.getString("country_id"));
		assertEquals("浙江省", user.getString("province_id"));
		assertEquals("杭州市", user.getString("city_id"));

		// a located foreign country closes the city row
		System.setProperty("baidu.country", "日本");
		System.setProperty("baidu.province", "东京都");
		System.setProperty("baidu.city", "新宿区");
		EditNativePlaceActivity located = open(R.id.edit_information_native_place_linearlayout,
				EditNativePlaceActivity.class);
		located.findViewById(R.id.edit_native_place_location).performClick();
		waitFor(() -> "日本".equals(text(located, R.id.edit_native_place_country)));
		// Clearing earlier starts ensures the null check below sees only what the city-row tap
		// starts.
		shadowOf(located).clearNextStartedActivities();
		located.findViewById(R.id.edit_native_place_city_linearlayout).performClick();
		// No picker is started, so for a foreign located country the city row stays closed.
		assertNull(shadowOf(located).getNextStartedActivityForResult());
	}

	@Test
	public void aForeignCountryPickedWithTheIndexCanBeSaved() throws Exception {
		Account me = appUser("海外", "gender", "1");
		openEditor();
		EditNativePlaceActivity place = open(R.id.edit_information_native_place_linearlayout,
				EditNativePlaceActivity.class);
		// The country row starts the same list screen, here listing countries.
		place.findViewById(R.id.edit_native_place_country_linearlayout).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(place).getNextStartedActivityForResult();
		EditCountryAndCityActivity lists = Robolectric.buildActivity(EditCountryAndCityActivity.class, pick.intent)
				.setup().get();
		ListView list = (ListView) lists.findViewById(R.id.edit_countryandcity_list);
		waitFor(() -> position(list, "日本") >= 0);

		// touching "H" on the index moves the list to the first country under H
		Sidebar sidebar = (Sidebar) lists.findViewById(R.id.edit_countryandcity_sidebar);
		// Idling lets the sidebar lay out so getHeight() is non-zero before the touch point is
		// computed.
		ShadowLooper.idleMainLooper();
		// Aims at the middle of H's band, taking 26 equal letter bands from A: H gives 7.5/26 of
		// the height, e.g. 150 on a 520-pixel sidebar.
		float y = sidebar.getHeight() * ("H".charAt(0) - 'A' + 0.5f) / 26;
		sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		sidebar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
		// Idling lets the list finish its jump before the first visible row is read.
		ShadowLooper.idleMainLooper();
		EditCountryAndCityAdapter adapter = (EditCountryAndCityAdapter) list.getAdapter();
		assertEquals("H", adapter.getItem(list.getFirstVisiblePosition()).getHead());

		list.performItemClick(null, position(list, "日本"), 0);
		shadowOf(place).receiveResult(pick.intent, shadowOf(lists).getResultCode(), shadowOf(lists).getResultIntent());
		assertEquals("日本", text(place, R.id.edit_native_place_country));
		// Picking a foreign country clears the city, so the native place shows only 日本.
		assertEquals("", text(place, R.id.edit_native_place_city));
		complete(place, R.id.edit_native_place_complete);
		assertEquals("日本", text(edit, R.id.edit_information_native_place_text));

		assertEquals("日本", save(me, R.id.edit_information_my_comment).getString("country_id"));

		// a located 中国 opens the province list from the city row
		EditNativePlaceActivity located = open(R.id.edit_information_native_place_linearlayout,
				EditNativePlaceActivity.class);
		// With no location properties set in this test, the located country is 中国, and the city
		// row then opens the province list (isCountry false).
		located.findViewById(R.id.edit_native_place_location).performClick();
		waitFor(() -> "中国".equals(text(located, R.id.edit_native_place_country)));
		located.findViewById(R.id.edit_native_place_city_linearlayout).performClick();
		assertFalse(shadowOf(located).getNextStartedActivityForResult().intent.getBooleanExtra("isCountry", true));
	}

	@Test
	public void taProfileKeepsItsPlaceFromTheServerAndIsSaved() throws Exception {
		Account me = appUser("找TA", "gender", "1");
		// TA wishes are stored on the server first, so the editor must load them; the waitFor
		// below covers that load.
		call(Contant.updateYoursTa, me.token, "ta_gender", "0", "ta_country_id", "中国", "ta_province_id", "广东省",
				"ta_city_id", "深圳市", "ta_appearance", "温柔气质型,", "ta_horoscope", "白羊座,");
		openEditor();
		waitFor(() -> "中国广东省深圳市".equals(text(edit, R.id.edit_information_ta_address)));
		// Switches the editor to its TA side so the TA rows and the TA save button apply.
		edit.findViewById(R.id.edit_information_ta).performClick();

		EditNativePlaceActivity place = open(R.id.edit_information_ta_address_linearlayout,
				EditNativePlaceActivity.class);
		// The editor hands the stored country to the place screen as the EDIT_NATIVE_PLACE_COUNTRY
		// extra of the recorded request.
		assertEquals("中国", editorIntent.getStringExtra(EditNativePlaceActivity.EDIT_NATIVE_PLACE_COUNTRY));
		assertEquals("广东省深圳市", text(place, R.id.edit_native_place_city));
		complete(place, R.id.edit_native_place_complete);
		assertEquals("中国广东省深圳市", text(edit, R.id.edit_information_ta_address));

		EditAgeActvity age = open(R.id.edit_information_ta_age_linearlayout, EditAgeActvity.class);
		// Age item 3 is 23~25 and income item 2 is 10-15万, as read back below.
		wheel(age, R.id.edit_age_wv).setCurrentItem(3);
		complete(age, R.id.edit_age_complete);
		EditIncomeActivity income = open(R.id.edit_information_ta_income_linearlayout, EditIncomeActivity.class);
		wheel(income, R.id.income_pv).setCurrentItem(2);
		complete(income, R.id.edit_income_complete);

		// The TA button saves the TA wishes; save()'s returned user is ignored and the TA record
		// is fetched with getYoursTa instead.
		save(me, R.id.edit_information_ta_comment);
		JSONObject ta = call(Contant.getYoursTa, me.token).getJSONObject("msg").getJSONObject("ta");
		assertEquals("中国", ta.getString("ta_country_id"));
		assertEquals("广东省", ta.getString("ta_province_id"));
		assertEquals("深圳市", ta.getString("ta_city_id"));
		assertEquals("23~25", ta.getString("ta_age"));
		assertEquals("10-15万", ta.getString("ta_income"));
		// Gender, horoscope and appearance were not edited, so they must survive the save exactly
		// as sent, trailing commas included.
		assertEquals(0, ta.getInt("ta_gender"));
		assertEquals("白羊座,", ta.getString("ta_horoscope"));
		assertEquals("温柔气质型,", ta.getString("ta_appearance"));
	}

	@Test
	public void professionIsOneForMeAndAListForTa() throws Exception {
		Account me = appUser("职业", "gender", "1");
		openEditor();
		EditMyWorkActivity work = open(R.id.edit_information_work_linearlayout, EditMyWorkActivity.class);
		// For one's own profession a second pick replaces the first: item 4 (市场) then item 10 (学生)
		// leaves only 学生.
		click(work, R.id.edit_work_gridview, 4);
		click(work, R.id.edit_work_gridview, 10);
		assertEquals("学生", text(work, R.id.edit_work_edit_work));
		complete(work, R.id.edit_work_complete);
		assertEquals("学生", text(edit, R.id.edit_information_work_text));

		edit.findViewById(R.id.edit_information_ta).performClick();
		work = open(R.id.edit_information_ta_work_linearlayout, EditMyWorkActivity.class);
		// the own-profession item, picked first and left empty, adds no comma
		click(work, R.id.edit_work_gridview, 25);
		click(work, R.id.edit_work_gridview, 4);
		assertEquals("市场", text(work, R.id.edit_work_edit_work));
		click(work, R.id.edit_work_gridview, 10);
		assertEquals("市场,学生", text(work, R.id.edit_work_edit_work));
		// taking back the first, or the empty own item, keeps the others as a list
		click(work, R.id.edit_work_gridview, 4);
		assertEquals("学生", text(work, R.id.edit_work_edit_work));
		click(work, R.id.edit_work_gridview, 4);
		click(work, R.id.edit_work_gridview, 25);
		assertEquals("学生,市场", text(work, R.id.edit_work_edit_work));
		// the last item lets the user type a profession of their own
		click(work, R.id.edit_work_gridview, 25);
		EditText field = (EditText) work.findViewById(R.id.edit_work_edit_work);
		assertEquals("学生,市场,", field.getText().toString());
		assertTrue(field.isFocusableInTouchMode());
		field.append("歌手");
		complete(work, R.id.edit_work_complete);
		assertEquals("学生,市场,歌手", text(edit, R.id.edit_information_ta_wrok));

		save(me, R.id.edit_information_ta_comment);
		assertEquals("学生,市场,歌手", call(Contant.getYoursTa, me.token).getJSONObject("msg").getJSONObject("ta")
				.getString("ta_profession"));
		// Switching back to one's own side makes the my-comment button save one's own profile,
		// whose profession stayed the single 学生.
		edit.findViewById(R.id.edit_information_my).performClick();
		assertEquals("学生", save(me, R.id.edit_information_my_comment).getString("profession"));
	}

	@Test
	public void hobbiesComeFromTheWholeListAndStopAtEight() throws Exception {
		Account me = appUser("爱好", "gender", "0");
		openEditor();
		EditHoppyAndAppointmentActivity hobby = open(R.id.edit_information_my_hobby_linearlayout,
				EditHoppyAndAppointmentActivity.class);
		// This layout holds the candidate tags on show; the change button replaces them with other
		// candidates.
		XCFlowLayout shown = (XCFlowLayout) hobby.findViewById(R.id.edit_hobby_xcflowlayout);
		// 小提琴 is the last of the 28 candidates
		for (int i = 0; i < 100 && tag(shown, "小提琴") == null; i++) {
			hobby.findViewById(R.id.eidt_hobby_change).performClick();
		}
		assertNotNull(tag(shown, "小提琴"));

		int picked = 0;
		// When every shown tag is picked, the change button brings new candidates; idling after
		// each tap lets the picked flag and counter update.
		while (picked < 8) {
			TextView free = unpicked(shown);
			if (free == null) {
				hobby.findViewById(R.id.eidt_hobby_change).performClick();
				continue;
			}
			free.performClick();
			ShadowLooper.idleMainLooper();
			picked++;
		}
		// The counter shows how many picks remain, so 0 after eight.
		assertEquals("0", text(hobby, R.id.edit_hobby_number));
		while (unpicked(shown) == null) {
			hobby.findViewById(R.id.eidt_hobby_change).performClick();
		}
		// A ninth pick is refused with the limit toast and the selected layout keeps eight tags.
		unpicked(shown).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("已经达到上限了，不能再加了呢", ShadowToast.getTextOfLatestToast());
		assertEquals(8, ((ViewGroup) hobby.findViewById(R.id.edit_hobby_selected_xcflowlayout)).getChildCount());

		complete(hobby, R.id.edit_hobby_commenet);
		assertEquals(8, ((ViewGroup) edit.findViewById(R.id.edit_information_my_hobby)).getChildCount());
		// Hobbies are saved comma-separated, so splitting gives one entry per pick.
		assertEquals(8, save(me, R.id.edit_information_my_comment).getString("hobby").split(",").length);
	}

	@Test
	public void atMostThreeAppearanceTypes() throws Exception {
		Account me = appUser("外形", "gender", "1");
		openEditor();
		// Taps items 0 to 3; the fourth is refused with the toast, and the save keeps the first
		// three, each followed by a comma.
		for (int i = 0; i < 4; i++) {
			click(edit, R.id.edit_information_shape_type_gridview, i);
		}
		assertEquals("只能选3个外形类型哦~~~^_^~~~", ShadowToast.getTextOfLatestToast());
		assertEquals("搞怪犯二型,美人型,人傻钱多型,", save(me, R.id.edit_information_my_comment).getString("appearance"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs: the gallery pick decodes its file there
	public void avatarPopupOpensTheCameraAndUploadsThePicture() throws Exception {
		appUser("头像", "gender", "1");
		openEditor();
		edit.findViewById(R.id.edit_information_avatar).performClick();
		// The avatar tap shows a popup window, fetched here from the application's shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// the popup hangs on the shown layout, not on a detached copy of it
		assertSame(edit.getWindow().getDecorView(), Screens.anchorRoot(popup));
		popup.getContentView().findViewById(R.id.item_popupwindows_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());

		// A camera result carries its picture as a Bitmap in the data extra, here a 40x40 one.
		Intent picture = new Intent();
		picture.putExtra("data", Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888));
		Screens.upload(edit, camera.intent, picture);
		// After the upload the HEAD preference holds an address under Contant.uri; later steps
		// compare against this value.
		String head = Preferences.getInstance(edit).getStringPreference(Contant.HEAD, "");
		assertTrue(head.startsWith(Contant.uri));

		// a gallery whose provider gives no cursor uploads nothing
		edit.findViewById(R.id.edit_information_avatar).performClick();
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://gallery/0")));
		assertEquals(head, Preferences.getInstance(edit).getStringPreference(Contant.HEAD, ""));

		// a picture picked in the gallery is found by its file path, shown scaled down and uploaded
		File file = File.createTempFile("pick", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(1920, 3200, Bitmap.Config.RGB_565).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(edit.getContentResolver()).setCursor(new BaseCursor() {
			public boolean moveToFirst() { return true; }
			public int getColumnIndex(String column) { return 0; }
			public String getString(int column) { return file.getPath(); }
			public void close() {}
		});
		edit.findViewById(R.id.edit_information_avatar).performClick();
		popup.getContentView().findViewById(R.id.item_popupwindows_Photo).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		Screens.upload(edit, gallery.intent, new Intent().setData(Uri.parse("content://gallery/1")));
		assertNotEquals(head, Preferences.getInstance(edit).getStringPreference(Contant.HEAD, ""));
		ImageView avatar = (ImageView) edit.findViewById(R.id.edit_information_avatar);
		// The picture shown is 480 wide, a quarter of the 1920-pixel file.
		assertEquals(480, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());
	}

	/** Opens the editor from the My tab's avatar, as a user does. */
	private void openEditor() {
		main = openMyTab();
		edit = Screens.openEditor(main.get());
	}

	/** Clicks a row of the editor and starts the screen it asks for. */
	private <T extends Activity> T open(int rowId, Class<T> type) {
		edit.findViewById(rowId).performClick();
		ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(type.getName(), started.intent.getComponent().getClassName());
		editorIntent = started.intent;
		return Robolectric.buildActivity(type, started.intent).setup().get();
	}

	/** Clicks the editor's complete button and hands its result back to the profile editor. */
	private void complete(Activity editor, int completeId) {
		editor.findViewById(completeId).performClick();
		assertTrue(editor.isFinishing());
		shadowOf(edit).receiveResult(editorIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	/** Saves with the given button and returns the user the server now holds. */
	private JSONObject save(Account me, int button) throws Exception {
		int toasts = ShadowToast.shownToastCount();
		edit.findViewById(button).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts
				&& "上传资料成功".equals(ShadowToast.getTextOfLatestToast()));
		return call(Contant.getOther + me.id, me.token).getJSONObject("msg").getJSONObject("user");
	}

	private static WheelView wheel(Activity activity, int id) {
		return (WheelView) activity.findViewById(id);
	}

	/**
	 * The item position doubles as its id; idling runs work the click posts to the main looper.
	 */
	private static void click(Activity activity, int gridId, int position) {
		AdapterView<?> grid = (AdapterView<?>) activity.findViewById(gridId);
		grid.performItemClick(null, position, position);
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Linear scan by name returning -1 when absent, so it also serves as a waitFor condition while
	 * the list loads.
	 */
	private static int position(ListView list, String name) {
		EditCountryAndCityAdapter adapter = (EditCountryAndCityAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(adapter.getItem(i).getName())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the first child whose text matches, or null when none is shown.
	 */
	private static TextView tag(XCFlowLayout flow, String text) {
		for (int i = 0; i < flow.getChildCount(); i++) {
			if (text.equals(((TextView) flow.getChildAt(i)).getText().toString())) {
				return (TextView) flow.getChildAt(i);
			}
		}
		return null;
	}

	/** A shown tag not picked yet (网球 is listed twice, so it is left alone). */
	private static TextView unpicked(XCFlowLayout flow) {
		for (int i = 0; i < flow.getChildCount(); i++) {
			TextView tag = (TextView) flow.getChildAt(i);
			// Each tag's view tag holds its Boolean picked flag.
			if (!(Boolean) tag.getTag() && !"网球".equals(tag.getText().toString())) {
				return tag;
			}
		}
		return null;
	}
}
