// Stand-in for the sign-in and share SDK's QQ platform: its name.
package cn.sharesdk.tencent.qq;

public class QQ {
	public static final String NAME = "QQ";
}
