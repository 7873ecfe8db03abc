/*
 * Holds the app context and a notifier for the chat service. getInstance returns the most recently
 * constructed helper, and getNotifier returns null until onInit has run.
 */
package com.drarinor.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * 环信聊天的帮助类，应用启动时创建一次
 */
public class HXSDKHelper {

	private static HXSDKHelper me = null;

	protected Context appContext = null;

	protected HXNotifier notifier = null;

	public HXSDKHelper() {
		// A later construction replaces this static handle.
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	/**
	 * 初始化环信和新消息通知
	 */
	public synchronized boolean onInit(Context context) {
		appContext = context;
		notifier = new HXNotifier(context);
		return true;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	/**
	 * 退出环信登录，callback可以为null
	 */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout();
		if (callback != null) {
			// onSuccess runs on the caller's thread right after the logout call returns.
			callback.onSuccess();
		}
	}
}
