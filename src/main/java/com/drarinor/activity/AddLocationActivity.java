/*
 * Builds a LocationInfo from a name, a region picked in SeleteLocationActivity, and an address and
 * phone that may be empty. It saves the record through LocationDao and returns it to the caller as
 * a result extra. The picked region comes back in onActivityResult and fills locationText, which
 * the complete action requires along with the name. The name field is prefilled from the
 * "searchContent" extra of the starting intent.
 */
package com.drarinor.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarinor.db.LocationDao;
import com.drarinor.domain.LocationInfo;
import com.bravonor.codemonkey.R;

public class AddLocationActivity extends BaseActivity implements View.OnClickListener{
	private ImageView backImage;
	private TextView completeText;
	private TextView locationText;
	private EditText  locationNameEdit;
	private EditText  addressEdit;
	private EditText  telephoneEdit;
 	private LinearLayout locationLayout;
 	/**
 	 * Extra key under which the completed LocationInfo is placed in the result intent.
 	 */
 	public static String ADD_LOCATION_STRING="add_location_string";
    /**
     * Result code used by both back and complete; only complete attaches an intent, so the caller
     * can tell them apart by whether data is null.
     */
    public static final int ADD_LOCATION_CODE=902;
    
    private LocationDao locationDao;

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_add_location);
	}

	@Override
	public void initView() {
		locationDao=new LocationDao(this);
		backImage=(ImageView)findViewById(R.id.add_location_back);
		completeText=(TextView) findViewById(R.id.add_location_complete);
		locationText=(TextView)findViewById(R.id.add_location_location);
		locationLayout=(LinearLayout)findViewById(R.id.add_location_location_layout);
		locationNameEdit=(EditText)findViewById(R.id.add_location_location_name);
		addressEdit=(EditText)findViewById(R.id.add_location_address);
		telephoneEdit=(EditText)findViewById(R.id.add_location_telephone);
		if (getIntent()!=null) {
			locationNameEdit.setText(getIntent().getStringExtra("searchContent"));
		}
	}

	@Override
	public void setListener() {
		backImage.setOnClickListener(this);
		completeText.setOnClickListener(this);
		locationLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_location_back:
			setResult(AddLocationActivity.ADD_LOCATION_CODE);
			finish();
			break;
		case R.id.add_location_complete:
			// The name and the picked region are both required; if either is empty, the click
			// returns silently with no toast.
			if (TextUtils.isEmpty(locationNameEdit.getText().toString())) {
				return;
			}
			if (TextUtils.isEmpty(locationText.getText().toString())) {
				return;
			}
			LocationInfo locationInfo=new LocationInfo();
			locationInfo.setLocationName(locationNameEdit.getText().toString());
			locationInfo.setLocation(locationText.getText().toString());
			locationInfo.setAddress(addressEdit.getText().toString());
			locationInfo.setTelephone(telephoneEdit.getText().toString());
			// The record is saved through locationDao before the result is set, so it is written
			// even if the caller ignores the returned extra.
			locationDao.saveLocation(locationInfo);
			Intent completeIntent=new Intent();
			// Passing the object as an extra requires LocationInfo to be Serializable or
			// Parcelable.
			completeIntent.putExtra(ADD_LOCATION_STRING, locationInfo);
			setResult(AddLocationActivity.ADD_LOCATION_CODE,completeIntent);
			finish();
			break;
		case R.id.add_location_location_layout:
			startActivityForResult(new Intent(this,SeleteLocationActivity.class),SeleteLocationActivity.SELETE_LOCATION_CODE);
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result is matched by result code, not request code. The region text is the
		// PROVATE_STRING extra followed directly by the CITY_STRING extra, with no separator.
		if (data!=null && (resultCode==SeleteLocationActivity.SELETE_LOCATION_CODE)) {
			locationText.setText(data.getStringExtra(SeleteLocationActivity.PROVATE_STRING)+data.getStringExtra(SeleteLocationActivity.CITY_STRING));
		}
	}

}
