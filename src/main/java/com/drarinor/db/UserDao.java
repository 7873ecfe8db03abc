/*
 * Stores and loads the friend contact list in the SQLite table named by TABLE_NAME, and forwards
 * single-contact, preference and robot-contact calls to the DemoDBManager singleton. The save
 * methods copy User fields into ContentValues and write them with replace. getContactList reads
 * every row back into User objects, picks a display name, derives an index header from it and keys
 * the result by username. Each method that uses dbHelper directly opens its own database handle
 * and closes it in finally, so no handle is kept between calls.
 */
package com.drarinor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.drarinor.domain.RobotUser;
import com.drarinor.domain.User;
import com.easemob.util.HanziToPinyin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库操作类，保存用户好友列表
 * 
 */
public class UserDao {
	private Context mContext;
	//普通好友
	public static final String TABLE_NAME = "user";
	public static final String COLUMN_NAME_ID = "user_id";//成员账号id
	public static final String COLUMN_NAME_NICK = "nickname";//昵称
	public static final String COLUMN_NAME_AVATAR = "head";//头像
	public static final String COLUMN_BIRTHDAY="birthday";//生日
	public static final String COLUMN_UPDATETIME="updatetime";//更新时间
	public static final String COLUMN_PROVINCE_ID="province_id";//所在地——省
	public static final String COLUMN_COUNTRY_ID="country_id";//国籍
	public static final String COLUMN_HOBBY="hobby";//爱好
	public static final String COLUMN_CITY_ID="city_id";//所在地——市
	public static final String COLUMN_HEIGHT="height";//身高
	public static final String COLUMN_INCONE="income";//收入
	public static final String COLUMN_HOROSCOPE="horoscope";//星座
	public static final String COLUMN_GENDER="gender";//性别
	public static final String COLUMN_YEAR="year";//生肖
	public static final String COLUMN_WORKING_LIFE="working_life";//工作年限
	public static final String COLUMN_TELEPHONE="telephone";//手机号
	public static final String COLUMN_EMAIL="email";//邮箱
	public static final String COLUMN_ALIAS="alias";//别名
	/**
	 * These three t_friend ids are written as-is and read back with getInt, so a NULL stored value
	 * comes back as 0.
	 */
	public static final String COLUMN_T_FRIEND_ID="t_friend_id";//t_friend表内主键id
	public static final String COLUMN_FRIEND_USER_ID="friend_user_id";//t_friend表内好友uaid
	public static final String COLUMN_HOST_USER_ID="host_user_id";//t_friend表内当前用户的id
		//相貌&&体型&&特长&&职业
	public static final String COLUMN_APPEARANCE = "appearance";
    public static final String COLUMN_SHAPE = "shape";
    public static final String COLUMN_SPECIALITY ="speciality";
    public static final String COLUMN_PROFESSION ="profession";
	
	public static final String PREF_TABLE_NAME = "pref";
	public static final String COLUMN_NAME_DISABLED_GROUPS = "disabled_groups";
	public static final String COLUMN_NAME_DISABLED_IDS = "disabled_ids";
	
	//robot表中字段
	public static final String ROBOT_TABLE_NAME = "robots";
	public static final String ROBOT_COLUMN_NAME_ID = "username";
	public static final String ROBOT_COLUMN_NAME_NICK = "nick";
	public static final String ROBOT_COLUMN_NAME_AVATAR = "avatar";

	
	
	/**
	 * Shared helper from DbOpenHelper.getInstance; every direct read, write or delete here gets a
	 * handle from it and closes that handle before returning.
	 */
	private DbOpenHelper dbHelper;

	public UserDao(Context context) {
		mContext=context;
		// DemoDBManager is initialized with the context before any delegating method can call its
		// getInstance().
		DemoDBManager.getInstance().onInit(context);
		dbHelper = DbOpenHelper.getInstance(context);
	}
	
