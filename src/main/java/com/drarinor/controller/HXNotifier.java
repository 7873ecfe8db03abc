/*
 * Counts incoming chat messages and posts a single status-bar notification whose text carries the
 * running count. reset zeroes the count and removes the notification. Both methods are
 * synchronized on the notifier, so a reset cannot interleave with a count update.
 */
package com.drarinor.controller;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bravonor.codemonkey.R;
import com.easemob.chat.EMMessage;

/**
 * 新消息通知：计数并在状态栏提示，界面回到前台时清除
 */
public class HXNotifier {

	private static final int NOTIFY_ID = 341;

	private Context appContext;

	private NotificationManager notificationManager;

	/**
	 * 未读的新消息数
	 */
	private int notificationNum = 0;

	public HXNotifier(Context context) {
		// Holding the application context rather than the caller's context lets the notifier live
		// for the whole process without keeping an activity alive.
		appContext = context.getApplicationContext();
		notificationManager = (NotificationManager) appContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 收到新消息
	 */
	public synchronized void onNewMsg(EMMessage message) {
		// The count grows before the text is built, so the third message since the last reset
		// shows 3.
		notificationNum++;
		Intent intent = appContext.getPackageManager().getLaunchIntentForPackage(
				appContext.getPackageName());
		// Tapping opens the app's launch activity. FLAG_UPDATE_CURRENT reuses the existing
		// PendingIntent with the same request code and refreshes it.
		PendingIntent pendingIntent = PendingIntent.getActivity(appContext,
				NOTIFY_ID, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(appContext)
				.setSmallIcon(R.drawable.icon_58)
				.setContentTitle(appContext.getString(R.string.app_name))
				.setContentText(appContext.getString(R.string.new_message_notify, notificationNum))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		// Reusing NOTIFY_ID replaces the earlier notification instead of stacking a new one.
		// Auto-cancel removes it on tap, but the count stays until reset is called.
		notificationManager.notify(NOTIFY_ID, notification);
	}

	/**
	 * 清除通知和计数
	 */
	public synchronized void reset() {
		notificationNum = 0;
		notificationManager.cancel(NOTIFY_ID);
	}
}
