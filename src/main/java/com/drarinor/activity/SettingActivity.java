/*
 * Settings screen with four click targets handled by one onClick. Back closes the screen. Account
 * and about open their own screens. Logout clears stored preferences, logs out of the chat SDK,
 * removes the floating windows, calls QuitApplication.exit and then starts the login screen.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarinor.application.DemoHXSDKHelper;
import com.drarinor.application.QuitApplication;
import com.drarinor.db.Preferences;
import com.drarinor.floatview.FlaotWindowManager;
import com.bravonor.codemonkey.R;

/**
 * 设置：账户与安全、关于我们、退出登录
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backImage;
	private RelativeLayout accountSafeRelative, aboutUsRelative;
	private Button logoutBtn;

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_setting);
	}

	@Override
	public void initView() {
		backImage = (ImageView) findViewById(R.id.setting_back);
		accountSafeRelative = (RelativeLayout) findViewById(R.id.setting_account_safe_relativelayout);
		aboutUsRelative = (RelativeLayout) findViewById(R.id.setting_about_us_relativelayout);
		logoutBtn = (Button) findViewById(R.id.setting_logout);
	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		accountSafeRelative.setOnClickListener(this);
		aboutUsRelative.setOnClickListener(this);
		logoutBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent is built per click, and only the branches that open a screen fill it in.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.setting_back:
			finish();
			break;
		case R.id.setting_account_safe_relativelayout:
			intent.setClass(SettingActivity.this, AccountAndSafeActivity.class);
			// Started for a result with AccountAndSafeActivity's own request code.
			startActivityForResult(intent, AccountAndSafeActivity.ACCOUNTANDSAFE_CODE);
			break;
		case R.id.setting_about_us_relativelayout:
			intent.setClass(SettingActivity.this, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_logout:
			// Preferences are cleared before the SDK logout. The floating windows are removed
			// because they live on the application context rather than this activity. The login
			// screen is started only after QuitApplication.exit has run.
			Preferences.getInstance(this).clear();
			DemoHXSDKHelper.getInstance().logout(true, null);
			FlaotWindowManager.removeAllBtnWindow(getApplicationContext());
			FlaotWindowManager.removeSmallWindow(getApplicationContext());
			QuitApplication.exit();
			intent.setClass(SettingActivity.this, Login_Main.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
