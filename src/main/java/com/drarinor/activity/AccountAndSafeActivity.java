/*
 * Shows the account and security screen and sends each row to a child screen. The layout is set,
 * the views are looked up, and then this activity is attached as the click listener for the back
 * image and three rows, and as the toggle listener for the gesture-login switch. Each child screen
 * is started for a result under a request code defined by that child class. Leaving through the
 * back image reports ACCOUNTANDSAFE_CODE as this screen's result.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarinor.dialog.PasswordChangeDialog;
import com.drarinor.widget.ToggleButton;
import com.bravonor.codemonkey.R;

public class AccountAndSafeActivity extends BaseActivity implements View.OnClickListener,
		ToggleButton.OnToggleChanged {
	/**
	 * Result code returned to whoever started this screen for a result, set only when the back
	 * image is pressed.
	 */
	public static final int ACCOUNTANDSAFE_CODE = 200;
	private ImageView backImage;
	/** 账户安全中点击了绑定账户的按钮 */
	private RelativeLayout accountBindRelative;
	/** 账户安全中点击了修改密码的按钮 */
	private RelativeLayout changeRelative;
	/** 账户安全中点击了隐私设置的按钮 */
	private RelativeLayout privateRelative;
	/** 是否打开手势登录的开关按钮 */
	private ToggleButton touchIdToggleBtn;

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_account_safe);
	}

	@Override
	public void initView() {
		backImage = (ImageView) findViewById(R.id.account_safe_back);
		accountBindRelative = (RelativeLayout) findViewById(R.id.accounts_safe_bind_relativelayout);
		changeRelative = (RelativeLayout) findViewById(R.id.account_safe_change_relativelayout);
		privateRelative = (RelativeLayout) findViewById(R.id.account_safe_private_relativelayout);
		// Cast to the app's own ToggleButton widget, whose OnToggleChanged callback this class
		// implements.
		touchIdToggleBtn = (com.drarinor.widget.ToggleButton) findViewById(R.id.accounts_safe_touchid_togglebtn);
	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		accountBindRelative.setOnClickListener(this);
		changeRelative.setOnClickListener(this);
		privateRelative.setOnClickListener(this);
		touchIdToggleBtn.setOnToggleChanged(this);

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.account_safe_back:
			// The result has to be set before finish() so that it is delivered with the closing
			// activity; a caller that used startActivityForResult receives 200.
			setResult(ACCOUNTANDSAFE_CODE);
			finish();
			break;
		case R.id.accounts_safe_bind_relativelayout:
			intent.setClass(AccountAndSafeActivity.this, BindAccountsActivity.class);
			// Each child is started with its own request code constant, so replies from the three
			// children can be told apart by request code.
			startActivityForResult(intent, BindAccountsActivity.BIND_ACCOUNTS_CODE);
			break;
		case R.id.account_safe_change_relativelayout:
			intent.setClass(AccountAndSafeActivity.this, PasswordChangeDialog.class);
			startActivityForResult(intent, PasswordChangeDialog.PASSWORD_CHANGE_CODE);
			break;
		case R.id.account_safe_private_relativelayout:
			intent.setClass(AccountAndSafeActivity.this, PrivateActivity.class);
			startActivityForResult(intent, PrivateActivity.PRIVATE_CODE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onToggle(boolean on) {
	}
}
