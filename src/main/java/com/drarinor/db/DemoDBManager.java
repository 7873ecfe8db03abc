/*
 * Singleton front for the local SQLite data: contacts, the disabled group and id lists, and robot
 * contacts. Each method opens the database through the helper, runs one query or a short series of
 * writes, and closes it in finally. Exceptions are printed and swallowed, so callers get an empty
 * or default result instead. onInit must be called before any other method, because dbHelper stays
 * null until then. Every method that touches the database is synchronized on the single instance,
 * so calls do not overlap.
 */
package com.drarinor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drarinor.domain.RobotUser;
import com.drarinor.domain.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作的单例：好友、黑名单群组和用户、机器人好友。每次调用都从 DbOpenHelper 取库，用完即关闭
 */
public class DemoDBManager {
	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static DemoDBManager dbMgr = new DemoDBManager();
	/** 黑名单列表在 pref 表中保存为用这个分隔符连接的一个字符串 */
	private static final String SEPARATOR = "$";
	private DbOpenHelper dbHelper;

	private DemoDBManager() {
	}

	public void onInit(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	public static synchronized DemoDBManager getInstance() {
		return dbMgr;
	}

	/**
	 * 删除一个联系人
	 * @param username
	 */
	public synchronized void deleteContact(String username) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// Deletes by the id column; a username that is not in the table deletes nothing and
			// raises no error.
			db.delete(UserDao.TABLE_NAME, UserDao.COLUMN_NAME_ID + " = ?", new String[] { username });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * 获取一个联系人。不是好友（表中没有）时返回一个 username 为空的 User
	 * @param username
	 */
	public synchronized User getContact(String username) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		// Created before the query, so the method returns a non-null User even when nothing
		// matches or the query fails.
		User user = new User();
		try {
			cursor = db.query(UserDao.TABLE_NAME, null, UserDao.COLUMN_NAME_ID + " = ?",
					new String[] { username }, null, null, null);
			// Only the first matching row is read.
			if (cursor.moveToFirst()) {
				user.setUsername(cursor.getString(cursor.getColumnIndex(UserDao.COLUMN_NAME_ID)));
				user.setNick(cursor.getString(cursor.getColumnIndex(UserDao.COLUMN_NAME_NICK)));
				user.setAvatar(cursor.getString(cursor.getColumnIndex(UserDao.COLUMN_NAME_AVATAR)));
				user.setBirthday(cursor.getString(cursor.getColumnIndex(UserDao.COLUMN_BIRTHDAY)));
				user.setAppearance(cursor.getString(cursor.getColumnIndex(UserDao.COLUMN_APPEARANCE)));
				// updatetime, horoscope, gender and the three friend ids are read as ints; every
				// other column is read as a string.
				user.setUpdatetime(cursor.getInt(cursor.getColumnIndex(UserDao.COLUMN_UPDATETIME)));
				user.setSpeciality(cursor.getString(cursor.getColumnIndex(UserDao.COLUMN_SPECIALITY)));
				user.setProvince_id(cursor.getString(cursor.getColumnIndex(UserDao.COLUMN_PROVINCE_ID)));
				user.setProfession(cursor.getString(cursor.getColumnIndex(UserDao.COLUMN_PROFESSION)));
				user.setCountry_id(cursor.getString(cursor.getColumnIndex(UserDao.COLUMN_COUNTRY_ID)));
				user.setHobby(cursor.getString(cursor.getColumnIndex(UserDao.COLUMN_HOBBY)));
				user.setShape(cursor.getString(cursor.getColumnIndex(UserDao.COLUMN_SHAPE)));
				user.setCity_id(cursor.getString(cursor.getColumnIndex(UserDao.COLUMN_CITY_ID)));
				user.setHeight(cursor.getString(cursor.getColumnIndex(UserDao.COLUMN_HEIGHT)));
				user.setIncome(cursor.getString(cursor.getColumnIndex(UserDao.COLUMN_INCONE)));
				user.setHoroscope(cursor.getInt(cursor.getColumnIndex(UserDao.COLUMN_HOROSCOPE)));
				user.setGender(cursor.getInt(cursor.getColumnIndex(UserDao.COLUMN_GENDER)));
				user.setYear(cursor.getString(cursor.getColumnIndex(UserDao.COLUMN_YEAR)));
				user.setWorking_life(cursor.getString(cursor.getColumnIndex(UserDao.COLUMN_WORKING_LIFE)));
				user.setTelePhone(cursor.getString(cursor.getColumnIndex(UserDao.COLUMN_TELEPHONE)));
				user.setEmail(cursor.getString(cursor.getColumnIndex(UserDao.COLUMN_EMAIL)));
				user.setAlias(cursor.getString(cursor.getColumnIndex(UserDao.COLUMN_ALIAS)));
				user.setT_friend_id(cursor.getInt(cursor.getColumnIndex(UserDao.COLUMN_T_FRIEND_ID)));
				user.setFriend_user_id(cursor.getInt(cursor.getColumnIndex(UserDao.COLUMN_FRIEND_USER_ID)));
				user.setHost_user_id(cursor.getInt(cursor.getColumnIndex(UserDao.COLUMN_HOST_USER_ID)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}
		return user;
	}

	public void setDisabledGroups(List<String> groups) {
		setList(UserDao.COLUMN_NAME_DISABLED_GROUPS, groups);
	}

	public List<String> getDisabledGroups() {
		return getList(UserDao.COLUMN_NAME_DISABLED_GROUPS);
	}

	public void setDisabledIds(List<String> ids) {
		setList(UserDao.COLUMN_NAME_DISABLED_IDS, ids);
	}

	public List<String> getDisabledIds() {
		return getList(UserDao.COLUMN_NAME_DISABLED_IDS);
	}

	/**
	 * pref 表只有一行：有则更新这一列，没有则插入
	 */
	private synchronized void setList(String column, List<String> strList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			ContentValues values = new ContentValues();
			// ["g1", "g2"] is stored as "g1$g2" and an empty list as "". Items must not contain $
			// themselves if they are to read back unchanged.
			values.put(column, TextUtils.join(SEPARATOR, strList));
			// An update with no where clause changes every row and returns 0 only when the table
			// is empty. In that case the first row is inserted, and later calls update that row,
			// leaving its other column as it was.
			if (db.update(UserDao.PREF_TABLE_NAME, values, null, null) == 0) {
				db.insert(UserDao.PREF_TABLE_NAME, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	private synchronized List<String> getList(String column) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		List<String> list = new ArrayList<String>();
		try {
			cursor = db.query(UserDao.PREF_TABLE_NAME, new String[] { column }, null, null, null, null, null);
			if (cursor.moveToFirst()) {
				String strVal = cursor.getString(0);
				if (!TextUtils.isEmpty(strVal)) {
					// TextUtils.split takes a regex, where a bare $ means end of input, so it is
					// escaped: "g1$g2" reads back as ["g1", "g2"]. An empty or null stored value
					// gives an empty list, not [""].
					list.addAll(Arrays.asList(TextUtils.split(strVal, "\\" + SEPARATOR)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}
		return list;
	}

	/**
	 * 获取机器人好友
	 */
	public synchronized Map<String, RobotUser> getRobotList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		Map<String, RobotUser> users = new HashMap<String, RobotUser>();
		try {
			cursor = db.query(UserDao.ROBOT_TABLE_NAME, null, null, null, null, null, null);
			// The map is keyed by username, so if two rows share a username the last one read
			// wins.
			while (cursor.moveToNext()) {
				RobotUser user = new RobotUser();
				user.setUsername(cursor.getString(cursor.getColumnIndex(UserDao.ROBOT_COLUMN_NAME_ID)));
				user.setNick(cursor.getString(cursor.getColumnIndex(UserDao.ROBOT_COLUMN_NAME_NICK)));
				user.setAvatar(cursor.getString(cursor.getColumnIndex(UserDao.ROBOT_COLUMN_NAME_AVATAR)));
				users.put(user.getUsername(), user);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			db.close();
		}
		return users;
	}

	/**
	 * 保存机器人好友，替换原有的记录
	 */
	public synchronized void saveRobotList(List<RobotUser> robotList) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// Clearing first removes robots that are missing from robotList; an empty list leaves
			// the table empty.
			db.delete(UserDao.ROBOT_TABLE_NAME, null, null);
			for (RobotUser item : robotList) {
				ContentValues values = new ContentValues();
				values.put(UserDao.ROBOT_COLUMN_NAME_ID, item.getUsername());
				values.put(UserDao.ROBOT_COLUMN_NAME_NICK, item.getNick());
				values.put(UserDao.ROBOT_COLUMN_NAME_AVATAR, item.getAvatar());
				db.replace(UserDao.ROBOT_TABLE_NAME, null, values);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
}
