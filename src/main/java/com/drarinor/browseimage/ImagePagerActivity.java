/*
 * Builds one ImageView per ImageItem taken from the intent, and pages through them starting at the
 * requested index. Local paths are decoded directly; otherwise the paths are handed to the image
 * loader.
 */
package com.drarinor.browseimage;

import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.drarinor.activity.BaseActivity;
import com.drarinor.adapter.PhotoViewPagerAdapter;
import com.drarinor.untils.ImageItem;
import com.drarinor.untils.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.bravonor.codemonkey.R;

import java.util.ArrayList;

/**
 * 全屏浏览照片：image_urls 照片列表，image_index 首先显示的位置，isLoad 为false时照片是本地路径
 */
public class ImagePagerActivity extends BaseActivity {
	private ViewPager pager;
	private ArrayList<ImageItem> photoList;
	private ArrayList<View> photoIvs;
	private int index;
	private boolean isLoad;

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_image_pager);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void initView() {
		photoList = (ArrayList<ImageItem>) getIntent().getSerializableExtra("image_urls");
		index = getIntent().getIntExtra("image_index", 0);
		// Defaults to true, so without this extra every path goes through the image loader.
		isLoad = getIntent().getBooleanExtra("isLoad", true);
		if (photoList == null) {
			// A missing list gives an empty pager instead of a crash.
			photoList = new ArrayList<ImageItem>();
		}
		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader must be set up before displayImage is called; it is initialised only if
		// nothing has done so yet.
		if (!imageLoader.isInited()) {
			ImageUtils.initImageLoader(this);
		}
		// The same placeholder covers empty paths, failed loads and the wait while loading.
		// RGB_565 uses two bytes per pixel instead of four.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.plugin_camera_no_pictures)
				.showImageOnFail(R.drawable.plugin_camera_no_pictures)
				.showStubImage(R.drawable.plugin_camera_no_pictures).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();
		photoIvs = new ArrayList<View>();
		// All views are made up front, so local bitmaps are decoded on this thread before the
		// pager appears.
		for (int i = 0; i < photoList.size(); i++) {
			ImageView imv = new ImageView(this);
			if (!isLoad) {
				imv.setImageBitmap(ImageUtils.getSmallBitmap(photoList.get(i).getImagePath()));
			} else {
				imageLoader.displayImage(photoList.get(i).getImagePath(), imv, options);
			}
			photoIvs.add(imv);
		}
		pager = (ViewPager) findViewById(R.id.image_pager);
		pager.setAdapter(new PhotoViewPagerAdapter(photoIvs));
		// ViewPager clamps the index into the page range, so a too-large image_index opens the
		// last photo.
		pager.setCurrentItem(index);
	}

	@Override
	public void setListener() {
	}
}
