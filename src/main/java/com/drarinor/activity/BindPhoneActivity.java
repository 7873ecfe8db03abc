/*
 * Binds a phone number or an email address to the current user in three stages: a code is
 * requested, the code is verified, and only then is the value posted. Input made only of digits is
 * treated as a phone and goes through SMSSDK, whose afterEvent feeds smsHandler and then hander.
 * Any other input is treated as an email and checked by GET requests whose replies reach
 * updateUserPasswordhandler, where isBind separates the send-code reply from the verify reply.
 * Both routes end in bindHttpData, and bindHandler returns the bound value through setResult and
 * finishes.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.http.HttpRequest;
import com.drarinor.untils.TimeCount;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

//绑定手机和邮箱界面
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView backImage;
	private TextView titleText;
	private EditText inputPhone, inputCode;
	private Button codeBtn, bindBtn;
	/**
	 * Extra keys shared with BindAccountsActivity, used both in the Intent that starts this screen
	 * and in the result Intent.
	 */
	public static String IS_PHONE = "isPhone";
	public static String INPUT_STRING = "input";
	/**
	 * Set false by the get-code button and true by the bind button, so the shared GET reply
	 * handler can tell whether a 200 means "code sent" or "code accepted, now bind".
	 */
	private boolean isBind=false;
	/**
	 * Result code set on a successful bind; BindAccountsActivity also passes it as its request
	 * code.
	 */
	public static final int BIND_PHONE_CODE = 801;
	/**
	 * Handles replies to both email GET requests. A 200 with isBind false only confirms that the
	 * code was sent. A 200 with isBind true goes straight to bindHttpData and shows the binding
	 * dialog again after the verify dialog was dismissed above. Other replies toast the server's
	 * "msg".
	 */
	private Handler updateUserPasswordhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowDialog.getInstance().dismissDialog();
			if (msg.what == 1) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj
							.toString());
					if (jsonObject.getInt("errcode") == 200) {
						if(!isBind){
							Toast.makeText(BindPhoneActivity.this,
									"验证码已经发送,请耐心等待",
									Toast.LENGTH_SHORT).show();
						}else {
							 if (HttpRequest
										.isConnectedInternet(BindPhoneActivity.this)) {
									ShowDialog
											.getInstance()
											.showDialog(
													BindPhoneActivity.this,
													getResources()
															.getString(R.string.binding));
									// 获取网络数据
									bindHttpData();
								} else {
									Toast.makeText(BindPhoneActivity.this,
											R.string.internet_not_connect, Toast.LENGTH_SHORT)
											.show();
								}
						}
					}else {
						Toast.makeText(BindPhoneActivity.this,
								jsonObject.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(BindPhoneActivity.this,
						"网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}

	};
	
	private Handler bindHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowDialog.getInstance().dismissDialog();
			if (msg.what == 1) {
				try {
					Log.e("--------BindPhoneActivity--------------", msg.obj
							.toString());
					JSONObject jsonObject = new JSONObject(msg.obj
							.toString());
					if (jsonObject.getInt("errcode") == 200) {
						Intent intent = new Intent();
						if (isNumeric(inputPhone
								.getText().toString())) {
							intent.putExtra(BindPhoneActivity.IS_PHONE, true);
						} else {
							intent.putExtra(BindPhoneActivity.IS_PHONE, false);
						}
						intent.putExtra(
								INPUT_STRING,
								inputPhone
										.getText().toString());
						setResult(BIND_PHONE_CODE, intent);
						finish();
					}
							Toast.makeText(BindPhoneActivity.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
			
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(BindPhoneActivity.this,
						"网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**
	 * Read from the launching Intent, defaulting to true, and used only to pick the title.
	 */
	private boolean isPhone = false;

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_bind_phone);
	}

	@Override
	public void initView() {
		if (getIntent() != null) {
			isPhone = getIntent()
					.getBooleanExtra(IS_PHONE, true);
		}
		titleText = (TextView) findViewById(R.id.bind_phone_title);
		backImage = (ImageView) findViewById(R.id.bind_phone_arrows);
		inputPhone = (EditText) findViewById(R.id.bind_phone_input_phone);
		inputCode = (EditText) findViewById(R.id.bind_phone_input_verification_code);
		codeBtn = (Button) findViewById(R.id.bind_phone_get_verification_code);
		bindBtn = (Button) findViewById(R.id.bind_phone_btn);
		
		if(isPhone){
			titleText.setText("绑定手机号");
		}else{
			titleText.setText("绑定邮箱");
		}
		// A 60-second countdown in 1-second ticks, bound to the code button; it starts as soon as
		// a non-empty value is sent for a code.
		time = new TimeCount(60000, 1000, codeBtn);
		// Paired with the unregister call in onDestroy.
		SMSSDK.registerEventHandler(smsEventHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SMSSDK.unregisterEventHandler(smsEventHandler);
	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		codeBtn.setOnClickListener(this);
		bindBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_phone_arrows:
			finish();
			break;
		case R.id.bind_phone_get_verification_code:
			isBind=false;			
			if (!TextUtils.isEmpty(inputPhone.getText().toString())) {
				time.start();
					if (isNumeric(inputPhone
							.getText().toString())) {
						// 请求验证码，其中country表示国家代码，如“86”
						SMSSDK.getVerificationCode("86", inputPhone
								.getText().toString());
						
					} else {
						// For email, the address is encoded with Uri.encode as the client
						// parameter. Offline, the countdown is cancelled and onFinish is called
						// directly, so the button gets its end-of-countdown handling without
						// waiting 60 seconds.
						if (HttpRequest
								.isConnectedInternet(BindPhoneActivity.this)) {
							getUpdateUserPasswordHttpData(Contant.uri
									+ Contant.sendEmailCheckWords
									+ "?client="
									+ Uri.encode(inputPhone.getText()
											.toString()));
						} else {
							if (time != null) {
								time.cancel();
								time.onFinish();
							}
							Toast.makeText(BindPhoneActivity.this,
									R.string.internet_not_connect,
									Toast.LENGTH_SHORT).show();
						}
					}
			} else {
				Toast.makeText(BindPhoneActivity.this,
						R.string.registered_phone_can_not_null,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bind_phone_btn:
			isBind=true;
			// Both fields must be non-empty. Digits go to SMSSDK for checking, and anything else
			// goes to the verifyCode GET with code and client parameters.
			if (!TextUtils.isEmpty(inputPhone.getText().toString()) && !TextUtils.isEmpty(inputCode.getText().toString())) {
						if (isNumeric(inputPhone
								.getText().toString())) {
							// 提交验证码，其中的code表示验证码，如“1357”
							SMSSDK.submitVerificationCode("86", inputPhone
									.getText().toString(),  inputCode.getText().toString());
						} else {
							if (HttpRequest
									.isConnectedInternet(BindPhoneActivity.this)) {
								ShowDialog
										.getInstance()
										.showDialog(
												BindPhoneActivity.this,
												"正在验证验证码是否正确，请稍后...");
								getUpdateUserPasswordHttpData(Contant.uri
										+ Contant.verifyCode
										+ "?code=" + inputCode.getText()
												.toString() + "&client="
										+ Uri.encode(inputPhone.getText()
												.toString()));
							} else {
								Toast.makeText(BindPhoneActivity.this,
										R.string.internet_not_connect,
										Toast.LENGTH_SHORT).show();
							}
						}

					} else {
						Toast.makeText(BindPhoneActivity.this,
								R.string.registered_vercode_phone_can_not_null,
								Toast.LENGTH_SHORT).show();
					}
			break;
		default:
			break;
		}
	}

	/**
	 * 请求发送邮箱验证码或校验邮箱验证码
	 */
	private void getUpdateUserPasswordHttpData(String uri) {
		// A GET with no parameters and the stored token; the reply goes to
		// updateUserPasswordhandler, which is shared by the send-code and verify requests.
		HttpRequest asyHttp = new HttpRequest(uri, null,
				updateUserPasswordhandler, HttpRequest.GET, Preferences.getInstance(
						BindPhoneActivity.this).getStringPreference(
						Contant.TOKEN, ""));
		asyHttp.execute();
	}
	
	/**
	 * 绑定服务器
	 * 
	 */
	private void bindHttpData() {
		// Uses the same endpoint as the third-party binding, with telephone or email chosen by
		// isNumeric on the text in the field at that moment.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", Preferences.getInstance(
				BindPhoneActivity.this).getIntPreference(Contant.USER_ID, 0)
				+ ""));
		if (isNumeric(inputPhone.getText().toString())) {
			params.add(new BasicNameValuePair("telephone", inputPhone
					.getText().toString()));
		} else {
			params.add(new BasicNameValuePair("email", inputPhone.getText()
					.toString()));
		}
		for (int i = 0; i < params.size(); i++) {
			Log.e("--------BindPhoneActivity--------------", params.get(i)
					.getName()
					+ "=" + params.get(i).getValue());
		}
		Log.e("--------BindPhoneActivity--------------", "uri=" + Contant.uri
				+ Contant.bindingThirdpartyID);
		HttpRequest asyHttp = new HttpRequest(Contant.uri
				+ Contant.bindingThirdpartyID, params, bindHandler, HttpRequest.POST,
				Preferences.getInstance(BindPhoneActivity.this)
						.getStringPreference(Contant.TOKEN, ""));
		asyHttp.execute();
	}

	/**
	 * matches() requires the whole string to fit [0-9]*, so "12345" passes while "+8612" and "1 2"
	 * fail. The empty string also passes, which is why the click paths check for empty input
	 * first.
	 */
	public boolean isNumeric(String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}

	// 手机验证回访
	EventHandler smsEventHandler = new EventHandler() {
		// Copies event into arg1, result into arg2 and data into obj, then posts to smsHandler, so
		// handling runs on the looper that created it.
		public void afterEvent(int event, int result, Object data) {
			Message msg = new Message();
			msg.arg1 = event;
			msg.arg2 = result;
			msg.obj = data;
			smsHandler.sendMessage(msg);
		}
	};

	private TimeCount time;

	// 处理手机验证
	Handler smsHandler = new Handler() {
		// A completed submit event triggers hander to bind, and a completed get-code event only
		// shows a toast. Any other result casts data to Throwable and shows the wrong-code toast,
		// including when a send request fails.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			// 回调完成
			if (result == SMSSDK.RESULT_COMPLETE) {
				// 验证码验证完成
				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
					hander.sendEmptyMessage(1);
				}

				// 已经发送验证码
				else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
					Toast.makeText(BindPhoneActivity.this,
							"验证码已经发送,请耐心等待", Toast.LENGTH_SHORT).show();
				}
			} else {
				((Throwable) data).printStackTrace();
				Toast.makeText(BindPhoneActivity.this, "验证码错误,请重新输入",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Last step of the phone route: shows the loading dialog that bindHandler dismisses and calls
	 * bindHttpData, or shows a toast when offline.
	 */
	Handler hander = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 如果连接网络
			if (HttpRequest.isConnectedInternet(BindPhoneActivity.this)) {
				ShowDialog.getInstance().showDialog(BindPhoneActivity.this,
						getResources().getString(R.string.Loading));// 显示请等待
				// 获取网络数据
				bindHttpData();
			} else {
				Toast.makeText(BindPhoneActivity.this,
						R.string.internet_not_connect, Toast.LENGTH_SHORT)
						.show();
			}
		}
	};
}
