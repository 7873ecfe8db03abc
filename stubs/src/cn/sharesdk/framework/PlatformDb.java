// Stand-in for the sign-in and share SDK's PlatformDb: the signed-in user's id and icon on one platform.
package cn.sharesdk.framework;

public class PlatformDb {

	String userId;
	String userIcon;

	public String getUserId() {
		return userId;
	}

	public String getUserIcon() {
		return userIcon;
	}
}
