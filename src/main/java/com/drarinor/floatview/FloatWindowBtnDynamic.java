/*
 * Floating button for the "dynamic" tab. The constructor inflates a layout that holds one image
 * view and publishes that view and its size through static fields, so the sibling buttons and the
 * small window can change its icon through the static setImageDrawable. onTouchEvent records the
 * press on ACTION_DOWN. On a matching ACTION_UP it toggles MainActivity.mainImage, closes the
 * button windows through FlaotWindowManager, switches MainActivity to tab 4, highlights its own
 * icon while dimming the other four, and then notifies the static listener.
 */
package com.drarinor.floatview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drarinor.activity.MainActivity;
import com.bravonor.codemonkey.R;

import java.lang.reflect.Field;

/**
 * 动态界面悬浮按钮
 */

public class FloatWindowBtnDynamic extends LinearLayout {
	/**
	 * 记录所有图片按钮的宽度
	 */
	public static int viewWidth;
	/**
	 * 记录所有图片按钮的高度
	 */
	public static int viewHeight;
	/**
	 * 该悬浮窗图片
	 */
	private static  ImageView imageView; 
	/**
	 * 记录系统状态栏的高度
	 */
	private static int statusBarHeight;
	
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 悬浮窗的参数
	 */
	private WindowManager.LayoutParams mParams;
	/**
	 * 记录当前手指位置在屏幕上的横坐标值
	 */
	private float xInScreen;
	/**
	 * 记录当前手指位置在屏幕上的纵坐标坐标值
	 */
	private float yInScreen;
	/**
	 * 记录手指按下时在屏幕上的横坐标的值
	 */
	private float xDownInScreen;
	/**
	 * 记录手指按下时在屏幕上的纵坐标的值
	 */
	private float yDownInScreen;
	
	/**
	 * 按钮操作接口
	 */
	private static PrepareLoadData prepareLoadListener = null;
	
	/**
	 * Callback run at the end of a tap, so the receiver can load data for the tab just shown;
	 * FloatWindowBtnMy uses this same type for its own listener.
	 */
	public interface  PrepareLoadData{
		public void onLoadDynamicData();
	}
	
	/**
	 * Returns the class-wide static listener, which is null until setPrepareLoadListener is given
	 * one.
	 */
	public PrepareLoadData getPrepareLoadListener() {
		return prepareLoadListener;
	}

	/**
	 * Keeps a single listener for the whole class; a later call replaces it, and null turns
	 * notification off.
	 */
	public static void setPrepareLoadListener(PrepareLoadData prepareLoadListener) {
		FloatWindowBtnDynamic.prepareLoadListener = prepareLoadListener;
	}

	/**
	 * The static imageView, viewWidth and viewHeight are overwritten by each new instance; the
	 * size comes from the inflated layout params, so it may be a MATCH_PARENT or WRAP_CONTENT
	 * constant rather than pixels.
	 */
	public FloatWindowBtnDynamic(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.float_window_showbtn, this);
		imageView = (ImageView) findViewById(R.id.btn_show);
		viewWidth = imageView.getLayoutParams().width;
		viewHeight = imageView.getLayoutParams().height;
	}
	
	/**
	 * Works on the image view of the most recently constructed instance, so at least one instance
	 * must exist before it is called.
	 */
	public static void  setImageDrawable(Drawable drwable){
		imageView.setImageDrawable(drwable);
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 手指按下时，记录按下时手指在屏幕上的坐标值
			xDownInScreen = event.getRawX();
			// Y values drop the status bar height so they are counted from below the status bar;
			// getStatusBarHeight caches the value, so both subtractions use the same number.
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			break;
		case MotionEvent.ACTION_UP:
			// In this class only ACTION_DOWN writes these four fields, so after a press the
			// current and down positions are equal and the release counts as a tap.
			if (xDownInScreen == xInScreen && yDownInScreen == yInScreen) {
					Toast.makeText(getContext(), "动态", Toast.LENGTH_SHORT).show();
					if (MainActivity.mainImage.getVisibility()==View.GONE) {
						MainActivity.mainImage.setVisibility(View.VISIBLE);
					}
					else {
						MainActivity.mainImage.setVisibility(View.GONE);
					}
					if (FlaotWindowManager.isBtnWindowShowing()) {
						FlaotWindowManager.removeAllBtnWindow(mContext);
					}
					// Index 4 matches the viewIndex 4 case in FloatWindowSmallView, which
					// highlights this same icon when the button windows reopen.
					MainActivity.currentTabIndex = 4;
					MainActivity.setDisplayViewFlipper(MainActivity.currentTabIndex);
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_dynamic_1));
					FloatWindowBtnConversation.setImageDrawable(getResources().getDrawable(R.drawable.float_conversation_2));
					FloatWindowBtnContacts.setImageDrawable(getResources().getDrawable(R.drawable.float_contacts_2));
					FloatWindowBtnHome.setImageDrawable(getResources().getDrawable(R.drawable.float_home_2));
					FloatWindowBtnMy.setImageDrawable(getResources().getDrawable(R.drawable.float_my_2));
					// The listener runs last, after the tab switch and icon updates are done.
					if (prepareLoadListener != null) {
						prepareLoadListener.onLoadDynamicData();
					}
				} 
			break;
		}
		// Returning true for every action keeps this view receiving the rest of the gesture,
		// including the ACTION_UP that triggers the tap.
		return true;
	}

	/**
	 * 设置悬浮窗的参数
	 * 
	 * @param mParams
	 *            悬浮窗的参数
	 */
	public void setParams(WindowManager.LayoutParams mParams) {
		this.mParams = mParams;
	}

	/**
	 * 用于获取状态栏的高度。
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// Zero means not read yet; if the reflection throws, the value stays zero, Y is left
		// unadjusted, and the lookup is tried again on the next call.
		if (statusBarHeight == 0) {
			try {
				// Reads the platform's internal status_bar_height resource id by reflection, then
				// turns it into pixels for the current display.
				Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
				Object dimen = dimenClass.newInstance();
				Field field = dimenClass.getField("status_bar_height");
				int resourceId = (Integer) field.get(dimen);
				statusBarHeight = getResources().getDimensionPixelSize(resourceId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusBarHeight;
	}
}
