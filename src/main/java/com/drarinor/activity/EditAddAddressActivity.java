/*
 * Lets the user enter or edit a delivery address (address, recipient name, phone), optionally
 * filling the address text from a Baidu location fix, then sends it to the server and returns the
 * saved record to the caller. initView reads the intent: when the update flag is set, the passed
 * AddressInfo prefills the fields and submit sends an update request keyed by its id; otherwise
 * submit sends an add request keyed by the stored user id. The server reply reaches
 * addUserAddressHandler, which parses the JSON, builds a new AddressInfo and returns it with the
 * update flag before finishing. The location client is built during initView but only started from
 * the location icon, and the listener stops it after each fix.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.AddressInfo;
import com.drarinor.http.HttpRequest;
import com.drarinor.untils.ImageUtils;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * <p>Description: 添加地址界面</p> 
 *
 */
public class EditAddAddressActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Intent extra key for the AddressInfo: read from the launching intent when editing, and
	 * written into the result intent after a successful save.
	 */
	public static String EDIT_ADD_ADDRESS = "add_address";
	//点击地址编辑跳转过来
	public static String EDIT_ADD_ADDRESS_UPDATE_ADDRESS="isUpdateAddress";
	private ImageView backImage;
	private ImageView completeImage;
	private ImageView locationImage;
	private EditText addressEdit,getNameEdit,phoneEdit;
	//定位
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = null; // 百度定位监听
	/**
	 * Set only when the update flag is true; its id and selected flag are sent unchanged in the
	 * update request.
	 */
	private AddressInfo addressInfo=null;
	/**
	 * Chooses the update endpoint over the add endpoint on submit, and is echoed back in the
	 * result intent so the caller can tell the two cases apart.
	 */
	private boolean isUpdateAddress=false;
	/**
	 * Returned on both back and a successful save; only the save attaches an intent carrying data.
	 */
	public final static int EDIT_ADD_ADDRESS_RESULT_CODE=120;

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_edit_add_address);
	}

	@Override
	public void initView() {
		backImage=(ImageView) findViewById(R.id.edit_add_address_arrows);
		completeImage=(ImageView) findViewById(R.id.edit_add_address_complete);
		addressEdit=(EditText) findViewById(R.id.edit_add_address_editaddress);
		getNameEdit=(EditText) findViewById(R.id.edit_add_address_get_name);
		locationImage=(ImageView) findViewById(R.id.edit_add_address_location);
		phoneEdit=(EditText) findViewById(R.id.edit_add_address_phone);
		// The update flag defaults to false, so without it the screen works in add mode and
		// addressInfo stays null.
		if(getIntent()!=null){
			isUpdateAddress=getIntent().getBooleanExtra(EDIT_ADD_ADDRESS_UPDATE_ADDRESS, false);
			if(isUpdateAddress){
				addressInfo=(AddressInfo) getIntent().getSerializableExtra(EDIT_ADD_ADDRESS);
			}
		}
		// Prefill the fields from the record being edited; in add mode they start empty.
		if(addressInfo!=null){
			addressEdit.setText(addressInfo.getAddress());
			getNameEdit.setText(addressInfo.getPostName());
			phoneEdit.setText(addressInfo.getPhone());
		}
		
		// Only creates and configures the location client; locating does not begin until the
		// location icon is tapped.
		initMap();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is an inner class and holds this activity, so a running request is stopped
		// and the listener unregistered from the location client when the activity is destroyed.
		if (mLocationClient != null){
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(myListener);
		}
		ImageUtils.releaseImageView(backImage);
		ImageUtils.releaseImageView(completeImage);
		ImageUtils.releaseImageView(locationImage);
	}
	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		completeImage.setOnClickListener(this);
		locationImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_add_address_arrows:
			// Back returns the result code with no data intent.
			setResult(EDIT_ADD_ADDRESS_RESULT_CODE);
			finish();
			break;
		case R.id.edit_add_address_complete:
			// Checks run in the order address, name, phone; the first empty field shows its
			// message and stops the submit. Only zero-length text counts as empty, so
			// whitespace-only input passes.
			if(TextUtils.isEmpty(addressEdit.getText().toString())){
				Toast.makeText(this, R.string.edit_add_address_address_not_null, Toast.LENGTH_SHORT).show();
				break;
			}
			if(TextUtils.isEmpty(getNameEdit.getText().toString())){
				Toast.makeText(this, R.string.edit_add_address_name_not_null, Toast.LENGTH_SHORT).show();
				break;
			}
			if(TextUtils.isEmpty(phoneEdit.getText().toString())){
				Toast.makeText(this, R.string.edit_add_address_phone_not_null, Toast.LENGTH_SHORT).show();
				break;
			}
			// The progress dialog shown here is dismissed by addUserAddressHandler when the
			// request reports back.
			if(HttpRequest.isConnectedInternet(this)){
				ShowDialog.getInstance().showDialog(this, getResources().getString(R.string.addressing));
				if(isUpdateAddress){
					// Update request: keyed by the existing address id, with the edited text plus
					// the record's original selected flag.
					List<NameValuePair> updateParams=new ArrayList<NameValuePair>();
					updateParams.add(new BasicNameValuePair("user_address_id", addressInfo.getAddressId()+""));
					updateParams.add(new BasicNameValuePair("user_post_address", addressEdit.getText().toString()));
					updateParams.add(new BasicNameValuePair("post_name", getNameEdit.getText().toString()));
					updateParams.add(new BasicNameValuePair("phone", phoneEdit.getText().toString()));
					updateParams.add(new BasicNameValuePair("selected_flag", addressInfo.getSelectedFlag()+""));
					AddUserAddressHttpData(Contant.updateUserAddress,updateParams);
					// Leaves the switch so the add request below is not also sent.
					break;
				}
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				// Add request: keyed by the stored user id, which is sent as 0 if none is stored.
				params.add(new BasicNameValuePair("user_id", Preferences.getInstance(this).getIntPreference(Contant.USER_ID, 0)+""));
				params.add(new BasicNameValuePair("user_post_address", addressEdit.getText().toString()));
				params.add(new BasicNameValuePair("post_name", getNameEdit.getText().toString()));
				params.add(new BasicNameValuePair("phone", phoneEdit.getText().toString()));
				AddUserAddressHttpData(Contant.addUserAddress,params);
			}else{
				Toast.makeText(this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.edit_add_address_location:
			// The isStarted guard means repeated taps during a running fix neither restart the
			// client nor stack dialogs; the listener stops the client after each fix, so a later
			// tap can start it again.
			if(!mLocationClient.isStarted()){
				ShowDialog.getInstance().showDialog(this,getResources().getString(R.string.locationing));
				mLocationClient.start();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Receives the HTTP outcome; the progress dialog is dismissed first for every message, success
	 * or not.
	 */
	Handler addUserAddressHandler=new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ShowDialog.getInstance().dismissDialog();
			// A what of 1 is treated as a response whose obj holds JSON text; any other what is
			// reported as a timeout.
			if(msg.what==1){
				try {
					JSONObject jsonObject=new JSONObject(msg.obj.toString());
					// errcode 200 means msg is the saved address object; otherwise msg is read as
					// an error text and shown, and the screen stays open.
					if(jsonObject.getInt("errcode")==200){
						JSONObject json=jsonObject.getJSONObject("msg");
						// This local shadows the field; the server's copy, not the edited input,
						// is what goes back to the caller.
						AddressInfo addressInfo=new AddressInfo();
						addressInfo.setAddress(json.getString("user_post_address"));
						addressInfo.setAddressId(json.getInt("user_address_id"));
						addressInfo.setPhone(json.getString("phone"));
						addressInfo.setPostName(json.getString("post_name"));
						addressInfo.setSelectedFlag(json.getInt("selected_flag"));
						// updatetime may be missing or JSON null; isNull covers both cases,
						// leaving the default value in the record.
						if(!json.isNull("updatetime")){
							addressInfo.setUpdateTime(json.getInt("updatetime"));
						}
						addressInfo.setUserId(json.getInt("user_id"));
						Intent intent=new Intent();
						intent.putExtra(EDIT_ADD_ADDRESS, addressInfo);
						intent.putExtra(EDIT_ADD_ADDRESS_UPDATE_ADDRESS, isUpdateAddress);
						setResult(EDIT_ADD_ADDRESS_RESULT_CODE,intent);
						finish();
					}else{
						Toast.makeText(EditAddAddressActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				Toast.makeText(EditAddAddressActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		};
	};
	/**
	 * Prefixes the path with the base URI, attaches the stored token (empty if none) and runs the
	 * request asynchronously; the outcome is delivered to addUserAddressHandler.
	 */
	private void AddUserAddressHttpData(String uri,List<NameValuePair> params){
		HttpRequest asynHttp = new HttpRequest(Contant.uri+uri, params,addUserAddressHandler,1,Preferences.getInstance(this).getStringPreference(Contant.TOKEN, ""));
		asynHttp.execute();
	}
	/**
	 * 定位
	 */
	private void initMap(){
		// 定位初始化
		mLocationClient = new LocationClient(this);
		myListener = new BaiduLocationListener();
		mLocationClient.registerLocationListener(myListener);
		// Options are applied right after registration and before any start, so the first fix
		// already uses them.
		initLocation();
	}
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//可选，默认高精度，设置定位模式，高精度，低功耗，仅设备
		option.setCoorType("bd09ll");//可选，默认gcj02，设置返回的定位结果坐标系
		// A 1000 ms span asks for a fix every second, but the listener stops the client on its
		// first callback, so each tap yields one fix.
		int span=1000;
		option.setScanSpan(span);//可选，默认0，即仅定位一次，设置发起定位请求的间隔需要大于等于1000ms才是有效的
		option.setIsNeedAddress(true);//可选，设置是否需要地址信息，默认不需要
		option.setOpenGps(true);//可选，默认false,设置是否使用gps
		option.setLocationNotify(true);//可选，默认false，设置是否当gps有效时按照1S/1次频率输出GPS结果
		option.setIsNeedLocationDescribe(true);//可选，默认false，设置是否需要位置语义化结果，可以在BDLocation.getLocationDescribe里得到，结果类似于“在北京天安门附近”
		option.setIsNeedLocationPoiList(true);//可选，默认false，设置是否需要POI结果，可以在BDLocation.getPoiList里得到
		option.setIgnoreKillProcess(false);//可选，默认false，定位SDK内部是一个SERVICE，并放到了独立进程，设置是否在stop的时候杀死这个进程，默认杀死
		option.SetIgnoreCacheException(false);//可选，默认false，设置是否收集CRASH信息，默认收集
		option.setEnableSimulateGps(false);//可选，默认false，设置是否需要过滤gps仿真结果，默认需要
		mLocationClient.setLocOption(option);
	}
	
	/*****
	 * 
	 * 定位结果回调，重写onReceiveLocation方法<br>
	 *
	 */
	class BaiduLocationListener implements BDLocationListener {
		/**
		 * Dismisses the locating dialog first; both branches stop the client, so one callback ends
		 * the locating that a tap started.
		 */
		@Override
		public void onReceiveLocation(BDLocation location){
			ShowDialog.getInstance().dismissDialog();
			String locationString=location.getAddrStr();
			// The fix carries no address text, so the toast is posted through notLocationHandler
			// instead of being shown here.
			if(TextUtils.isEmpty(locationString)){
				mLocationClient.stop();
				notLocationHandler.sendEmptyMessage(0);
			}else{
				// Overwrites whatever the user had typed in the address field.
				addressEdit.setText(locationString);
				mLocationClient.stop();
			}
		}
	}
	/**
	 * Shows the no-location toast for any message; the message carries no data.
	 */
	Handler notLocationHandler=new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(EditAddAddressActivity.this, R.string.not_location, Toast.LENGTH_SHORT).show();
		};
	};
	
}
