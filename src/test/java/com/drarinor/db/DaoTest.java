/*
 * Robolectric tests that check the app's local database access classes by writing rows and reading
 * them back: contacts and their index letters, blacklist entries, saved places, and forum channel
 * lists. Each test builds its access object on the application context. The after-test hook closes
 * the shared open helper, so state written by one test does not reach the next.
 */
package com.drarinor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.drarinor.domain.BbsChannelInfo;
import com.drarinor.domain.BlackListInfo;
import com.drarinor.domain.ChannelManage;
import com.drarinor.domain.LocationInfo;
import com.drarinor.domain.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DaoTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void closeDb() {
		// The helper is a static singleton; drop it so the next test opens its own database.
		DbOpenHelper.getInstance(context).closeDB();
	}

	/**
	 * Only the id and nick are set, so the header letters asserted later can only come from the
	 * contact DAO's read path.
	 */
	private static User user(String id, String nick) {
		User u = new User();
		u.setUsername(id);
		u.setNick(nick);
		return u;
	}

	@Test
	public void contactsComeBackWithIndexLetterFromPinyin() {
		UserDao dao = new UserDao(context);
		// The three nicks cover the header rules: a Chinese nick takes the first letter of its
		// pinyin ("张三" gives "Z"), a Latin nick is upper-cased ("bob" gives "B"), and a nick that
		// starts with a digit ("007") falls back to "#".
		dao.saveContactList(Arrays.asList(user("1", "张三"), user("2", "bob"), user("3", "007")));
		User alias = user("4", "王五");
		// With an alias set, the header comes from the alias ("lily" gives "L") and not from the
		// nick "王五".
		alias.setAlias("lily");
		dao.saveContact(alias);

		Map<String, User> contacts = dao.getContactList();
		assertEquals(4, contacts.size());
		assertEquals("Z", contacts.get("1").getHeader());
		assertEquals("B", contacts.get("2").getHeader());
		assertEquals("#", contacts.get("3").getHeader());
		assertEquals("L", contacts.get("4").getHeader());
		assertEquals("张三", dao.getContact("1").getNick());

		// After the delete, getContact still returns an object rather than null, so the check
		// below is on its username.
		dao.deleteContact("1");
		// A user who is not a friend comes back without a username.
		assertNull(dao.getContact("1").getUsername());
		assertEquals(3, dao.getContactList().size());
	}

	@Test
	public void blackListKeepsAndDeletesByBlockedUser() {
		BlackListDao dao = new BlackListDao(context);
		BlackListInfo info = new BlackListInfo();
		info.setBlackUserId(42);
		info.setUserBlId(7);
		info.setUserId(1);
		info.setNickName("李四");
		dao.saveContact(info);

		ArrayList<BlackListInfo> list = dao.getContactList();
		assertEquals(1, list.size());
		assertEquals("L", list.get(0).getHead());
		// Rows are looked up and deleted by the blocked user's id as a string ("42"), not by
		// userBlId (7) or userId (1).
		assertEquals(7, dao.getContact("42").getUserBlId());

		dao.deleteContact("42");
		assertTrue(dao.getContactList().isEmpty());
	}

	@Test
	public void locationsKeepWhatWasSaved() {
		LocationDao dao = new LocationDao(context);
		LocationInfo info = new LocationInfo();
		info.setLocationName("公司");
		info.setLocation("北京市海淀区");
		info.setAddress("中关村大街1号");
		info.setTelephone("010-12345678");
		dao.saveLocation(info);

		List<LocationInfo> list = dao.getLocationList();
		assertEquals(1, list.size());
		assertEquals("公司", list.get(0).getLocationName());
		assertEquals("中关村大街1号", list.get(0).getAddress());
		assertEquals("010-12345678", list.get(0).getTelephone());
	}

	@Test
	public void channelsSeedDefaultsThenKeepTheUsersChoice() {
		// Clearing the static instance makes getManage build a new manager, which seeds the
		// defaults: 9 user channels, and 12 rows in the channel table.
		ChannelManage.channelManage = null;
		ChannelManage manage = ChannelManage.getManage(context);
		assertEquals(9, manage.getUserChannel().size());
		assertEquals(12, new BbsChannelDao(context).getChannelList().size());

		// Everything is cleared first, so the counts below hold only the two saved lists.
		manage.deleteAllChannel();
		manage.saveUserChannel(Arrays.asList(new BbsChannelInfo(12, "游戏开发", 0, 0),
				new BbsChannelInfo(1, "最热", 0, 0)));
		manage.saveOtherChannel(Arrays.asList(new BbsChannelInfo(2, "应用开发", 0, 1)));

		List<BbsChannelInfo> user = manage.getUserChannel();
		assertEquals(2, user.size());
		assertEquals("游戏开发", user.get(0).getTypeName());
		// The user list comes back in the order it was saved: the channel saved first stays first,
		// and the second entry reports order id 1.
		assertEquals(1, user.get(1).getOrderId());
		List<BbsChannelInfo> other = manage.getOtherChannel();
		assertEquals(1, other.size());
		assertEquals(2, other.get(0).getTypeId());
	}
}
