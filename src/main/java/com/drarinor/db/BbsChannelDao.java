/*
 * Stores and reads forum channel rows in the bbsChannel table through the shared DbOpenHelper
 * singleton. The typed methods map BbsChannelInfo fields to columns one to one. The
 * ChannelDaoInface methods instead take raw where clauses and return rows as maps from column name
 * to string. Each method fetches the database from the helper for its own work, and most close it
 * again in a finally block, so calls need no set order. The methods with try blocks catch failures
 * and print or drop them, leaving callers with an empty, false or partial result instead of an
 * exception.
 */
package com.drarinor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarinor.domain.BbsChannelInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BbsChannelDao implements ChannelDaoInface{
    /**
     * Process-wide helper returned by DbOpenHelper.getInstance, shared with the other DAOs that
     * use the same database file.
     */
    private DbOpenHelper dbHelper;
    private Context mContext;

    /**
     * DemoDBManager is initialised with the same context before the helper is fetched. The helper
     * itself is built from the application context on first use.
     */
    public BbsChannelDao(Context context) {
        mContext = context;
        DemoDBManager.getInstance().onInit(context);
        dbHelper = DbOpenHelper.getInstance(context);
    }

    /**
     * DbOpenHelper.onCreate builds the bbsChannel table from these column constants, so renaming
     * one changes the schema of a freshly created database as well as these queries.
     */
    public static final String TABLE_NAME = "bbsChannel";
    public static final String TYPE_NAME = "type_name";
    public static final String TYPE_ID = "type_id";
    public static final String SUBTYPE_NAME = "subtype_name";
    public static final String SUBTYPE_ID = "subtype_id";
    public static final String ORDER_ID = "order_id";
    public static final String SELECTED = "selected";


    /**
     * save channel list
     *
     */
    public void saveChannelList(ArrayList<BbsChannelInfo> list) {
        // Each item is inserted as a new row with no transaction and no duplicate check, so saving
        // the same list twice leaves two copies of each row. SQLiteDatabase.insert reports a
        // rejected row by returning -1 instead of throwing, so the loop goes on to the remaining
        // items.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        try {
            for (BbsChannelInfo info : list) {
                ContentValues values = new ContentValues();
                values.put(TYPE_NAME, info.getTypeName());
                values.put(TYPE_ID, info.getTypeId());
                values.put(SUBTYPE_NAME, info.getSubTypeName());
                values.put(SUBTYPE_ID, info.getSubTypeId());
                values.put(ORDER_ID, info.getOrderId());
                values.put(SELECTED, info.getSelected());
                // 添加到db中
                db.insert(TABLE_NAME, null, values);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }

    /**
     * get channel list
     *
     * @return channel list
     */
    public ArrayList<BbsChannelInfo> getChannelList() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = null;
        ArrayList<BbsChannelInfo> list = new ArrayList<BbsChannelInfo>();
        try {

            // No ORDER BY is passed, so rows come back in SQLite's storage order. order_id is only
            // copied into each object and is not used for sorting.
            cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
            while (cursor.moveToNext()) {
                BbsChannelInfo info = new BbsChannelInfo();
                info.setTypeName(cursor.getString(cursor.getColumnIndex(TYPE_NAME)));
                info.setTypeId(cursor.getInt(cursor.getColumnIndex(TYPE_ID)));
                info.setSubTypeName(cursor.getString(cursor.getColumnIndex(SUBTYPE_NAME)));
                info.setSubTypeId(cursor.getInt(cursor.getColumnIndex(SUBTYPE_ID)));
                info.setOrderId(cursor.getInt(cursor.getColumnIndex(ORDER_ID)));
                info.setSelected(cursor.getInt(cursor.getColumnIndex(SELECTED)));

                list.add(info);
            }
            // An empty table yields an empty list. If an exception stops the loop, the return
            // after the finally block hands back the rows read so far.
            return list;

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                db.close();
        }
        return list;
    }
    /**
     * save a channel
     *
     */
    public void saveChannel(BbsChannelInfo info) {
        // Uses the same column mapping as saveChannelList for a single item, and likewise adds a
        // new row instead of updating an existing one.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        try {
            values.put(TYPE_NAME, info.getTypeName());
            values.put(TYPE_ID, info.getTypeId());
            values.put(SUBTYPE_NAME, info.getSubTypeName());
            values.put(SUBTYPE_ID, info.getSubTypeId());
            values.put(ORDER_ID, info.getOrderId());
            values.put(SELECTED, info.getSelected());
            // 添加到db中
            db.insert(TABLE_NAME, null, values);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null)
                db.close();
        }
    }


    public int getDBLength(){
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Counts rows by loading the whole table into a cursor and taking its size. A null cursor
        // is treated as 0 rows.
        Cursor cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
        int length = cursor == null ? 0: cursor.getCount();
        if (cursor != null)
            cursor.close();
        return length;

    }

    @Override
    public boolean addCache(BbsChannelInfo item) {
        SQLiteDatabase db = null;
        boolean result = false;
        try {
            db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(TYPE_NAME, item.getTypeName());
            values.put(TYPE_ID, item.getTypeId());
            values.put(SUBTYPE_NAME, item.getSubTypeName());
            values.put(SUBTYPE_ID, item.getSubTypeId());
            values.put(ORDER_ID, item.getOrderId());
            values.put(SELECTED, item.getSelected());
            // insert returns the new row id, or -1 when the row is rejected, so true means one row
            // was added. An exception leaves result false.
            result = db.insert(TABLE_NAME, null, values) != -1;
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    @Override
    public boolean deleteCache(String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;

        boolean result = false;
        try {
            db = dbHelper.getWritableDatabase();
            // A null whereClause deletes every row. The result is true only if at least one row
            // was removed, so deleting a row that does not exist returns false.
            int rows = db.delete(TABLE_NAME, whereClause, whereArgs);
            result = rows > 0;

        } catch (Exception e) {

        } finally {
            if (db != null) {
                db.close();
            }

        }

        return result;
    }

    @Override
    public boolean updateCache(ContentValues values, String whereClause, String[] whereArgs) {
        SQLiteDatabase db = null;

        boolean result = false;
        try {
            db = dbHelper.getWritableDatabase();
            // The keys of values are column names. The result is true only when at least one row
            // matched and was changed.
            int rows = db.update(TABLE_NAME, values, whereClause, whereArgs);
            result = rows > 0;
        } catch (Exception e) {
        } finally {
            if (db != null) {
                db.close();
            }
        }

        return result;
    }

    @Override
    public Map<String, String> viewCache(String selection, String[] selectionArgs) {
        SQLiteDatabase db = null;

        Map<String, String> map = new HashMap<String, String>();
        Cursor cursor = null;
        try {
            db = dbHelper.getReadableDatabase();
            // Passing distinct=true drops duplicate rows. Every column is selected, including the
            // _id key.
            cursor = db.query(true, TABLE_NAME, null, selection, selectionArgs, null, null, null, null);
            String cols_name, cols_values;
            int cols_len = cursor.getColumnCount();

            // Every row writes into the same map keyed by column name, so when several rows match,
            // the last one's values win. For example, two matches with selected 0 and then 1 leave
            // selected="1". No match gives an empty map.
            while (cursor.moveToNext()) {
                for (int i = 0; i < cols_len; i++) {
                    cols_name = cursor.getColumnName(i);
                    cols_values = cursor.getString(cursor.getColumnIndex(cols_name));
                    // NULL columns become empty strings, so the map holds no null values.
                    if (cols_values == null) {
                        cols_values = "";
                    }
                    map.put(cols_name, cols_values);
                }
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }

        return map;
    }

    @Override
    public List<Map<String, String>> listCache(String selection, String[] selectionArgs) {
        List<Map<String, String>> list = new ArrayList<Map<String, String>>();
        SQLiteDatabase db = null;
        Cursor cursor = null;

        try {
            db = dbHelper.getReadableDatabase();
            // Passing distinct=false keeps every matching row. Each row gets its own map, added to
            // the list in cursor order.
            cursor = db.query(false, TABLE_NAME, null, selection, selectionArgs, null, null, null, null);
            String cols_name, cols_values;
            int cols_len = cursor.getColumnCount();
            while (cursor.moveToNext()) {
                Map<String, String> map = new HashMap<String, String>();
                for (int i = 0; i < cols_len; i++) {
                    cols_name = cursor.getColumnName(i);
                    cols_values = cursor.getString(cursor.getColumnIndex(cols_name));
                    if (cols_values == null) {
                        cols_values = "";
                    }
                    map.put(cols_name, cols_values);
                }
                list.add(map);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        return list;
    }

    @Override
    public void clearFeedTable() {
        // Deletes every row first, then revertSeq resets the AUTOINCREMENT counter. The order
        // matters because SQLite takes the next _id from the larger of the stored sequence and the
        // table's highest rowid, so the reset only takes effect once the table is empty.
        String sql = "DELETE FROM "+TABLE_NAME+";";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(sql);
        revertSeq();
    }

    private void revertSeq() {
        // Sets this table's sqlite_sequence entry to 0, so the next inserted _id is 1. If no row
        // has ever been inserted, the table has no entry and nothing is updated.
        String sql = "update sqlite_sequence set seq=0 where name='"+TABLE_NAME+"'";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL(sql);

    }

}
