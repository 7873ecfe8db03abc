/*
 * Keeps the user's chosen and unchosen forum channels in a local table through BbsChannelDao,
 * seeding it with built-in defaults on first use. Rows are told apart by the selected column, 1
 * for chosen and 0 for the rest, and order_id gives their position. getUserChannel has to be
 * called before getOtherChannel because it sets userExist. That flag decides what an empty result
 * for other channels means. A new user gets defaultOtherChannels, while a user who moved every
 * channel to the chosen list gets an empty list.
 */
package com.drarinor.domain;

import android.content.Context;
import android.database.SQLException;
import android.util.Log;

import com.drarinor.db.BbsChannelDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChannelManage {

	public static ChannelManage channelManage;
	/** 默认的用户选择频道列表 **/
	public static List<BbsChannelInfo> defaultUserChannels;
	/** 默认的其他频道列表 **/
	public static List<BbsChannelInfo> defaultOtherChannels;
	private BbsChannelDao channelDao;
	private boolean userExist = false;

	static {
		// Nine default chosen channels carry selected 1 and three others carry selected 0. Their
		// order ids are renumbered from 0 once they are saved.
		defaultUserChannels = new ArrayList<BbsChannelInfo>();
		defaultOtherChannels = new ArrayList<BbsChannelInfo>();
		defaultUserChannels.add(new BbsChannelInfo(1, "最热", 1, 1));
		defaultUserChannels.add(new BbsChannelInfo(2, "应用开发", 2, 1));
		defaultUserChannels.add(new BbsChannelInfo(3, "事件新闻", 3, 1));
		defaultUserChannels.add(new BbsChannelInfo(4, "设计&产品", 4, 1));
		defaultUserChannels.add(new BbsChannelInfo(5, "前端开发", 5, 1));
		defaultUserChannels.add(new BbsChannelInfo(6, "行业动态", 6, 1));
		defaultUserChannels.add(new BbsChannelInfo(7, "应用推荐", 7, 1));
		defaultUserChannels.add(new BbsChannelInfo(8, "数据库", 8, 1));
		defaultUserChannels.add(new BbsChannelInfo(9, "后端开发", 9, 1));
		defaultOtherChannels
				.add(new BbsChannelInfo(10, "云计算&大数据", 1, 0));
		defaultOtherChannels.add(new BbsChannelInfo(11, "常用框架", 2, 0));
		defaultOtherChannels.add(new BbsChannelInfo(12, "游戏开发", 3, 0));
	}

	/** 初始化数据库表 **/
	private ChannelManage(Context context) throws SQLException {
		if (channelDao == null)
			channelDao = new BbsChannelDao(context);
		return;
	}

	/** 获取ChannelManage实例 ，单例模式 **/
	public static ChannelManage getManage(Context context)
			throws SQLException {
		// One instance is shared, so only the first call's Context is used to build the dao.
		// Contexts passed in later calls are ignored.
		if (channelManage == null)
			channelManage = new ChannelManage(context);
		return channelManage;
	}

	/** 清除所有的频道 **/
	public void deleteAllChannel() {
		channelDao.clearFeedTable();
	}
	
	/** 获取本地用户选择的频道 **/
	public List<BbsChannelInfo> getUserChannel(){
		// Each row map holds strings, which are converted back with Integer.valueOf. When no
		// chosen row exists, the table is wiped and refilled with the defaults, and the static
		// default list itself is returned.
		List<Map<String, String>> Cache = channelDao.listCache("selected= ?",new String[]{"1"});
        if ((Cache != null) && (!Cache.isEmpty())){
			userExist = true;
			List<Map<String, String>> maplist = Cache;
	        int count = maplist.size() ;
	        List<BbsChannelInfo> list = new ArrayList<BbsChannelInfo>();
	        for (int i = 0; i < count; i++) {
	        	BbsChannelInfo navigate = new  BbsChannelInfo();
	        	navigate.setTypeId(Integer.valueOf(maplist.get(i).get("type_id")));
	        	navigate.setTypeName(maplist.get(i).get("type_name"));
	        	navigate.setOrderId(Integer.valueOf(maplist.get(i).get("order_id")));
	        	navigate.setSelected(Integer.valueOf(maplist.get(i).get("selected")));
	        	list.add(navigate);
	        }
	        return list;
		}
		initDefaultChannel();
		return defaultUserChannels;
	}
	
	/** 获取其他的频道 **/
	public List<BbsChannelInfo> getOtherChannel(){
		List<Map<String, String>> Cache = channelDao.listCache("selected= ?",new String[]{"0"});
        List<BbsChannelInfo> list = new ArrayList<BbsChannelInfo>();
        if ((Cache != null) && (!Cache.isEmpty())){
			List<Map<String, String>> maplist = Cache;
	        int count = maplist.size() ;
	        for (int i = 0; i < count; i++) {
	        	BbsChannelInfo navigate = new  BbsChannelInfo();
	        	navigate.setTypeId(Integer.valueOf(maplist.get(i).get("type_id")));
	        	navigate.setTypeName(maplist.get(i).get("type_name"));
	        	navigate.setOrderId(Integer.valueOf(maplist.get(i).get("order_id")));
	        	navigate.setSelected(Integer.valueOf(maplist.get(i).get("selected")));
	        	list.add(navigate);
	        }
	        return list;
		}
        //  判断如果是新用户的话就用默认的频道，否则就显示数据库中的otherChannel
        if (!userExist) {
			return defaultOtherChannels;
		}
        return list;
	}

	
	/** 保存用户频道到数据库当中 **/
	public void saveUserChannel(List<BbsChannelInfo> userList) {
		for (int i = 0; i < userList.size(); i++) {
			BbsChannelInfo BbsChannelInfo = userList.get(i);
			// Position in the list becomes order_id, so a list saved as [A, B] stores A at 0 and B
			// at 1. The passed objects are changed in place, including the static defaults.
			BbsChannelInfo.setOrderId(i);
			BbsChannelInfo.setSelected(1);
			channelDao.addCache(BbsChannelInfo);
		}
	}

	/** 保存其他频道到数据库当中 **/
	public void saveOtherChannel(List<BbsChannelInfo> otherList) {
		for (int i = 0; i < otherList.size(); i++) {
			BbsChannelInfo BbsChannelInfo = otherList.get(i);
			BbsChannelInfo.setOrderId(i);
			BbsChannelInfo.setSelected(0);
			channelDao.addCache(BbsChannelInfo);
		}
	}
	
	/** 初始化数据库频道，如果之前有选择过，删除之前选择的频道（包括用户选择和其他频道），加入新的默认频道列表 **/
	private void initDefaultChannel() {
		Log.d("deleteAll", "deleteAll");
		// The table is cleared first so that old chosen and other rows are dropped before the
		// defaults are written.
		deleteAllChannel();
		saveUserChannel(defaultUserChannels);
		saveOtherChannel(defaultOtherChannels);
	}
}
