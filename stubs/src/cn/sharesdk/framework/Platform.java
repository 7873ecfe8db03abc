// Stand-in for the sign-in and share SDK's Platform: showUser signs in with the profile set in system properties sharesdk.<NAME>.<key> (id and the keys below); without an id it cancels.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	private static final HashMap<String, String[]> KEYS = new HashMap<String, String[]>();
	static {
		// The profile keys each platform answers with; the last but one is the user's icon.
		KEYS.put("Wechat", new String[] { "nickname", "headimgurl", "sex" });
		KEYS.put("QQ", new String[] { "nickname", "figureurl_qq_1", "gender" });
		KEYS.put("SinaWeibo", new String[] { "id", "name", "profile_image_url", "gender" });
	}

	private final String name;
	private final PlatformDb db = new PlatformDb();
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public PlatformDb getDb() {
		return db;
	}

	/** Reads the signed-in user's own profile (user null) and answers on a worker thread. */
	public void showUser(String user) {
		final PlatformActionListener l = listener;
		new Thread(new Runnable() {
			public void run() {
				String id = System.getProperty("sharesdk." + name + ".id");
				if (id == null || id.length() == 0) {
					l.onCancel(Platform.this, 8);
					return;
				}
				String[] keys = KEYS.get(name);
				HashMap<String, Object> res = new HashMap<String, Object>();
				for (String key : keys) {
					res.put(key, System.getProperty("sharesdk." + name + "." + key, ""));
				}
				db.userId = id;
				db.userIcon = (String) res.get(keys[keys.length - 2]);
				l.onComplete(Platform.this, 8, res);
			}
		}).start();
	}
}
