/*
 * Runs the sign-in screen, which has two paths: username and password, or a WeChat, QQ or Weibo
 * account obtained through ShareSDK. Either path sends an HTTP GET and hands the JSON reply to a
 * Handler, which copies the returned profile into Preferences when errcode is 200. It then logs
 * into the Easemob chat server, using the user id as the name and the MD5 of that id as the
 * password. A successful chat login loads groups and conversations, rewrites the local contact
 * list, registers a JPush alias and opens MainActivity. The fields progressShow and pd are shared
 * by both paths and by the chat callback, so cancelling the dialog stops the later steps.
 */
package com.drarinor.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.drarinor.application.DemoApplication;
import com.drarinor.application.DemoHXSDKHelper;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.db.UserDao;
import com.drarinor.domain.User;
import com.drarinor.http.HttpRequest;
import com.drarinor.md5.MD5Util;
import com.drarinor.untils.ExampleUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.bravonor.codemonkey.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the BaseActivity hooks. initView must run before setListener, because setListener
 * calls methods on the views that initView looks up. All clickable views share this one onClick,
 * which branches on the view id.
 */
public class Login_Main extends BaseActivity implements View.OnClickListener {

	/**
	 * View references filled in initView; they are null until then.
	 */
	private EditText userNameEdit;
	private EditText passwordEdit;
	private Button loginBtn;
	private TextView forgetPasswordText;
	private ImageView phoneRegister;
	private ImageView emailRegister;
	private ImageView weixinLogin;
	private ImageView weiboLogin;
	private ImageView qqLogin;
	/**
	 * 注册类型为手机注册
	 */
	private int registeredType = 1;
	/**
	 * Captured from the inputs when login is clicked. The plain password is kept so it can be
	 * saved to preferences on success, while only its MD5 goes into the request.
	 */
	private String userNameString;
	private String passwordString;
	/**
	 * True while a login dialog is meant to be on screen; the dialog's cancel listener sets it
	 * false. loginHandler, LoginEM's callbacks and the failure toasts check it, so a cancelled
	 * login shows no toast and never reaches the home screen.
	 */
	private boolean progressShow;
	/**
	 * Holds the login flag, token and every profile field written by the two response handlers;
	 * LoginEM and mAliasCallback read USER_ID back from it.
	 */
	private com.drarinor.db.Preferences preferences;
	/**
	 * Recreated on each attempt by onClick or handler; later callbacks dismiss whichever instance
	 * was created last.
	 */
	private ProgressDialog pd;
	/**
	 * 登录的uri
	 */
	String loginUri;
	/**
	 * 第三方登陆的参数
	 */
	private String threeUserNameString;
	/**
	 * Filled by a platform listener's onComplete, then read by getThreeLoginHttpData once handler
	 * is triggered; they must be set before the message is posted.
	 */
	private String threeNickNameString;
	private String threeHeadString;
	/**
	 * 0 only for the platform's female marker; every other value, including unknown, becomes 1.
	 */
	private int threeGender;
	/**
	 * 3 for WeChat, 4 for QQ and 5 for Weibo; sent as the loginType parameter of the third-party
	 * request.
	 */
	private int threeLoginType;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContent_view() {
		// When the saved login flag is true, MainActivity is started, but the layout is still set
		// and this activity is not finished, so it stays in the back stack.
		preferences = com.drarinor.db.Preferences.getInstance(this);
		/**
		 *如果用户已登陆
		 *直接进去首页面
		 */
		if (preferences.getBooleanPreference(Contant.isLOGIN, false)) {

			//跳转到home页面
			Intent homeIntent = new Intent();
			homeIntent.setClass(this, MainActivity.class);
			startActivity(homeIntent);
		}
		setContentView(R.layout.login_main);
	}

	/**
	 * 初始化view
	 */
	@Override
	public void initView() {

		// Must run before any ShareSDK.getPlatform call in onClick.
		ShareSDK.initSDK(this);

		userNameEdit = (EditText) findViewById(R.id.login_username);
		passwordEdit = (EditText) findViewById(R.id.login_password);

		loginBtn = (Button) findViewById(R.id.login_btn);
		forgetPasswordText = (TextView) findViewById(R.id.login_forgin_password);

		phoneRegister = (ImageView) findViewById(R.id.login_phone_register);
		emailRegister = (ImageView) findViewById(R.id.login_email_register);

		weixinLogin = (ImageView) findViewById(R.id.login_threelogin_weixin);
		weiboLogin = (ImageView) findViewById(R.id.login_threelogin_weibo);
		qqLogin = (ImageView) findViewById(R.id.login_threelogin_qq);

	}

