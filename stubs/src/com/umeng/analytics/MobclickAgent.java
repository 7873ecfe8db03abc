// Stand-in for the analytics SDK's MobclickAgent: takes the resumes and pauses and reports nowhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
