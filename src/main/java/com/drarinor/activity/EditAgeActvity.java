/*
 * Lets the user pick an age range from a cyclic wheel and returns it to the caller. The label
 * starts from the incoming EDIT_TA_AGE extra, or the first range when that extra is missing or
 * empty, and onChanged rewrites it on every wheel move. Done returns the label text under the same
 * key with result code 190, while back returns that code with no data.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravonor.codemonkey.R;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.adapters.ArrayWheelAdapter;

/***
 *
 * <p>Description: 设置年龄界面</p>
 *
 */
public class EditAgeActvity extends BaseActivity implements View.OnClickListener,OnWheelChangedListener{

	public static String EDIT_TA_AGE = "TA_age";
	private ImageView completeImage,backImage;
	private TextView ageText;
	private WheelView ageWheel;
	public final static int EDIT_AGE_RESULTCODE=190;
	/**
	 * Wheel indexes map one-to-one onto this array, since onChanged reads it at the wheel's
	 * current item.
	 */
	private String ageList[] = {"18岁以下","18~20", "20~23", "23~25", "25~28", "28~30", "30~33", "33~35", "35~38", "38~40", "40~45", "45~50", "50以上"};

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_edit_age);
	}

	@Override
	public void initView() {
		completeImage=(ImageView) findViewById(R.id.edit_age_complete);
		backImage=(ImageView) findViewById(R.id.edit_age_arrows);
		ageText=(TextView) findViewById(R.id.edit_age_text);
		ageWheel=(WheelView) findViewById(R.id.edit_age_wv);
		if(getIntent()!=null&&!TextUtils.isEmpty(getIntent().getStringExtra(EDIT_TA_AGE))){
			ageText.setText(getIntent().getStringExtra(EDIT_TA_AGE));
		}else{
			ageText.setText(ageList[0]);
		}
		// The wheel is not positioned from the incoming value here, so the label can show a range
		// the wheel is not on until the wheel moves.
		ageWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, ageList));
		ageWheel.setCyclic(true);
		ageWheel.setVisibleItems(7);
		ageWheel.addChangingListener(this);
	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		completeImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_age_arrows:
			setResult(EDIT_AGE_RESULTCODE);
			finish();
			break;
		case R.id.edit_age_complete:
			Intent intent=new Intent();
			intent.putExtra(EDIT_TA_AGE, ageText.getText().toString());
			setResult(EDIT_AGE_RESULTCODE, intent);
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Reads the wheel's current item rather than newValue; for example, item 2 sets the label
		// to 20~23.
		int currItemPos=ageWheel.getCurrentItem();
		ageText.setText(ageList[currItemPos]);
	}

}
