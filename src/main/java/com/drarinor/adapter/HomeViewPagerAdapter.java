/*
 * Pages a list of ready-made Views in a ViewPager, attaching each one when the pager asks for it
 * and detaching it when the page goes away.
 */
package com.drarinor.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页本周推荐的ViewPager适配器，页面是现成的View
 */
public class HomeViewPagerAdapter extends PagerAdapter {
	private List<View> list;

	public HomeViewPagerAdapter(List<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows no pages.
		return list != null ? list.size() : 0;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// 页面列表刷新后全部重建
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = list.get(position);
		// A View can have only one parent, so it is detached first; otherwise addView would throw
		// when the same View is reused after a refresh.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
