package com.drarinor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在ScrollView里的GridView：不自己滚动，按全部内容的高度测量
 */
public class ShapeTypeGridView extends GridView {

	public ShapeTypeGridView(Context context) {
		super(context);
	}

	public ShapeTypeGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ShapeTypeGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
