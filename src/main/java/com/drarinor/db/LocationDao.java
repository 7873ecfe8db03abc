/*
 * Saves and lists LocationInfo records in the location table through the shared DbOpenHelper
 * singleton, mapping each field to a text column. Both methods open the database and close it in a
 * finally block.
 */
package com.drarinor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drarinor.domain.LocationInfo;

import java.util.ArrayList;
import java.util.List;

public class LocationDao {
	/**
	 * DbOpenHelper.onCreate builds the location table from these names.
	 */
	public static String TABLE_NAME = "location";
	public static String LOCATION_NAME = "location_name";
	public static String LOCATION = "location";
	public static String ADDRESS = "address";
	public static String TELEPHONE = "telephone";

	private DbOpenHelper dbHelper;
	private Context mContext;

	public LocationDao(Context context) {
		mContext = context;
		dbHelper = DbOpenHelper.getInstance(context);
	}


	/**
	 * save a location
	 *
	 */
	public void saveLocation(LocationInfo info) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		try {
			// replace only overwrites on a key conflict. The table's only key is the AUTOINCREMENT
			// _id, which is not set here, so each call adds a new row.
			values.put(LOCATION_NAME, info.getLocationName());
			values.put(LOCATION, info.getLocation());
			values.put(ADDRESS, info.getAddress());
			values.put(TELEPHONE, info.getTelephone());
			// 添加到db中
			db.replace(TABLE_NAME, null, values);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	public List<LocationInfo> getLocationList() {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = null;
		List<LocationInfo> locationList = new ArrayList<LocationInfo>();
		try {
			cursor = db.query(TABLE_NAME, null, null, null, null, null, null);

			// No ORDER BY is given. An exception ends the loop, and the locations read so far are
			// returned.
			while (cursor.moveToNext()) {
				LocationInfo info = new LocationInfo();
				info.setLocationName(cursor.getString(cursor.getColumnIndex(LOCATION_NAME)));
				info.setLocation(cursor.getString(cursor.getColumnIndex(LOCATION)));

				info.setAddress(cursor.getString(cursor.getColumnIndex(ADDRESS)));
				info.setTelephone(cursor.getString(cursor.getColumnIndex(TELEPHONE)));
				locationList.add(info);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			if (db != null)
				db.close();
		}

		return locationList;
	}
}
