// Stand-in for the push SDK's JPushInterface: keeps the alias and tags set on this device and the resume/pause counts.
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;

public class JPushInterface {

	public static boolean inited;
	public static int resumed;
	public static int paused;
	public static String alias;
	public static Set<String> tags;

	public static void init(Context context) {
		inited = true;
	}

	public static void onResume(Context context) {
		resumed++;
	}

	public static void onPause(Context context) {
		paused++;
	}

	/** Stores the alias and tags, then answers the callback with code 0 (success). */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
		callback.gotResult(0, alias, tags);
	}
}
