/*
 * Declares the generic cache operations on the channel table: insert one item, delete or update by
 * where clause, read one row or every matching row as column-to-string maps, and empty the table.
 */
package com.drarinor.db;

import android.content.ContentValues;

import com.drarinor.domain.BbsChannelInfo;

import java.util.List;
import java.util.Map;

public interface ChannelDaoInface {

	boolean addCache(BbsChannelInfo item);

	boolean deleteCache(String whereClause, String[] whereArgs);

	boolean updateCache(ContentValues values, String whereClause, String[] whereArgs);

	Map<String,String> viewCache(String selection, String[] selectionArgs);

	List<Map<String,String>> listCache(String selection, String[] selectionArgs);

	void clearFeedTable();
}
