// Stand-in for the sign-in and share SDK's ShareSDK: hands out one Platform per platform name.
package cn.sharesdk.framework;

import java.util.HashMap;

import android.content.Context;

public class ShareSDK {

	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}

	public static Platform getPlatform(Context context, String name) {
		return getPlatform(name);
	}
}
