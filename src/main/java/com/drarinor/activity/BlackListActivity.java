/*
 * Shows the signed-in user's blacklist fetched from the server and removes an entry when its row
 * is tapped. initView loads the local blacklist table into blackDBList, binds the adapter to the
 * in-memory blackList and fires a GET for the server list. blackListHandler fills blackList from
 * the JSON reply and saves to the local table any entry whose blacked user id it does not already
 * hold. A row tap stores its position in index and posts that entry's record id;
 * deleteBlackHandler then turns the person back into a contact through UserDao, drops the local
 * blacklist record and removes the row.
 */
package com.drarinor.activity;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.drarinor.adapter.BlackListAdapter;
import com.drarinor.contants.Contant;
import com.drarinor.db.BlackListDao;
import com.drarinor.db.Preferences;
import com.drarinor.db.UserDao;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.BlackListInfo;
import com.drarinor.domain.User;
import com.drarinor.http.HttpRequest;
import com.drarinor.widget.Sidebar;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 黑名单的activity
 *
 */
public class BlackListActivity extends BaseActivity implements View.OnClickListener {

	private ImageView backImage, searchImage;// 返回，搜索图标
	private EditText editSearch;// 搜索框
	private ListView listview;// 显示黑名单列表
	private Sidebar sidebar;
	private BlackListAdapter adapter;// 黑名单的适配器
	/**
	 * The list the adapter displays; both handlers change this same instance and then call
	 * notifyDataSetChanged.
	 */
	private List<BlackListInfo> blackList;
	/**
	 * Snapshot of the local blacklist table, read once in initView and used only to decide which
	 * server entries are new.
	 */
	private ArrayList<BlackListInfo> blackDBList;// 保存在本地的黑名单
	/** 返回时设置的resultCode */
	public static final int BLACK_LIST_CODE = 0xCA;
	private Preferences preferences;
	private UserDao userDao;
	private BlackListDao blackListDao;
	/**
	 * Position of the most recently tapped row; deleteBlackHandler reads it when the reply arrives
	 * to find which row to remove.
	 */
	private int index = 0;

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_black_list);
	}

	@Override
	public void initView() {
		userDao = new UserDao(this);
		blackListDao = new BlackListDao(this);
		// Taken before the server fetch so the fetch handler can compare server entries against
		// what is already stored locally.
		blackDBList = blackListDao.getContactList();

		preferences = Preferences.getInstance(this);
		backImage = (ImageView) findViewById(R.id.black_list_back);
		searchImage = (ImageView) findViewById(R.id.black_list_search_image);
		editSearch = (EditText) findViewById(R.id.black_list_search_edit);
		listview = (ListView) findViewById(R.id.black_list_listView);
		sidebar = (Sidebar) findViewById(R.id.black_list_sidebar);
		sidebar.setBoolean(false);
		sidebar.setIsConuntryAndCity(false);
		sidebar.setListView(listview);
		blackList = new ArrayList<BlackListInfo>();
		// The adapter keeps a reference to blackList, so items added or removed later show up
		// after notifyDataSetChanged.
		adapter = new BlackListAdapter(this, R.layout.edit_countryandcity_listview_item,
				blackList);
		listview.setAdapter(adapter);

		// The loading dialog is shown only when a request is actually sent, because
		// blackListHandler is what dismisses it.
		if (HttpRequest.isConnectedInternet(this)) {
			ShowDialog.getInstance().showDialog(this,
					this.getResources().getString(R.string.loadinfo));
			getBlackListData();
		} else {
			Toast.makeText(this, R.string.internet_not_connect, Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		editSearch.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				index = position;

				if (HttpRequest.isConnectedInternet(BlackListActivity.this)) {
					ShowDialog.getInstance().showDialog(BlackListActivity.this,
							BlackListActivity.this.getResources().getString(R.string.Are_removed));
					// Sends the tapped entry's record id; the matching row is removed only after
					// the server confirms.
					deleteBlackListData(blackList.get(position));
				} else {
					Toast.makeText(BlackListActivity.this, R.string.internet_not_connect,
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.black_list_back:
			// The result code is set before finish so the calling activity receives
			// BLACK_LIST_CODE.
			setResult(BLACK_LIST_CODE);
			finish();
			break;
		case R.id.black_list_search_edit:
			// Focus is enabled only on the first tap on the search box, and the search icon is
			// hidden from then on.
			editSearch.setFocusableInTouchMode(true);
			editSearch.setFocusable(true);
			searchImage.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * 获取黑名单的数据
	 */
	private void getBlackListData() {
		// The user id comes from preferences, defaulting to 0 when none is stored, and the saved
		// token is passed along with the GET.
		HttpRequest asynHttp = new HttpRequest(Contant.uri + Contant.getUserBlacklist + "?user_id="
				+ preferences.getIntPreference(Contant.USER_ID, 0), null,
				this.blackListHandler, HttpRequest.GET,
				preferences.getStringPreference(Contant.TOKEN, ""));
		asynHttp.execute();
	}

	/** 获取黑名单数据的handler */
	private Handler blackListHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissed before the result is inspected, so the dialog closes on success, failure
			// and timeout alike.
			ShowDialog.getInstance().dismissDialog();
			int result = msg.what;
			// what == 1 carries the response text in obj and what == 0 means a timeout; any other
			// value is ignored.
			if (result == 1) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// Only errcode 200 is treated as success; otherwise the server's "msg" text is
					// shown.
					if (jsonObject.getInt("errcode") == 200) {
						Log.e("-------blackListHandler---------------", msg.obj.toString());
						JSONObject msgJson = jsonObject.getJSONObject("msg");
						JSONArray userBlackListArray = msgJson.getJSONArray("userBlacklist");
						// Each array element becomes one BlackListInfo; a missing key throws
						// JSONException, which ends the loop and is caught below.
						for (int i = 0; i < userBlackListArray.length(); i++) {
							JSONObject obj = userBlackListArray.getJSONObject(i);
							BlackListInfo info = new BlackListInfo();
							info.setBlackUserId(obj.getInt("blacked_user_id"));
							info.setNickName(obj.getString("nickname"));
							info.setUserBlId(obj.getInt("user_bl_id"));
							info.setUserId(obj.getInt("user_id"));
							blackList.add(info);
						}
						adapter.notifyDataSetChanged();
						// 本地没有的黑名单保存到数据库
						for (int i = 0; i < blackList.size(); i++) {
							int j = 0;
							for (; j < blackDBList.size(); j++) {
								if (blackDBList.get(j).getBlackUserId() == blackList.get(
										i).getBlackUserId()) {
									break;
								}
							}

							// j reaching the end of blackDBList means the inner loop found no
							// match.
							if (!(j < blackDBList.size())) {
								blackListDao.saveContact(blackList.get(i));
							}
						}
					} else {
						Toast.makeText(BlackListActivity.this, jsonObject.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (result == 0) {
				Toast.makeText(BlackListActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * 删除黑名单
	 */
	private void deleteBlackListData(BlackListInfo info) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The record id parsed from "user_bl_id" identifies the blacklist entry on the server, not
		// the blocked user.
		params.add(new BasicNameValuePair("user_bl_id", info.getUserBlId() + ""));
		HttpRequest asynHttp = new HttpRequest(Contant.uri + Contant.deleteUserBlacklist, params,
				this.deleteBlackHandler, HttpRequest.POST,
				preferences.getStringPreference(Contant.TOKEN, ""));
		asynHttp.execute();
	}

	/** 删除黑名单的handler */
	private Handler deleteBlackHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowDialog.getInstance().dismissDialog();
			int result = msg.what;
			if (result == 1) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					if (jsonObject.getInt("errcode") == 200) {
						Log.e("-------deleteBlackHandler---------------", msg.obj.toString());
						// Looked up through index, so it is the row tapped when the request was
						// sent, provided the list has not changed since.
						BlackListInfo info = blackList.get(index);
						User user = new User();
						user.setNick(info.getNickName());
						// The blocked user's numeric id, turned into a string, becomes the
						// contact's username.
						user.setUsername(info.getBlackUserId() + "");
						userDao.saveContact(user);
						// The local blacklist record is keyed by the blocked user's id as a
						// string, matching what blackListHandler saved.
						blackListDao.deleteContact(info.getBlackUserId() + "");
						// Removed only after info has been read, because the lines above need its
						// fields.
						blackList.remove(index);
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(BlackListActivity.this, jsonObject.getString("msg"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (result == 0) {
				Toast.makeText(BlackListActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}

		}
	};

}
