/*
 * Extends the chat helper so that each incoming chat event is passed to the notifier, and reads
 * contacts from the local database.
 */
package com.drarinor.application;

import android.content.Context;

import com.drarinor.controller.HXSDKHelper;
import com.drarinor.db.UserDao;
import com.drarinor.domain.User;
import com.easemob.EMEventListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.Map;

public class DemoHXSDKHelper extends HXSDKHelper {

	@Override
	public synchronized boolean onInit(Context context) {
		// Runs first so appContext and the notifier exist before the listener can fire.
		super.onInit(context);
		// 新消息提醒
		EMChatManager.getInstance().registerEventListener(new EMEventListener() {

			@Override
			public void onEvent(EMMessage message) {
				getNotifier().onNewMsg(message);
			}
		});
		return true;
	}

	/**
	 * 获取好友列表，每次从本地数据库读取
	 */
	public Map<String, User> getContactList() {
		// Relies on onInit having set appContext; a new UserDao is made on each call.
		return new UserDao(appContext).getContactList();
	}
}
