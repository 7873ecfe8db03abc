/*
 * Lets the user check photos from every album on the device in one grid and returns the checked
 * list to the caller. initView flattens AlbumHelper's buckets into dataList, preloads
 * selectedPhotoList from the caller's selected extra and keeps a copy in lastSelectBitmapList.
 * Toggling a grid cell adds or removes an entry by image path. OK returns the current list and
 * cancel returns the saved copy, both under result code SELECT_PHOTO_CODE inside the launching
 * intent itself.
 */
package com.drarinor.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drarinor.adapter.AlbumGridViewAdapter;
import com.drarinor.untils.AlbumHelper;
import com.drarinor.untils.ImageBucket;
import com.drarinor.untils.ImageItem;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity {
	private GridView gridView;
	private AlbumGridViewAdapter gridImageAdapter;
	private Button okButton, cancel;
	private TextView tv;
	private AlbumHelper helper;
	/**
	 * Public and static, so other classes can reach the loaded buckets; replaced on each initView.
	 */
	public static List<ImageBucket> contentList;
	private ArrayList<ImageItem> dataList, selectedPhotoList,
			lastSelectBitmapList;

	private Intent intent;
	/**
	 * Decoded from a drawable in setContent_view; public and static, so it is shared beyond this
	 * instance.
	 */
	public static Bitmap bitmap;

	private Context mContext;

	/**
	 * Serves as the request code callers pass and as the result code returned; it is not
	 * RESULT_OK.
	 */
	public static final int SELECT_PHOTO_CODE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void setContent_view() {
		setContentView(R.layout.plugin_camera_album);
		mContext = this;
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.plugin_camera_no_pictures);
	}

	@Override
	public void initView() {
		intent = getIntent();
		if (intent != null) {
			selectedPhotoList = (ArrayList<ImageItem>) intent
					.getSerializableExtra("selected");
		}
		if (selectedPhotoList == null) {
			selectedPhotoList = new ArrayList<ImageItem>();
		}
		// Snapshot of the incoming selection, restored by cancel.
		lastSelectBitmapList = new ArrayList<ImageItem>();
		lastSelectBitmapList.addAll(selectedPhotoList);

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		// Images from all buckets are concatenated, so a grid position indexes dataList across
		// albums.
		contentList = helper.getImagesBucketList(false);
		dataList = new ArrayList<ImageItem>();
		for (int i = 0; i < contentList.size(); i++) {
			dataList.addAll(contentList.get(i).imageList);
		}
		cancel = (Button) findViewById(R.id.cancel);
		tv = (TextView) findViewById(R.id.myText);
		okButton = (Button) findViewById(R.id.ok_button);
		gridView = (GridView) findViewById(R.id.myGrid);
		gridImageAdapter = new AlbumGridViewAdapter(this, dataList,
				selectedPhotoList);
		gridView.setAdapter(gridImageAdapter);
		// The text view is shown in place of the grid when no images were found.
		gridView.setEmptyView(tv);
	}

	@Override
	public void setListener() {
		gridImageAdapter
				.setOnItemClickListener(new AlbumGridViewAdapter.OnItemClickListener() {

					@Override
					public void onItemClick(ToggleButton toggleButton,
							int position, boolean isChecked, Button chooseBt) {
						// Checking adds the photo only when its path is not already selected, so
						// checking it again cannot duplicate it.
						if (isChecked) {
							chooseBt.setVisibility(View.VISIBLE);
							int i;
							for (i = 0; i < selectedPhotoList.size(); i++) {
								if (dataList
										.get(position)
										.getImagePath()
										.equals(selectedPhotoList.get(i)
												.getImagePath())) {
									break;
								}
							}
							if (i >= selectedPhotoList.size()) {
								selectedPhotoList.add(dataList.get(position));
							}
						} else {
							// Unchecking removes entries with the same path and hides the cell's
							// choose button.
							for (int i = 0; i < selectedPhotoList.size(); i++) {
								if (dataList
										.get(position)
										.getImagePath()
										.equals(selectedPhotoList.get(i)
												.getImagePath())) {
									selectedPhotoList.remove(i);
								}
							}
							chooseBt.setVisibility(View.GONE);

							Log.e("--------AlbumActivity---", "selectedPhotoList.size="
									+ selectedPhotoList.size());
							for (int j = 0; j < selectedPhotoList.size(); j++) {
								Log.e("--------AlbumActivity---", "selectedPhotoList.path="
										+ selectedPhotoList.get(j)
												.getImagePath());
							}
						}
					}
				});

		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				AlbumActivity.this.overridePendingTransition(
						R.anim.activity_translate_in,
						R.anim.activity_translate_out);
				// The launching intent is reused as the result, so it also carries whatever extras
				// came in.
				intent.putExtra("selected", selectedPhotoList);
				setResult(SELECT_PHOTO_CODE, intent);
				Log.e("--------AlbumActivity--------okButton---------",
						"selectedPhotoList.size="
								+ selectedPhotoList.size());
				finish();
			}

		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancel returns the selection as it was on entry rather than nothing, so the
				// caller's merge sees the old list.
				selectedPhotoList.clear();
				selectedPhotoList.addAll(lastSelectBitmapList);
				intent.putExtra("selected", selectedPhotoList);
				setResult(SELECT_PHOTO_CODE, intent);

				finish();
			}
		});
	}

}
