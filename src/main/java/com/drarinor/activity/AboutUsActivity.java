/*
 * Shows the about screen and routes its rows to other screens. The layout is set first, then the
 * views are looked up and the version line is filled in, and then this activity is attached as the
 * one click listener for the back image and four rows. The layout must be set before the lookups,
 * and the lookups must run before listeners are attached, or the fields are still null. onClick
 * dispatches on the clicked view's id to close the screen, open feedback, or open the shared
 * agreement/programmers screen with a boolean extra that picks which one it shows.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bravonor.codemonkey.R;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener{
	/**关于我们返回按钮*/
	private ImageView backImage;
	/**关于我们版本信息*/
	private TextView versionText;
	/**意见反馈*/
	private RelativeLayout adviceRelativelayout;
	/**功能介绍*/
	private RelativeLayout welcomeRelativelayout;
	/**用户协议*/
	private RelativeLayout userReadRelativelayout;
	/**程序猿们*/
	private RelativeLayout progromanceRelativelayout;
	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_about_us);
	}

	@Override
	public void initView() {
		backImage = (ImageView) findViewById(R.id.about_us_back);
		versionText = (TextView) findViewById(R.id.about_us_version);
		adviceRelativelayout = (RelativeLayout) findViewById(R.id.about_us_advice_relativelayout);
		welcomeRelativelayout = (RelativeLayout) findViewById(R.id.about_us_welcome_relativelayout);
		userReadRelativelayout = (RelativeLayout) findViewById(R.id.about_us_user_read_relativelayout);
		progromanceRelativelayout = (RelativeLayout) findViewById(R.id.about_us_progromance_relativelayout);
		// The version text comes from getVersion, which reads this app's package info.
		versionText.setText(getVersion());
	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		adviceRelativelayout.setOnClickListener(this);
		welcomeRelativelayout.setOnClickListener(this);
		userReadRelativelayout.setOnClickListener(this);
		progromanceRelativelayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One fresh Intent per click; only the branches that open a screen give it a target class.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.about_us_back:
			finish();
			break;
		case R.id.about_us_advice_relativelayout:
			intent.setClass(AboutUsActivity.this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.about_us_user_read_relativelayout:
			intent.setClass(AboutUsActivity.this, UserAgreementAndProgrammerActivity.class);
			// true asks the shared screen for the user agreement; the programmers row below sends
			// false on the same key.
			intent.putExtra("isUserAgreement", true);
			startActivity(intent);
			break;
		case R.id.about_us_progromance_relativelayout:
			intent.setClass(AboutUsActivity.this, UserAgreementAndProgrammerActivity.class);
			intent.putExtra("isUserAgreement", false);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	
	
	/***
	 * 获取版本信息
	 * 
	 * @return 应用名称加版本名称，获取失败时只返回应用名称
	 */
	public String getVersion() {
		String version = null;
		try {
			PackageManager pm = this.getPackageManager();
			// Looks up this app's own package with flags 0, since only versionName is needed.
			PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
			// 当前应用的版本名称
			String versionTitle = info.versionName;
			// The app name and versionName are joined with no separator, so a null versionName
			// would append the text "null".
			version = this.getString(R.string.app_name) + versionTitle;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in the lookup falls back to the app name alone, so the caller always
			// gets a displayable string.
			version = this.getString(R.string.app_name);
		}
		return version;
	}
}
