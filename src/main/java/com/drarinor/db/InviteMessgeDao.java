/*
 * Deletes friend-request messages from the new_friends_msgs table by sender username, opening and
 * closing the database through the shared helper on each call.
 */
package com.drarinor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 好友申请消息（new_friends_msgs 表）
 */
public class InviteMessgeDao {
	public static final String TABLE_NAME = "new_friends_msgs";
	public static final String COLUMN_NAME_FROM = "username";

	private DbOpenHelper dbHelper;

	public InviteMessgeDao(Context context) {
		dbHelper = DbOpenHelper.getInstance(context);
	}

	/**
	 * 删除某个用户发来的申请消息
	 * @param from
	 */
	public void deleteMessage(String from) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// Removes every row from that sender, not just the newest; a sender with no rows
			// changes nothing.
			db.delete(TABLE_NAME, COLUMN_NAME_FROM + " = ?", new String[] { from });
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}
}
