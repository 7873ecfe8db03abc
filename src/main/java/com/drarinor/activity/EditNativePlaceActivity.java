/*
 * Lets the user edit a native place, a country plus a province and city, and hands it back to the
 * caller through setResult. The caller's intent gives the starting country, province and city, and
 * says whether the place is the user's own. That flag picks between result codes 105 and 136 and
 * shows or hides the locate button. The country and city rows open EditCountryAndCityActivity for
 * a result, and onActivityResult writes it into the shared info, proviceString and cityString; a
 * Baidu location fix can fill the same fields. Both the city row and the completion check depend
 * on info's id being 1, set when the country is 中国.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.CountryAndCityInfo;
import com.drarinor.untils.ImageUtils;
import com.bravonor.codemonkey.R;

/**
 * @category 修改籍贯
 *
 */
public class EditNativePlaceActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView backImage;
	private ImageView completeImage;
	private ImageView locationImage;
	private LinearLayout countryLinearLayout;
	private LinearLayout cityLinearLayout;
	private TextView countryText;
	private TextView cityText;

	/**
	 * Used when isMyNativePlace is true, and 136 below otherwise, on both the back and complete
	 * paths.
	 */
	public static final int EDIT_NATIVE_PLACE_RESULT_CODE = 105;
	public static final int EDIT_NATIVE_PLACE_TA_RESULT_CODE = 136;
	/**
	 * Intent extra keys, read from the caller's intent and from the picker's result intent, and
	 * written into this activity's result.
	 */
	public static String EDIT_NATIVE_PLACE_COUNTRY = "native_place_country";
	public static String EDIT_NATIVE_PLACE_CITY = "native_place_city";
	public static String EDIT_NATIVE_PLACE_PROVICE = "native_place_provice";
	public static String EDIT_MY_NATIVE_PLACE = "isMyNativePlace";
	/**
	 * Built in initMap from initView, so it exists before any click can reach it; started only by
	 * the locate button and stopped by the listener and in onDestroy.
	 */
	private LocationClient mLocationClient = null;
	private BDLocationListener myListener = null;// 定义百度地图定位监听

	/**
	 * Only its id is read here: id 1 marks China, which lets the city row open the picker and
	 * makes an empty city fail completion.
	 */
	CountryAndCityInfo info = null;
	/**
	 * Province and city are kept apart so the result intent can return them separately while
	 * cityText shows them joined.
	 */
	String proviceString;
	String cityString;

	private boolean isMyNativePlace;// 是否是我的籍贯

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_edit_nativeplace);
	}

	@Override
	public void initView() {
		info = new CountryAndCityInfo();
		backImage = (ImageView) findViewById(R.id.edit_native_place_arrows);
		completeImage = (ImageView) findViewById(R.id.edit_native_place_complete);
		locationImage = (ImageView) findViewById(R.id.edit_native_place_location);

		countryLinearLayout = (LinearLayout) findViewById(R.id.edit_native_place_country_linearlayout);
		cityLinearLayout = (LinearLayout) findViewById(R.id.edit_native_place_city_linearlayout);
		countryText = (TextView) findViewById(R.id.edit_native_place_country);
		cityText = (TextView) findViewById(R.id.edit_native_place_city);
		if (null != getIntent()) {
			countryText.setText(getIntent().getStringExtra(
					EDIT_NATIVE_PLACE_COUNTRY));
			// The city row shows province and city joined as one string, the same form the city
			// picker and a location fix produce. They are returned unchanged unless re-picked.
			proviceString = getIntent().getStringExtra(EDIT_NATIVE_PLACE_PROVICE);
			cityString = getIntent().getStringExtra(EDIT_NATIVE_PLACE_CITY);
			cityText.setText(proviceString + cityString);
			// A missing flag defaults to true, so the place counts as the user's own: the locate
			// button shows and results use code 105.
			isMyNativePlace = getIntent().getBooleanExtra(EDIT_MY_NATIVE_PLACE,
					true);
			// Only the exact text 中国 sets id 1; any other starting country leaves the id the new
			// CountryAndCityInfo was created with.
			if ("中国".equals(getIntent().getStringExtra(
					EDIT_NATIVE_PLACE_COUNTRY))) {
				info.setId(1);
			}
		}
		// INVISIBLE keeps the button's layout space, so the header does not shift when it is
		// hidden.
		if (isMyNativePlace) {
			locationImage.setVisibility(View.VISIBLE);
		} else {
			locationImage.setVisibility(View.INVISIBLE);
		}
		// The locate click calls mLocationClient without a null check, so the client has to be
		// built here.
		initMap();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stop a running request and detach the listener so later location callbacks do not reach
		// this activity's views.
		if (null != mLocationClient) {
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
		countryLinearLayout.setOnClickListener(this);
		cityLinearLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Back sends the result code with no intent, so the caller receives null data.
		case R.id.edit_native_place_arrows:
			if (isMyNativePlace) {
				setResult(EDIT_NATIVE_PLACE_RESULT_CODE);
			} else {
				setResult(EDIT_NATIVE_PLACE_TA_RESULT_CODE);
			}
			finish();
			break;
		case R.id.edit_native_place_location:
			// The dialog stays open until the listener's first callback dismisses it; the
			// isStarted check keeps a second tap from restarting a running client.
			ShowDialog.getInstance().showDialog(this,
					getResources().getString(R.string.locationing));
			if (!mLocationClient.isStarted()) {
				mLocationClient.start();
			}
			break;
		// For example, after a non-China country is picked, cityText is "" with only the hint
		// showing, so completion passes with empty province and city; with 中国 and no city it fails
		// and shows the toast.
		case R.id.edit_native_place_complete:
			// Completing requires non-empty country text, and city text unless the country is not
			// China (id 1), whose city row only shows the foreign-country hint.
			if (!TextUtils.isEmpty(countryText.getText().toString())
					&& (!TextUtils.isEmpty(cityText.getText().toString()) || info.getId() != 1)
					&& !cityText
							.getText()
							.toString()
							.equals(getResources()
									.getString(
											R.string.edit_native_place_not_support_foreign_country))) {

				intent.putExtra(EDIT_NATIVE_PLACE_COUNTRY, countryText
						.getText().toString());
				// proviceString and cityString come from the caller, a city picker result or a
				// location fix.
				intent.putExtra(EDIT_NATIVE_PLACE_PROVICE, proviceString);
				intent.putExtra(EDIT_NATIVE_PLACE_CITY, cityString);
				// The same flag that chose the back result code chooses it here, so the caller can
				// tell the user's own place from another person's.
				if (isMyNativePlace) {
					setResult(EDIT_NATIVE_PLACE_RESULT_CODE, intent);
				} else {
					setResult(EDIT_NATIVE_PLACE_TA_RESULT_CODE, intent);
				}
				finish();
			} else {
				Toast.makeText(this, "国家或城市不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.edit_native_place_country_linearlayout:
			// Both rows use request code 107; onActivityResult tells the answers apart by
			// resultCode, not requestCode.
			intent.setClass(this, EditCountryAndCityActivity.class);
			intent.putExtra("title",
					getResources().getString(R.string.edit_native_place_country));
			intent.putExtra("isCountry", true);
			startActivityForResult(intent, 107);
			break;
		case R.id.edit_native_place_city_linearlayout:
			// The picker opens only when the country text is non-empty and info's id is 1; for any
			// other country, a tap does nothing and shows no toast.
			if (!TextUtils.isEmpty(countryText.getText().toString())) {
				if (info != null && info.getId() == 1) {
					intent.setClass(this, EditCountryAndCityActivity.class);
					intent.putExtra("title", getResources().getString(
							R.string.edit_native_place_city));
					intent.putExtra("isCountry", false);
					startActivityForResult(intent, 107);
				}
			} else {
				Toast.makeText(this, "国家不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null data, such as from a picker closed without an intent, leaves every field as it was.
		if (null != data)
			switch (resultCode) {
			case EditCountryAndCityActivity.EDIT_COUNTRY_RESULT_CODE:// 国家
				// Replaces info with the picker's object, so later id checks use the newly chosen
				// country.
				info = (CountryAndCityInfo) data
						.getSerializableExtra(EDIT_NATIVE_PLACE_COUNTRY);
				countryText.setText(info.getName());
				// For other countries the city is cleared and its hint tells they are not supported.
				if (info.getId() != 1) {
					proviceString = cityString = "";
					cityText.setText("");
					cityText.setHint(getResources().getString(
							R.string.edit_native_place_not_support_foreign_country));
				}
				break;
			case EditCountryAndCityActivity.EDIT_CITY_RESULT_CODE:// 城市
				// The picker returns province and city as separate extras, which are kept apart
				// here as well.
				proviceString = data.getStringExtra(EDIT_NATIVE_PLACE_PROVICE);
				cityString = data.getStringExtra(EDIT_NATIVE_PLACE_CITY);
				cityText.setText(proviceString + cityString);
				break;
			default:
				break;
			}
	}

	/**
	 * 定位 SDK监听函数
	 */
	class BaiduLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// The dialog is dismissed before the result is checked, so it closes on a failed fix
			// too.
			ShowDialog.getInstance().dismissDialog();
			String locationString = location.getCountry();
			proviceString = location.getProvince();
			cityString = location.getCity();
			String cityStr = proviceString + cityString;
			if (!TextUtils.isEmpty(locationString)
					&& !TextUtils.isEmpty(cityStr)) {
				countryText.setText(locationString);
				cityText.setText(cityStr);
				// A located 中国 opens the city row, as a given or picked one does; another country
				// closes it.
				info.setId("中国".equals(locationString) ? 1 : 0);
				// Both branches stop the client, so with the one-second scan span only the first
				// callback after a tap is used.
				mLocationClient.stop();// 停止定位
			} else {
				mLocationClient.stop();// 停止定位
				// The failure toast goes through notLocationHandler, which was created as a field
				// on the main thread and so shows it there.
				notLocationHandler.sendEmptyMessage(0);
			}
		}

	}

	private void initMap() {
		// The listener is registered and the options are set here, but no request is made until
		// the locate button starts the client.
		mLocationClient = new LocationClient(this);
		myListener = new BaiduLocationListener();
		mLocationClient.registerLocationListener(myListener); // 注册监听函数
		initLocation();
	}

	/**
	 * 配置定位SDK参数
	 */
	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系
		// While started, the client repeats its request every 1000 ms; the listener stops it after
		// the first result.
		int span = 1000;
		option.setScanSpan(span);// 设置发起定位请求的间隔（毫秒）
		option.setIsNeedAddress(true);// 设置需要地址信息
		option.setOpenGps(true);// 设置使用gps
		option.setLocationNotify(true);// 设置当gps有效时输出GPS结果
		option.setIsNeedLocationDescribe(true);// 设置需要位置语义化结果，可以在BDLocation
												// .getLocationDescribe里得到
		option.setIsNeedLocationPoiList(true);// 设置需要POI结果，可以在BDLocation
												// .getPoiList里得到
		option.setIgnoreKillProcess(false);// 设置是否在stop的时候杀死定位SDK的进程
		option.SetIgnoreCacheException(false);// 设置是否收集CRASH信息
		option.setEnableSimulateGps(false);// 设置是否需要过滤gps仿真结果
		mLocationClient.setLocOption(option);
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that builds the activity, so the
	 * toast runs on the main thread.
	 */
	Handler notLocationHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Toast.makeText(EditNativePlaceActivity.this, R.string.not_location,
					Toast.LENGTH_SHORT).show();
		}
	};
}
