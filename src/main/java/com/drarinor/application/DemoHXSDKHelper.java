package com.drarinor.application;

import android.content.Context;

import com.drarinor.controller.HXSDKHelper;
import com.drarinor.db.UserDao;
import com.drarinor.domain.User;
import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;

import java.util.Map;

public class DemoHXSDKHelper extends HXSDKHelper {

	/**
	 * 内存中的好友列表
	 */
	private Map<String, User> contactList;

	@Override
	public synchronized boolean onInit(Context context) {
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

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	/**
	 * 获取好友列表，没有设置过时从本地数据库读取
	 */
	public Map<String, User> getContactList() {
		if (contactList == null) {
			contactList = new UserDao(appContext).getContactList();
		}
		return contactList;
	}

	@Override
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		setContactList(null);
		super.logout(unbindDeviceToken, callback);
	}
}
