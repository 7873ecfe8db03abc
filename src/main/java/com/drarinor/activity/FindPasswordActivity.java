/*
 * Two-step password recovery screen: the user picks phone or email, requests a code, submits it,
 * and then enters a new password twice on a second layout. Phone codes go through SMSSDK, whose
 * callbacks reach smsHandler by way of smsEventHandler. Email codes, email code checks and the
 * final password update are HttpRequest GET calls, all answered by updateUserPasswordhandler.
 * isPhoneFindPassword and findType carry the chosen channel across clicks. isOnclickNext tells the
 * shared HTTP handler whether a success should swap layouts or only show the server message.
 */
package com.drarinor.activity;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.http.HttpRequest;
import com.drarinor.md5.MD5Util;
import com.drarinor.untils.ImageUtils;
import com.drarinor.untils.TimeCount;
import com.bravonor.codemonkey.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	// 返回按钮
	private ImageView backImage;

	// 电话找回密码
	private TextView phoneText;
	// 邮箱找回密码
	private TextView emailText;
	// 电话地址输入框
	private EditText inputPhoneEdit;
	// 验证码输入框
	private EditText inputVerificationCodeEdit;
	// 新密码
	private EditText inputNewPasswordEdit;
	// 确认新密码
	private EditText confirmNewPasswordEdit;
	// 获取验证码
	private Button getVerificationCodeBtn;
	// 下一步
	private Button nextBtn;
	// 完成
	private Button completeBtn;
	// 找回密码布局页面
	private LinearLayout findpasswordLinearlayout;
	// 下一步完成页面
	private LinearLayout nextLinearlayout;
	
	private Preferences preferences;
	
	// 判断是电话找回密码还是邮箱找回密码
	private boolean isPhoneFindPassword = true;
	/**
	 * True only while an email code check is pending; the shared HTTP callback then swaps to the
	 * new-password layout instead of showing a toast.
	 */
	private boolean isOnclickNext = false;
	/**
	 * Sent as queryType in the password update; the two tab cases keep it in step with
	 * isPhoneFindPassword.
	 */
	private String findType = "phone";
	/**
	 * Countdown tied to the get-code button; replaced with a fresh instance whenever the tab
	 * changes.
	 */
	private TimeCount time;

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_findpassword);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering stops SDK results from being posted to this activity's handler after it is
		// gone.
		SMSSDK.unregisterEventHandler(smsEventHandler);
		ImageUtils.releaseImageView((ImageView)findViewById(R.id.findpassword_bg));
		ImageUtils.releaseImageView(backImage);
	}
	
	@Override
	public void initView() {
		// Registered before any code can be requested, so both get and submit results reach
		// smsHandler.
		SMSSDK.registerEventHandler(smsEventHandler);
		preferences = Preferences.getInstance(this);
		backImage = (ImageView)findViewById(R.id.findpassword_arrows);
		phoneText = (TextView)findViewById(R.id.findpassword_phone);
		emailText = (TextView)findViewById(R.id.findpassword_email);
		inputPhoneEdit = (EditText)findViewById(R.id.findpassword_input_phone);
		inputVerificationCodeEdit = (EditText)findViewById(R.id.findpassword_input_verification_code);
		inputNewPasswordEdit = (EditText)findViewById(R.id.findpassword_input_new_password);
		confirmNewPasswordEdit = (EditText)findViewById(R.id.findpassword_confirm_new_password);
		getVerificationCodeBtn = (Button)findViewById(R.id.findpassword_get_verification_code);
		nextBtn = (Button)findViewById(R.id.findpassword_nextbtn);
		completeBtn = (Button)findViewById(R.id.findpassword_complete);
		findpasswordLinearlayout = (LinearLayout)findViewById(R.id.findpassword_linearlayout);
		nextLinearlayout = (LinearLayout)findViewById(R.id.findpassword_nextbtn_linearlayout);
		// 60000 ms in 1000 ms steps gives a 60-tick countdown bound to the get-code button.
		time = new TimeCount(60000, 1000, getVerificationCodeBtn);
	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		completeBtn.setOnClickListener(this);
		phoneText.setOnClickListener(this);
		emailText.setOnClickListener(this);
		getVerificationCodeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.findpassword_arrows:
			finish();
			break;
		case R.id.findpassword_phone:
			// Switching tabs stops any running countdown, runs its finish step, and builds a new
			// TimeCount so the other channel starts fresh.
			if(time != null){
				time.cancel();
				time.onFinish();
				time = new TimeCount(60000, 1000, getVerificationCodeBtn);
			}	
			isPhoneFindPassword = true;
			findType = "phone";
			inputPhoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
			phoneText.setTextColor(getResources().getColor(R.color.green));
			emailText.setTextColor(getResources().getColor(R.color.gray_home));
			inputPhoneEdit.setHint(getResources().getString(R.string.registered_input_phone));
			// Both fields are cleared so an address typed for one channel is never sent through
			// the other.
			inputPhoneEdit.setText("");
			inputVerificationCodeEdit.setText("");
			break;
		case R.id.findpassword_email:
			if(time != null){
				time.cancel();
				time.onFinish();
				time = new TimeCount(60000, 1000, getVerificationCodeBtn);
			}	
			isPhoneFindPassword = false;
			findType = "email";
			inputPhoneEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			phoneText.setTextColor(getResources().getColor(R.color.gray_home));
			emailText.setTextColor(getResources().getColor(R.color.green));
			inputPhoneEdit.setHint(getResources().getString(R.string.registered_input_email));
			inputPhoneEdit.setText("");
			inputVerificationCodeEdit.setText("");
			break;
		case R.id.findpassword_get_verification_code:
			if(!TextUtils.isEmpty(inputPhoneEdit.getText().toString())){
				// The countdown starts before the request; on the email path with no connection it
				// is stopped again below.
				time.start();
				if(isPhoneFindPassword){
					// "86" is passed as the country code; the outcome returns through
					// smsEventHandler as EVENT_GET_VERIFICATION_CODE.
					SMSSDK.getVerificationCode("86", inputPhoneEdit.getText().toString());
				}else{
					if(HttpRequest.isConnectedInternet(this)){
						// False here so that a successful send only toasts the server message and
						// stays on step one.
						isOnclickNext = false;
						// The address is URL-encoded so characters such as @ or + survive inside
						// the query string.
						getUpdateUserPasswordHttpData(Contant.uri + Contant.sendEmailCheckWords + "?"
								+ "client=" + Uri.encode(inputPhoneEdit.getText().toString()));
					}else{
						if(time != null){
							time.cancel();
							time.onFinish();
						}					
						Toast.makeText(this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				Toast.makeText(this, R.string.registered_phone_can_not_null, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.findpassword_nextbtn:
			if(!TextUtils.isEmpty(inputPhoneEdit.getText().toString()) &&
					!TextUtils.isEmpty(inputVerificationCodeEdit.getText().toString())){
				if(isPhoneFindPassword){
					// The phone check makes no HTTP call; a success comes back as
					// EVENT_SUBMIT_VERIFICATION_CODE and smsHandler swaps the layouts.
					SMSSDK.submitVerificationCode("86", inputPhoneEdit.getText().toString(), 
							inputVerificationCodeEdit.getText().toString());
				}else{
					if(HttpRequest.isConnectedInternet(this)){
						// Set before the request so that an errcode of 200 makes the shared
						// handler show the new-password layout.
						isOnclickNext = true;
						ShowDialog.getInstance().showDialog(this, getResources().getString(R.string.find_password_emailing));
						getUpdateUserPasswordHttpData(Contant.uri + Contant.verifyCode + "?"
								+ "code=" + inputVerificationCodeEdit.getText().toString() + "&"
								+ "client=" + Uri.encode(inputPhoneEdit.getText().toString()));
					}else{
						Toast.makeText(this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
					}
				}
			}else{
				Toast.makeText(this, R.string.registered_vercode_phone_can_not_null, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.findpassword_complete:
			if (!TextUtils.isEmpty(inputNewPasswordEdit.getText().toString()) &&
					!TextUtils.isEmpty(confirmNewPasswordEdit.getText().toString())) {
				// Only two identical entries proceed; a mismatch just toasts and sends nothing.
				if (!inputNewPasswordEdit.getText().toString().equals(confirmNewPasswordEdit.getText().toString())) {
					Toast.makeText(this, R.string.registered_two_password_diffierence, Toast.LENGTH_SHORT).show();
				} else {
					if(HttpRequest.isConnectedInternet(this)){
						isOnclickNext = false;
						ShowDialog.getInstance().showDialog(this, getResources().getString(R.string.find_password_changeing));
						// The new password is MD5-hashed before it goes into the URL; client is
						// the step-one phone or email and queryType names which.
						getUpdateUserPasswordHttpData(Contant.uri + Contant.updateUserPassword + "?"
								+ "password=" + MD5Util.getMD5Str(inputNewPasswordEdit.getText().toString()) + "&"
								+ "client=" + Uri.encode(inputPhoneEdit.getText().toString()) + "&"
								+ "queryType=" + findType);
					}else{
						Toast.makeText(this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				Toast.makeText(this, R.string.registered_two_password_can_not_null, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 发起找回密码相关的Http请求
	 */
	private void getUpdateUserPasswordHttpData(String url) {
		// A GET with no body parameters and no token; the reply goes to updateUserPasswordhandler.
		HttpRequest asyHttp = new HttpRequest(url, null,
				updateUserPasswordhandler, HttpRequest.GET, null);
		asyHttp.execute();
	}
	// 邮箱验证与修改密码的Http回调
	private Handler updateUserPasswordhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Dismissed on every reply, including the email get-code reply, which showed no
			// dialog.
			ShowDialog.getInstance().dismissDialog();
			// A what of 1 means a body is in obj; any other value is reported as a timeout.
			if (msg.what == 1) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getInt("errcode") == 200) {
						if(!isOnclickNext){
							// The plain new password is saved only while the new-password layout
							// is showing, so the email get-code reply, which also arrives with
							// isOnclickNext false, saves nothing.
							if(nextLinearlayout.getVisibility() == View.VISIBLE)
								preferences.setStringPreference(Contant.lOGIN_PASSWORD,
										inputNewPasswordEdit.getText().toString());
							Toast.makeText(FindPasswordActivity.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}else{
							findpasswordLinearlayout.setVisibility(View.GONE);
							nextLinearlayout.setVisibility(View.VISIBLE);
						}
					} else {
						Toast.makeText(FindPasswordActivity.this,
								jsonObject.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					// Bad JSON or a missing errcode or msg is only logged, and the user sees no
					// message.
					e.printStackTrace();
				}
			} else {
				Toast.makeText(FindPasswordActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	/**
	 * 
	 * 短信验证回调
	 */
	EventHandler smsEventHandler = new EventHandler() {
		public void afterEvent(int event, int result, Object data) {
			// Packs event, result and data into a Message so the views are changed only inside
			// smsHandler.
			Message msg = new Message();
			msg.arg1 = event;
			msg.arg2 = result;
			msg.obj = data;
			smsHandler.sendMessage(msg);
		}
	};
	Handler smsHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event=" + event);
			if (result == SMSSDK.RESULT_COMPLETE) {
				// 验证码校验通过后显示设置新密码页面
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					findpasswordLinearlayout.setVisibility(View.GONE);
					nextLinearlayout.setVisibility(View.VISIBLE);
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					Toast.makeText(FindPasswordActivity.this, "验证码已经发送,请耐心等待"
							, Toast.LENGTH_SHORT).show();
				}
			} else {
				((Throwable) data).printStackTrace();
				// Any incomplete result, for either getting or submitting a code, shows the same
				// wrong-code toast.
				Toast.makeText(FindPasswordActivity.this, "验证码错误,请重新输入"
						, Toast.LENGTH_SHORT).show();
			}
		}
	};
}
