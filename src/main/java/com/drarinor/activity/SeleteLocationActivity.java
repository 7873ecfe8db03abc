/*
 * Lets the user pick a province and then one of its cities, and returns both names to the caller.
 * initView asks the server for the province list. Tapping a province stores its name, sets isCity
 * and asks for that province's cities. Tapping a city puts both names in the result Intent and
 * finishes. The isCity flag is shared by the click listener, getHttpData and the handler: it
 * chooses which URL is requested and whether the reply is parsed as "provinces" or "cities", so it
 * must be set before each request is sent.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.drarinor.dialog.ShowDialog;
import com.drarinor.domain.CountryAndCityInfo;
import com.drarinor.http.HttpRequest;
import com.easemob.util.HanziToPinyin;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择所在地区/城市activity
 *
 */
public class SeleteLocationActivity extends BaseActivity
{
	private ImageView backImage;
	private ListView listview;
	private ArrayList<CountryAndCityInfo> arraylist;
	private SeleteLocationAdapter adapter;
	/**
	 * False while provinces are shown or being loaded, true while cities are. Every failed request
	 * path sets it back to false.
	 */
	private boolean isCity = false;
	/**
	 * Sent as the result code on both exits. A back press sends no Intent, so the caller can only
	 * tell it apart from a selection because the data is null.
	 */
	public static final int SELETE_LOCATION_CODE = 901;
	public static String PROVATE_STRING = "provice";
	public static String CITY_STRING = "city";
	/**
	 * Holds the tapped province's name, because the city reply replaces the list contents and the
	 * province item is gone by the time a city is tapped.
	 */
	private String proviceString;
	

	@Override
	public void setContent_view()
	{
		setContentView(R.layout.activity_selete_location);
	}

