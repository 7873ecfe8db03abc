/*
 * Lets the user pick a work-experience range from four fixed labels on a cyclic wheel, and returns
 * the chosen label under work_year with result code 103. initView shows the caller's label, the
 * wheel's change callback overwrites it with the selected entry, and the complete button sends
 * whatever the text view holds.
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

public class EditWorkYear extends BaseActivity implements View.OnClickListener,
		OnWheelChangedListener {

	private ImageView completeImage;
	private ImageView backImage;
	public static final int EDIT_WORKYEAR_RESULTCODE = 103;
	public static String EDIT_WORKYEAR_YEAR = "work_year";

	private TextView workyearText;
	private WheelView workyearWheel;

	/**
	 * Wheel positions 0 to 3 index these labels, and onChanged reads the position back into this
	 * array.
	 */
	private String wrokyearList[] = new String[] { "1-2年", "3-5年", "5-10年",
			"10年以上" };

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_edit_workyear);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageUtils.releaseImageView(backImage);
		ImageUtils.releaseImageView(completeImage);
	}

	@Override
	public void initView() {
		completeImage = (ImageView) findViewById(R.id.edit_workyear_complete);
		backImage = (ImageView) findViewById(R.id.edit_workyear_arrows);
		workyearText = (TextView) findViewById(R.id.edit_workyear_workyear);
		workyearWheel = (WheelView) findViewById(R.id.workyear_pv);
		if (null != getIntent()) {
			// The text starts from the caller's value while the wheel starts at its own current
			// item, so the two can differ until the first scroll.
			workyearText.setText(getIntent().getStringExtra(EDIT_WORKYEAR_YEAR));
		} else {
			workyearText.setText(wrokyearList[0]);
		}
		workyearWheel.setViewAdapter(new ArrayWheelAdapter<String>(this,
				wrokyearList));
		// 设置可见条目数量
		workyearWheel.setVisibleItems(7);
		workyearWheel.addChangingListener(this);

		// Being cyclic, scrolling past 10年以上 wraps to 1-2年, and positions stay within 0 to 3.
		workyearWheel.setCyclic(true);
	}

	@Override
	public void setListener() {
		completeImage.setOnClickListener(this);
		backImage.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_workyear_arrows:
			// Back sends the code with no intent, so the caller gets null data.
			setResult(EDIT_WORKYEAR_RESULTCODE);
			finish();
			break;
		case R.id.edit_workyear_complete:
			Intent intent = new Intent();
			intent.putExtra(EDIT_WORKYEAR_YEAR, workyearText.getText()
					.toString());
			setResult(EDIT_WORKYEAR_RESULTCODE, intent);
			finish();
			break;
		default:
			break;
		}

	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// Reads the wheel's current item rather than newValue; for example, wrapping from position
		// 3 to 0 shows 1-2年.
		int currItemPos = workyearWheel.getCurrentItem();
		workyearText.setText("" + wrokyearList[currItemPos]);
	}

}
