/*
 * Registers a new account either by phone (an SMS code is checked first, then a password is set)
 * or by email, then logs in with the same credentials and signs in to the chat server before
 * opening the user information screen. initView picks the phone or email layout from the
 * "registeredType" extra, and onClick validates input and starts each step. getHttpData posts the
 * registration, and registeredHandler, on errcode 200, calls getHttpRequest to log in.
 * loginHandler stores the session in Preferences and calls LoginEM, whose success path reaches
 * emHandler. The user name and password are kept in fields between registering and logging in, so
 * the login always reuses what getHttpData read.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.drarinor.application.DemoApplication;
import com.drarinor.application.DemoHXSDKHelper;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.db.UserDao;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.User;
import com.drarinor.http.HttpRequest;
import com.drarinor.md5.MD5Util;
import com.drarinor.untils.ImageUtils;
import com.drarinor.untils.TimeCount;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.bravonor.codemonkey.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that drives registration, login and chat sign-in in sequence; each network result comes
 * back as a Message on one of the Handler fields below.
 */
public class RegisteredActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backBtn;// 返回事件
	private LinearLayout emailLinearLayout;// 邮箱注册布局
	private TextView registeredEmailNoUser;// 邮箱用户协议
	private EditText emailUserNameEdit, emailPasswordEdit,
			emailConfirmPasswordEdit;// 邮箱用户名，邮箱密码，确认邮箱密码
	private Button completeEmailRegisteredBtn;// 邮箱注册按钮

	private LinearLayout phoneLinearLayout;// 手机注册布局
	private LinearLayout phonePasswordLinearLayout;// 手机密码注册布局
	private EditText phoneUserNameEdit, phoneVerificationCodeEdit,
			phonePasswordEdit, phoneConfirmPasswordEdit;// 手机用户名，验证码，手机密码，手机确认密码
	private Button nextBtn;// 手机下一步按钮
	private Button verifiationCodeBtn;// 获取验证码
	private TimeCount time;// 获取验证码倒计时
	private Button completePhoneRegisteredBtn;// 手机注册按钮

	private String userNameString, passwordString, confirmPasswordString;
	private String phonePasswordString, phoneConfirmPasswordString;

	/**
	 * 1 means phone and 2 means email; it picks which fields getHttpData reads and is sent to the
	 * server as the login type.
	 */
	private int registeredType;
	private Preferences preferences;
	String loginUri;

	/**
	 * SMSSDK callback that packs event, result and payload into a Message, so that toasts and
	 * layout changes run in smsHandler on the thread that created the activity.
	 */
	EventHandler smsEventHandler = new EventHandler() {

		@Override
		public void afterEvent(int event, int result, Object data) {

			Message msg = new Message();
			msg.arg1 = event;
			msg.arg2 = result;
			msg.obj = data;
			smsHandler.sendMessage(msg);
		}

	};

	/**
	 * arg1 holds the SMS event and arg2 the result. A completed code submission hides the phone
	 * and email layouts and shows the password layout. Any other result casts obj to Throwable and
	 * shows the wrong-code toast, whether it was a send request or a check.
	 */
	Handler smsHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			int event = msg.arg1;
			int result = msg.arg2;
			Object data = msg.obj;
			Log.e("event", "event=" + event);
			if (result == SMSSDK.RESULT_COMPLETE) {

				if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {// 校验
					Toast.makeText(RegisteredActivity.this, "提交验证码成功",
							Toast.LENGTH_SHORT).show();
					phoneLinearLayout.setVisibility(View.GONE);
					emailLinearLayout.setVisibility(View.GONE);
					phonePasswordLinearLayout.setVisibility(View.VISIBLE);
				} else if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {// 获取
					Toast.makeText(RegisteredActivity.this, "验证码已经发送,请耐心等待",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				((Throwable) data).printStackTrace();
				Toast.makeText(RegisteredActivity.this, "验证码错误,请重新输入",
						Toast.LENGTH_SHORT).show();
			}

		};
	};

	/**
	 * what 1 carries the response body in obj and what 0 means a timeout. On errcode 200 the
	 * loading dialog stays open because the login request follows at once. On errcode 10008 the
	 * user-exists dialog is shown, and any other code shows the server's "msg". A JSONException is
	 * only printed, so the dialog stays up.
	 */
	private Handler registeredHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getInt("errcode") == 200) {
						Log.e("----------RegisteredActivity-------------",
								msg.obj.toString());
						getHttpRequest();
					} else {
						ShowDialog.getInstance().dismissDialog();
						if (jsonObject.getInt("errcode") == 10008) {
							ShowDialog.getInstance().showUserHadDialog(
									RegisteredActivity.this);
						} else {
							Toast.makeText(RegisteredActivity.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else if (msg.what == 0) {
				ShowDialog.getInstance().dismissDialog();
				Toast.makeText(RegisteredActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	/**
	 * On errcode 200 this marks the user as logged in and saves the token, id, head, nickname and
	 * gender from msg.user. It then signs in to chat with the id as name and the MD5 of the id as
	 * password: user_id 42 gives name "42" and password MD5("42").
	 */
	private Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				ShowDialog.getInstance().dismissDialog();
				Toast.makeText(RegisteredActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
				break;

			case 1:
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getInt("errcode") == 200) {
						preferences
								.setBooleanPreference(Contant.isLOGIN, true);
						JSONObject msgJson = jsonObject.getJSONObject("msg");
						preferences.setStringPreference(Contant.TOKEN,
								msgJson.getString("token"));
						JSONObject userJson = msgJson.getJSONObject("user");
						preferences.setIntPreference(Contant.USER_ID,
								userJson.getInt("user_id"));
						preferences.setStringPreference(Contant.HEAD,
								userJson.getString("head"));
						preferences.setStringPreference(Contant.NICKNAME,
								userJson.getString("nickname"));
						preferences.setIntPreference(Contant.GENDER,
								userJson.getInt("gender"));
						LoginEM(String.valueOf(userJson.getInt("user_id")),
								MD5Util.getMD5Str(String.valueOf(userJson
										.getInt("user_id"))));
					} else {
						ShowDialog.getInstance().dismissDialog();
						Toast.makeText(RegisteredActivity.this,
								jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			default:
				break;
			}
		}

	};

	/**
	 * Reached only after a chat login whose group and conversation loading succeeded; it seeds the
	 * contact table, opens UserInformationActivity and closes this screen.
	 */
	private Handler emHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				initializeContacts();
				Intent homeIntent = new Intent();
				homeIntent.setClass(RegisteredActivity.this,
						UserInformationActivity.class);
				startActivity(homeIntent);
				finish();
			}
		}

	};

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_registered);
	}

	@Override
	public void initView() {

		preferences = Preferences.getInstance(this);

		backBtn = (ImageView) findViewById(R.id.registered_back);

		emailLinearLayout = (LinearLayout) findViewById(R.id.email_registered_linearlayout);
		registeredEmailNoUser = (TextView) findViewById(R.id.registered_email_no_user);
		emailUserNameEdit = (EditText) findViewById(R.id.registered_input_email);
		emailPasswordEdit = (EditText) findViewById(R.id.registered_input_email_password);
		emailConfirmPasswordEdit = (EditText) findViewById(R.id.registered_confirm_email_password);
		completeEmailRegisteredBtn = (Button) findViewById(R.id.registered_complete_email);

		phoneLinearLayout = (LinearLayout) findViewById(R.id.phone_registered_linearlayout);
		phonePasswordLinearLayout = (LinearLayout) findViewById(R.id.phone_password_registered_linearlayout);
		phoneUserNameEdit = (EditText) findViewById(R.id.registered_input_phone);
		phoneVerificationCodeEdit = (EditText) findViewById(R.id.registered_input_verification_code);
		phonePasswordEdit = (EditText) findViewById(R.id.registered_input_phone_password);
		phoneConfirmPasswordEdit = (EditText) findViewById(R.id.registered_confirm_phone_password);
		nextBtn = (Button) findViewById(R.id.registered_nextbtn);
		verifiationCodeBtn = (Button) findViewById(R.id.registered_get_verification_code);
		completePhoneRegisteredBtn = (Button) findViewById(R.id.registered_complete_phone);

		// The countdown lasts 60000 ms with a tick every 1000 ms, so it runs for 60 ticks on the
		// code button.
		time = new TimeCount(60000, 1000, verifiationCodeBtn);
		// Registered here and removed in onDestroy; until then every SMS event is routed to
		// smsHandler.
		SMSSDK.registerEventHandler(smsEventHandler); // 注册短信回调

		Intent registeredIntent = getIntent();
		if (registeredIntent != null) {
			// An absent extra yields 1, so phone registration is the default.
			registeredType = registeredIntent.getIntExtra("registeredType", 1);
		}
		if (registeredType == 1) {
			phoneLinearLayout.setVisibility(View.VISIBLE);
			emailLinearLayout.setVisibility(View.GONE);
		} else if (registeredType == 2) {
			phoneLinearLayout.setVisibility(View.GONE);
			emailLinearLayout.setVisibility(View.VISIBLE);
			// The email layout is shown without its user agreement text.
			registeredEmailNoUser.setVisibility(View.GONE);
		}

	}

	@Override
	public void setListener() {
		backBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		verifiationCodeBtn.setOnClickListener(this);
		completeEmailRegisteredBtn.setOnClickListener(this);
		completePhoneRegisteredBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.registered_back:
			finish();
			break;
		case R.id.registered_complete_email:

			// The email path checks only that the fields are not empty; both passwords are sent
			// hashed by getHttpData.
			if (TextUtils.isEmpty(emailUserNameEdit.getText().toString())) {
				Toast.makeText(this, R.string.registered_email_can_not_null,
						Toast.LENGTH_SHORT).show();
			} else {
				if (TextUtils.isEmpty(emailPasswordEdit.getText().toString())
						|| TextUtils.isEmpty(emailConfirmPasswordEdit.getText()
								.toString())) {
					Toast.makeText(this,
							R.string.registered_two_password_can_not_null,
							Toast.LENGTH_SHORT).show();
				} else {
					if (HttpRequest.isConnectedInternet(this)) {
						ShowDialog.getInstance().showDialog(
								RegisteredActivity.this,
								getResources().getString(R.string.registereding));
						getHttpData();
					} else {
						Toast.makeText(this, R.string.internet_not_connect,
								Toast.LENGTH_SHORT).show();
					}
				}
			}
			break;
		case R.id.registered_get_verification_code:

			if (TextUtils.isEmpty(phoneUserNameEdit.getText().toString())) {
				Toast.makeText(this, R.string.registered_phone_can_not_null,
						Toast.LENGTH_SHORT).show();
			} else {
				// The countdown starts before the request. The country code is fixed to "86", and
				// the outcome arrives through smsHandler.
				time.start();
				SMSSDK.getVerificationCode("86", phoneUserNameEdit.getText()
						.toString());
			}

			break;
		case R.id.registered_nextbtn:

			// Stops the countdown and runs its finish step at once, before any code is submitted.
			if (time != null) {
				time.cancel();
				time.onFinish();
			}

			if (TextUtils.isEmpty(phoneUserNameEdit.getText().toString())
					|| TextUtils.isEmpty(phoneVerificationCodeEdit.getText()
							.toString())) {
				Toast.makeText(this,
						R.string.registered_vercode_phone_can_not_null,
						Toast.LENGTH_SHORT).show();
			} else {
				// The password layout appears only when smsHandler receives a completed submit
				// event.
				SMSSDK.submitVerificationCode("86", phoneUserNameEdit.getText()
						.toString(), phoneVerificationCodeEdit.getText()
						.toString());
			}
			break;
		case R.id.registered_complete_phone:

			phonePasswordString = phonePasswordEdit.getText().toString();
			phoneConfirmPasswordString = phoneConfirmPasswordEdit.getText()
					.toString();
			if (TextUtils.isEmpty(phonePasswordString)
					|| TextUtils.isEmpty(phoneConfirmPasswordString)) {
				Toast.makeText(this,
						R.string.registered_two_password_can_not_null,
						Toast.LENGTH_SHORT).show();
			} else {
				// Exact string comparison, so case and spaces must match.
				if (!phonePasswordString.equals(phoneConfirmPasswordString)) {
					Toast.makeText(this,
							R.string.registered_two_password_diffierence,
							Toast.LENGTH_SHORT).show();
				} else {
					if (HttpRequest.isConnectedInternet(this)) {
						ShowDialog.getInstance().showDialog(
								RegisteredActivity.this,
								getResources().getString(R.string.registereding));
						getHttpData();
					} else {
						Toast.makeText(this, R.string.internet_not_connect,
								Toast.LENGTH_SHORT).show();
					}

				}
			}

			break;
		default:
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes every SMSSDK event handler, not only smsEventHandler.
		SMSSDK.unregisterAllEventHandler();
		if (time != null) {
			time.cancel();
		}
		// Releases the images of the back button and the background view when the screen is
		// destroyed.
		ImageUtils.releaseImageView(backBtn);
		ImageUtils.releaseImageView((ImageView) findViewById(R.id.registered_bg));
	}

	public void getHttpData() {

		// Values are stored in fields because getHttpRequest reuses the name and password for the
		// login that follows a successful registration.
		if (registeredType == 1) {
			userNameString = phoneUserNameEdit.getText().toString();
			passwordString = phonePasswordEdit.getText().toString();
			confirmPasswordString = phoneConfirmPasswordEdit.getText()
					.toString();
		} else if (registeredType == 2) {
			userNameString = emailUserNameEdit.getText().toString();
			passwordString = emailPasswordEdit.getText().toString();
			confirmPasswordString = emailConfirmPasswordEdit.getText()
					.toString();
		}

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(Contant.USERNAME, userNameString));
		// Password and confirmation are each sent as an MD5 string and not as typed.
		params.add(new BasicNameValuePair(Contant.PASSWORD, MD5Util
				.getMD5Str(passwordString)));
		params.add(new BasicNameValuePair(Contant.CONFIRMPASSWORD, MD5Util
				.getMD5Str(confirmPasswordString)));
		params.add(new BasicNameValuePair(Contant.LOGINTYPE, registeredType
				+ ""));
		HttpRequest asynHttp = new HttpRequest(Contant.uri
				+ Contant.registerUri, params, registeredHandler, HttpRequest.POST, null);
		// The task is new here, so its status is PENDING and execute runs; an AsyncTask may run
		// only once, so each call builds its own.
		if (asynHttp.getStatus() != AsyncTask.Status.RUNNING) {
			asynHttp.execute(new String[] { Contant.uri + Contant.registerUri });
		}

	}

	private void getHttpRequest() {

		// 用户名需编码后才能放入查询串
		String encodedUserName = userNameString;
		if (userNameString != null) {
			try {
				encodedUserName = URLEncoder.encode(userNameString, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		// The login GET sends the encoded name, the MD5 of the password and the same
		// registeredType as loginType.
		loginUri = Contant.uri + Contant.loginUri + "?username="
				+ encodedUserName + "&password="
				+ MD5Util.getMD5Str(passwordString) + "&loginType="
				+ registeredType;
		HttpRequest asynHttp = new HttpRequest(loginUri, null, loginHandler, HttpRequest.GET,
				null);
		asynHttp.execute();

	}

	/**
	 * Signs in to the chat server. The error paths reach the UI through runOnUiThread, and the
	 * success path reaches it through emHandler.
	 */
	private void LoginEM(String userName, String password) {
		// 登陆到环信服务器
		EMChatManager.getInstance().login(userName, password, new EMCallBack() {

			@Override
			public void onSuccess() {
				ShowDialog.getInstance().dismissDialog();
				// The application keeps the same id-based name and MD5 password used for this chat
				// login, read back from Preferences (0 if unset).
				DemoApplication.getInstance().setUserName(
						String.valueOf(preferences.getIntPreference(
								Contant.USER_ID, 0)));
				DemoApplication.getInstance()
						.setPassword(
								MD5Util.getMD5Str(String.valueOf(preferences
										.getIntPreference(Contant.USER_ID, 0))));
				try {
					// 加载所有本地群和会话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
					emHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					// 取好友或者群聊失败，不让进入主页面
					runOnUiThread(new Runnable() {
						public void run() {
							ShowDialog.getInstance().dismissDialog();
							DemoHXSDKHelper.getInstance().logout(true, null);
							Toast.makeText(
									getApplicationContext(),
									R.string.login_failure_failed,
									Toast.LENGTH_SHORT).show();
						}
					});
					return;
				}
				// 更新当前用户的nickname
				EMChatManager.getInstance().updateCurrentUserNick(
						DemoApplication.currentUserNick.trim());

				// The dialog is dismissed only while the activity is not finishing; finish closes
				// this screen, and the emHandler message sent earlier opens the next one.
				if (!isFinishing()) {
					ShowDialog.getInstance().dismissDialog();
				}

				finish();
			}

			@Override
			public void onProgress(int progress, String status) {

			}

			@Override
			public void onError(final int code, final String message) {
				// The dialog is dismissed on the callback thread and again inside the runnable;
				// the toast appends the server's message to the failure text.
				ShowDialog.getInstance().dismissDialog();
				runOnUiThread(new Runnable() {
					public void run() {
						ShowDialog.getInstance().dismissDialog();
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.Login_failed) + message,
								Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}

	/**
	 * 初始化通讯录中的"申请与通知"和"群聊"条目，存入db
	 */
	private void initializeContacts() {
		// Builds two fixed entries keyed by their usernames, "item_new_friends" and "item_groups",
		// with localized nicknames.
		Map<String, User> userlist = new HashMap<String, User>();
		// 添加user"申请与通知"
		User newFriends = new User();
		newFriends.setUsername("item_new_friends");
		newFriends.setNick(getResources().getString(
				R.string.Application_and_notify));

		userlist.put("item_new_friends", newFriends);
		// 添加"群聊"
		User groupUser = new User();
		String strGroup = getResources().getString(R.string.group_chat);
		groupUser.setUsername("item_groups");
		groupUser.setNick(strGroup);
		groupUser.setHeader("");
		userlist.put("item_groups", groupUser);

		// 存入db
		UserDao dao = new UserDao(this);
		// The stored contact list is cleared first, so after this the table holds only these two
		// entries.
		dao.deleteContactList();
		dao.saveContactList(new ArrayList<User>(userlist.values()));
		
	}
	
}
