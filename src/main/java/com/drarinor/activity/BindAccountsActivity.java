/*
 * Links extra accounts to the signed-in user. Phone and email are handed off to BindPhoneActivity
 * and read back in onActivityResult, while QQ, Sina Weibo and WeChat go through ShareSDK
 * authorization. Each third-party click sets bindType, and that platform's onComplete stores the
 * platform user id and nickname in fields before signalling handler. handler shows a dialog and
 * calls bindHttpData, whose reply goes to bindHandler. On errcode 200, bindHandler saves the
 * nickname under the platform's preference key and redraws its row; values already stored are
 * drawn once at startup by showBound.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.http.HttpRequest;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

//绑定账号

public class BindAccountsActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Given to setResult when the back arrow is pressed, with no result Intent.
	 */
	public static final int BIND_ACCOUNTS_CODE = 301;
	
	private ImageView backImage, phoneImage, emailImage, qqImage, weiboImage,
			weixinImage;
	private RelativeLayout phoneLayout, emainLayout, qqLayout, weiboLayout,
			weixinLayout;
	private TextView phoneText, emailText, qqText, weiboText, weixinText;
	/**
	 * 绑定标识 1 qq 2 weibo 3 weixin
	 * 
	 */
	private int bindType=1;
	/**
	 * Written by whichever platform callback completed last. The user name is the id sent to the
	 * server, and the nick name is what gets saved and shown after a 200 reply.
	 */
	private String threeUserNameString,threeNickNameString;

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_bind_accounts);
	}

	@Override
	public void initView() {

		// Initialized here, before onClick can look up any platform.
		ShareSDK.initSDK(this);

		backImage = (ImageView) findViewById(R.id.bind_account_back);

		phoneLayout = (RelativeLayout) findViewById(R.id.bind_accounts_phone_layout);
		emainLayout = (RelativeLayout) findViewById(R.id.bind_accounts_email_layout);
		qqLayout = (RelativeLayout) findViewById(R.id.bind_accounts_qq_layout);
		weiboLayout = (RelativeLayout) findViewById(R.id.bind_accounts_weibo_layout);
		weixinLayout = (RelativeLayout) findViewById(R.id.bind_accounts_weixin_layout);

		phoneText = (TextView) findViewById(R.id.bind_accounts_phone_text);
		emailText = (TextView) findViewById(R.id.bind_accounts_email_text);
		qqText = (TextView) findViewById(R.id.bind_accounts_qq_text);
		weiboText = (TextView) findViewById(R.id.bind_accounts_weibo_text);
		weixinText = (TextView) findViewById(R.id.bind_accounts_weixin_text);

		phoneImage = (ImageView) findViewById(R.id.bind_accounts_phone_image);
		emailImage = (ImageView) findViewById(R.id.bind_accounts_email_image);
		qqImage = (ImageView) findViewById(R.id.bind_accounts_qq_image);
		weiboImage = (ImageView) findViewById(R.id.bind_accounts_weibo_image);
		weixinImage = (ImageView) findViewById(R.id.bind_accounts_weixin_image);

		// 显示已绑定的账号
		showBound(Contant.TELEPHONE, phoneText, phoneImage, R.drawable.phoneb);
		showBound(Contant.EMAIL, emailText, emailImage, R.drawable.emailb);
		showBound(Contant.QQ_ALIAS, qqText, qqImage, R.drawable.qqb);
		showBound(Contant.SINA_WEIBO_ALIAS, weiboText, weiboImage, R.drawable.weibob);
		showBound(Contant.WEIXIN_ALIAS, weixinText, weixinImage, R.drawable.wechatb);
	}

	/**
	 * Reads the stored value with "" as the default, and only a non-empty value replaces the row's
	 * text and icon. For example, with nothing stored under Contant.EMAIL, the email row keeps its
	 * inflated text and image.
	 */
	private void showBound(String key, TextView text, ImageView image, int drawable) {
		String bound = Preferences.getInstance(this).getStringPreference(key, "");
		if (!TextUtils.isEmpty(bound)) {
			text.setText(bound);
			image.setImageDrawable(getResources().getDrawable(drawable));
		}
	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		phoneLayout.setOnClickListener(this);
		emainLayout.setOnClickListener(this);
		qqLayout.setOnClickListener(this);
		weiboLayout.setOnClickListener(this);
		weixinLayout.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bind_account_back:
			setResult(BIND_ACCOUNTS_CODE);
			finish();
			break;
		// Phone and email share BindPhoneActivity: IS_PHONE true or false picks its title, and a
		// successful bind comes back to onActivityResult with resultCode BIND_PHONE_CODE.
		case R.id.bind_accounts_phone_layout:
			Intent phoneIntent = new Intent(BindAccountsActivity.this,
					BindPhoneActivity.class);
			phoneIntent.putExtra(BindPhoneActivity.IS_PHONE, true);
			startActivityForResult(phoneIntent, BindPhoneActivity.BIND_PHONE_CODE);
			break;
		case R.id.bind_accounts_email_layout:
			Intent emailIntent = new Intent(BindAccountsActivity.this,
					BindPhoneActivity.class);
			emailIntent.putExtra(BindPhoneActivity.IS_PHONE, false);
			startActivityForResult(emailIntent, BindPhoneActivity.BIND_PHONE_CODE);
			break;
		case R.id.bind_accounts_qq_layout:
			// Set before authorization starts because bindHttpData and bindHandler later read it,
			// after the asynchronous callbacks, to pick the request field, the preference key and
			// the row to redraw.
			bindType=1;
			Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
			qq.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform plat, int action, Throwable throwable) {
					System.out.println("action" + action);
					// Error and cancel are forwarded to authFailHandler with arg2 holding the
					// ShareSDK action and obj holding the platform; no binding request is made on
					// these paths.
					Message msg = new Message();
					msg.arg1 = 2;
					msg.arg2 = action;
					msg.obj = plat;
					authFailHandler.sendMessage(msg);
				}

				@Override
				public void onComplete(Platform plat, int action,
						HashMap<String, Object> res) {
					// QQ and WeChat take the user id from the platform DB and the display name
					// from the "nickname" entry of the returned map.
					Log.e("------qq--res---------", res.toString());
					PlatformDb platDB = plat.getDb();//获取数平台数据DB
					Log.e("------qq--Db---------", "用户名："+platDB.getUserId());
					threeUserNameString = plat.getDb().getUserId();
					threeNickNameString = res.get("nickname").toString();
					// Only posts message 1, so the dialog and the request run in handler on the
					// thread that created the activity's handlers.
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
		case R.id.bind_accounts_weibo_layout:
			bindType=2;
			Platform plat_sina = ShareSDK.getPlatform(this, SinaWeibo.NAME);
			plat_sina.SSOSetting(false);
			plat_sina.setPlatformActionListener(new PlatformActionListener() {

				@Override
				public void onError(Platform plat, int action, Throwable throwable) {

					Message msg = new Message();
					msg.arg1 = 2;
					msg.arg2 = action;
					msg.obj = plat;
					authFailHandler.sendMessage(msg);
				}

				@Override
				public void onCancel(Platform plat, int action) {
					Message msg = new Message();
					// Weibo cancel sets arg1 to 3, while the other error and cancel paths set 2.
					msg.arg1 = 3;
					msg.arg2 = action;
					msg.obj = plat;
					authFailHandler.sendMessage(msg);
				}

				@Override
				public void onComplete(Platform plat, int action,
						HashMap<String, Object> info) {

					// Weibo is read differently from the other two platforms: the user id comes
					// from the map's "id" entry and the display name from "name".
					threeUserNameString = info.get("id").toString();
					threeNickNameString = info.get("name").toString();
					handler.sendEmptyMessage(1);
				}
			});
			plat_sina.showUser(null);
			break;
		case R.id.bind_accounts_weixin_layout:
			bindType=3;
			Platform wechat = ShareSDK.getPlatform(Wechat.NAME);	
			wechat.SSOSetting(false);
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
				public void onComplete(Platform plat, int action,
						HashMap<String, Object> res) {
					Log.e("------wechat--res---------", res.toString());
					threeUserNameString = plat.getDb().getUserId();
					threeNickNameString = res.get("nickname").toString();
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
			wechat.showUser(null);
			break;

		default:
			break;
		}
	}
		/**
		 * Runs after any platform reports success. With a connection it shows the binding dialog,
		 * which bindHandler dismisses, and calls bindHttpData; offline it only shows a toast, and
		 * the authorized identity is not sent.
		 */
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 如果连接网络
				if (HttpRequest.isConnectedInternet(BindAccountsActivity.this)) {
					ShowDialog
							.getInstance()
							.showDialog(
									BindAccountsActivity.this,
									getResources()
											.getString(R.string.binding));
					// 获取网络数据
					bindHttpData();
				} else {
					Toast.makeText(BindAccountsActivity.this,
							R.string.internet_not_connect, Toast.LENGTH_SHORT)
							.show();
				}
			}
		};
		
		/**
		 * Receives the HttpRequest result: what 1 is parsed as JSON text in obj, and any other
		 * value is reported as a timeout, with the dialog dismissed first on both paths. On
		 * errcode 200 the ternary maps bindType to a key; for example, bindType 2 saves the
		 * nickname under SINA_WEIBO_ALIAS and refreshes the Weibo row. The server's "msg" is
		 * toasted for every reply that parses, success or not.
		 */
		private Handler bindHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				ShowDialog.getInstance().dismissDialog();
				if (msg.what == 1) {
					try {
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						if (jsonObject.getInt("errcode") == 200) {
							Preferences.getInstance(BindAccountsActivity.this).setStringPreference(bindType == 1 ? Contant.QQ_ALIAS
									: bindType == 2 ? Contant.SINA_WEIBO_ALIAS : Contant.WEIXIN_ALIAS, threeNickNameString);
							if(bindType==1){
								qqText.setText(threeNickNameString);
								qqImage.setImageDrawable(getResources().getDrawable(R.drawable.qqb));
							}else if(bindType==2){
								weiboText.setText(threeNickNameString);
								weiboImage.setImageDrawable(getResources().getDrawable(R.drawable.weibob));
							}else if(bindType==3){
								weixinText.setText(threeNickNameString);
								weixinImage.setImageDrawable(getResources().getDrawable(R.drawable.wechatb));
							}
							
						}
							Toast.makeText(BindAccountsActivity.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();

					} catch (JSONException e) {
						// Text that cannot be parsed, or a reply missing errcode or msg, ends here
						// with no toast.
						e.printStackTrace();
					}
				} else {
					Toast.makeText(BindAccountsActivity.this,
							"网络连接超时", Toast.LENGTH_SHORT).show();
				}
			}

		};	

	/**
	 * 绑定服务器
	 * 
	 */
	private void bindHttpData() {
		// user_id falls back to 0 when none is stored and is sent as a decimal string. Exactly one
		// platform field follows, chosen by bindType 1, 2 or 3.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", Preferences.getInstance(
				BindAccountsActivity.this).getIntPreference(Contant.USER_ID, 0)
				+ ""));
		if(bindType==1){
			params.add(new BasicNameValuePair("qq", threeUserNameString));
		}else if(bindType==2){
			params.add(new BasicNameValuePair("sina_weibo", threeUserNameString));
		}else if(bindType==3){
			params.add(new BasicNameValuePair("weixin", threeUserNameString));
		}
		
		// POSTed with the stored token, or "" if none is stored; the reply is delivered to
		// bindHandler.
		HttpRequest asyHttp = new HttpRequest(Contant.uri
				+ Contant.bindingThirdpartyID, params, bindHandler, HttpRequest.POST,
				Preferences.getInstance(BindAccountsActivity.this)
						.getStringPreference(Contant.TOKEN, ""));
		asyHttp.execute();
	}

	/**
	 * 第三方授权出错或取消时的回调
	 * 
	 */
	Handler authFailHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			Platform plat = (Platform) msg.obj;
		}
	};

	/**
	 * 返回时调用
	 * 
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results that carry data and resultCode BIND_PHONE_CODE are handled, and the request
		// code is not checked. BindPhoneActivity sets that result code after a successful bind,
		// along with the IS_PHONE and INPUT_STRING extras.
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (resultCode == BindPhoneActivity.BIND_PHONE_CODE) {
				// A missing IS_PHONE extra defaults to true, so the result is treated as a phone.
				// Empty input resets the row to "点击绑定" with the white icon and leaves preferences
				// untouched; a non-empty value is saved under TELEPHONE or EMAIL and shown with
				// the bound icon.
				if (data.getBooleanExtra(BindPhoneActivity.IS_PHONE, true)) {
					if (TextUtils.isEmpty(data.getStringExtra(
							BindPhoneActivity.INPUT_STRING))) {
						phoneText.setText("点击绑定");
						phoneImage.setImageDrawable(getResources().getDrawable(
								R.drawable.phonew));
					} else {
						Preferences.getInstance(this).setStringPreference(Contant.TELEPHONE,
								data.getStringExtra(BindPhoneActivity.INPUT_STRING));
						phoneText.setText(data.getStringExtra(
								BindPhoneActivity.INPUT_STRING));
						phoneImage.setImageDrawable(getResources().getDrawable(
								R.drawable.phoneb));
					}
				} else {
					if (TextUtils.isEmpty(data.getStringExtra(
							BindPhoneActivity.INPUT_STRING))) {
						emailText.setText("点击绑定");
						emailImage.setImageDrawable(getResources().getDrawable(
								R.drawable.emailw));
					} else {
						Preferences.getInstance(this).setStringPreference(Contant.EMAIL,
								data.getStringExtra(BindPhoneActivity.INPUT_STRING));
						emailText.setText(data.getStringExtra(
								BindPhoneActivity.INPUT_STRING));
						emailImage.setImageDrawable(getResources().getDrawable(
								R.drawable.emailb));
					}
				}
			}
		}
	}

}
