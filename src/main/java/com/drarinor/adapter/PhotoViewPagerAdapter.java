/*
 * Pages a list of prepared Views, adding each to the pager on demand and removing it when the page
 * is dropped.
 */
package com.drarinor.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 照片浏览的ViewPager适配器
 */
public class PhotoViewPagerAdapter extends PagerAdapter {
	private ArrayList<View> list;

	public PhotoViewPagerAdapter(ArrayList<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The View is added as it is, so it must not already have a parent or addView throws. The
		// same View object is returned as the page key that isViewFromObject compares.
		container.addView(list.get(position));
		return list.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
