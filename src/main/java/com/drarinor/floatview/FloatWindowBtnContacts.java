/*
 * A floating button that, when tapped, switches the main screen to tab 3, toggles
 * MainActivity.mainImage and closes the whole button fan through FlaotWindowManager. It then marks
 * itself selected with the _1 image and gives the other four buttons their _2 images. Its size and
 * image view are static fields written by the constructor, so the manager and the other buttons
 * reach them without holding this instance.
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

import com.drarinor.activity.MainActivity;
import com.bravonor.codemonkey.R;

import java.lang.reflect.Field;

/**
 * 通讯录按钮
 * 
 */
public class FloatWindowBtnContacts extends LinearLayout {
	
	/**
	 * 记录按钮的宽度
	 */
	public static int viewWidth;
	
	/**
	 * 记录按钮的高度
	 */
	public static int viewHeight;

	/**
	 * 记录系统状态栏的高度
	 */
	private static int statusBarHeight;

	/**
	 * 按钮的布局参数
	 */
	private WindowManager.LayoutParams mParams;

	/**
	 * 记录当前手指位置在屏幕上的横坐标值
	 */
	private float xInScreen;

	/**
	 * 记录当前手指位置在屏幕上的纵坐标值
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
	 * 按钮显示图片控件
	 */
	private static ImageView imageView;
	
	/**
	 * 按钮视图
	 */
	View view;
	
	/**
	 * 上下文
	 */
	private Context mContext;
	

	public FloatWindowBtnContacts(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.float_window_appbtn, this);
		imageView = (ImageView) findViewById(R.id.btn_app);
		// The size is the ImageView's declared layout size, taken before any measuring; each new
		// instance overwrites the shared values.
		viewWidth = imageView.getLayoutParams().width;
        viewHeight = imageView.getLayoutParams().height;
	}
	
	/**设置按钮图片
	 * @param draw
	 */
	public static void setImageDrawable(Drawable draw) {
		// Works only after a constructor has run, since that sets the static image view, and it
		// changes the most recently built button's image.
		imageView.setImageDrawable(draw);
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onWindowFocusChanged(boolean)
	 * 监听当前窗口焦点变化
	 */
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		viewWidth = view.getWidth();
		viewHeight = view.getHeight();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View#onTouchEvent(android.view.MotionEvent)
	 * 监听按钮的触摸事件
	 */
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 手指按下时，记录按下时的坐标
			xDownInScreen = event.getRawX();
			// Raw coordinates are screen-relative; subtracting the status bar height measures y
			// from below the bar.
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			break;
		case MotionEvent.ACTION_UP:
			// Only ACTION_DOWN writes xInScreen and yInScreen, so after a down on this view they
			// equal the down values and every release counts as a tap.
			if (xDownInScreen == xInScreen && yDownInScreen == yInScreen) {
				// 手指移动的距离为0，视为点击事件
				//点击事件，点击触发首页显示隐藏
				if (MainActivity.mainImage.getVisibility() == View.GONE) {
					MainActivity.mainImage.setVisibility(View.VISIBLE);
				}else{
					MainActivity.mainImage.setVisibility(View.GONE);
				}
				if(FlaotWindowManager.isBtnWindowShowing()){
					// Removing the fan also drops this button's own window; the static image views
					// stay reachable for the swaps below.
					FlaotWindowManager.removeAllBtnWindow(mContext);
				}
				//切换到通讯录页，并更新各按钮图片
				MainActivity.currentTabIndex = 3; 
				MainActivity.setDisplayViewFlipper(3);
				imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_contacts_1));
				FloatWindowBtnConversation.setImageDrawable(getResources().getDrawable(R.drawable.float_conversation_2));
				FloatWindowBtnDynamic.setImageDrawable(getResources().getDrawable(R.drawable.float_dynamic_2));
				FloatWindowBtnHome.setImageDrawable(getResources().getDrawable(R.drawable.float_home_2));
				FloatWindowBtnMy.setImageDrawable(getResources().getDrawable(R.drawable.float_my_2));
			} 
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		default:
			break;
		}
		return true;
	}

	/**设置按钮的布局参数
	 * @param params
	 */
	public void setParams(WindowManager.LayoutParams params) {
		mParams = params;
	}



	/**
	 * 用于获取状态栏的高度。
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// A cached 0 means not yet found. The status_bar_height id is read from the platform's
		// internal dimen class by reflection; if that fails, the height stays 0 and is retried on
		// the next touch.
		if (statusBarHeight == 0) {
			try {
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
