/*
 * Settings screen for one contact, whose id comes from the "userId" extra. It lets the user rename
 * the contact, blacklist them or delete them as a friend. Blacklisting sends a POST, and
 * addBlackHandler then saves the blacklist entry locally and removes the contact. Deleting shows a
 * ProgressDialog and sends a DELETE, and deleteFriendsHandler then removes the invite messages and
 * the contact. Both successful paths finish this screen and also the screen stored in
 * userDetailActivity. The preferences, token and blacklist DAO are set up in setContent_view and
 * are used later by the requests and handlers.
 */
package com.drarinor.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarinor.contants.Contant;
import com.drarinor.db.BlackListDao;
import com.drarinor.db.InviteMessgeDao;
import com.drarinor.db.Preferences;
import com.drarinor.db.UserDao;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.BlackListInfo;
import com.drarinor.http.HttpRequest;
import com.drarinor.widget.ToggleButton;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户详情设置界面
 * 
 */
public class UserDetailSetActivity extends BaseActivity implements
		View.OnClickListener, ToggleButton.OnToggleChanged {
	private ImageView backImage;
	private ToggleButton addBlackListToggleBtn;
	private ToggleButton topToggleBtn;
	private RelativeLayout changeDaliasLayout;
	private ImageView deteleFriendImage;
	private String userId;
	private Preferences preferences;
	private BlackListDao blackListDao;
	private String tokenString;
	private RelativeLayout reportLayout;
	/**
	 * Another screen registers itself here through setUserDetailActivity so it can be closed
	 * together with this one after blacklisting or deleting. It is cleared in onDestroy.
	 */
	private static Activity userDetailActivity;
	/**
	 * Created in deleteContact and dismissed in deleteFriendsHandler, so that handler expects
	 * deleteContact to have run first.
	 */
	ProgressDialog pd;

	public static void setUserDetailActivity(Activity activity) {
		userDetailActivity = activity;
	}

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_user_detail_set);
		// The token is read once here, so every request from this screen uses the value stored
		// when it opened.
		preferences = Preferences.getInstance(this);
		tokenString = preferences.getStringPreference(Contant.TOKEN, "");
		blackListDao = new BlackListDao(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it does not keep the other activity alive after this
		// screen is gone.
		userDetailActivity = null;
	}

	@Override
	public void initView() {
		if (getIntent() != null) {
			userId = getIntent().getStringExtra("userId");
		}
		backImage = (ImageView) findViewById(R.id.user_detail_set_back);
		changeDaliasLayout = (RelativeLayout) findViewById(R.id.user_detail_set_change_dalias_relativelayout);
		reportLayout = (RelativeLayout) findViewById(R.id.user_detail_set_jvbao_relativelayout);
		addBlackListToggleBtn = (ToggleButton) findViewById(R.id.add_blacklist_togglebtn);
		topToggleBtn = (ToggleButton) findViewById(R.id.top_togglebtn);
		deteleFriendImage = (ImageView) findViewById(R.id.user_detail_set_detele_friend);
	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		changeDaliasLayout.setOnClickListener(this);
		reportLayout.setOnClickListener(this);
		deteleFriendImage.setOnClickListener(this);
		addBlackListToggleBtn.setOnToggleChanged(this);
		topToggleBtn.setOnToggleChanged(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_detail_set_back:
			finish();
			break;
		case R.id.user_detail_set_change_dalias_relativelayout:
			Intent intent = new Intent(this, ChangeDaliasActivity.class);
			intent.putExtra("userId", userId);
			startActivity(intent);
			break;
		case R.id.user_detail_set_jvbao_relativelayout:
			Toast.makeText(this, "敬请期待", Toast.LENGTH_SHORT).show();
			break;
		case R.id.user_detail_set_detele_friend:
			deleteContact(userId);
			break;
		default:
			break;
		}

	}

	@Override
	public void onToggle(boolean on) {
		// Both toggles report to this method, so it reads the blacklist toggle's own state instead
		// of using on.
		if (addBlackListToggleBtn.getToggleState()) {
			if (HttpRequest.isConnectedInternet(this)) {
				ShowDialog.getInstance().showDialog(this,
						getResources().getString(R.string.Is_moved_into_blacklist));
				AddBlackListHttpData(userId);
			} else {
				// Turns the toggle back off when there is no network, so it does not show on
				// without a request having been sent.
				addBlackListToggleBtn.setToggleOff();
				Toast.makeText(this, R.string.internet_not_connect,
						Toast.LENGTH_SHORT).show();
			}
		}
		if (topToggleBtn.getToggleState()) {
		}

	}

	Handler addBlackHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ShowDialog.getInstance().dismissDialog();
			// 1为得到数据，0为连接超时
			if (msg.what == 1) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// On 200, msg holds the new blacklist row. Its ids and nickname are copied
					// into a BlackListInfo and stored in the local blacklist table.
					if (jsonObject.getInt("errcode") == 200) {
						BlackListInfo blackListInfo = new BlackListInfo();
						JSONObject jsonObject2 = jsonObject.getJSONObject("msg");
						blackListInfo.setBlackUserId(jsonObject2
								.getInt("blacked_user_id"));
						blackListInfo.setUserBlId(jsonObject2
								.getInt("user_bl_id"));
						blackListInfo.setUserId(jsonObject2.getInt("user_id"));
						blackListInfo.setNickName(jsonObject2.getString("nickname"));//昵称
						blackListDao.saveContact(blackListInfo);// 保存到数据库
						UserDao uDao = new UserDao(UserDetailSetActivity.this);
						// The contact stored under userId is also removed from the local contacts.
						uDao.deleteContact(userId);
						Toast.makeText(UserDetailSetActivity.this,R.string.Move_into_blacklist_success, Toast.LENGTH_SHORT)
								.show();
						
						// The isFinishing check keeps an activity that is already closing from
						// being finished again.
						if (userDetailActivity != null && !userDetailActivity.isFinishing()) {
							userDetailActivity.finish();
						}
						finish();
					} else {
						// 请求失败
						addBlackListToggleBtn.setToggleOff();
						Toast.makeText(UserDetailSetActivity.this,
								jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();

					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			} else if (msg.what == 0) {
				addBlackListToggleBtn.setToggleOff();
				Toast.makeText(UserDetailSetActivity.this, "网络连接超时", Toast.LENGTH_SHORT)
						.show();
			}
		}
	};

	/**
	 * 添加数据
	 * 
	 * @param blacked_user_id
	 *            拉黑用户id
	 */
	private void AddBlackListHttpData(String blacked_user_id) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The stored int id is turned into a string, for example 42 becomes "42". If no id is
		// saved, "0" is sent.
		params.add(new BasicNameValuePair("user_id", preferences
				.getIntPreference(Contant.USER_ID, 0) + ""));
		params.add(new BasicNameValuePair("blacked_user_id", blacked_user_id));
		// 请求类型 1
		HttpRequest asynHttp = new HttpRequest(Contant.uri
				+ Contant.addUserBlacklist, params, addBlackHandler,
				HttpRequest.POST, tokenString);
		asynHttp.execute();
	}

	/**
	 * 删除和某个user的联系人
	 * 
	 * @param userId
	 */
	private void deleteContact(final String userId) {
		if (HttpRequest.isConnectedInternet(this)) {
			String deletingMessage = getResources().getString(R.string.deleting);
			// The dialog can't be dismissed by tapping outside it, so it stays up until the reply
			// reaches deleteFriendsHandler.
			pd = new ProgressDialog(this);
			pd.setMessage(deletingMessage);
			pd.setCanceledOnTouchOutside(false);
			pd.show();
			getHttpData(userId);
			
		} else {
			Toast.makeText(UserDetailSetActivity.this,
					R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
		}

	}

	Handler deleteFriendsHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Dismissed before the reply is checked, so the dialog closes for every what value.
			pd.dismiss();
			// 1为得到数据，0为连接超时
			if (msg.what == 1) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getInt("errcode") == 200) {
						// On 200, the invite messages for userId and the local contact are both
						// deleted, then both screens are closed.
						InviteMessgeDao dao = new InviteMessgeDao(
								UserDetailSetActivity.this);
						dao.deleteMessage(userId);
						UserDao userDao = new UserDao(UserDetailSetActivity.this);
						userDao.deleteContact(userId);
						
						if (userDetailActivity != null && !userDetailActivity.isFinishing()) {
							userDetailActivity.finish();
						}
						finish();
					} else {
						// 请求失败
						Toast.makeText(UserDetailSetActivity.this,
								jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			} else if (msg.what == 0) {
				Toast.makeText(UserDetailSetActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 请求删除好友
	 * 
	 * @param userId
	 */
	private void getHttpData(String userId) {
		// 请求类型 3
		HttpRequest asynHttp = new HttpRequest(Contant.uri
				+ Contant.deleteFriend + "/" + userId, null,
				deleteFriendsHandler, HttpRequest.DELETE, tokenString);
		// The DELETE request puts the user id in the path, for example userId "15" gives
		// Contant.deleteFriend + "/15". The reply goes to deleteFriendsHandler.
		asynHttp.execute();
	}

}
