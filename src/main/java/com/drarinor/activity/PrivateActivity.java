/*
 * Privacy settings screen with three toggles that are loaded from saved preferences and sent to
 * the server on any change. Each toggle event reads all three states and posts them together to
 * updateMe along with the stored token. updataHandler writes the three flags back to preferences
 * only when the server answers errcode 200 with a user object. The back arrow returns PRIVATE_CODE
 * to the caller, and the black-list row opens BlackListActivity.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.http.HttpRequest;
import com.drarinor.widget.ToggleButton;
import com.bravonor.codemonkey.R;
import com.umeng.fb.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateActivity extends BaseActivity implements View.OnClickListener,
		ToggleButton.OnToggleChanged {

	// 返回按钮
	private ImageView backImage;
	// 黑名单
	private RelativeLayout blackListRelative;
	// 允许手机带我找到我
	private ToggleButton phoneFindToggleBtn;

	// 推荐通讯录中的朋友可以联系到我
	private ToggleButton recommendFriendToggleBtn;
	// 允许其他用户查看日志
	private ToggleButton checkDiaryTogleBtn;

	/**
	 * These three flags hold the toggle states from the last onToggle, which updataHandler later
	 * saves.
	 */
	private boolean phoneFindFlag;
	private boolean recommendFriendFlag;
	private boolean checkDiaryFlag;
	/**
	 * Result code set when the user leaves through the back arrow.
	 */
	public static final int PRIVATE_CODE = 201;

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_private);
	}

	@Override
	public void initView() {
		backImage = (ImageView) findViewById(R.id.private_back);
		blackListRelative = (RelativeLayout) findViewById(R.id.private_black_relativelayout);
		phoneFindToggleBtn = (ToggleButton) findViewById(R.id.private_phone_togglebtn);
		recommendFriendToggleBtn = (ToggleButton) findViewById(R.id.private_recommend_friend_togglebtn);
		checkDiaryTogleBtn = (ToggleButton) findViewById(R.id.private_check_diary_togglebtn);
		// 显示登录时保存的设置
		Preferences preferences = Preferences.getInstance(this);
		// Defaults are true, true and false when nothing is saved; only setToggleOn is called, so
		// a false value leaves the toggle in its initial state.
		if (preferences.getBooleanPreference(Contant.CELL_SEARCHABLE, true))
			phoneFindToggleBtn.setToggleOn();
		if (preferences.getBooleanPreference(Contant.PHONEBOOK_USABLE, true))
			recommendFriendToggleBtn.setToggleOn();
		if (preferences.getBooleanPreference(Contant.DAIRY_OPEN, false))
			checkDiaryTogleBtn.setToggleOn();
	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		blackListRelative.setOnClickListener(this);
		phoneFindToggleBtn.setOnToggleChanged(this);
		recommendFriendToggleBtn.setOnToggleChanged(this);
		checkDiaryTogleBtn.setOnToggleChanged(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.private_back:
			setResult(PRIVATE_CODE);
			finish();
			break;
		case R.id.private_black_relativelayout:
			Intent intent = new Intent(PrivateActivity.this,
					BlackListActivity.class);
			// Started with request code 202.
			startActivityForResult(intent, 202);
			break;
		default:
			break;
		}
	}

	@Override
	public void onToggle(boolean on) {
		// The on argument is ignored; all three toggles are read so every request carries the full
		// set.
		phoneFindFlag = phoneFindToggleBtn.getToggleState();
		recommendFriendFlag = recommendFriendToggleBtn.getToggleState();
		checkDiaryFlag = checkDiaryTogleBtn.getToggleState();
		if (HttpRequest.isConnectedInternet(PrivateActivity.this)) {
			ShowDialog.getInstance().showDialog(this,
					getResources().getString(R.string.changeing));
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("cell_searchable",
					String.valueOf(phoneFindFlag)));
			params.add(new BasicNameValuePair("phonebook_usable", String
					.valueOf(recommendFriendFlag)));
			params.add(new BasicNameValuePair("dairy_open", String
					.valueOf(checkDiaryFlag)));
			// Sent as a POST; the helper prefixes the path with Contant.uri.
			updataInformationHttpData(Contant.updateMe, HttpRequest.POST, params);
		} else {
			// With no connection the toggle stays flipped, but the preferences keep the old value.
			Toast.makeText(this, R.string.internet_not_connect,
					Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * 修改个人信息的Http
	 */
	private void updataInformationHttpData(String url, int type,
			ArrayList<NameValuePair> param) {
		// The token comes from preferences and is "" when none is stored.
		HttpRequest asynHttp = new HttpRequest(Contant.uri + url, param,
				updataHandler, type, Preferences.getInstance(this)
						.getStringPreference(Contant.TOKEN, ""));
		asynHttp.execute();
	}

	// 修改个人信息的Http回调
	private Handler updataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ShowDialog.getInstance().dismissDialog();
			if (msg.what == 1) {
				if ((msg.obj.toString() != null)) {
					try {
						Log.e("------EditInformationActivity---updataHandler--------",
								msg.obj.toString());
						JSONObject jsonObject = new JSONObject(msg.obj
								.toString());
						if (jsonObject.getInt("errcode") == 200) {
							// 返回数据中须含有用户信息
							JSONObject msgJson = jsonObject
									.getJSONObject("msg");
							// The reply must contain msg.user; if it is missing, a JSONException
							// skips the saving below.
							msgJson.getJSONObject("user");
							Preferences preferences = Preferences.getInstance(PrivateActivity.this);
							// The saved values are the fields as they stand when the reply
							// arrives, so a toggle change made in the meantime is what gets
							// stored.
							preferences.setBooleanPreference(Contant.CELL_SEARCHABLE, phoneFindFlag);
							preferences.setBooleanPreference(Contant.PHONEBOOK_USABLE, recommendFriendFlag);
							preferences.setBooleanPreference(Contant.DAIRY_OPEN, checkDiaryFlag);
							Toast.makeText(PrivateActivity.this, "上传资料成功",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(PrivateActivity.this,
									jsonObject.getString("msg"),
									Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Any what other than 1 is reported as a timeout.
				Toast.makeText(PrivateActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			}
		};
	};
}
