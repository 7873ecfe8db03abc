// Stand-in for the sign-in and share SDK's Weibo platform: its name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
	public static final String NAME = "SinaWeibo";
}
