/*
 * Searches users on the server and sends friend requests to them. searchContact clears the list
 * and issues a GET with the typed text, and queryHandler parses the reply into addContactList and
 * refreshes the ListAdapter. Each row's add button checks locally whether the user is this
 * account, an existing contact, or a blacklisted contact; if none applies, it shows a progress
 * dialog and POSTs an add request. addFriendHandler then dismisses that dialog and, on success,
 * builds a User from the reply and saves it through UserDao. Both handlers are created with the
 * activity and receive replies on its thread, and both requests carry the token loaded in
 * onCreate.
 */
package com.drarinor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.application.DemoApplication;
import com.drarinor.application.DemoHXSDKHelper;
import com.drarinor.contants.Contant;
import com.drarinor.controller.HXSDKHelper;
import com.drarinor.db.Preferences;
import com.drarinor.db.UserDao;
import com.drarinor.domain.AddContactInfo;
import com.drarinor.domain.User;
import com.drarinor.http.HttpRequest;
import com.drarinor.untils.ImageUtils;
import com.drarinor.widget.CircleImageView;
import com.easemob.chat.EMContactManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddContactActivity extends EMBaseActivity {
	/**
	 * Holds the current add request; it is replaced on every add and set back to null when the
	 * reply arrives.
	 */
	private HttpRequest asynHttp = null;
	private ImageLoader imageLoader = null;
	private DisplayImageOptions options = null;
	/**
	 * Created anew for each add click and dismissed by addFriendHandler, or right away when there
	 * is no connection.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Backing list for the adapter; searchContact clears it, and queryHandler appends to it.
	 */
	private ArrayList<AddContactInfo> addContactList;
	private InputMethodManager inputMethodManager;
	private EditText editText;
	private Button searchBtn;
	private LinearLayout searchedUserLayout;
	private TextView mTextView;
	private ListView addContackListView;
	/** 要添加的用户环信号 */
	private String toAddUsername;
	/** 刚登陆用户的Token */
	private String tokenString;
	/** 操作SharedPreferences */
	private Preferences preferences;
	private UserDao userDao;
	/**
	 * The no-argument Handler binds to the thread that creates the activity, so adapter updates
	 * and toasts here run on the UI thread.
	 */
	private Handler queryHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what == 1 means msg.obj holds the reply body; any other value is treated as a
			// timeout.
			if (msg.what == 1) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// Only errcode 200 counts as success; on any other code the "msg" field is
					// shown as text.
					if (jsonObject.getInt("errcode") == 200) { // 查询成功，将查到的用户加入列表并刷新
						JSONArray userArray = jsonObject.getJSONObject("msg").getJSONArray("users");
						for (int i = 0; i < userArray.length(); i++) {
							AddContactInfo addInfo = new AddContactInfo();
							JSONObject obj = userArray.getJSONObject(i);
							addInfo.setUserId(obj.getInt("user_id"));
							// JSON nulls are stored as empty strings, so the adapter's isEmpty
							// checks skip to the next field instead of showing "null".
							if (obj.isNull("email")) {
								addInfo.setEmail("");
							} else {
								addInfo.setEmail(obj.getString("email"));
							}
							if (obj.isNull("nickname")) {
								addInfo.setNickName("");
							} else {
								addInfo.setNickName(obj.getString("nickname"));
							}
							if (obj.isNull("head")) {
								addInfo.setHead("");
							} else {
								addInfo.setHead(obj.getString("head"));
							}
							if (obj.isNull("telephone")) {
								addInfo.setPhone("");
							} else {
								addInfo.setPhone(obj.getString("telephone"));
							}
							// Rows are appended without clearing first; the clearing happens in
							// searchContact before each request.
							addContactList.add(addInfo);
						}
						adapter.notifyDataSetChanged();
					} else {
						Toast.makeText(AddContactActivity.this,
								jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(AddContactActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	};
	private ListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_contact);
		// The image loader and its options must exist before the adapter is set, because getView
		// uses both.
		initImageLoader();
		preferences = Preferences.getInstance(this);
		tokenString = preferences.getStringPreference(Contant.TOKEN, "");
		userDao = new UserDao(this);
		// The list is created before the adapter is attached, since getCount reads it as soon as
		// the ListView queries the adapter.
		addContactList = new ArrayList<AddContactInfo>();
		mTextView = (TextView) findViewById(R.id.add_list_friends);
		editText = (EditText) findViewById(R.id.edit_note);
		mTextView.setText(getResources().getString(R.string.add_friend));
		editText.setHint(getResources().getString(R.string.user_name));
		searchBtn = (Button) findViewById(R.id.search);
		addContackListView = (ListView) findViewById(R.id.add_contact_listview);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		adapter = new ListAdapter();
		addContackListView.setAdapter(adapter);
	}

	// 初始化ImageLoader
	private void initImageLoader() {
		// Both objects are created lazily, only the first time they are null.
		if (imageLoader == null)
			imageLoader = ImageLoader.getInstance();
		if (options == null)
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_avatar) // url为空时显示的图片
					.showImageOnFail(R.drawable.default_avatar) // 加载失败时显示的图片
					.showStubImage(R.drawable.default_avatar).cacheInMemory().cacheOnDisc()
					// 添加缓存数据
					.bitmapConfig(Bitmap.Config.RGB_565).build();
		// The shared ImageLoader is configured once per process; later calls find it already
		// inited and skip the setup.
		if (!imageLoader.isInited()) {
			ImageUtils.initImageLoader(this);
		}
	}

	/**
	 * 通过用户手机，邮箱的信息，进行查询用户
	 *
	 * @param v
	 */
	public void searchContact(View v) {
		// The old results are cleared and the view refreshed before the connectivity check, so the
		// list empties even when no request is sent.
		addContactList.clear();
		adapter.notifyDataSetChanged();
		String name = editText.getText().toString();

		if (HttpRequest.isConnectedInternet(AddContactActivity.this)) {
			// The edit text's content is appended to the URL as the queryKey parameter; an empty
			// field still sends a request.
			getQueryHttpData(name);
		} else {
			Toast.makeText(this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();

		}
	}

	/**
	 * 从服务器查询数据
	 *
	 * @param queryKey
	 */
	private void getQueryHttpData(String queryKey) {
		// This local variable hides the field of the same name; the query request is not kept
		// anywhere.
		HttpRequest asynHttp = new HttpRequest(Contant.uri + Contant.queryUser + "?queryKey="
				+ queryKey, null, queryHandler, HttpRequest.GET, tokenString);
		asynHttp.execute();
	}

	/**
	 * 从服务器添加好友
	 *
	 * @param friendUserId
	 */
	private void getHttpData(int friendUserId) {
		// Each add builds its own request, because an AsyncTask can be executed only once.
		asynHttp = new HttpRequest(Contant.uri + Contant.addFriend + "/" + friendUserId, null,
				addFriendHandler, HttpRequest.POST, tokenString);
		asynHttp.execute();
	}

	Handler addFriendHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The finished request is dropped on every reply.
			asynHttp = null;
			// The dialog shown by the add click is dismissed on every reply, whatever its what
			// value.
			progressDialog.dismiss();
			if (msg.what == 1) { // 如果网络请求成功,更新本地数据
				try {
					Log.e("-----AddFriend--------", msg.obj.toString());
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// On success the toast is shown before the contact is built, so a later parse
					// failure still leaves the success message on screen.
					if (jsonObject.getInt("errcode") == 200) {
						Toast.makeText(AddContactActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
						User user = new User();
						JSONObject msgJson = jsonObject.getJSONObject("msg");
						if (!msgJson.isNull("user_id")) {
							// The numeric user_id is stored as a string username, the same form as
							// the row key used in the adapter's checks.
							user.setUsername(msgJson.getInt("user_id") + "");
						}
						if (!msgJson.isNull("nickname")) {
							user.setNick(msgJson.getString("nickname"));
						}
						if (!msgJson.isNull("head")) {
							user.setAvatar(msgJson.getString("head"));
						}
						if (!msgJson.isNull("birthday")) {
							user.setBirthday(msgJson.getString("birthday"));
						}
						if (!msgJson.isNull("appearance")) {
							user.setAppearance(msgJson.getString("appearance"));
						}
						if (!msgJson.isNull("updatetime")) {
							user.setUpdatetime(msgJson.getInt("updatetime"));
						}
						if (!msgJson.isNull("speciality")) {
							user.setSpeciality(msgJson.getString("speciality"));
						}
						if (!msgJson.isNull("province_id")) {
							user.setProvince_id(msgJson.getString("province_id"));
						}
						if (!msgJson.isNull("profession")) {
							user.setProfession(msgJson.getString("profession"));
						}
						if (!msgJson.isNull("country_id")) {
							user.setCountry_id(msgJson.getString("country_id"));
						}
						if (!msgJson.isNull("hobby")) {
							user.setHobby(msgJson.getString("hobby"));
						}
						if (!msgJson.isNull("shape")) {
							user.setShape(msgJson.getString("shape"));
						}
						if (!msgJson.isNull("city_id")) {
							user.setCity_id(msgJson.getString("city_id"));
						}
						if (!msgJson.isNull("height")) {
							user.setHeight(msgJson.getString("height"));
						}
						if (!msgJson.isNull("income")) {
							user.setIncome(msgJson.getString("income"));
						}
						if (!msgJson.isNull("horoscope")) {
							user.setHoroscope(msgJson.getInt("horoscope"));
						}
						if (!msgJson.isNull("gender")) {
							user.setGender(msgJson.getInt("gender"));
						}
						if (!msgJson.isNull("year")) {
							user.setYear(msgJson.getString("year"));
						}
						if (!msgJson.isNull("working_life")) {
							user.setWorking_life(msgJson.getString("working_life"));
						}
						if (!msgJson.isNull("telephone")) {
							user.setTelePhone(msgJson.getString("telephone"));
						}
						if (!msgJson.isNull("email")) {
							user.setEmail(msgJson.getString("email"));
						}
						if (!msgJson.isNull("alias")) {
							user.setAlias(msgJson.getString("alias"));
						}else {
							// Alias, unlike the other optional fields, is set to an empty string
							// when the reply has no value.
							user.setAlias("");
						}

						// These three ids are read with getInt without a null check, so if any is
						// missing the JSONException skips saveContact.
						user.setT_friend_id(msgJson.getInt("t_friend_id"));
						user.setFriend_user_id(msgJson.getInt("friend_user_id"));
						user.setHost_user_id(msgJson.getInt("host_user_id"));
						userDao.saveContact(user);

					} else {
						Toast.makeText(AddContactActivity.this, jsonObject.getString("msg"),
								Toast.LENGTH_SHORT).show();

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (msg.what == 0) {
				Toast.makeText(AddContactActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}

		}
	};

	@Override
	public void back(View v) {
		finish();
	}

	class ListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return addContactList.size();
		}

		@Override
		public Object getItem(int position) {
			return addContactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the view tag, so the lookups run only when a
			// row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AddContactActivity.this).inflate(
						R.layout.add_contact_listview_item, null);
				holder.headView = (CircleImageView) convertView
						.findViewById(R.id.add_contact_item_avatar);
				holder.nickName = (TextView) convertView.findViewById(R.id.add_contact_item_name);
				holder.addBtn = (TextView) convertView.findViewById(R.id.add_contact_item_indicator);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			imageLoader.displayImage(addContactList.get(position).getHead(), holder.headView,
					options);
			// The label falls back from nickname to phone, then email, then the numeric user id;
			// for example, a row with empty nickname and phone but an email shows the email.
			if (!TextUtils.isEmpty(addContactList.get(position).getNickName())) {
				holder.nickName.setText(addContactList.get(position).getNickName());
			} else if (!TextUtils.isEmpty(addContactList.get(position).getPhone())) {
				holder.nickName.setText(addContactList.get(position).getPhone());
			} else if (!TextUtils.isEmpty(addContactList.get(position).getEmail())) {
				holder.nickName.setText(addContactList.get(position).getEmail());
			} else {
				holder.nickName.setText(addContactList.get(position).getUserId() + "");
			}
			// The row's user id, the chat account that the self-check, the contact list and the
			// blacklist below are keyed by.
			final String userIdString = addContactList.get(position).getUserId() + "";
			// The listener is replaced on every bind, so a recycled row's button always acts on
			// the position it currently shows.
			holder.addBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// 点击的是自己不能加自己为好友
					if (DemoApplication.getInstance().getUserName().equals(userIdString)) {
						startActivity(new Intent(AddContactActivity.this, AlertDialog.class)
								.putExtra("msg", getString(R.string.not_add_myself)));
						return;
					}

					Log.e("-----------AddContactActivity-------------", "userIdString="
							+ userIdString);

					// Existing contacts are looked up in the chat SDK's contact list under the
					// same string id.
					if (((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().containsKey(
							userIdString)) { // 判断要添加的是否已经是好友
						// 如果是好友的话，
						// 通过环信id查询该用户是否是被拉黑
						if (EMContactManager.getInstance().getBlackListUsernames()
								.contains(userIdString)) {
							// An existing contact who is blacklisted gets its own message, which
							// sends the user to the blacklist instead of sending a new request.
							startActivity(new Intent(AddContactActivity.this, AlertDialog.class)
									.putExtra("msg", "此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
							return;
						}
						// 不在黑名单中的话，自然在联系人中然后提示你已与对方为好友
						startActivity(new Intent(AddContactActivity.this, AlertDialog.class)
								.putExtra("msg", getString(R.string.This_user_is_already_your_friend)));
						return;
					} else {
						// The dialog cannot be closed by touching outside it, so it stays until
						// the reply handler or the offline branch dismisses it.
						progressDialog = new ProgressDialog(AddContactActivity.this);
						progressDialog.setMessage(getResources().getString(
								R.string.Is_sending_a_request));
						progressDialog.setCanceledOnTouchOutside(false);
						progressDialog.show();
						try {
							if (HttpRequest.isConnectedInternet(AddContactActivity.this)) {
								// The id is passed as an int, and getHttpData appends it to the
								// add-friend path.
								getHttpData(addContactList.get(position).getUserId()); // 网络加载数据，加载数据
							} else {
								progressDialog.dismiss();
								Toast.makeText(AddContactActivity.this,
										R.string.internet_not_connect, Toast.LENGTH_SHORT).show();

							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
							// Shows a prompt to enter a user number if a NumberFormatException
							// reaches this point; any other exception is only printed, and the
							// dialog stays open.
							Toast.makeText(AddContactActivity.this, "请输入用户号", Toast.LENGTH_SHORT).show();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			});
			return convertView;
		}

		/**
		 * Holds the three views of one row so binding skips findViewById on recycled rows.
		 */
		private class ViewHolder {
			CircleImageView headView;
			TextView nickName;
			TextView addBtn;
		}

	}
}
