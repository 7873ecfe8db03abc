/*
 * A floating button that, when tapped, shows a short toast, switches the main screen to tab 2,
 * toggles MainActivity.mainImage and closes the button fan. It then shows itself selected with the
 * _1 image while the other four get their _2 images. FlaotWindowManager uses this button's
 * recorded size for every button's window and for the arc radius, so constructing it fixes the
 * fan's geometry.
 */
package com.drarinor.floatview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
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
 * 会话按钮
 * 
 */
public class FloatWindowBtnConversation extends LinearLayout {
	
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
	 * 按钮图片
	 */
	private static ImageView imageview;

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
	 * 上下文
	 */
	private Context mContext;
	

	public FloatWindowBtnConversation(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.float_window_wifibtn, this);
		imageview = (ImageView) findViewById(R.id.btn_wifi);
		// Takes the ImageView's declared layout size; createAllBtnWindow reads viewWidth for the
		// radius before building this button, falling back to 45 while it is still 0.
		viewWidth = imageview.getLayoutParams().width;
        viewHeight = imageview.getLayoutParams().height;
	}
	
	/**设置按钮图片
	 * @param draw
	 */
	public static void setImageDrawable(Drawable draw) {
		// Needs a constructor to have run first, since that sets the static image view; it changes
		// the most recently built button's image.
		imageview.setImageDrawable(draw);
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
			// Subtracting the status bar height measures y from below the bar rather than from the
			// top of the screen.
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			break;
		case MotionEvent.ACTION_UP:
			// Only ACTION_DOWN writes these fields, so after a down on this view the values match
			// and each release is handled as a tap.
			if (xDownInScreen == xInScreen && yDownInScreen == yInScreen) {
				// 手指移动的距离为0，视为点击事件
				//点击事件，点击触发首页显示隐藏
				Toast.makeText(getContext(), "会话", Toast.LENGTH_SHORT).show();
				if (MainActivity.mainImage.getVisibility() == View.GONE) {
					MainActivity.mainImage.setVisibility(View.VISIBLE);
				}else{
					MainActivity.mainImage.setVisibility(View.GONE);
				}
				
				//设置当前选中
				MainActivity.currentTabIndex = 2; 
				// The tab is set and the page switched before the fan is removed, while the
				// contacts button removes the fan first; both end with the same image swap.
				MainActivity.setDisplayViewFlipper(2);
				//点击后悬浮窗消失
				if(FlaotWindowManager.isBtnWindowShowing()){
					FlaotWindowManager.removeAllBtnWindow(mContext);
				}
					imageview.setImageDrawable(getResources().getDrawable(R.drawable.float_conversation_1));
					FloatWindowBtnContacts.setImageDrawable(getResources().getDrawable(R.drawable.float_contacts_2));
					FloatWindowBtnDynamic.setImageDrawable(getResources().getDrawable(R.drawable.float_dynamic_2));
					FloatWindowBtnHome.setImageDrawable(getResources().getDrawable(R.drawable.float_home_2));
					FloatWindowBtnMy.setImageDrawable(getResources().getDrawable(R.drawable.float_my_2));
			} 
			break;
		}
		return true;
	}

	/**
	 * 打开系统的WIFI设置
	 */
	public void showWifiSetting() {
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		// NEW_TASK lets startActivity work from the view's context even when that context is not
		// an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
	}

	/**
	 * 设置按钮的布局参数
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
		// The id is read once by reflection from the platform's internal dimen class and cached; a
		// failed lookup leaves 0 and is retried on the next touch.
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