	/**
	 * 保存好友list
	 * @param contactList
	 */
	public synchronized void saveContactList(List<User> contactList) {
		// Each row is written with its own replace and no surrounding transaction, so an exception
		// part-way stops the loop but keeps the rows already written; synchronized only serializes
		// callers on this same UserDao instance.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// A null list throws inside the try and is only printed; an empty list writes nothing
			// but still opens and closes the database.
			for (User user : contactList) {
				ContentValues values = new ContentValues();
				values.put(COLUMN_NAME_ID, user.getUsername());
				// Null-checked fields are left out of ContentValues, and because replace deletes a
				// conflicting row and inserts a new one, an omitted column gets its column default
				// rather than keeping the old value.
				if(user.getNick() != null)
					values.put(COLUMN_NAME_NICK, user.getNick());
				if(user.getAvatar() != null)
					values.put(COLUMN_NAME_AVATAR, user.getAvatar());
				if (user.getBirthday() != null)
                    values.put(COLUMN_BIRTHDAY, user.getBirthday());
				// Fields without a null check are put unconditionally, so whatever the getter
				// returns, including null, is written to the column.
				values.put(COLUMN_APPEARANCE, user.getAppearance());
				values.put(COLUMN_UPDATETIME, user.getUpdatetime());
				if (user.getSpeciality() != null)
                    values.put(COLUMN_SPECIALITY, user.getSpeciality());
				values.put(COLUMN_PROVINCE_ID, user.getProvince_id());
				if (user.getProfession() != null)
                    values.put(COLUMN_PROFESSION, user.getProfession());
				values.put(COLUMN_COUNTRY_ID, user.getCountry_id());
				
				if (user.getHobby() != null)
                    values.put(COLUMN_HOBBY, user.getHobby());
				if (user.getShape() != null)
                    values.put(COLUMN_SHAPE, user.getShape());
				values.put(COLUMN_CITY_ID, user.getCity_id());
				values.put(COLUMN_HEIGHT, user.getHeight());
				values.put(COLUMN_INCONE, user.getIncome());
				values.put(COLUMN_HOROSCOPE, user.getHoroscope());
				values.put(COLUMN_GENDER, user.getGender());
				values.put(COLUMN_YEAR, user.getYear());
				if (user.getWorking_life() != null)
                    values.put(COLUMN_WORKING_LIFE, user.getWorking_life());
				if (user.getTelePhone() != null)
                    values.put(COLUMN_TELEPHONE, user.getTelePhone());
				if (user.getEmail() != null)
                    values.put(COLUMN_EMAIL, user.getEmail());
				
				values.put(COLUMN_ALIAS, user.getAlias());
				values.put(COLUMN_T_FRIEND_ID, user.getT_friend_id());
				values.put(COLUMN_FRIEND_USER_ID, user.getFriend_user_id());
				values.put(COLUMN_HOST_USER_ID, user.getHost_user_id());
				
				// getAsString returns null here whenever the nickname was left out above.
				Log.e("------DemoDBManager------","userNickName="+values.getAsString(COLUMN_NAME_NICK));
				// replace is INSERT OR REPLACE: an existing row is overwritten only when a unique
				// constraint in the table schema conflicts, otherwise a new row is added; the
				// returned row ID is -1 on error.
				long result=db.replace(TABLE_NAME, null, values);
				Log.e("------DemoDBManager------","result="+result);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		} 
		finally {
			if(db!=null){
                db.close();
          }
		}
	}
	
