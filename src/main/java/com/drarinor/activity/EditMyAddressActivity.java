/*
 * Shows the signed-in user's saved addresses in a swipe-to-delete list, lets the user edit or add
 * entries, and returns the row flagged as default to the caller. initView requests the list from
 * the server, and addressListHandler parses the reply into shopAddressList, which the adapter
 * displays. Taps and the add button open EditAddAddressActivity, and onActivityResult either
 * overwrites the row at index or appends a new one. A swipe removes the row locally before the
 * server is asked to delete it, and deleteAddressHandler reinserts the saved row at deletePos if
 * the server answers with a non-200 errcode.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.drarinor.adapter.EditMyAddressAdapter;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.AddressInfo;
import com.drarinor.http.HttpRequest;
import com.drarinor.untils.ImageUtils;
import com.drarinor.widget.SlideCutListView;
import com.bravonor.codemonkey.R;
import com.umeng.fb.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditMyAddressActivity extends BaseActivity implements
		View.OnClickListener, SlideCutListView.RemoveListener {
	/**
	 * Used as the result code on both the back and complete paths, so callers tell them apart by
	 * whether an Intent carrying EDIT_MY_ADDRESS_DEFAULT_ADDRESS came back.
	 */
	public static final int EDIT_MY_ADDRESS_RESULT_CODE = 110;
	public static String EDIT_MY_ADDRESS_DEFAULT_ADDRESS = "default_address";
	private ImageView backImage, completeImage, addAddressImage;
	private SlideCutListView addressListView;
	private EditMyAddressAdapter addressAdapter;
	private ArrayList<AddressInfo> shopAddressList;
	/**
	 * Position of the last tapped row; onActivityResult overwrites this slot when the editor
	 * reports an update.
	 */
	private int index = 0;
	/**
	 * deletePos and addressInfo remember only the most recent swiped row, so a second swipe before
	 * the first reply arrives replaces what the handler would restore.
	 */
	private int deletePos = 0;
	private AddressInfo addressInfo;

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_edit_my_address);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageUtils.releaseImageView(backImage);
		ImageUtils.releaseImageView(completeImage);
		ImageUtils.releaseImageView(addAddressImage);
	}

	@Override
	public void initView() {
		backImage = (ImageView) findViewById(R.id.edit_my_address_arrows);
		completeImage = (ImageView) findViewById(R.id.edit_my_address_complete);
		addAddressImage = (ImageView) findViewById(R.id.edit_my_address_add);
		addressListView = (SlideCutListView) findViewById(R.id.edit_my_address_listview);
		// The same list instance is handed to the adapter, and each later change to it here is
		// followed by notifyDataSetChanged or setUpdata.
		shopAddressList = new ArrayList<AddressInfo>();
		addressAdapter = new EditMyAddressAdapter(this, shopAddressList);
		addressListView.setAdapter(addressAdapter);
		addressAdapter.setChangeAddressListener(changeAddressListener);
		addressListView.setRemoveListener(this);
		// When offline, no request is sent and the list stays empty for this activity instance.
		if (HttpRequest.isConnectedInternet(this)) {
			ShowDialog.getInstance().showDialog(this,
					getResources().getString(R.string.Loading));
			getAddressData();
		} else {
			Toast.makeText(this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		completeImage.setOnClickListener(this);
		addAddressImage.setOnClickListener(this);
		addressListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				index = position;
				Intent editAddress = new Intent(EditMyAddressActivity.this,
						EditAddAddressActivity.class);
				editAddress.putExtra(EditAddAddressActivity.EDIT_ADD_ADDRESS,
						shopAddressList.get(position));
				editAddress
						.putExtra(
								EditAddAddressActivity.EDIT_ADD_ADDRESS_UPDATE_ADDRESS,
								true);
				// Edit and add share request code 120; onActivityResult ignores requestCode and
				// relies on the returned update flag instead.
				startActivityForResult(editAddress, 120);
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.edit_my_address_arrows:
			// Back sets no Intent, so the caller's onActivityResult receives null data.
			setResult(EDIT_MY_ADDRESS_RESULT_CODE);
			finish();
			break;
		case R.id.edit_my_address_complete:
			// With an empty list the complete button does nothing: no toast and no finish.
			if (shopAddressList.size() > 0) {
				AddressInfo address = null;
				// The first row whose selectedFlag is 1 wins; for flags [0, 1, 1] the row at
				// position 1 is returned.
				for (int i = 0; i < shopAddressList.size(); i++) {
					if (shopAddressList.get(i).getSelectedFlag() == 1) {
						address = shopAddressList.get(i);
						break;
					}
				}
				if (address == null) {
					Toast.makeText(this, "请选择默认地址。。。", Toast.LENGTH_SHORT).show();
				} else {
					intent.putExtra(EDIT_MY_ADDRESS_DEFAULT_ADDRESS, address);
					setResult(EDIT_MY_ADDRESS_RESULT_CODE, intent);
					finish();
				}
			}
			break;
		case R.id.edit_my_address_add:
			Intent ieditAdd = new Intent(this,EditAddAddressActivity.class);
			ieditAdd.putExtra(EditAddAddressActivity.EDIT_ADD_ADDRESS_UPDATE_ADDRESS, false);
			startActivityForResult(ieditAdd, 120);
			break;
		}
	}

	private void getAddressData() {
		// The user id falls back to 0 when no preference is stored; the token is sent with the
		// request as well.
		HttpRequest asynHttp = new HttpRequest(Contant.uri
				+ Contant.getUserAddress
				+ "?user_id="
				+ Preferences.getInstance(this).getIntPreference(
						Contant.USER_ID, 0), null, addressListHandler, 2,
				Preferences.getInstance(this).getStringPreference(
						Contant.TOKEN, ""));
		asynHttp.execute();
	}

	private EditMyAddressAdapter.ChangeAddressListener changeAddressListener = new EditMyAddressAdapter.ChangeAddressListener() {

		@Override
		public void onChangeAddressListener(ArrayList<AddressInfo> addressList) {
			// This copies by position over existing rows, so addressList must not be longer than
			// shopAddressList or set throws IndexOutOfBoundsException.
			for (int i = 0; i < addressList.size(); i++) {
				shopAddressList.set(i, addressList.get(i));
			}
			addressAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Editor results without an Intent leave the list unchanged.
		if (data == null) {
			return;
		} else {
			if (resultCode == EditAddAddressActivity.EDIT_ADD_ADDRESS_RESULT_CODE) {
				AddressInfo addressInfo = (AddressInfo) data
						.getSerializableExtra(EditAddAddressActivity.EDIT_ADD_ADDRESS);
				if (data
						.getBooleanExtra(
								EditAddAddressActivity.EDIT_ADD_ADDRESS_UPDATE_ADDRESS,
								false)) {
					// Assumes index still points at the row that was tapped, which holds as long
					// as the list has not changed while the editor was open.
					shopAddressList.set(index, addressInfo);
				} else {
					shopAddressList.add(addressInfo);
				}
				addressAdapter.notifyDataSetChanged();
			}
		}
	}

	Handler addressListHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			ShowDialog.getInstance().dismissDialog();
			// what == 1 carries the reply body in msg.obj; any other value is reported as a
			// network timeout.
			if (msg.what == 1) {
				try {
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// An errcode of 200 means the addresses are under msg.userAddress; otherwise
					// msg is a string shown to the user.
					if (jsonObject.getInt("errcode") == 200) {
						JSONObject jsonUserAddress = jsonObject
								.getJSONObject("msg");
						JSONArray array = jsonUserAddress
								.getJSONArray("userAddress");

						// Parsed rows are appended to whatever the list already holds.
						for (int i = 0; i < array.length(); i++) {
							JSONObject obj = array.getJSONObject(i);
							AddressInfo addressInfo = new AddressInfo();
							addressInfo.setAddress(obj
									.getString("user_post_address"));
							addressInfo.setAddressId(obj
									.getInt("user_address_id"));
							addressInfo.setPhone(obj.getString("phone"));
							addressInfo.setPostName(obj.getString("post_name"));
							addressInfo.setSelectedFlag(obj
									.getInt("selected_flag"));
							addressInfo.setUpdateTime(obj.getInt("updatetime"));
							addressInfo.setUserId(obj.getInt("user_id"));
							shopAddressList.add(addressInfo);
						}
						addressAdapter.setUpdata(shopAddressList);

					} else {
						Toast.makeText(EditMyAddressActivity.this,
								jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(EditMyAddressActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			}
		};
	};

	@Override
	public void removeItem(SlideCutListView.RemoveDirection direction, int position) {

		// The row and its position are captured before removal so a rejected delete can put them
		// back.
		addressInfo = shopAddressList.get(position);
		deletePos = position;
		if (HttpRequest.isConnectedInternet(this)) {
			// The row is removed before the server answers, so the list updates at once; when
			// offline the row is kept and only a toast appears.
			shopAddressList.remove(position);
			addressAdapter.notifyDataSetChanged();
			ShowDialog.getInstance().showDialog(this,
					getResources().getString(R.string.Loading));
			DeleteAddressHttpData(addressInfo.getAddressId());
		} else {
			Toast.makeText(this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
		}
	}

	private void DeleteAddressHttpData(int addressId) {
		List<NameValuePair> deleteAddress = new ArrayList<NameValuePair>();
		// The id is sent as a string form field.
		deleteAddress.add(new BasicNameValuePair("user_address_id", addressId
				+ ""));
		HttpRequest asynHttp = new HttpRequest(Contant.uri
				+ Contant.deleteUserAddress, deleteAddress, deleteAddressHandler, 1,
				Preferences.getInstance(this).getStringPreference(
						Contant.TOKEN, ""));
		asynHttp.execute();
	}

	// 删除用户地址的回调
	Handler deleteAddressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowDialog.getInstance().dismissDialog();
			if (msg.what == 1) {
				try {
					Log.e("--------deleteAddress-----------", msg.obj
							.toString());
					JSONObject jsonObject = new JSONObject(msg.obj.toString());
					// A 200 reply needs no action because the row is already gone locally.
					if (jsonObject.getInt("errcode") != 200) {
						// Reinsertion restores the original order; deleting position 2 from [A, B,
						// C, D] leaves [A, B, D], and a rejection puts C back to give [A, B, C,
						// D].
						shopAddressList.add(deletePos, addressInfo);
						addressAdapter.notifyDataSetChanged();
						Toast.makeText(EditMyAddressActivity.this,
								jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(EditMyAddressActivity.this, "网络连接超时",
						Toast.LENGTH_SHORT).show();
			}
		}
	};
}
