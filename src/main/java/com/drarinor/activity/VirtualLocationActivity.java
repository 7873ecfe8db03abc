/*
 * Lets the user pick a location for a post and returns it through setResult. The saved places from
 * LocationDao appear as list rows, and a tap returns that LocationInfo. A Baidu location client
 * runs once on start; its first fix fills in the "current" row, which returns a LocationBean. The
 * add button opens AddLocationActivity with the search text, and a place added there is returned
 * the same way as a saved one.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.drarinor.db.LocationDao;
import com.drarinor.domain.LocationBean;
import com.drarinor.domain.LocationInfo;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择动态的位置：当前定位、保存的地点，或者添加新的地点
 */
public class VirtualLocationActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The key for a LocationInfo result, which is a saved or newly added place.
	 */
	public static final String VIRTUAL_LOCATION_INFO = "virtual_location_info";
	/**
	 * The key for a LocationBean result, which is the current fix. The caller can tell the two
	 * kinds of result apart by which key is present.
	 */
	public static final String VIRTUAL_LOCATION_ADDRESS = "virtual_location_address";
	private ImageView backImage;
	private EditText searchEdit;
	private TextView addText, currentText;
	private ListView listview;
	private List<LocationInfo> locationList;
	private LocationBean locationBean;
	private LocationClient mLocationClient;
	private BDLocationListener myListener;

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_virtual_location);
	}

	@Override
	public void initView() {
		backImage = (ImageView) findViewById(R.id.virtual_location_back);
		searchEdit = (EditText) findViewById(R.id.virtual_location_search);
		addText = (TextView) findViewById(R.id.virtual_location_add);
		currentText = (TextView) findViewById(R.id.virtual_location_current);
		listview = (ListView) findViewById(R.id.virtual_location_listview);
		// 保存的地点
		locationList = new LocationDao(this).getLocationList();
		ArrayList<String> names = new ArrayList<String>();
		for (LocationInfo info : locationList) {
			// Each row is the name, two spaces, then the location and address joined with no
			// separator.
			names.add(info.getLocationName() + "  " + info.getLocation() + info.getAddress());
		}
		listview.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		// 当前位置
		mLocationClient = new LocationClient(this);
		myListener = new BaiduLocationListener();
		mLocationClient.registerLocationListener(myListener);
		// The listener stops the client after its first callback, so only one fix is taken.
		mLocationClient.start();
	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		addText.setOnClickListener(this);
		currentText.setOnClickListener(this);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Works because the rows and locationList share the same indexes.
				returnLocationInfo(locationList.get(position));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.virtual_location_back:
			finish();
			break;
		case R.id.virtual_location_current:
			// Before a fix arrives, or when the fix has no city, locationBean is null and the tap
			// does nothing.
			if (locationBean != null) {
				Intent intent = new Intent();
				intent.putExtra(VIRTUAL_LOCATION_ADDRESS, locationBean);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		case R.id.virtual_location_add:
			Intent addIntent = new Intent(this, AddLocationActivity.class);
			// Passes the current search text to the add screen under "searchContent".
			addIntent.putExtra("searchContent", searchEdit.getText().toString());
			// ADD_LOCATION_CODE is used as the request code here and is also the result code
			// checked in onActivityResult.
			startActivityForResult(addIntent, AddLocationActivity.ADD_LOCATION_CODE);
			break;
		default:
			break;
		}
	}

	private void returnLocationInfo(LocationInfo info) {
		Intent intent = new Intent();
		intent.putExtra(VIRTUAL_LOCATION_INFO, info);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 返回键回来时没有data
		if (data != null && resultCode == AddLocationActivity.ADD_LOCATION_CODE) {
			returnLocationInfo((LocationInfo) data.getSerializableExtra(AddLocationActivity.ADD_LOCATION_STRING));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters and stops the client, even if the listener already stopped it after the
		// first fix.
		mLocationClient.unRegisterLocationListener(myListener);
		mLocationClient.stop();
	}

	/**
	 * 百度定位的监听
	 */
	class BaiduLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			mLocationClient.stop();
			// Without a city the row shows the "not located" text and locationBean stays null, so
			// tapping it does nothing.
			if (TextUtils.isEmpty(location.getCity())) {
				currentText.setText(R.string.not_location);
				return;
			}
			locationBean = new LocationBean();
			locationBean.setCity(location.getCity());
			locationBean.setAddStr(location.getAddrStr());
			locationBean.setLongitude(location.getLongitude());
			locationBean.setLatitude(location.getLatitude());
			currentText.setText(location.getAddrStr());
		}
	}
}
