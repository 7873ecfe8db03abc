/*
 * Keeps a static list of registered activities so that exit can finish all of them in one call.
 */
package com.drarinor.application;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的界面，退出登录时全部关闭
 */
public class QuitApplication {

	private static List<Activity> activityList = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	public static void removeActivity(Activity activity) {
		if (activityList.contains(activity)) {
			activityList.remove(activity);
		}
	}

	/**
	 * 关闭所有界面
	 */
	public static void exit() {
		// Loops over a copy, so removeActivity calls made while activities finish cannot change
		// the list being iterated.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			activity.finish();
		}
		activityList.clear();
	}
}
