/*
 * Dialog that shows a nickname and lets the user step a flower count up or down with two buttons.
 * The count lives in an on-screen text field. The nickname from the constructor is written into
 * the layout in initView, which onCreate runs right after inflating the layout so the views exist
 * before listeners attach. Each add or subtract tap re-reads the count from the text rather than
 * from the field, so the text is what holds the value between taps.
 */
package com.drarinor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravonor.codemonkey.R;

public class FlowerDialog extends Dialog implements View.OnClickListener{

	private TextView nickNameText, warnText, editNumberText;
	private ImageView noMoneyImage, yesImage, addImage, subtractImage;
	private String nickName;
	private int flowerNumber;

	public FlowerDialog(Context context, String nickString) {
		super(context);
		this.nickName = nickString;
	}

	public FlowerDialog(Context context, int theme, String nickString) {
		super(context, theme);
		this.nickName = nickString;
	}

	protected FlowerDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flower_dialog);
		initView();
	}

	private void initView() {
		nickNameText = (TextView) findViewById(R.id.flower_dialog_nickname);
		noMoneyImage = (ImageView) findViewById(R.id.flower_dialog_no_money);
		yesImage = (ImageView) findViewById(R.id.flower_dialog_yes);
		addImage = (ImageView) findViewById(R.id.flower_dialog_add);
		subtractImage = (ImageView) findViewById(R.id.flower_dialog_subtract);
		editNumberText = (TextView) findViewById(R.id.flower_dialog_edit);
		warnText = (TextView) findViewById(R.id.flower_dialog_warn);

		nickNameText.setText(nickName);

		noMoneyImage.setOnClickListener(this);
		yesImage.setOnClickListener(this);
		addImage.setOnClickListener(this);
		subtractImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.flower_dialog_subtract:
			// parseInt throws NumberFormatException if the text is empty or not a whole number.
			// The floor is zero: text of 3 becomes 2, text of 0 stays 0, and a negative value is
			// reset to 0.
			flowerNumber = Integer.parseInt(editNumberText.getText().toString());
			if(flowerNumber > 0){
				flowerNumber--;
			}else{
				flowerNumber = 0;
			}
			editNumberText.setText(flowerNumber+"");
			break;
		case R.id.flower_dialog_add:
			flowerNumber = Integer.parseInt(editNumberText.getText().toString());
			flowerNumber++;
			editNumberText.setText(flowerNumber+"");
			break;
		case R.id.flower_dialog_no_money:
			
			dismiss();
			break;

		default:
			break;
		}
		
	}

}