	@Override
	public void initView()
	{
		backImage = (ImageView) findViewById(R.id.back_image);
		listview = (ListView) findViewById(R.id.selete_location_listview);
		// 指定一个listview集合
		arraylist = new ArrayList<CountryAndCityInfo>();
		adapter = new SeleteLocationAdapter();
		listview.setAdapter(adapter);
		//加载数据
		if (HttpRequest.isConnectedInternet(this))
		{
			// The loading dialog is dismissed first thing in the handler, whatever the reply is.
			ShowDialog.getInstance().showDialog(SeleteLocationActivity.this, getResources().getString(R.string.Loading));
			getHttpData(1);
		}else
		{
			Toast.makeText(SeleteLocationActivity.this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void setListener()
	{
		backImage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// No data is attached, so the caller's returned Intent is null on this path.
				setResult(SELETE_LOCATION_CODE);
				finish();
			}
		});
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				
				if (!isCity)
				{
					// Set before getHttpData, which reads isCity to build the cities URL, and
					// before the reply arrives, because the handler reads it to parse the "cities"
					// array.
					isCity = true;
					proviceString = adapter.getItem(position).getName();
					if (HttpRequest.isConnectedInternet(SeleteLocationActivity.this))
					{
						ShowDialog.getInstance().showDialog(SeleteLocationActivity.this, getResources().getString(R.string.Loading));
						getHttpData(adapter.getItem(position).getId());
					}else
					{
						// No cities come, so the provinces stay and the next tap picks a province again.
						isCity = false;
						Toast.makeText(SeleteLocationActivity.this, R.string.internet_not_connect, Toast.LENGTH_SHORT).show();
					}
				}else
				{
					// Reset even though the screen finishes, so the flag never stays in city mode.
					isCity = false;
					Intent intent = new Intent();
					intent.putExtra(PROVATE_STRING, proviceString);
					intent.putExtra(CITY_STRING, adapter.getItem(position).getName());
					setResult(SELETE_LOCATION_CODE,intent);
					finish();
				}
			}
		});

	}

	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			ShowDialog.getInstance().dismissDialog();
			// A what of 1 carries the response text in obj. Any other value is shown as a timeout
			// and drops back to province mode.
			if (msg.what == 1)
			{
				// 请求成功返回
				if (msg.obj.toString() != null)
				{
					try
					{
						JSONObject jsonObject = new JSONObject(msg.obj.toString());
						if (jsonObject.getInt("errcode") == 200)
						{
							// On failure msg is the error text, so it is read as an object only here.
							JSONObject msgObject = jsonObject.getJSONObject("msg");
							// Old items are only cleared after a 200 errcode. On a server error
							// the current list stays on screen.
							arraylist.clear();
							if (!isCity)
							{
								JSONArray jsonArray = msgObject.getJSONArray("provinces");
								for (int i = 0; i < jsonArray.length(); i++)
								{
									JSONObject obj = jsonArray.getJSONObject(i);
									CountryAndCityInfo info = new CountryAndCityInfo();
									info.setName(obj.getString("province_name"));
									info.setId(obj.getInt("province_id"));
									// head is the uppercased first letter of the pinyin for the
									// name's first character. For example, a returned target of
									// "guang" gives "G".
									info.setHead(HanziToPinyin.getInstance().get(obj.getString("province_name").substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
									arraylist.add(info);
								}
							}else
							{
								JSONArray jsonArray = msgObject.getJSONArray("cities");
								for (int i = 0; i < jsonArray.length(); i++)
								{
									JSONObject obj = jsonArray.getJSONObject(i);
									CountryAndCityInfo info = new CountryAndCityInfo();
									info.setName(obj.getString("city_name"));
									info.setId(obj.getInt("city_id"));
									info.setHead(HanziToPinyin.getInstance().get(obj.getString("city_name").substring(0, 1)).get(0).target.substring(0, 1).toUpperCase());
									arraylist.add(info);
								}
							}
							// The adapter reads arraylist directly, so this refresh is what makes
							// the new items appear.
							adapter.notifyDataSetChanged();
						}else
						{
							// 请求失败
							isCity = false;
							Toast.makeText(SeleteLocationActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e)
					{
						isCity = false;
						e.printStackTrace();
					}

				}else
				{
					Toast.makeText(SeleteLocationActivity.this, "无数据", Toast.LENGTH_SHORT).show();
				}

			}else
			{
				isCity = false;
				Toast.makeText(SeleteLocationActivity.this, "网络连接超时", Toast.LENGTH_SHORT).show();
			}
		}
	};

	

	/**
	 * 请求省份列表或指定省份下的城市列表
	 * @param id 省份id
	 */
	private void getHttpData(int id)
	{
		// 获取省份
		if (!isCity)
		{
			// The reply goes to handler on the main thread. The token is read from preferences,
			// with "" if none is stored.
			HttpRequest asynHttp = new HttpRequest(Contant.uri + Contant.getProvinces+"1", null,
					handler, 2,Preferences.getInstance(SeleteLocationActivity.this).getStringPreference(Contant.TOKEN, ""));
			asynHttp.execute();
		}else
		{
			//获取省份下面的城市
			HttpRequest asynHttp = new HttpRequest(Contant.uri + Contant.getCities+id, null,
					handler, 2,Preferences.getInstance(SeleteLocationActivity.this).getStringPreference(Contant.TOKEN, ""));
			asynHttp.execute();
		}

	}

	/**
	 * Backs the list straight from the activity's arraylist, so it shows whatever the handler last
	 * loaded.
	 */
	class SeleteLocationAdapter extends BaseAdapter
	{

		@Override
		public int getCount()
		{
			// Returns 0 instead of failing if the list has not been created yet.
			return arraylist == null ? 0 : arraylist.size();
		}

		@Override
		public CountryAndCityInfo getItem(int position)
		{
			return arraylist == null ? null : arraylist.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are reused. The ViewHolder stored in the view tag keeps findViewById from
			// running for every bind.
			ViewHolder holde;
			if (convertView == null)
			{
				holde = new ViewHolder();
				convertView = LayoutInflater.from(SeleteLocationActivity.this).inflate(R.layout.edit_countryandcity_listview_item, null);
				holde.tv = (TextView) convertView.findViewById(R.id.edit_countryandcity_item_name);
				convertView.setTag(holde);
			}else
			{
				holde = (ViewHolder) convertView.getTag();
			}
			holde.tv.setText(arraylist.get(position).getName());
			return convertView;
		}

		private class ViewHolder
		{
			public TextView tv;

		}
	}

}