	@Override
	public void setListener() {

		// Every listener is this activity, so one added view also needs a case in onClick or its
		// clicks fall to default.
		loginBtn.setOnClickListener(this);
		forgetPasswordText.setOnClickListener(this);
		phoneRegister.setOnClickListener(this);
		emailRegister.setOnClickListener(this);
		weixinLogin.setOnClickListener(this);
		weiboLogin.setOnClickListener(this);
		qqLogin.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		/**
		 * 登陆
		 */
		case R.id.login_btn:
			// Both fields must be non-empty; otherwise a toast is shown and no request is made.
			if (!TextUtils.isEmpty(userNameEdit.getText().toString())
					&& !TextUtils.isEmpty(passwordEdit.getText().toString())) {
				userNameString = userNameEdit.getText().toString();
				passwordString = passwordEdit.getText().toString();

				/**
				 * 判断用户名是否为纯数字
				 */
				if (isNumeric(userNameString)) {
					registeredType = 1;

				} else {
					registeredType = 2;
				}

				// Connectivity is checked before the dialog is created, so no dialog is left open
				// when offline.
				if (HttpRequest.isConnectedInternet(this)) {
					progressShow = true;
					pd = new ProgressDialog(this);
					pd.setCanceledOnTouchOutside(false);
					// Cancelling only clears progressShow. The request keeps running, but its
					// result is then ignored by the progressShow checks.
					pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							progressShow = false;
						}
					});
					pd.setMessage(getString(R.string.Is_landing));
					pd.show();
					// Returns at once; the reply arrives later as a Message to loginHandler.
					getHttpRequest();
				} else {
					Toast.makeText(this, R.string.internet_not_connect, Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				Toast.makeText(this,
						R.string.login_username_password_can_not_null, Toast.LENGTH_SHORT)
						.show();
			}
			break;
		/**
		 * 微信登陆
		 */
		case R.id.login_threelogin_weixin:
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
			wechat.SSOSetting(false);
			// onError and onCancel both post arg1 2, arg2 the action code and obj the platform to
			// authFailHandler. onComplete copies the profile fields and posts to handler.
			wechat.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform plat, int action, Throwable throwable) {
					System.out.println("action" + action);
					Message msg = new Message();
					msg.arg1 = 2;
					msg.arg2 = action;
					msg.obj = plat;
					authFailHandler.sendMessage(msg);
				}
				@Override
				public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
					Log.e("------wechat--res---------", res.toString());
					threeUserNameString = plat.getDb().getUserId();
					threeNickNameString = res.get("nickname").toString();
					threeHeadString = res.get("headimgurl").toString();
					if ("2".equals(res.get("sex").toString())) {
						threeGender = 0;
					} else if ("1".equals(res.get("sex").toString())) {
						threeGender = 1;
					} else {
						threeGender = 1;
					}
					threeLoginType = 3;
					// Posting to handler moves the dialog and network request onto the main
					// thread, where the handler was created together with the activity.
					handler.sendEmptyMessage(1);
				}
				@Override
				public void onCancel(Platform plat, int action) {
					System.out.println("action" + action);
					Message msg = new Message();
					msg.arg1 = 2;
					msg.arg2 = action;
					msg.obj = plat;
					authFailHandler.sendMessage(msg);
				}
			});
			// showUser(null) starts authorization and then fetches the signed-in user's own
			// profile, which is delivered to onComplete.
			wechat.showUser(null);
			break;

		/**
		 * qq登陆
		 */
		case R.id.login_threelogin_qq:
			Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
			qq.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform plat, int action, Throwable throwable) {
					System.out.println("action" + action);
					Message msg = new Message();
					msg.arg1 = 2;
					msg.arg2 = action;
					msg.obj = plat;
					authFailHandler.sendMessage(msg);
				}
				@Override
				public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
					Log.e("------qq--res---------", res.toString());
					PlatformDb platDB = plat.getDb();// 获取数平台数据DB
					Log.e("------qq--Db---------",
							"用户名：" + platDB.getUserIcon());
					Log.e("------qq--Db---------",
							"用户名：" + platDB.getUserId());
					threeUserNameString = plat.getDb().getUserId();
					threeNickNameString = res.get("nickname").toString();
					threeHeadString = res.get("figureurl_qq_1").toString();
					if ("女".equals(res.get("gender").toString())) {
						threeGender = 0;
					} else if ("m".equals(res.get("gender").toString())) {
						threeGender = 1;
					} else {
						threeGender = 1;
					}
					threeLoginType = 4;
					handler.sendEmptyMessage(1);
				}
				@Override
				public void onCancel(Platform plat, int action) {
					System.out.println("action" + action);
					Message msg = new Message();
					msg.arg1 = 2;
					msg.arg2 = action;
					msg.obj = plat;
					authFailHandler.sendMessage(msg);
				}
			});
			qq.showUser(null);
			break;
		/**
		 * 微博登陆
		 */
		case R.id.login_threelogin_weibo:

			Platform plat_sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			plat_sina.SSOSetting(false);
			plat_sina.setPlatformActionListener(new PlatformActionListener() {
				@Override
				public void onError(Platform plat, int action, Throwable throwable) {
					System.out.println("action" + action);
					Message msg = new Message();
					msg.arg1 = 2;
					msg.arg2 = action;
					msg.obj = plat;
					authFailHandler.sendMessage(msg);
				}

				@Override
				public void onCancel(Platform plat, int action) {
					// Weibo cancels post arg1 3, unlike the value 2 used for every other failure
					// and cancel.
					Message msg = new Message();
					msg.arg1 = 3;
					msg.arg2 = action;
					msg.obj = plat;
					authFailHandler.sendMessage(msg);
				}

				@Override
				public void onComplete(Platform plat, int action,
						HashMap<String, Object> res) {
					threeUserNameString = res.get("id").toString();
					threeNickNameString = res.get("name").toString();
					threeHeadString = res.get("profile_image_url").toString();
					if ("f".equals(res.get("gender").toString())) {
						threeGender = 0;
					} else if ("m".equals(res.get("gender").toString())) {
						threeGender = 1;
					} else {
						threeGender = 1;
					}
					threeLoginType = 5;
					Log.e("------sinaLogin--res---------", res.toString());
					handler.sendEmptyMessage(1);
				}

			});
			plat_sina.showUser(null);

			break;
		/**
		 * 找回密码
		 */
		case R.id.login_forgin_password:
			Intent forgetPasswordIntent = new Intent();
			forgetPasswordIntent.setClass(this, FindPasswordActivity.class);
			startActivity(forgetPasswordIntent);
			break;
		/**
		 * 手机注册
		 */
		case R.id.login_phone_register:
			// registeredType 1 (phone) is passed to RegisteredActivity as an extra; the email case
			// passes 2.
			registeredType = 1;
			Intent phoneIntent = new Intent();
			phoneIntent.setClass(this, RegisteredActivity.class);
			phoneIntent.putExtra("registeredType", registeredType);
			startActivity(phoneIntent);
			break;
		/**
		 * 邮箱注册
		 */
		case R.id.login_email_register:
			registeredType = 2;
			Intent emailIntent = new Intent();
			emailIntent.setClass(this, RegisteredActivity.class);
			emailIntent.putExtra("registeredType", registeredType);
			startActivity(emailIntent);
			break;
		default:
			break;
		}
	}
	/**
	 * Receives the failure and cancel messages from all three platform listeners, with the
	 * platform in obj.
	 */
	Handler authFailHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final Platform p = (Platform) msg.obj;

		};
	};
	/**
	 * Any message starts the third-party server login, using the fields that onComplete filled in.
	 * The message content is not read.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Same connectivity check, dialog setup and cancel behaviour as the password path in
			// onClick.
			if (HttpRequest.isConnectedInternet(Login_Main.this)) {
				progressShow = true;
				pd = new ProgressDialog(Login_Main.this);
				pd.setCanceledOnTouchOutside(false);
				pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						progressShow = false;
					}
				});
				pd.setMessage(getString(R.string.Is_landing));
				pd.show();
				getThreeLoginHttpData();
			} else {
				Toast.makeText(Login_Main.this, R.string.internet_not_connect, Toast.LENGTH_SHORT)
						.show();
			}
		}

	};
	/**
	 * 获取登陆的handler信息
	 */
	private Handler loginHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// what 1 carries the response body in obj, and what 0 shows a timeout toast. Other
			// values are ignored.
			switch (msg.what) {
			case 1:
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// Only errcode 200 counts as success; for any other code the server's "msg"
					// string is shown as a toast.
					if (jsonObject.getInt("errcode") == 200) {

						preferences.setBooleanPreference(Contant.isLOGIN, true);

						JSONObject msgJson = jsonObject.getJSONObject("msg");
						// The password entered is stored as typed, not hashed.
						preferences.setStringPreference(Contant.lOGIN_PASSWORD,
								passwordString);
						preferences.setStringPreference(Contant.TOKEN,
								msgJson.getString("token"));
						JSONObject userJson = msgJson.getJSONObject("user");
						preferences.setIntPreference(Contant.USER_ID,
								userJson.getInt("user_id"));
						// Nullable profile fields follow one pattern: a JSON null or missing key
						// stores "" for text, 0 for the int fields gender, updatetime and
						// horoscope, and "0" for province_id and country_id.
						if (userJson.isNull("head")) {
							preferences.setStringPreference(Contant.HEAD,
									"");
						} else {
							preferences.setStringPreference(Contant.HEAD,
									userJson.getString("head"));
						}
						if (userJson.isNull("nickname")) {
							preferences.setStringPreference(Contant.NICKNAME,
									"");
						} else {
							preferences.setStringPreference(Contant.NICKNAME,
									userJson.getString("nickname"));
						}
						if (userJson.isNull("gender")) {
							preferences.setIntPreference(Contant.GENDER, 0);
						} else {
							preferences.setIntPreference(Contant.GENDER,
									userJson.getInt("gender"));
						}
						if (userJson.isNull("birthday")) {
							preferences.setStringPreference(Contant.BIRTHDAY,
									"");
						} else {
							preferences.setStringPreference(Contant.BIRTHDAY,
									userJson.getString("birthday"));
						}
						if (userJson.isNull("city_name")) {
							preferences.setStringPreference(Contant.CITY_NAME,
									"");
						} else {
							preferences.setStringPreference(Contant.CITY_NAME,
									userJson.getString("city_name"));
						}
						if (userJson.isNull("appearance")) {
							preferences.setStringPreference(Contant.APPEARANCE,
									"");
						} else {
							preferences.setStringPreference(Contant.APPEARANCE,
									userJson.getString("appearance"));
						}
						if (userJson.isNull("updatetime")) {
							preferences.setIntPreference(Contant.UPDATETIME, 0);
						} else {
							preferences.setIntPreference(Contant.UPDATETIME,
									userJson.getInt("updatetime"));
						}
						if (userJson.isNull("speciality")) {
							preferences.setStringPreference(Contant.SPECIALITY,
									"");
						} else {
							preferences.setStringPreference(Contant.SPECIALITY,
									userJson.getString("speciality"));
						}
						if (userJson.isNull("province_id")) {
							preferences.setStringPreference(Contant.PROVINCE_ID,
									"0");
						} else {
							preferences.setStringPreference(Contant.PROVINCE_ID,
									userJson.getString("province_id"));
						}
						if (userJson.isNull("profession")) {
							preferences.setStringPreference(Contant.PROFESSION,
									"");
						} else {
							preferences.setStringPreference(Contant.PROFESSION,
									userJson.getString("profession"));
						}
						if (userJson.isNull("country_id")) {
							preferences.setStringPreference(Contant.COUNTRY_ID,
									"0");
						} else {
							preferences.setStringPreference(Contant.COUNTRY_ID,
									userJson.getString("country_id"));
						}
						if (userJson.isNull("hobby")) {
							preferences.setStringPreference(Contant.HOBBY, "");
						} else {
							preferences.setStringPreference(Contant.HOBBY,
									userJson.getString("hobby"));
						}
						if (userJson.isNull("shape")) {
							preferences.setStringPreference(Contant.SHAPE, "");
						} else {
							preferences.setStringPreference(Contant.SHAPE,
									userJson.getString("shape"));
						}
						if (userJson.isNull("country_name")) {
							preferences.setStringPreference(
									Contant.COUNTRY_NAME, "");
						} else {
							preferences.setStringPreference(
									Contant.COUNTRY_NAME,
									userJson.getString("country_name"));
						}
						if (userJson.isNull("province_name")) {
							preferences.setStringPreference(
									Contant.PROVINCE_NAME, "");
						} else {
							preferences.setStringPreference(
									Contant.PROVINCE_NAME,
									userJson.getString("province_name"));
						}
						if (userJson.isNull("height")) {
							preferences.setStringPreference(Contant.HEIGHT, "");
						} else {
							preferences.setStringPreference(Contant.HEIGHT,
									userJson.getString("height"));
						}
						if (userJson.isNull("income")) {
							preferences.setStringPreference(Contant.INCOME, "");
						} else {
							preferences.setStringPreference(Contant.INCOME,
									userJson.getString("income"));
						}
						if (userJson.isNull("horoscope")) {
							preferences.setIntPreference(Contant.HOROSCOPE, 0);
						} else {
							preferences.setIntPreference(Contant.HOROSCOPE,
									userJson.getInt("horoscope"));
						}
						if (userJson.isNull("year")) {
							preferences.setStringPreference(Contant.YEAR, "");
						} else {
							preferences.setStringPreference(Contant.YEAR,
									userJson.getString("year"));
						}
						if (userJson.isNull("working_life")) {
							preferences.setStringPreference(Contant.WORKING_LIFE, "");
						} else {
							preferences.setStringPreference(Contant.WORKING_LIFE,
									userJson.getString("working_life"));
						}
						// optBoolean defaults apply when a key is missing or not a boolean:
						// cell_searchable and phonebook_usable default to true, dairy_open to
						// false.
						preferences.setBooleanPreference(Contant.CELL_SEARCHABLE,
								userJson.optBoolean("cell_searchable", true));
						preferences.setBooleanPreference(Contant.PHONEBOOK_USABLE,
								userJson.optBoolean("phonebook_usable", true));
						preferences.setBooleanPreference(Contant.DAIRY_OPEN,
								userJson.optBoolean("dairy_open", false));
						if (userJson.isNull("defaultAddress")) {
							preferences.setStringPreference(
									Contant.DEFAULT_ADDRESS, "");
						} else {
							preferences.setStringPreference(
									Contant.DEFAULT_ADDRESS,
									userJson.getString("defaultAddress"));
						}
						if (userJson.isNull("marital_status")) {
							preferences.setStringPreference(
									Contant.MARITAL_STATUS, "");
						} else {
							preferences.setStringPreference(
									Contant.MARITAL_STATUS,
									userJson.getString("marital_status"));
						}
						if (userJson.isNull("accepted_dating")) {
							preferences.setStringPreference(
									Contant.ACCEPTED_DATING, "");
						} else {
							preferences.setStringPreference(
									Contant.ACCEPTED_DATING,
									userJson.getString("accepted_dating"));
						}
						// These five fields use getString with no isNull check, so a missing key
						// raises JSONException. The catch below then only prints it, and LoginEM
						// is not called.
						preferences.setStringPreference(Contant.TELEPHONE,
								userJson.getString("telephone"));
						preferences.setStringPreference(Contant.EMAIL,
								userJson.getString("email"));
						preferences.setStringPreference(
								Contant.SINA_WEIBO_ALIAS,
								userJson.getString("sina_weibo_alias"));
						preferences.setStringPreference(Contant.WEIXIN_ALIAS,
								userJson.getString("weixin_alias"));
						preferences.setStringPreference(Contant.QQ_ALIAS,
								userJson.getString("qq_alias"));
						// The chat account is derived from the user id alone. For user_id 42 the
						// name is "42" and the password is the MD5 of "42", which matches what
						// LoginEM's success path rebuilds from preferences.
						LoginEM(String.valueOf(userJson.getInt("user_id")),
								MD5Util.getMD5Str(String.valueOf(userJson
										.getInt("user_id"))));
						// Leaves the switch at once after a successful parse; the dialog stays
						// open until LoginEM's callback dismisses it.
						break;

					} else {
						// When the dialog was cancelled, a failed reply is dropped silently.
						if (progressShow) {
							pd.dismiss();
							Toast.makeText(Login_Main.this,
									jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;

			case 0:
				if (progressShow) {
					pd.dismiss();
					Toast.makeText(Login_Main.this, "网络连接超时", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			}

		}

	};
	/**
	 * Handles the third-party login reply. It stores the same profile keys as loginHandler, but
	 * saves no password and reads "head" without a null check. Any what other than 1 is treated as
	 * a timeout.
	 */
	private Handler threeLoginHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.e("-------threeLoginHandler----------", String.valueOf(msg.what));
			if (msg.what == 1) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getInt("errcode") == 200) {
						preferences.setBooleanPreference(Contant.isLOGIN, true);
						JSONObject msgJson = jsonObject.getJSONObject("msg");
						preferences.setStringPreference(Contant.TOKEN,
								msgJson.getString("token"));
						JSONObject userJson = msgJson.getJSONObject("user");
						preferences.setIntPreference(Contant.USER_ID,
								userJson.getInt("user_id"));
						// A missing "head" key throws here and skips everything below, including
						// the chat login.
						preferences.setStringPreference(Contant.HEAD,
								userJson.getString("head"));
						if (userJson.isNull("nickname")) {
							preferences.setStringPreference(Contant.NICKNAME,
									"");
						} else {
							preferences.setStringPreference(Contant.NICKNAME,
									userJson.getString("nickname"));
						}
						if (userJson.isNull("gender")) {
							preferences.setIntPreference(Contant.GENDER, 0);
						} else {
							preferences.setIntPreference(Contant.GENDER,
									userJson.getInt("gender"));
						}
						if (userJson.isNull("birthday")) {
							preferences.setStringPreference(Contant.BIRTHDAY,
									"");
						} else {
							preferences.setStringPreference(Contant.BIRTHDAY,
									userJson.getString("birthday"));
						}
						if (userJson.isNull("city_name")) {
							preferences.setStringPreference(Contant.CITY_NAME,
									"");
						} else {
							preferences.setStringPreference(Contant.CITY_NAME,
									userJson.getString("city_name"));
						}
						if (userJson.isNull("appearance")) {
							preferences.setStringPreference(Contant.APPEARANCE,
									"");
						} else {
							preferences.setStringPreference(Contant.APPEARANCE,
									userJson.getString("appearance"));
						}
						if (userJson.isNull("updatetime")) {
							preferences.setIntPreference(Contant.UPDATETIME, 0);
						} else {
							preferences.setIntPreference(Contant.UPDATETIME,
									userJson.getInt("updatetime"));
						}
						if (userJson.isNull("speciality")) {
							preferences.setStringPreference(Contant.SPECIALITY,
									"");
						} else {
							preferences.setStringPreference(Contant.SPECIALITY,
									userJson.getString("speciality"));
						}
						if (userJson.isNull("province_id")) {
							preferences.setStringPreference(Contant.PROVINCE_ID,
									"0");
						} else {
							preferences.setStringPreference(Contant.PROVINCE_ID,
									userJson.getString("province_id"));
						}
						if (userJson.isNull("profession")) {
							preferences.setStringPreference(Contant.PROFESSION,
									"");
						} else {
							preferences.setStringPreference(Contant.PROFESSION,
									userJson.getString("profession"));
						}
						if (userJson.isNull("country_id")) {
							preferences.setStringPreference(Contant.COUNTRY_ID,
									"0");
						} else {
							preferences.setStringPreference(Contant.COUNTRY_ID,
									userJson.getString("country_id"));
						}
						if (userJson.isNull("hobby")) {
							preferences.setStringPreference(Contant.HOBBY, "");
						} else {
							preferences.setStringPreference(Contant.HOBBY,
									userJson.getString("hobby"));
						}
						if (userJson.isNull("shape")) {
							preferences.setStringPreference(Contant.SHAPE, "");
						} else {
							preferences.setStringPreference(Contant.SHAPE,
									userJson.getString("shape"));
						}
						if (userJson.isNull("country_name")) {
							preferences.setStringPreference(
									Contant.COUNTRY_NAME, "");
						} else {
							preferences.setStringPreference(
									Contant.COUNTRY_NAME,
									userJson.getString("country_name"));
						}
						if (userJson.isNull("province_name")) {
							preferences.setStringPreference(
									Contant.PROVINCE_NAME, "");
						} else {
							preferences.setStringPreference(
									Contant.PROVINCE_NAME,
									userJson.getString("province_name"));
						}
						if (userJson.isNull("height")) {
							preferences.setStringPreference(Contant.HEIGHT, "");
						} else {
							preferences.setStringPreference(Contant.HEIGHT,
									userJson.getString("height"));
						}
						if (userJson.isNull("income")) {
							preferences.setStringPreference(Contant.INCOME, "");
						} else {
							preferences.setStringPreference(Contant.INCOME,
									userJson.getString("income"));
						}
						if (userJson.isNull("horoscope")) {
							preferences.setIntPreference(Contant.HOROSCOPE, 0);
						} else {
							preferences.setIntPreference(Contant.HOROSCOPE,
									userJson.getInt("horoscope"));
						}
						if (userJson.isNull("year")) {
							preferences.setStringPreference(Contant.YEAR, "");
						} else {
							preferences.setStringPreference(Contant.YEAR,
									userJson.getString("year"));
						}
						if (userJson.isNull("working_life")) {
							preferences.setStringPreference(Contant.WORKING_LIFE, "");
						} else {
							preferences.setStringPreference(Contant.WORKING_LIFE,
									userJson.getString("working_life"));
						}
						preferences.setBooleanPreference(Contant.CELL_SEARCHABLE,
								userJson.optBoolean("cell_searchable", true));
						preferences.setBooleanPreference(Contant.PHONEBOOK_USABLE,
								userJson.optBoolean("phonebook_usable", true));
						preferences.setBooleanPreference(Contant.DAIRY_OPEN,
								userJson.optBoolean("dairy_open", false));
						if (userJson.isNull("defaultAddress")) {
							preferences.setStringPreference(
									Contant.DEFAULT_ADDRESS, "");
						} else {
							preferences.setStringPreference(
									Contant.DEFAULT_ADDRESS,
									userJson.getString("defaultAddress"));
						}
						if (userJson.isNull("marital_status")) {
							preferences.setStringPreference(
									Contant.MARITAL_STATUS, "");
						} else {
							preferences.setStringPreference(
									Contant.MARITAL_STATUS,
									userJson.getString("marital_status"));
						}
						if (userJson.isNull("accepted_dating")) {
							preferences.setStringPreference(
									Contant.ACCEPTED_DATING, "");
						} else {
							preferences.setStringPreference(
									Contant.ACCEPTED_DATING,
									userJson.getString("accepted_dating"));
						}
						preferences.setStringPreference(Contant.TELEPHONE,
								userJson.getString("telephone"));
						preferences.setStringPreference(Contant.EMAIL,
								userJson.getString("email"));
						preferences.setStringPreference(
								Contant.SINA_WEIBO_ALIAS,
								userJson.getString("sina_weibo_alias"));
						preferences.setStringPreference(Contant.WEIXIN_ALIAS,
								userJson.getString("weixin_alias"));
						preferences.setStringPreference(Contant.QQ_ALIAS,
								userJson.getString("qq_alias"));
						LoginEM(String.valueOf(userJson.getInt("user_id")),
								MD5Util.getMD5Str(String.valueOf(userJson
										.getInt("user_id"))));

					} else {
						if (progressShow) {
							pd.dismiss();
							Toast.makeText(Login_Main.this,
									jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				// Unlike loginHandler, this dismisses the dialog and shows the toast without
				// checking progressShow.
				pd.dismiss();
				Toast.makeText(Login_Main.this, "网络连接超时", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * 通过http请求登陆接口
	 */
	private void getHttpRequest() {
		// Builds a GET query. Only the username is percent-encoded, and the password is replaced
		// by its MD5. Typed "13800000000" with password "abc" becomes
		// username=13800000000&password=MD5("abc")&loginType=1.
		loginUri = Contant.uri + Contant.loginUri + "?" + "username="
				+ Uri.encode(userNameString) + "&" + "password="
				+ MD5Util.getMD5Str(passwordString) + "&" + "loginType="
				+ registeredType;
		// loginHandler is passed in, and it is where the reply is parsed; the same URL is also
		// passed to execute.
		HttpRequest asynHttp = new HttpRequest(loginUri, null, loginHandler, HttpRequest.GET,
				null);
		asynHttp.execute(loginUri);
	}
	/**
	 * 通过http请求第三方登陆接口
	 */
	private void getThreeLoginHttpData() {
		// 昵称和头像需编码后才能放入查询串
		String encodedNickName = threeNickNameString, encodedHead = threeHeadString;
		// UTF-8 is required on every Java platform, so the catch should not run; if it did, the
		// raw nickname and avatar URL would be used unencoded.
		try {
			encodedNickName = URLEncoder.encode(threeNickNameString, "UTF-8");
			encodedHead = URLEncoder.encode(threeHeadString, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The platform user id and login type are inserted without encoding. Nickname and head use
		// the encoded values, and the parameter names come from Contant keys.
		loginUri = Contant.uri + Contant.thirdLogin + "?" + Contant.USERNAME
				+ "=" + threeUserNameString + "&" + Contant.LOGINTYPE + "="
				+ threeLoginType + "&" + Contant.NICKNAME + "="
				+ encodedNickName + "&" + Contant.GENDER + "="
				+ threeGender + "&" + Contant.HEAD + "=" + encodedHead;
		HttpRequest threeAsynHttp = new HttpRequest(loginUri, null,
				threeLoginHandler, HttpRequest.GET, null);
		threeAsynHttp.execute(loginUri);
	}

	/**
	 * 环信的登陆,接收登陆成功/失败返回的值
	 * 
	 * @param currentUsername
	 * @param currentPassword
	 */
	private void LoginEM(final String currentUsername,
			final String currentPassword) {
		// Signs into the chat server. The error path and the catch in the success path post their
		// UI work through runOnUiThread.
		EMChatManager.getInstance().login(currentUsername, currentPassword,
				new EMCallBack() {

					@Override
					public void onSuccess() {
						// When the dialog was cancelled, a successful chat login does nothing
						// more: no home screen and no finish.
						if (progressShow) {
							// Rebuilds the name and MD5 password from the USER_ID stored by the
							// response handler, so it matches the arguments LoginEM was called
							// with.
							DemoApplication.getInstance().setUserName(
									String.valueOf(preferences
											.getIntPreference(Contant.USER_ID,
													0)));
							DemoApplication
									.getInstance()
									.setPassword(
											MD5Util.getMD5Str(String
													.valueOf(preferences
															.getIntPreference(
																	Contant.USER_ID,
																	0))));
							try {
								// ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
								// ** manually load all local groups and
								// conversations in case we are auto login
								EMGroupManager.getInstance().loadAllGroups();
								EMChatManager.getInstance()
										.loadAllConversations();
								// 处理好友和群组
								initializeContacts();
								// MainActivity starts only after groups, conversations and
								// contacts have loaded without an exception.
								Intent homeIntent = new Intent();
								homeIntent.setClass(Login_Main.this,
										MainActivity.class);
								startActivity(homeIntent);

							} catch (Exception e) {
								// On failure it dismisses the dialog, logs out of the chat server
								// and shows a toast. The return keeps the user on this screen.
								e.printStackTrace();
								// 取好友或者群聊失败，不让进入主页面
								runOnUiThread(new Runnable() {
									public void run() {
										pd.dismiss();
										DemoHXSDKHelper.getInstance().logout(
												true, null);
										Toast.makeText(
												getApplicationContext(),
												R.string.login_failure_failed,
												Toast.LENGTH_SHORT).show();
									}
								});
								return;
							}
							/**
							 * 此处是修改自己的头像昵称
							 */
							EMChatManager.getInstance().updateCurrentUserNick(
									DemoApplication.currentUserNick.trim());
							// Registers the user id as the push alias; if USER_ID is missing, the
							// default 1 is used. The outcome goes to mAliasCallback.
							JPushInterface.setAliasAndTags(getApplicationContext(), String.valueOf(
									preferences.getIntPreference(Contant.USER_ID, 1)), null, mAliasCallback);
							// Dismissing only when the activity is not finishing and the dialog is
							// still showing avoids calls on a dialog whose window is gone.
							if (!Login_Main.this.isFinishing()
									&& pd.isShowing()) {
								pd.dismiss();
							}
							// Removes the login screen from the back stack, so Back from
							// MainActivity does not return here.
							finish();

						}
					}

					@Override
					public void onProgress(int progress, String status) {

					}

					@Override
					public void onError(int code, final String message) {
						// Errors are shown only while the dialog is still wanted. The server's
						// message is appended to the Login_failed string.
						if (progressShow) {
							runOnUiThread(new Runnable() {
								public void run() {
									pd.dismiss();
									/**
									 * 如果用户输入错误，会弹出这个吐丝
									 */

									Toast.makeText(
											getApplicationContext(),
											new StringBuilder(
													getString(R.string.Login_failed))
													.append(message).toString(),
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				});
	}
	/**
	 * Code 0 is success. Code 6002 retries with this same callback whenever connected, so repeated
	 * 6002 results keep retrying. Every result, including success, is shown as a toast.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";

				break;

			case 6002:

				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";

				if (ExampleUtil.isConnected(getApplicationContext())) {
					JPushInterface
							.setAliasAndTags(
									getApplicationContext(),
									String.valueOf(preferences
											.getIntPreference(Contant.USER_ID, 1)),
									null, mAliasCallback);
				} else {
					Log.i("", "No network");
				}
				break;

			default:
				logs = "Failed with errorCode = " + code;
				break;
			}
			ExampleUtil.showToast(logs, getApplicationContext());
		}

	};
	/**
	 * 初始化contact 列表
	 */
	private void initializeContacts() {
		// Keyed by username, so each fixed entry appears once. The list holds only the two system
		// entries and no real contacts.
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
		// Deleting before saving replaces the whole stored contact list with these entries, rather
		// than adding to what an earlier session saved.
		dao.deleteContactList();
		dao.saveContactList(new ArrayList<User>(userlist.values()));

	}

	/**
	 * Matches strings made only of ASCII digits. "[0-9]*" also matches "", so an empty string
	 * returns true: "123" is true, "12a" false and "" true.
	 */
	public boolean isNumeric(final String str) {
		Pattern pattern = Pattern.compile("[0-9]*");
		return pattern.matcher(str).matches();
	}
}
