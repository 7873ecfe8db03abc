/*
 * Lets the user pick a body-height range on a cyclic wheel and returns it to the caller. The label
 * starts from the EDIT_BODYHEIGHT_HEIGHT extra and follows every wheel move through onChanged.
 * Done returns the label text under that key with result code 101, while back returns the code
 * alone.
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
 * <p>Description: 设置身高</p> 
 *
 */
public class EditBodyHeightActivity extends BaseActivity implements View.OnClickListener,OnWheelChangedListener{

	private ImageView completeImage,backImage;
	private TextView bodyHeightText;
	private WheelView bodyHeightWheel;
	/**
	 * Index order must match the wheel adapter, which is built from this same array, because
	 * onChanged looks up the label by wheel position.
	 */
	private String bodyHeightList[] = { "<145", "145-154", "155-164", "165-174", "175-194", ">195" };
	public static String EDIT_BODYHEIGHT_HEIGHT="body_height";
	public final static int EDIT_BODYHEIGHT_RESULTCODE=101;
	
	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_edit_body_height);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the two icon views when the screen is destroyed.
		ImageUtils.releaseImageView(completeImage);
		ImageUtils.releaseImageView(backImage);
	}
	@Override
	public void initView() {
		completeImage=(ImageView) findViewById(R.id.edit_body_height_complete);
		backImage=(ImageView) findViewById(R.id.edit_body_height_arrows);
		bodyHeightText=(TextView) findViewById(R.id.edit_body_height_bodyheight);
		bodyHeightWheel=(WheelView) findViewById(R.id.bodyheight_pv);
		// Falls back to the first range only when there is no intent; an intent without the extra
		// sets the label from a null string, which leaves it empty.
		if(getIntent()!=null){
			bodyHeightText.setText(getIntent().getStringExtra(EDIT_BODYHEIGHT_HEIGHT));
		}else{
			bodyHeightText.setText(bodyHeightList[0]);
		}
		bodyHeightWheel.setViewAdapter(new ArrayWheelAdapter<String>(this, bodyHeightList));
		bodyHeightWheel.setCyclic(true);
		bodyHeightWheel.setVisibleItems(7);
		bodyHeightWheel.addChangingListener(this);
	}
	@Override
	public void setListener() {
		completeImage.setOnClickListener(this);
		backImage.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.edit_body_height_arrows:
			setResult(EDIT_BODYHEIGHT_RESULTCODE);
			finish();
			break;
		case R.id.edit_body_height_complete:
			Intent intent=new Intent();
			// Sends whatever the label shows: the incoming value if the wheel never moved,
			// otherwise the last wheel choice.
			intent.putExtra(EDIT_BODYHEIGHT_HEIGHT, bodyHeightText.getText().toString());
			setResult(EDIT_BODYHEIGHT_RESULTCODE,intent);
			finish();
			break;
		default:
			break;
		}
	}
	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// For example, wheel item 3 sets the label to 165-174.
		int currItemPos=bodyHeightWheel.getCurrentItem();
		bodyHeightText.setText(bodyHeightList[currItemPos]);
	}

}
