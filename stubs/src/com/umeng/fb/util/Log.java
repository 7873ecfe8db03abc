// Stand-in for the feedback SDK's Log: hands on to android.util.Log.
package com.umeng.fb.util;

public class Log {
	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
