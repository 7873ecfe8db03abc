/*
 * Lets the user pick a body type on a cyclic wheel and returns it, with the result code telling
 * the caller which profile asked. The isMyType extra selects code 102 when it is true or absent
 * and 132 when it is false, for both back and done. Done also returns the label text under
 * EDIT_BODYTYPE_TYPE. The label starts from that extra and onChanged rewrites it on each wheel
 * move.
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

/***
 * 
 * <p>Description: 设置体型</p> 
 *
 */
public class EditBodyTypeActivity extends BaseActivity implements View.OnClickListener,OnWheelChangedListener{

	private ImageView backImage,completeImage;
	private TextView bodyTypeText;
	private WheelView bodyTypeWheel;
	private String bodyTypeList[]={"瘦","匀称","健硕","丰满"};
	public static String EDIT_BODYTYPE_TYPE="body_type";
	public final static int EDIT_BODYTYPE_RESULTCODE=102;
	/**
	 * Defaults to true, so callers that pass no flag get the 102 result code.
	 */
	private boolean isMyType=true;
	public static String EDIT_BODYTYPE_MY_TYPE="isMyType";
	
	/**
	 * Result code used instead of 102 when isMyType is false.
	 */
	public final static int EDIT_BODYTYPE_TA_RESULTCODE=132;
	
	
	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_edit_body_type);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageUtils.releaseImageView(backImage);
		ImageUtils.releaseImageView(completeImage);
		
	}
	@Override
	public void initView() {
		backImage=(ImageView) findViewById(R.id.edit_body_type_arrows);
		completeImage=(ImageView) findViewById(R.id.edit_body_type_complete);
		bodyTypeText=(TextView) findViewById(R.id.edit_body_type_bodytype);
		bodyTypeWheel=(WheelView) findViewById(R.id.bodytype_pv);
		// An intent without the type extra sets the label from a null string, leaving it empty;
		// the first entry is used only when there is no intent.
		if(getIntent()!=null){
			bodyTypeText.setText(getIntent().getStringExtra(EDIT_BODYTYPE_TYPE));
			isMyType=getIntent().getBooleanExtra(EDIT_BODYTYPE_MY_TYPE, true);
		}else{
			bodyTypeText.setText(bodyTypeList[0]);
		}
		bodyTypeWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, bodyTypeList));
		bodyTypeWheel.setVisibleItems(7);
		bodyTypeWheel.addChangingListener(this);
		bodyTypeWheel.setCyclic(true);
	}
	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		completeImage.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.edit_body_type_arrows:
			// Back sends no data intent, only the code that matches isMyType.
			if(isMyType){
				setResult(EDIT_BODYTYPE_RESULTCODE);
			}else{
				setResult(EDIT_BODYTYPE_TA_RESULTCODE);
			}
			finish();
			break;
		case R.id.edit_body_type_complete:
			Intent intent=new Intent();
			intent.putExtra(EDIT_BODYTYPE_TYPE, bodyTypeText.getText().toString());
			// The same flag picks the code on done, so the caller's result handling must accept
			// both codes.
			if(isMyType){
				setResult(EDIT_BODYTYPE_RESULTCODE,intent);
			}else{
				setResult(EDIT_BODYTYPE_TA_RESULTCODE,intent);
			}
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// For example, wheel item 1 sets the label to 匀称.
		int currPos=bodyTypeWheel.getCurrentItem();
		bodyTypeText.setText(bodyTypeList[currPos]);
	}

}
