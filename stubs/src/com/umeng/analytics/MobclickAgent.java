// Stand-in for the analytics SDK's MobclickAgent: counts the resumes and pauses it is told of.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static int resumed;
	public static int paused;

	public static void onResume(Context context) {
		resumed++;
	}

	public static void onPause(Context context) {
		paused++;
	}
}
