/*
 * Shows the activity_money layout and sets up no views or listeners.
 */
package com.drarinor.activity;

import com.bravonor.codemonkey.R;

public class MoneyActivity extends BaseActivity {

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_money);
	}

	@Override
	public void initView() {

	}

	@Override
	public void setListener() {

	}

}
