/*
 * Lazily created shared helper that holds one progress dialog at a time and can show a confirm
 * dialog saying the user is already taken. Callers pair showDialog with dismissDialog. The confirm
 * dialog's yes button also finishes the Activity passed in.
 */
package com.drarinor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.bravonor.codemonkey.R;

/**
 * 进度对话框和是/否对话框
 * 
 */
public class ShowDialog {

	private static ShowDialog showDialog = null;
	
	private ProgressDialog pd;
	
	private UserHadDialog userHadDialog;

	/**
	 * dialog 單例，用單例 ShowDialog
	 */
	public static ShowDialog getInstance() {
		if (showDialog == null) {
			showDialog = new ShowDialog();
		}
		return showDialog;
	}
	
	
	/**
	 * 顯示進度等待圖框
	 */
	public void showDialog(Context context, String messageString){
		// Each call replaces pd, so dismissDialog only closes the most recent progress dialog. An
		// earlier one still showing is no longer referenced here.
		pd = new ProgressDialog(context);
		pd.setCanceledOnTouchOutside(true);
		pd.setMessage(messageString);
		pd.show();
	}
	
	/**
	 * 隱藏進度等待圖框
	 */
	public void dismissDialog(){
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
	}
	
	/**
	 * 提示用戶已被使用
	 */
	public void showUserHadDialog(Activity activity){
		userHadDialog = new UserHadDialog(activity,R.style.MyDialogStyleBottom);
		// Back presses can't close it, so the user has to pick one of the two buttons.
		userHadDialog.setCancelable(false);
		userHadDialog.show();
	}
	
	class UserHadDialog extends Dialog{
		
		private Activity mContext;
		
		public UserHadDialog(Context context, int theme) {
			super(context, theme);
			// Only this constructor sets mContext, and the yes handler needs it to finish the
			// Activity.
			mContext = (Activity) context;
		}

		protected UserHadDialog(Context context, boolean cancelable,
				DialogInterface.OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}

		public UserHadDialog(Context context) {
			super(context);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.dialog_user_had);
			findViewById(R.id.dialog_user_had_yes).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mContext.finish();
					dismiss();
				}
			});
			findViewById(R.id.dialog_user_had_no).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
}
