/*
 * Defines the local SQLite schema and hands out one SQLiteOpenHelper for the whole process, which
 * the DAOs share through getInstance. onCreate builds every table on a fresh database, taking
 * several table and column names from DAO constants. onUpgrade applies stepwise changes keyed on
 * the stored version. closeDB closes the shared database and drops the instance, so the next
 * getInstance call builds a new helper.
 */
package com.drarinor.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建本地数据库
 */
public class DbOpenHelper extends SQLiteOpenHelper{

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored and new versions
	 * the next time the database is opened.
	 */
	private static final int DATABASE_VERSION = 4;

	/**
	 * blacked_user_id is the INTEGER PRIMARY KEY, which is what lets BlackListDao's replace calls
	 * overwrite a row instead of duplicating it.
	 */
	private static final String BLACKLIST_TABLE_CREATE = "CREATE TABLE " + BlackListDao.TABLE_NAME + " ("
            + BlackListDao.BLACKED_USER_ID + " INTEGER PRIMARY KEY, " + BlackListDao.USER_BL_ID
            + " INTEGER, " + BlackListDao.USER_ID + " INTEGER, "
            + BlackListDao.NICKNAME + " TEXT);";

	private static final String INIVTE_MESSAGE_TABLE_CREATE =
			"CREATE TABLE new_friends_msgs ("
            + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "username TEXT, "
            + "groupid TEXT, groupname TEXT, "
            + "reason TEXT, status"
            + " INTEGER, isInviteFromMe"
            + " INTEGER, time"
            + " TEXT); ";

	private static final String USERNAME_TABLE_CREATE =
			"CREATE TABLE user ("
					+ "nickname TEXT, "
					+ "head TEXT, "
					+ "birthday TEXT, "
					+ "appearance TEXT, "
					+ "updatetime INTEGER, "
					+ "speciality TEXT, "
					+ "province_id TEXT, "
					+ "profession TEXT, "
					+ "country_id TEXT, "
					+ "hobby TEXT, "
					+ "shape TEXT, "
					+ "city_id TEXT, "
					+ "height TEXT, "
					+ "income TEXT, "
					+ "horoscope INTEGER, "
					+ "gender INTEGER, "
					+ "year TEXT, "
					+ "working_life TEXT, "
					+ "telephone TEXT, "
					+ "email TEXT, "
					+ "alias TEXT, "
					+ "t_friend_id INTEGER, "
					+ "friend_user_id INTEGER, "
					+ "host_user_id INTEGER, "
					+ "user_id TEXT PRIMARY KEY);";

	private static DbOpenHelper instance;

	private DbOpenHelper(Context context){
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}
	
	/**
	 * Creates the single instance on first call from the application context, so no Activity
	 * context is held. Later calls return the same object, whatever context they pass.
	 */
	public static DbOpenHelper getInstance(Context context){
		if(instance == null){
			instance = new DbOpenHelper(context.getApplicationContext());
		}
		return instance;
	}
	
	private static String getUserDatabaseName(){
		return "cxy.db";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(BLACKLIST_TABLE_CREATE);
		db.execSQL(INIVTE_MESSAGE_TABLE_CREATE);
		db.execSQL(CREATE_PREF_TABLE);
		db.execSQL(ROBOT_TABLE_CREATE);
        db.execSQL(CREATE_TABLE_COMMENT_FAVOUR);
        // Built inline from BbsChannelDao's constants. The AUTOINCREMENT _id gives this table the
        // sqlite_sequence entry that BbsChannelDao.revertSeq resets.
        String channelTable = "create table if not exists "+ BbsChannelDao.TABLE_NAME+"" +
				"(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
				BbsChannelDao.TYPE_ID+" INTEGER , "+
				BbsChannelDao.TYPE_NAME+" TEXT , "+
				BbsChannelDao.SUBTYPE_ID+" INTEGER , "+
				BbsChannelDao.SUBTYPE_NAME+" TEXT , "+
				BbsChannelDao.ORDER_ID+" INTEGER , "+
				BbsChannelDao.SELECTED+" SELECTED)";
		db.execSQL(channelTable);

		String locationTable = "create table if not exists "+ LocationDao.TABLE_NAME+"(_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ LocationDao.LOCATION_NAME +" TEXT , " + LocationDao.LOCATION +" TEXT , "+ LocationDao.ADDRESS+" TEXT , "
				+ LocationDao.TELEPHONE+ " TEXT)";
		db.execSQL(locationTable);
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The checks are cumulative rather than else-if. A database at version 1 runs all three
		// steps, while one at version 3 runs only the robots step.
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE user ADD COLUMN head TEXT ;");
		}
		
		if (oldVersion < 3) {
			db.execSQL(CREATE_PREF_TABLE);
		}
		if (oldVersion < 4) {
			db.execSQL(ROBOT_TABLE_CREATE);
		}
	}

    private static final String CREATE_TABLE_COMMENT_FAVOUR="create table if not exists CommentFavour(_id integer primary key autoincrement, post_id integer)";

    private static final String ROBOT_TABLE_CREATE = "CREATE TABLE robots"
			+ " (username TEXT PRIMARY KEY, nick TEXT, avatar TEXT);";

	private static final String CREATE_PREF_TABLE =
			"CREATE TABLE pref (disabled_groups TEXT, disabled_ids TEXT);";



	/**
	 * Errors while closing are printed, and the instance is cleared anyway, so the next
	 * getInstance call constructs a new helper.
	 */
	public void closeDB(){
		if(instance != null){
			try {
				instance.getWritableDatabase().close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			instance = null;
		}
	}
}
