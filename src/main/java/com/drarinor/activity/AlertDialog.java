/*
 * Shows a dialog-styled screen whose text is the "msg" extra of the launching intent. Resume and
 * pause handling comes from EMBaseActivity.
 */
package com.drarinor.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.bravonor.codemonkey.R;

/**
 * 对话框样式的提示界面，显示extra "msg"，确定按钮关闭
 */
public class AlertDialog extends EMBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		((TextView) findViewById(R.id.alert_message)).setText(getIntent().getStringExtra("msg"));
	}
}
