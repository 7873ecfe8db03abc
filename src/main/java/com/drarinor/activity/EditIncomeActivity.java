/*
 * Shows nine income ranges on a wheel and returns the one chosen. initView fills the label from
 * the intent's "income" extra and reads whether the income is the user's own; every wheel change
 * copies the current range into the label, and the complete button returns the label text under
 * that same extra. The result code, EDIT_INCOME_RESULTCODE or EDIT_INCOME_TA_RESULTCODE, follows
 * the isMyIncome extra, which defaults to true.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarinor.untils.ImageUtils;
import com.bravonor.codemonkey.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class EditIncomeActivity extends BaseActivity implements View.OnClickListener,OnWheelChangedListener{

	private ImageView completeImage;
	private ImageView backImage;
	private TextView incomeText;
	private WheelView incomeWheel;
	private String[] incomeList;
	/**
	 * Picks which result code is sent back.
	 */
	private boolean isMyIncome;
	
	public static final int EDIT_INCOME_RESULTCODE = 0x68;
	public static final int EDIT_INCOME_TA_RESULTCODE = 0x82;
	public static String EDIT_INCOME_INCOME = "income";
	public static String EDIT_INCOME_MY_INCOME = "isMyIncome";
	
	public void setContent_view() {
		setContentView(R.layout.activity_edit_income);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageUtils.releaseImageView(backImage);
		ImageUtils.releaseImageView(completeImage);
	}
	
	public void initView() {
		incomeList = new String[]{"0-5万","5-10万","10-15万","15-20万","20-30万","30-40万","40-50万","50-100万","100万以上"};
		isMyIncome = true;
		completeImage = (ImageView)findViewById(R.id.edit_income_complete);
		backImage = (ImageView)findViewById(R.id.edit_income_arrows);
		incomeText = (TextView)findViewById(R.id.edit_income_income);
		incomeWheel = (WheelView) findViewById(R.id.income_pv);
		
		if(getIntent()!=null){
			// The label starts with the passed text; the first range is used only when there is no
			// intent.
			incomeText.setText(getIntent().getStringExtra(EDIT_INCOME_INCOME));
			isMyIncome = getIntent().getBooleanExtra(EDIT_INCOME_MY_INCOME, true);
		}else{
			incomeText.setText(incomeList[0]);
		}
		
		incomeWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, incomeList));
		incomeWheel.setVisibleItems(7);
		incomeWheel.addChangingListener(this);
	}

	public void setListener() {
		completeImage.setOnClickListener(this);
		backImage.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_income_arrows:{
			// Back returns the code alone, without data.
			if(isMyIncome){
				setResult(EDIT_INCOME_RESULTCODE);
				finish();
			}else{
				setResult(EDIT_INCOME_TA_RESULTCODE);
				finish();
			}
			break;
		}
		
		case R.id.edit_income_complete:{
			Intent intent = new Intent();
			// Returns whatever the label shows, which is still the passed text if the wheel never
			// moved.
			intent.putExtra(EDIT_INCOME_INCOME, incomeText.getText().toString());
			if(isMyIncome){
				setResult(EDIT_INCOME_RESULTCODE,intent);
			}else{
				setResult(EDIT_INCOME_TA_RESULTCODE,intent);
			}
			finish();
			break;
		}
		
		default:
			break;
		}
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Reads the wheel's current item rather than newValue and uses it directly as an index
		// into the nine ranges, 0 to 8.
		int currItemPos = incomeWheel.getCurrentItem();
		incomeText.setText(incomeList[currItemPos]);
	}


}
