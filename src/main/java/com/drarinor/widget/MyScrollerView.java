package com.drarinor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 把滚动的Y值告诉监听者的ScrollView
 */
public class MyScrollerView extends ScrollView {
	private OnScrollListener onScrollListener;

	public MyScrollerView(Context context) {
		super(context);
	}

	public MyScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener != null) {
			onScrollListener.onScroll(t);
		}
	}

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}
}
