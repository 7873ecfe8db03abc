/*
 * Android UI tests driven by Robolectric against a stub server: each test creates accounts, logs
 * in through the login helper, drives screens by tapping views and list rows, and checks list
 * contents, toasts, dialogs and started intents. The private helpers at the end share the login,
 * search-and-add, row-opening and name-reading steps among the tests. Sending and searching
 * complete later than the tap, so each test polls with waitFor before reading a result.
 */
package com.drarinor.activity;

import static com.drarinor.TestUtil.account;
import static com.drarinor.TestUtil.call;
import static com.drarinor.TestUtil.text;
import static com.drarinor.TestUtil.waitFor;
import static com.drarinor.TestUtil.online;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bravonor.codemonkey.R;
import com.drarinor.TestUtil.Account;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.FlowerDialog;
import com.drarinor.md5.MD5Util;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.NormalFileMessageBody;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServer;

/**
 * Chat and contacts from the login screen on: a text from A reaches B's conversation tab, B's contact
 * tab follows adds, deletes, blacklisting and aliases, a file message from A opens the download screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@BeforeClass
	public static void server() {
		// Started once before any test of the class runs, so all four tests use the same server.
		StubServer.start();
	}

	@Test
	public void textFromAShowsInBsConversationTab() throws Exception {
		// A wants B's profession, so B heads A's Home list; B's detail opens the chat.
		String job = "调酒师" + System.nanoTime();
		// The nanoTime suffix makes the profession differ from any set in an earlier run or test,
		// so only this B matches what A wants.
		Account b = account("B", "profession", job), a = account("A");
		call(Contant.updateYoursTa, a.token, "ta_profession", job);
		UserDetailActivity detail = Screens.openFromHome(login(a.name).get(), 0);
		detail.findViewById(R.id.user_detail_head_act).findViewById(R.id.user_detail_chat).performClick();
		assertTrue(detail.isFinishing());
		// MainActivity.currentTabIndex is static, so the chat tap is checked to have selected tab
		// 2 on the main screen even though the detail screen finishes.
		assertEquals(2, MainActivity.currentTabIndex);
		ChatActivity chat = Screens.next(detail, ChatActivity.class);
		assertEquals("B", text(chat, R.id.chat_title));
		Screens.type(chat, R.id.et_sendmessage, "你好B");
		Screens.click(chat, R.id.btn_send);
		ListView sent = (ListView) chat.findViewById(R.id.chat_listview);
		// Sending completes later than the click, so the test polls until the one sent message is
		// listed.
		waitFor(() -> sent.getAdapter().getCount() == 1);
		Screens.click(chat, R.id.container_flower);
		assertTrue(ShadowDialog.getLatestDialog() instanceof FlowerDialog);

		MainActivity main = login(b.name).get();
		ListView conversations = (ListView) main.findViewById(R.id.main_conversation_listview);
		assertEquals(1, conversations.getAdapter().getCount());
		View row = conversations.getAdapter().getView(0, null, conversations);
		// The conversation row names the partner by A's numeric id turned into a string, not by
		// A's name.
		assertEquals("" + a.id, text(row, R.id.conversation_item_name));
		assertEquals("你好B", text(row, R.id.conversation_item_message));

		ChatActivity chatB = open(main, conversations, 0, ChatActivity.class);
		ListView messages = (ListView) chatB.findViewById(R.id.chat_listview);
		assertEquals(1, messages.getAdapter().getCount());
		assertEquals("你好B", text(messages.getAdapter().getView(0, null, messages), R.id.chat_item_content));
		chatB.onBackPressed();
		assertEquals(2, MainActivity.currentTabIndex);
		// Going back from B's chat starts MainActivity again, still on tab 2.
		assertEquals(MainActivity.class.getName(), Screens.started(chatB).getComponent().getClassName());
	}

	@Test
	public void contactTabFollowsAddsDeletesBlacklistAndAliases() throws Exception {
		Account wang = account("王强"), li = account("莉莉"), zhang = account("张三"), b = account("B");
		ActivityController<MainActivity> controller = login(b.name);
		MainActivity main = controller.get();
		ListView contacts = (ListView) main.findViewById(R.id.main_contact_listview);
		// Before any adds, the contact tab holds only its "add friend" row, which is why row 0
		// opens AddContactActivity.
		assertEquals(1, contacts.getAdapter().getCount());
		AddContactActivity add = open(main, contacts, 0, AddContactActivity.class);

		for (Account a : new Account[] { wang, li, zhang }) {
			// The count is read before each add, so waitFor waits for this add's own toast and not
			// for one left over from the previous pass.
			int toasts = ShadowToast.shownToastCount();
			clickAdd(add, a.name);
			waitFor(() -> ShadowToast.shownToastCount() > toasts);
			assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
		}
		// searched and added again: already a friend
		clickAdd(add, wang.name);
		AlertDialog alert = Screens.next(add, AlertDialog.class);
		assertEquals(add.getString(R.string.This_user_is_already_your_friend), text(alert, R.id.alert_message));
		// searching for oneself
		clickAdd(add, b.name);
		alert = Screens.next(add, AlertDialog.class);
		assertEquals(add.getString(R.string.not_add_myself), text(alert, R.id.alert_message));

		// back on the contact tab: by pinyin initial (L, W, Z), not by raw name
		controller.pause().resume();
		assertEquals("莉莉 王强 张三", names(contacts));
		// delete 王强, blacklist 张三, both from their detail's settings
		UserDetailSetActivity settings = HomeTabTest.openSettings(open(main, contacts, 2, UserDetailActivity.class), wang);
		Screens.click(settings, R.id.user_detail_set_detele_friend);
		waitFor(settings::isFinishing);
		// The tab is not refreshed between the two removals, so 张三 is still taken at position 3 as
		// shown before the delete.
		settings = HomeTabTest.openSettings(open(main, contacts, 3, UserDetailActivity.class), zhang);
		settings.findViewById(R.id.add_blacklist_togglebtn).performClick();
		waitFor(settings::isFinishing);

		// 莉莉's posts open the chat with her nickname
		UserDetailActivity detail = open(main, contacts, 1, UserDetailActivity.class);
		MyDynamicActivity posts = Screens.open(detail, R.id.user_detail_dynamic_detail, MyDynamicActivity.class);
		ChatActivity chat = Screens.open(posts, R.id.my_dynamic_chat, ChatActivity.class);
		assertEquals("莉莉", chat.getIntent().getStringExtra("nickName"));
		assertEquals("莉莉", text(chat, R.id.chat_title));
		// her alias then names her on the contact tab and in the chat title
		settings = HomeTabTest.openSettings(detail, li);
		ChangeDaliasActivity alias = Screens.open(settings, R.id.user_detail_set_change_dalias_relativelayout,
				ChangeDaliasActivity.class);
		Screens.type(alias, R.id.change_dalias_edit, "阿莉");
		Screens.click(alias, R.id.change_dalias_complete);
		waitFor(alias::isFinishing);
		controller.pause().resume();
		// With 王强 deleted and 张三 blacklisted, the reloaded tab lists only 莉莉, now under her alias.
		assertEquals("阿莉", names(contacts));
		// A fresh chat opened from the same posts screen reads the alias rather than the nickname
		// it showed before.
		assertEquals("阿莉", text(Screens.open(posts, R.id.my_dynamic_chat, ChatActivity.class), R.id.chat_title));
	}

	@Test
	public void secondSearchOfflineEmptiesTheShownResults() throws Exception {
		Account wang = account("王强"), b = account("B");
		MainActivity main = login(b.name).get();
		AddContactActivity add = open(main, (ListView) main.findViewById(R.id.main_contact_listview), 0,
				AddContactActivity.class);
		ListView list = (ListView) add.findViewById(R.id.add_contact_listview);
		Screens.type(add, R.id.edit_note, wang.name);
		Screens.click(add, R.id.search);
		// The first search is online and must show one child row before the connection is turned
		// off.
		waitFor(() -> list.getChildCount() == 1);
		online(false);
		assertEquals(add.getString(R.string.internet_not_connect), Screens.clickForToast(add, R.id.search));
		// Runs pending main-looper work so the emptying of the result list has happened before the
		// child count is read.
		ShadowLooper.idleMainLooper();
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void fileFromAOpensTheDownloadScreen() throws Exception {
		Account a = account("A"), b = account("B");
		String idA = "" + a.id;
		File file = File.createTempFile("chat", ".txt");
		Files.write(file.toPath(), "文件内容".getBytes(StandardCharsets.UTF_8));
		// no screen sends a file: A sends one through the chat service
		EMChatManager.getInstance().login(idA, MD5Util.getMD5Str(idA), callback());
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.FILE);
		message.addBody(new NormalFileMessageBody(file));
		message.setReceipt("" + b.id);
		EMChatManager.getInstance().sendMessage(message, callback());

		MainActivity main = login(b.name).get();
		ChatActivity chat = open(main, (ListView) main.findViewById(R.id.main_conversation_listview), 0,
				ChatActivity.class);
		ListView messages = (ListView) chat.findViewById(R.id.chat_listview);
		// A file message row shows the "file" string resource followed by the file name.
		assertEquals(chat.getString(R.string.file) + file.getName(),
				text(messages.getAdapter().getView(0, null, messages), R.id.chat_item_content));
		FileMessageBody body = (FileMessageBody) ((EMMessage) messages.getAdapter().getItem(0)).getBody();
		File local = new File(body.getLocalUrl());
		// The received file is not on disk yet; only opening the row downloads it to the body's
		// local path.
		assertTrue(!local.exists());

		ShowNormalFileActivity show = open(chat, messages, 0, ShowNormalFileActivity.class);
		waitFor(() -> show.isFinishing());
		// The download screen finishes once the file is saved, then its content must match what A
		// sent and a view intent must have been started.
		assertEquals("文件内容", new String(Files.readAllBytes(local.toPath()), StandardCharsets.UTF_8));
		assertEquals(Intent.ACTION_VIEW, Screens.started(show).getAction());
	}

	/** Logs in on Login_Main (after the last user left) and shows the MainActivity it starts. */
	private static ActivityController<MainActivity> login(String phone) {
		// Clearing the logged-in flag makes the next launch go through the login screen instead of
		// reusing the last session.
		Preferences.getInstance(RuntimeEnvironment.getApplication()).setBooleanPreference(Contant.isLOGIN, false);
		// setup() takes the built MainActivity through create, start and resume before it is
		// returned.
		return Robolectric.buildActivity(MainActivity.class, Screens.login(phone, "secret1")).setup();
	}

	/** Searches the user on AddContactActivity and taps the add button of the one result. */
	private static void clickAdd(AddContactActivity add, String key) {
		Screens.type(add, R.id.edit_note, key);
		Screens.click(add, R.id.search);
		ListView list = (ListView) add.findViewById(R.id.add_contact_listview);
		// Waits until the search returns exactly one result, then taps that row's add control.
		waitFor(() -> list.getAdapter().getCount() == 1);
		list.getAdapter().getView(0, null, list).findViewById(R.id.add_contact_item_indicator).performClick();
	}

	/** The names on the contact tab's rows after the "add friend" row. */
	private static String names(ListView contacts) {
		String names = "";
		// Starts at 1 to skip the "add friend" row; each name is prefixed with a space and trim()
		// drops the leading one, so an empty tab gives "".
		for (int i = 1; i < contacts.getAdapter().getCount(); i++) {
			names += " " + text(contacts.getAdapter().getView(i, null, contacts), R.id.contact_item_name);
		}
		return names.trim();
	}

	/** Taps a list row and creates the activity it starts. */
	private static <T extends Activity> T open(Activity from, ListView list, int position, Class<T> type) {
		// The row id passed to the click is the position itself, and no view is given.
		list.performItemClick(null, position, position);
		return Screens.next(from, type);
	}

	private static EMCallBack callback() {
		return new EMCallBack() {
			public void onSuccess() {
			}

			public void onError(int code, String message) {
				// Any error reported by the chat service becomes an AssertionError carrying the
				// service's message.
				throw new AssertionError(message);
			}

			public void onProgress(int progress, String status) {
			}
		};
	}
}
