// Stand-in for the sign-in and share SDK's OnekeyShare: show records what was shared in SHARED.
package cn.sharesdk.onekeyshare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import android.content.Context;
import android.util.Log;

public class OnekeyShare {

	public static final List<OnekeyShare> SHARED = Collections.synchronizedList(new ArrayList<OnekeyShare>());

	public String title, titleUrl, text, url, site;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		// nothing reads the site's address
	}

	public void show(Context context) {
		SHARED.add(this);
		Log.i("OnekeyShare", "shared: " + title + " " + text + " " + url);
	}
}
