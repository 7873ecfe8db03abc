/*
 * Photo viewer that turns a list of ImageItem paths into one ImageView per ViewPager page and
 * opens at a given index. The constructor prepares the shared ImageLoader and its display options.
 * onCreate then builds the views in setData before init hands them to PhotoViewPagerAdapter. The
 * pager can only jump to pos once that adapter is set.
 */
package com.drarinor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.drarinor.adapter.PhotoViewPagerAdapter;
import com.drarinor.untils.ImageItem;
import com.drarinor.untils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonor.codemonkey.R;
import com.umeng.fb.util.Log;

import java.util.ArrayList;

/**
 * 查看照片对话框
 * 
 */
public class PhotoDialog extends Dialog {

	private ImageLoader imageLoader = null;
	DisplayImageOptions options = null;
	private ViewPager photoPager;
	private PhotoViewPagerAdapter pAdapter;
	private ArrayList<View> photoIvs;
	private Context context;
	private ArrayList<ImageItem> photoList;
	private int pos;
	private boolean isLoad;

	public PhotoDialog(Context context, int theme, int pos,
			ArrayList<ImageItem> list, boolean isload) {
		super(context, theme);
		this.context = context;

		Log.e("-----------photoDialog-----------", "list.size=" + list.size());
		this.photoList = list;
		this.pos = pos;
		this.isLoad = isload;

		imageLoader = ImageLoader.getInstance();
		if (options == null) {
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_avatar)
					.showImageOnFail(R.drawable.default_avatar)
					.showStubImage(R.drawable.default_avatar).cacheInMemory()
					.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		}
		
		// ImageLoader.getInstance returns one process-wide loader, so it is configured once
		// through ImageUtils and reused by later dialogs.
		if(!imageLoader.isInited()){
			ImageUtils.initImageLoader(context);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_photo);

		setData();
		init();
		photoPager.setCurrentItem(pos);
	}

	private void init() {
		photoPager = (ViewPager) findViewById(R.id.vp_photo_show);
		pAdapter = new PhotoViewPagerAdapter(photoIvs);
		photoPager.setAdapter(pAdapter);

	}

	public void setData() {

		photoIvs = new ArrayList<View>();

		for (int i = 0; i < photoList.size(); i++) {
			try {
				ImageView imv = new ImageView(context);
				// With isLoad false, the path is decoded here on the calling thread through
				// ImageUtils.getSmallBitmap. With it true, the loader fetches the image
				// asynchronously and shows default_avatar while loading, on failure, or for an
				// empty path.
				if (!isLoad) {
					imv.setImageBitmap(ImageUtils.getSmallBitmap(photoList.get(i)
							.getImagePath()));
				} else {
					imageLoader.displayImage(photoList.get(i)
							.getImagePath(), imv, options);
				}
				photoIvs.add(imv);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

}
