/*
 * Robolectric tests for the delivery address list reached from the profile editor: addresses are
 * added, located, edited, made default, swiped away and the default returned to the editor.
 * openAddresses() builds the list screen from the editor's request; startAdd() builds the add
 * screen and keeps its request in lastAdd, which the one-argument finishAdd() uses to hand the
 * result back, so each startAdd must be followed by its finishAdd. The baidu.address property
 * supplies the location button's answer and close() clears it.
 */
package com.drarinor.activity;

import static com.drarinor.TestUtil.appUser;
import static com.drarinor.TestUtil.call;
import static com.drarinor.TestUtil.openMyTab;
import static com.drarinor.TestUtil.text;
import static com.drarinor.TestUtil.waitFor;
import static com.drarinor.TestUtil.online;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.bravonor.codemonkey.R;
import com.drarinor.TestUtil.Account;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.domain.AddressInfo;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditMyAddressActivityTest {

	private ActivityController<MainActivity> main;
	private EditInformationActivity edit;
	private EditMyAddressActivity addresses;

	/**
	 * Clears the located address so it does not reach the next test, then tears down the main
	 * screen.
	 */
	@After
	public void close() {
		System.clearProperty("baidu.address");
		if (main != null) {
			main.pause().stop().destroy();
		}
	}

	@Test
	public void addressesAreAddedEditedMadeDefaultDeletedBySwipeAndReturned() throws Exception {
		Account me = appUser("收货", "gender", "1");
		ShadowActivity.IntentForResult list = openAddresses();

		// Set before the location tap; the located text arrives asynchronously, hence the waitFor.
		System.setProperty("baidu.address", "浙江省杭州市西湖区文三路");
		EditAddAddressActivity add = startAdd(R.id.edit_my_address_add);
		add.findViewById(R.id.edit_add_address_location).performClick();
		waitFor(() -> "浙江省杭州市西湖区文三路".equals(text(add, R.id.edit_add_address_editaddress)));
		// A null address keeps the located text in the field.
		fill(add, null, "王五", "13900000001");
		finishAdd(add);
		EditAddAddressActivity second = startAdd(R.id.edit_my_address_add);
		fill(second, "上海市浦东新区世纪大道1号", "赵六", "13900000002");
		finishAdd(second);
		ListView rows = (ListView) addresses.findViewById(R.id.edit_my_address_listview);
		assertEquals(2, rows.getAdapter().getCount());

		// a row tap edits that address
		rows.performItemClick(null, 1, 1);
		ShadowActivity.IntentForResult started = shadowOf(addresses).getNextStartedActivityForResult();
		assertTrue(started.intent.getBooleanExtra(EditAddAddressActivity.EDIT_ADD_ADDRESS_UPDATE_ADDRESS, false));
		EditAddAddressActivity change = Robolectric.buildActivity(EditAddAddressActivity.class, started.intent).setup()
				.get();
		fill(change, null, null, "13900000003");
		// This screen was started by the row tap, not by startAdd, so its own request is passed
		// rather than lastAdd.
		finishAdd(change, started);
		assertEquals("13900000003", ((AddressInfo) rows.getAdapter().getItem(1)).getPhone());

		// the default icon of the first row makes it the default address
		ShadowLooper.idleMainLooper();
		rows.getChildAt(0).findViewById(R.id.edit_my_address_item_default).performClick();
		waitFor(() -> "更新收货地址成功".equals(ShadowToast.getTextOfLatestToast()));
		// The new default's address is also kept locally under DEFAULT_ADDRESS.
		assertEquals("浙江省杭州市西湖区文三路",
				Preferences.getInstance(addresses).getStringPreference(Contant.DEFAULT_ADDRESS, ""));
		// offline, the second row's icon leaves the first the default
		online(false);
		rows.getChildAt(1).findViewById(R.id.edit_my_address_item_default).performClick();
		assertEquals(addresses.getString(R.string.internet_not_connect), ShadowToast.getTextOfLatestToast());
		online(true);

		// swiping the second row away deletes it on the server
		swipe(rows, rows.getChildAt(1));
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, rows.getAdapter().getCount());
		JSONArray saved = call(Contant.getUserAddress, me.token).getJSONObject("msg").getJSONArray("userAddress");
		assertEquals(1, saved.length());
		// The one address left is the default, flagged 1 by selected_flag.
		assertEquals(1, saved.getJSONObject(0).getInt("selected_flag"));

		// Completing the list returns the default address to the editor with the request recorded
		// by openAddresses().
		addresses.findViewById(R.id.edit_my_address_complete).performClick();
		assertTrue(addresses.isFinishing());
		shadowOf(edit).receiveResult(list.intent, shadowOf(addresses).getResultCode(),
				shadowOf(addresses).getResultIntent());
		assertEquals("浙江省杭州市西湖区文三路", text(edit, R.id.edit_information_shop_address_text));
	}

	@Test
	public void anEmptyAddressIsRefused() throws Exception {
		appUser("空地址", "gender", "0");
		openAddresses();
		EditAddAddressActivity add = startAdd(R.id.edit_my_address_add);
		fill(add, "", "王五", "13900000001");
		add.findViewById(R.id.edit_add_address_complete).performClick();
		assertEquals(add.getString(R.string.edit_add_address_address_not_null), ShadowToast.getTextOfLatestToast());
		assertTrue(!add.isFinishing());
		// The latest dialog not showing means the refused save opened none.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
	}

	/** From the My tab: the avatar opens the profile editor, whose address row opens the address list. */
	private ShadowActivity.IntentForResult openAddresses() {
		main = openMyTab();
		edit = Screens.openEditor(main.get());
		edit.findViewById(R.id.edit_information_shop_address_linearlayout).performClick();
		ShadowActivity.IntentForResult list = shadowOf(edit).getNextStartedActivityForResult();
		addresses = Robolectric.buildActivity(EditMyAddressActivity.class, list.intent).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return list;
	}

	/**
	 * Keeps the request in lastAdd for the one-argument finishAdd.
	 */
	private EditAddAddressActivity startAdd(int button) {
		addresses.findViewById(button).performClick();
		lastAdd = shadowOf(addresses).getNextStartedActivityForResult();
		return Robolectric.buildActivity(EditAddAddressActivity.class, lastAdd.intent).setup().get();
	}

	private ShadowActivity.IntentForResult lastAdd;

	private void finishAdd(EditAddAddressActivity add) {
		finishAdd(add, lastAdd);
	}

	/**
	 * Waits until the add screen finishes, hands its result to the list with the given request,
	 * then idles so the list redraws.
	 */
	private void finishAdd(EditAddAddressActivity add, ShadowActivity.IntentForResult started) {
		add.findViewById(R.id.edit_add_address_complete).performClick();
		waitFor(() -> add.isFinishing());
		shadowOf(addresses).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/**
	 * A null argument leaves that field as it is, while an empty string clears it.
	 */
	private static void fill(EditAddAddressActivity add, String address, String name, String phone) {
		if (address != null) {
			((EditText) add.findViewById(R.id.edit_add_address_editaddress)).setText(address);
		}
		if (name != null) {
			((EditText) add.findViewById(R.id.edit_add_address_get_name)).setText(name);
		}
		if (phone != null) {
			((EditText) add.findViewById(R.id.edit_add_address_phone)).setText(phone);
		}
	}

	/**
	 * Drags across the row's middle from x 10 to the list's width minus 10 in steps of 30: on a
	 * 480-wide list that is 15 moves at 30 to 450, then the up at 470 after 1000 ms.
	 */
	private static void swipe(ListView list, View row) {
		long t = SystemClock.uptimeMillis();
		float y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int x = 30; x <= list.getWidth() - 10; x += 30) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, list.getWidth() - 10, y, 0));
	}

}
