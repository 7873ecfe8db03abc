/*
 * Activity shown as a dialog that asks for the current password before opening
 * ChangePasswordActivity, or opens that screen directly through the forget link. The typed text is
 * compared with the login password stored in Preferences under Contant.lOGIN_PASSWORD, with an
 * empty default when none is stored. Both routes pass IS_ONCLICK_FORGET so the next screen knows
 * which one was taken. Only the verified route also passes the typed password under
 * ORIGINAL_PASSWORD.
 */
package com.drarinor.dialog;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.activity.BaseActivity;
import com.drarinor.activity.ChangePasswordActivity;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.bravonor.codemonkey.R;

public class PasswordChangeDialog extends BaseActivity implements
		View.OnClickListener {

	private TextView forgetText, cancleText, okText;
	private EditText inputEdit;

	public static String IS_ONCLICK_FORGET = "isOnclickForget";

	public static String ORIGINAL_PASSWORD = "original_password";

	public static final int PASSWORD_CHANGE_CODE = 401;

	private boolean isOnclickForget = false;

	@Override
	public void setContent_view() {
		setContentView(R.layout.password_change_dialog);

	}

	@Override
	public void initView() {

		forgetText = (TextView) findViewById(R.id.password_change_dialog_forget);
		cancleText = (TextView) findViewById(R.id.password_change_dialog_cancle);
		okText = (TextView) findViewById(R.id.password_change_dialog_ok);

		inputEdit = (EditText) findViewById(R.id.password_change_dialog_edit);

	}

	/**
	 * Uses the views looked up in initView, so initView has to run first or these calls hit null
	 * fields.
	 */
	@Override
	public void setListener() {

		forgetText.setOnClickListener(this);
		cancleText.setOnClickListener(this);
		okText.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(PasswordChangeDialog.this, ChangePasswordActivity.class);
		switch (v.getId()) {
		case R.id.password_change_dialog_forget:
			isOnclickForget = true;
			intent.putExtra(IS_ONCLICK_FORGET, isOnclickForget);
			startActivity(intent);
			finish();
			break;

		case R.id.password_change_dialog_cancle:
			// Cancel hands result code 401 back to a caller that started this screen for a result,
			// without opening the change screen.
			setResult(PASSWORD_CHANGE_CODE);
			finish();
			break;

		case R.id.password_change_dialog_ok:
			// Empty input shows a toast saying the original password can't be empty, and a
			// mismatch shows one saying it is wrong. In both cases the screen stays open.
			if (TextUtils.isEmpty(inputEdit.getText().toString())) {
				Toast.makeText(this, "原密码不能为空", Toast.LENGTH_SHORT).show();
			} else if (!inputEdit
					.getText()
					.toString()
					.equals(Preferences.getInstance(this)
							.getStringPreference(Contant.lOGIN_PASSWORD, ""))) {
				Toast.makeText(this, "原密码输入错误", Toast.LENGTH_SHORT).show();
			} else {
				isOnclickForget = false;
				intent.putExtra(IS_ONCLICK_FORGET, isOnclickForget);
				intent.putExtra(ORIGINAL_PASSWORD, inputEdit.getText()
						.toString());
				startActivity(intent);
				finish();
			}

			break;

		default:
			break;
		}

	}

}