	/**
	 * 获取好友list
	 * @return
	 */
	public Map<String, User> getContactList() {
		// On any exception the map filled so far is still returned, so callers can get a partial
		// list instead of an error.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Map<String, User> users = new HashMap<String, User>();
		Cursor cursor=null;
		try{
			// All columns with no selection or ordering; row order doesn't matter because results
			// go into a HashMap.
			cursor = db.query(TABLE_NAME, null, null, null, null, null, null);
			
			while (cursor.moveToNext()) {
				String username = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ID));
				String nick = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NICK));
				String avatar = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_AVATAR));
				User user = new User();
				user.setUsername(username);
				if(username!=null)
					Log.e("---------UserDao------getContactList-------","-------username="+username);
				else
					Log.e("---------UserDao------getContactList-------","-----------null-----------------");
				
				user.setNick(nick);
				user.setAvatar(avatar);
				//对所有属性的封装
				user.setBirthday(cursor.getString(cursor.getColumnIndex(COLUMN_BIRTHDAY))); 
				user.setAppearance(cursor.getString(cursor.getColumnIndex(COLUMN_APPEARANCE)));
				// Numeric columns are read with getInt, so NULL becomes 0 rather than null.
				user.setUpdatetime(cursor.getInt(cursor.getColumnIndex(COLUMN_UPDATETIME)));
				user.setSpeciality(cursor.getString(cursor.getColumnIndex(COLUMN_SPECIALITY)));
				user.setProvince_id(cursor.getString(cursor.getColumnIndex(COLUMN_PROVINCE_ID)));
				user.setProfession(cursor.getString(cursor.getColumnIndex(COLUMN_PROFESSION)));
				user.setCountry_id(cursor.getString(cursor.getColumnIndex(COLUMN_COUNTRY_ID)));
				user.setHobby(cursor.getString(cursor.getColumnIndex(COLUMN_HOBBY)));
				user.setShape(cursor.getString(cursor.getColumnIndex(COLUMN_SHAPE)));
				user.setCity_id(cursor.getString(cursor.getColumnIndex(COLUMN_CITY_ID)));
				user.setHeight(cursor.getString(cursor.getColumnIndex(COLUMN_HEIGHT)));
				user.setIncome(cursor.getString(cursor.getColumnIndex(COLUMN_INCONE)));
				user.setHoroscope(cursor.getInt(cursor.getColumnIndex(COLUMN_HOROSCOPE)));
				user.setGender(cursor.getInt(cursor.getColumnIndex(COLUMN_GENDER)));
				user.setYear(cursor.getString(cursor.getColumnIndex(COLUMN_YEAR)));
				user.setWorking_life(cursor.getString(cursor.getColumnIndex(COLUMN_WORKING_LIFE)));
				user.setTelePhone(cursor.getString(cursor.getColumnIndex(COLUMN_TELEPHONE)));
				user.setEmail(cursor.getString(cursor.getColumnIndex(COLUMN_EMAIL)));
				user.setAlias(cursor.getString(cursor.getColumnIndex(COLUMN_ALIAS)));
				user.setT_friend_id(cursor.getInt(cursor.getColumnIndex(COLUMN_T_FRIEND_ID)));
				user.setFriend_user_id(cursor.getInt(cursor.getColumnIndex(COLUMN_FRIEND_USER_ID)));
				user.setHost_user_id(cursor.getInt(cursor.getColumnIndex(COLUMN_HOST_USER_ID)));
				
					// 排序用的显示名：别名 > 昵称 > 手机号 > 邮箱 > 账号
					if (!TextUtils.isEmpty(user.getAlias())) {
						// TextUtils.isEmpty treats null and "" alike, so an alias of "" with nick
						// "Tom" picks "Tom"; if all four are empty the username is used.
						nick = user.getAlias();
					} else if (!TextUtils.isEmpty(user.getNick())) {
						nick = user.getNick();
					} else if (!TextUtils.isEmpty(user.getTelePhone())) {
						nick = user.getTelePhone();
					} else if(!TextUtils.isEmpty(user.getEmail())){
						nick = user.getEmail();
					}else
						nick = user.getUsername();
				
				// A null username throws here and ends the whole loop through the catch, leaving
				// later rows unread.
				if (username.equals("item_new_friends")
						|| username.equals("item_groups") || username.equals("item_chatroom")||username.equals("item_robots")) {
						// The four placeholder usernames get an empty header, so they are never
						// grouped under a letter or "#".
						user.setHeader("");
					} else if (Character.isDigit(nick.charAt(0))) {
						// A display name such as "5abc" starts with a digit and gets "#"; an empty
						// display name makes charAt(0) throw and ends the loop.
						user.setHeader("#");
					}else {
						// Only the first character of the display name is converted, and the
						// header is the first letter of the first token's target, upper-cased; for
						// example a target starting with "z" gives "Z".
						user.setHeader(HanziToPinyin.getInstance().get(nick.substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
						char header = user.getHeader().toLowerCase().charAt(0);
						// Any first letter outside a–z after lowercasing, such as punctuation or
						// an accented letter, falls back to "#".
						if (header < 'a' || header > 'z') {
							user.setHeader("#");
						}
					}
				
				// Rows with the same username overwrite earlier ones in the map, so the last row
				// read wins.
				users.put(username, user);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally {
			// The cursor is closed before its database; a failed query leaves the cursor null and
			// only the database is closed.
			if(cursor!=null)
				cursor.close();
			  if(db!=null){
	                db.close();
	          }
		}
		return users;
	}
	
	
	/**
	 * 删除一个联系人
	 * @param username
	 */
	public void  deleteContact(String username){
		// Single-contact deletion goes through DemoDBManager, not dbHelper.
		DemoDBManager.getInstance().deleteContact(username);
	}
	
	
	/**
	 * 删除list
	 */
	public void  deleteContactList(){
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		try {
			// A null where clause deletes every row in this table and no other table.
			db.delete(TABLE_NAME, null, null);
		}catch(Exception e)
		{
			e.printStackTrace();
		}finally {	
		    if(db!=null){
		         db.close();
		    }
		}
	}

	
	/**
	 * 保存一个好友
	 * @param user
	 */
	public void saveContact(User user){
		// Not synchronized, unlike saveContactList; the field mapping below must stay in step with
		// saveContactList and with the columns getContactList reads back.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		try {
			// A null user throws at the first getter, is caught and printed, and nothing is
			// written.
			values.put(COLUMN_NAME_ID, user.getUsername());
			if(user.getNick() != null)
				values.put(COLUMN_NAME_NICK, user.getNick());
			if(user.getAvatar() != null)
				values.put(COLUMN_NAME_AVATAR, user.getAvatar());
			if (user.getBirthday() != null)
                values.put(COLUMN_BIRTHDAY, user.getBirthday());
			values.put(COLUMN_APPEARANCE, user.getAppearance());
			values.put(COLUMN_UPDATETIME, user.getUpdatetime());
			if (user.getSpeciality() != null)
                values.put(COLUMN_SPECIALITY, user.getSpeciality());
			values.put(COLUMN_PROVINCE_ID, user.getProvince_id());
			if (user.getProfession() != null)
                values.put(COLUMN_PROFESSION, user.getProfession());
			values.put(COLUMN_COUNTRY_ID, user.getCountry_id());
			
			if (user.getHobby() != null)
                values.put(COLUMN_HOBBY, user.getHobby());
			if (user.getShape() != null)
                values.put(COLUMN_SHAPE, user.getShape());
			values.put(COLUMN_CITY_ID, user.getCity_id());
			values.put(COLUMN_HEIGHT, user.getHeight());
			values.put(COLUMN_INCONE, user.getIncome());
			values.put(COLUMN_HOROSCOPE, user.getHoroscope());
			values.put(COLUMN_GENDER, user.getGender());
			values.put(COLUMN_YEAR, user.getYear());
			if (user.getWorking_life() != null)
                values.put(COLUMN_WORKING_LIFE, user.getWorking_life());
			if (user.getTelePhone() != null)
                values.put(COLUMN_TELEPHONE, user.getTelePhone());
			if (user.getEmail() != null)
                values.put(COLUMN_EMAIL, user.getEmail());
			
			values.put(COLUMN_ALIAS, user.getAlias());
			values.put(COLUMN_T_FRIEND_ID, user.getT_friend_id());
			values.put(COLUMN_FRIEND_USER_ID, user.getFriend_user_id());
			values.put(COLUMN_HOST_USER_ID, user.getHost_user_id());
			
			// Same replace behavior as in saveContactList: a row is overwritten only on a
			// unique-constraint conflict, and -1 is logged on failure.
			long result=db.replace(TABLE_NAME, null, values);
			Log.e("-------UerDao----saveContact-----", "result="+result);
			
		}catch (Exception e)
		{
			e.printStackTrace();
		}
		finally {
			if(db!=null){
	                db.close();
	          }
	     }

	}
	
	
	/**
	 * 获取一个联系人
	 * @param username
	 */
	public User getContact(String username){
		// Single-contact reads are served by DemoDBManager, so the header logic in getContactList
		// isn't applied on this path.
		return DemoDBManager.getInstance().getContact(username);
	}
	
	/**
	 * 设置黑名单
	 * @param groups
	 */
	public void setDisabledGroups(List<String> groups){
		// The disabled group and id lists are read and written only through DemoDBManager; this
		// class adds no checks or copying of its own.
		DemoDBManager.getInstance().setDisabledGroups(groups);
	}
	
	/**
	 * 获取黑名单
	 * @return
	 */
	public List<String> getDisabledGroups(){
		return DemoDBManager.getInstance().getDisabledGroups();
	}
	
	/**
	 * 设置黑名单
	 * @param ids
	 */
	public void setDisabledIds(List<String> ids){
		DemoDBManager.getInstance().setDisabledIds(ids);
	}
	
	/**
	 * 获取黑名单
	 * @return
	 */
	public List<String> getDisabledIds(){
		return DemoDBManager.getInstance().getDisabledIds();
	}
	
	/**
	 * 获取robot好友列表
	 * @return
	 */
	public  Map<String,RobotUser> getRobotUser(){
		// Robot contacts live in the robots table and are read and saved only through
		// DemoDBManager, never through dbHelper here.
		return DemoDBManager.getInstance().getRobotList();
	}
	
	/**
	 * 保存机器人好友
	 * @param robotList
	 */
	public void saveRobotUser(List<RobotUser> robotList){
		DemoDBManager.getInstance().saveRobotList(robotList);
	}
	
}
