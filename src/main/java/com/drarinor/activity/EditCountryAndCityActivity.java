/*
 * Shows a letter-sorted list of countries, or of provinces and then a province's cities, fetched
 * from the server, and returns the entry the user picks. The isCountry extra sets the mode. In
 * province mode, isCity records whether the list shows provinces or cities; getHttpData and the
 * handler both read it to pick the URL and the JSON key. Each successful response clears
 * arraylist, refills it with CountryAndCityInfo items whose head is an uppercase pinyin initial,
 * sorts them by head and passes them to the adapter. Picking a country, a city or the China entry
 * sets a result code and finishes.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.adapter.EditCountryAndCityAdapter;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.CountryAndCityInfo;
import com.drarinor.http.HttpRequest;
import com.drarinor.untils.ImageUtils;
import com.drarinor.widget.Sidebar;
import com.easemob.util.HanziToPinyin;
import com.bravonor.codemonkey.R;
import com.umeng.fb.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditCountryAndCityActivity extends BaseActivity implements View.OnClickListener {
	// 国家和城市的静态数据
	public static String COUNTRY_AND_CITY = "country_and_city";
	// 编辑国家和城市的返回码
	public final static int EDIT_COUNTRYANDCITY_RESULT_CODE = 107;
	// 编辑国家的返回码
	public final static int EDIT_COUNTRY_RESULT_CODE = 108;
	// 编辑城市的返回码
	public final static int EDIT_CITY_RESULT_CODE = 109;
	// 返回标志
	private ImageView backImage;
	// 中国标志
	private TextView chinaText;
	// 搜索
	private ImageView searchImage;
	// 标题
	private TextView titleText;
	// 搜索的Layout
	private RelativeLayout searchLayout;
	// 搜索的输入
	private EditText searchEdit;
	// 国家和城市数据所要放的集合
	private ArrayList<CountryAndCityInfo> arraylist;
	// 国家和城市数据显示的Listview
	private ListView listView;
	// 国家/城市数据的适配器
	private EditCountryAndCityAdapter adapter;
	// 国家和城市的自定义索引
	private Sidebar sidebar;
	// 为true获取的是国家，false为获取省份和城市
	private boolean isCountry;
	// 为true是在获取的城市界面
	private boolean isCity;
	/**
	 * Supplies the token that getHttpData sends with each of its three requests.
	 */
	private Preferences preferences;
	// 所选择的省份
	private String proviceString = "";

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_edit_countryandcity);
		preferences = Preferences.getInstance(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ImageUtils.releaseImageView(backImage);
		ImageUtils.releaseImageView(searchImage);
	}
	@Override
	public void initView() {
		backImage = (ImageView) findViewById(R.id.edit_countryandcity_arrows);
		searchImage = (ImageView) findViewById(R.id.edit_countryandcity_search_image);
		titleText = (TextView) findViewById(R.id.edit_countryandcity_title);
		searchLayout = (RelativeLayout) findViewById(R.id.edit_countryandcity_search_layout);
		searchEdit = (EditText) findViewById(R.id.edit_countryandcity_search_edit);
		chinaText = (TextView) findViewById(R.id.edit_countryandcity_china);
		// 得到传过来的intent值
		if (getIntent() != null) {
			titleText.setText(getIntent().getStringExtra("title"));
			// Country mode is the default when the extra is absent; isCity starts false so the
			// first fetch in province mode loads provinces.
			isCountry = getIntent().getBooleanExtra("isCountry", true);
			isCity = false;
		}
		listView = (ListView) findViewById(R.id.edit_countryandcity_list);
		sidebar = (Sidebar) findViewById(R.id.edit_countryandcity_sidebar);
		sidebar.setListView(listView);
		sidebar.setBoolean(false);
		arraylist = new ArrayList<CountryAndCityInfo>();
		// The adapter is built over arraylist, the same list the handler clears, refills and
		// passes to setUpdata.
		adapter = new EditCountryAndCityAdapter(this, R.layout.edit_countryandcity_listview_item, arraylist);
		listView.setAdapter(adapter);
		// The index bar stays hidden until a successful response fills the list.
		sidebar.setVisibility(View.INVISIBLE);
		// The fixed China entry is offered only in country mode.
		if (isCountry) {
			chinaText.setVisibility(View.VISIBLE);
		} else {
			chinaText.setVisibility(View.INVISIBLE);
		}
		if (HttpRequest.isConnectedInternet(this)) {
			ShowDialog.getInstance().showDialog(this, getResources().getString(R.string.Loading));
			// The argument is used only for the city request; countries ignore it and provinces
			// always use the fixed suffix "1".
			getHttpData(1);
		} else {
			Toast.makeText(EditCountryAndCityActivity.this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		searchLayout.setOnClickListener(this);
		chinaText.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int postion, long id) {
				if (isCountry) {// 当前是在国家界面
					Intent intent = new Intent();
					intent.putExtra(EditNativePlaceActivity.EDIT_NATIVE_PLACE_COUNTRY, adapter.getItem(postion));
					setResult(EDIT_COUNTRY_RESULT_CODE, intent);
					finish();
				} else {
					if (!isCity) {// 当前是在省份界面
						// The flag is flipped before the request because both getHttpData and the
						// handler read isCity to decide which list to fetch and parse. It goes back
						// to false whenever the provinces stay shown.
						isCity = true;
						// The province name is saved now because the city list replaces the
						// provinces in the adapter, and the city result must carry both names.
						proviceString = adapter.getItem(postion).getName();
						if (HttpRequest.isConnectedInternet(EditCountryAndCityActivity.this)) {
							ShowDialog.getInstance().showDialog(EditCountryAndCityActivity.this, getResources().getString(R.string.Loading));
							getHttpData(adapter.getItem(postion).getId());
						} else {
							// With no connection, the flag is reset so the next tap is still
							// treated as a province choice.
							isCity = false;
							Toast.makeText(EditCountryAndCityActivity.this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
						}
					} else {// 当前是在城市界面
						isCity = false;
						Intent intent = new Intent();
						intent.putExtra(EditNativePlaceActivity.EDIT_NATIVE_PLACE_PROVICE, proviceString);
						// Returns plain name strings here, whereas the country path returns the
						// whole CountryAndCityInfo.
						intent.putExtra(EditNativePlaceActivity.EDIT_NATIVE_PLACE_CITY, adapter.getItem(postion).getName());
						setResult(EDIT_CITY_RESULT_CODE, intent);
						finish();
					}
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.edit_countryandcity_arrows:// 退出
			setResult(EDIT_COUNTRYANDCITY_RESULT_CODE);
			finish();
			break;
		case R.id.edit_countryandcity_search_layout:// 点击输入框
			// Tapping the search area lets the EditText take focus and hides the search icon.
			searchEdit.setFocusableInTouchMode(true);
			searchEdit.setFocusable(true);
			searchImage.setVisibility(View.GONE);
			break;
		case R.id.edit_countryandcity_china:// 中国
			CountryAndCityInfo info = new CountryAndCityInfo();
			info.setName(chinaText.getText().toString());
			// China is returned with id 1, the same value the province request appends to its URL.
			info.setId(1);
			Intent intent = new Intent();
			intent.putExtra(EditNativePlaceActivity.EDIT_NATIVE_PLACE_COUNTRY, info);
			setResult(EDIT_COUNTRY_RESULT_CODE, intent);
			finish();
			break;
		default:
			break;
		}
	}

	// 获取国家和城市
	private void getHttpData(int id) {
		if (isCountry) {// 获取国家
			HttpRequest asynHttp = new HttpRequest(Contant.uri + Contant.getCountries, null, handler, 2, preferences.getStringPreference(Contant.TOKEN, ""));
			asynHttp.execute();
		} else {
			if (!isCity) {// 获取省份
				HttpRequest asynHttp = new HttpRequest(Contant.uri + Contant.getProvinces + "1", null, handler, 2, preferences.getStringPreference(Contant.TOKEN, ""));
				asynHttp.execute();
			} else {// 获取城市
				// Here id is the tapped province's id, taken from the adapter item.
				HttpRequest asynHttp = new HttpRequest(Contant.uri + Contant.getCities + id, null, handler, 2, preferences.getStringPreference(Contant.TOKEN, ""));
				asynHttp.execute();
			}
		}

	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The loading dialog is dismissed for every message, whether success or failure.
			ShowDialog.getInstance().dismissDialog();
			// A what value of 1 carries the response body in obj; any other value takes the
			// timeout branch at the end.
			if (msg.what == 1) {
				if (msg.obj.toString() != null) {
					Log.e("---------EditCountryAndCityActivity------------", msg.obj.toString());
					try {
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						JSONObject msgObject = jsonObject.optJSONObject("msg");
						if (jsonObject.getInt("errcode") == 200) {
							// Clearing first makes the new list replace the old one rather than
							// adding to it.
							arraylist.clear();
							sidebar.setVisibility(View.VISIBLE);
							if (isCountry) {// 国家数据
								JSONArray jsonArray = msgObject.getJSONArray("countries");
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.getJSONObject(i);
									CountryAndCityInfo info = new CountryAndCityInfo();
									info.setName(obj.getString("country_name"));
									info.setId(obj.getInt("country_id"));
									info.setCode(obj.getString("code"));
									// The head is the uppercase first letter of the pinyin of the
									// name's first character, so a name starting with 中 (pinyin
									// zhong) gets "Z". The same rule is used for provinces and
									// cities below.
									info.setHead(HanziToPinyin.getInstance().get(obj.getString("country_name").substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
									arraylist.add(info);
								}
							} else {// 省份或城市数据
								if (!isCity) {// 省份数据
									JSONArray jsonArray = msgObject.getJSONArray("provinces");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject obj = jsonArray.getJSONObject(i);
										CountryAndCityInfo info = new CountryAndCityInfo();
										info.setName(obj.getString("province_name"));
										info.setId(obj.getInt("province_id"));
										info.setHead(HanziToPinyin.getInstance().get(obj.getString("province_name").substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
										arraylist.add(info);
									}
								} else {// 城市数据
									JSONArray jsonArray = msgObject.getJSONArray("cities");
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject obj = jsonArray.getJSONObject(i);
										CountryAndCityInfo info = new CountryAndCityInfo();
										info.setName(obj.getString("city_name"));
										info.setId(obj.getInt("city_id"));
										info.setHead(HanziToPinyin.getInstance().get(obj.getString("city_name").substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
										arraylist.add(info);
									}
								}

							}
							// 排序
							Collections.sort(arraylist, new Comparator<CountryAndCityInfo>() {
								@Override
								public int compare(CountryAndCityInfo lhs, CountryAndCityInfo rhs) {
									// Items are compared only by head, and Collections.sort is
									// stable, so entries with the same letter keep the server's
									// order.
									return lhs.getHead().compareTo(rhs.getHead());
								}
							});
							adapter.setUpdata(arraylist);
						} else {
							// On a non-200 reply the old list stays in place; isCity is reset so
							// the next tap is again a province choice, and the index bar is
							// hidden.
							isCity = false;
							sidebar.setVisibility(View.INVISIBLE);
							// Here msg is read as a string, while the success path reads it as an
							// object.
							Toast.makeText(EditCountryAndCityActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					sidebar.setVisibility(View.INVISIBLE);
					Toast.makeText(EditCountryAndCityActivity.this, "无数据", Toast.LENGTH_SHORT).show();
				}
			} else {
				// On any non-1 message the mode falls back to provinces, matching the list that is
				// still shown.
				isCity = false;
				sidebar.setVisibility(View.INVISIBLE);
				Toast.makeText(EditCountryAndCityActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	};
}
