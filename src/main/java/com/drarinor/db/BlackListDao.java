/*
 * Keeps BlackListInfo entries in the blacklist table, keyed by blacked_user_id, through the shared
 * DbOpenHelper singleton. Writes use replace, so saving an entry whose blacked_user_id already
 * exists overwrites that row instead of adding a second one. Reads rebuild each object and give it
 * a one-letter index heading taken from the nickname, or from the blacked user id when the
 * nickname is empty. Every method opens the database itself and closes it in a finally block, and
 * every method prints and swallows exceptions.
 */
package com.drarinor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.drarinor.domain.BlackListInfo;
import com.easemob.util.HanziToPinyin;

import java.util.ArrayList;
import java.util.List;

public class BlackListDao {

    private DbOpenHelper dbHelper;
    private Context mContext;

    public BlackListDao(Context context) {
        mContext = context;
        dbHelper = DbOpenHelper.getInstance(context);
    }

    public static final String TABLE_NAME = "blacklist";
    public static final String BLACKED_USER_ID = "blacked_user_id";
    public static final String USER_BL_ID = "user_bl_id";
    public static final String USER_ID = "user_id";
    public static final String NICKNAME = "nickname";

    /**
     * save contact list
     *
     * @param contactList
     */
    public synchronized void saveContactList(List<BlackListInfo> contactList) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            for (BlackListInfo info : contactList) {
                ContentValues values = new ContentValues();
                values.put(BLACKED_USER_ID, info.getBlackUserId());
                values.put(USER_BL_ID, info.getUserBlId());
                values.put(USER_ID, info.getUserId());
                values.put(NICKNAME, info.getNickName());

                db.replace(TABLE_NAME, null, values);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * get contact list
     *
     * @return contact list
     */
    public ArrayList<BlackListInfo> getContactList() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        ArrayList<BlackListInfo> blacklist = new ArrayList<BlackListInfo>();
        try {
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                BlackListInfo info = new BlackListInfo();
                info.setBlackUserId(cursor.getInt(cursor.getColumnIndex(BLACKED_USER_ID)));
                info.setUserBlId(cursor.getInt(cursor.getColumnIndex(USER_BL_ID)));

                info.setUserId(cursor.getInt(cursor.getColumnIndex(USER_ID)));
                info.setNickName(cursor.getString(cursor.getColumnIndex(NICKNAME)));

                // The heading comes from the nickname when it is non-empty, and otherwise from the
                // blacked user id as text.
                String headerName = null;
                if (!TextUtils.isEmpty(info.getNickName())) {
                    headerName = info.getNickName();
                } else {
                    headerName = info.getBlackUserId() + "";
                }

                // A leading digit gives "#". For example, an empty nickname with blacked id 1234
                // gives headerName "1234" and head "#".
                if (Character.isDigit(headerName.charAt(0))) {
                    info.setHead("#");
                } else {
                    // Otherwise the first character is converted with HanziToPinyin and the first
                    // letter of its target is upper-cased. Any result outside a–z, compared in
                    // lower case, also falls back to "#".
                    info.setHead(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
                    char header = info.getHead().toLowerCase().charAt(0);
                    if (header < 'a' || header > 'z') {
                        info.setHead("#");
                    }
                }

                blacklist.add(info);
            }
        } catch (Exception e) {
            // The catch sits outside the loop, so one failing row ends it and the list returned
            // holds only the rows read before that row.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return blacklist;
    }

    /**
     * delete a contact
     *
     * @param username
     */
    public synchronized void deleteContact(String username) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            // Matches the blacked_user_id column (the key) against the given blocked user's id.
            db.delete(TABLE_NAME, BLACKED_USER_ID + " = ?", new String[]{username});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * save a contact
     *
     */
    public void saveContact(BlackListInfo info) {
        // Unlike saveContactList, this method is not synchronized. replace still overwrites an
        // existing row with the same blacked_user_id.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put(BLACKED_USER_ID, info.getBlackUserId());
            values.put(USER_BL_ID, info.getUserBlId());
            values.put(USER_ID, info.getUserId());
            values.put(NICKNAME, info.getNickName());
            // 添加到db中
            db.replace(TABLE_NAME, null, values);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * get a contact
     *
     * @return contact
     */
    public BlackListInfo getContact(String userId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        // An empty object is returned when no row matches.
        BlackListInfo info = new BlackListInfo();
        try {
            // blacked_user_id is the primary key, so at most one row matches and the loop runs
            // once or not at all.
            cursor = db.query(TABLE_NAME, null, BLACKED_USER_ID + " = ?", new String[]{userId}, null, null, null);

            while (cursor.moveToNext()) {
                info.setBlackUserId(cursor.getInt(cursor.getColumnIndex(BLACKED_USER_ID)));
                info.setUserBlId(cursor.getInt(cursor.getColumnIndex(USER_BL_ID)));

                info.setUserId(cursor.getInt(cursor.getColumnIndex(USER_ID)));
                info.setNickName(cursor.getString(cursor.getColumnIndex(NICKNAME)));

                String headerName = null;
                if (!TextUtils.isEmpty(info.getNickName())) {
                    headerName = info.getNickName();
                } else {
                    headerName = info.getBlackUserId() + "";
                }

                // Applies the same heading rule as getContactList: "#" for a leading digit or a
                // non a–z pinyin letter.
                if (Character.isDigit(headerName.charAt(0))) {
                    info.setHead("#");
                } else {
                    info.setHead(HanziToPinyin.getInstance().get(headerName.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
                    char header = info.getHead().toLowerCase().charAt(0);
                    if (header < 'a' || header > 'z') {
                        info.setHead("#");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }

        return info;
    }

}
