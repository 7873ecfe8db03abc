/*
 * Floating button for the "my" tab. Its constructor publishes the image view and its size through
 * static fields, as the other tab buttons do. A tap switches MainActivity to tab 1 and toggles
 * MainActivity.mainImage. It also closes the button windows, highlights the "my" icon while
 * dimming the other four, and then calls a static PrepareLoadData listener borrowed from
 * FloatWindowBtnDynamic. This button shows no Toast. showWifiSetting opens the system Wi-Fi
 * settings.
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

import com.drarinor.activity.MainActivity;
import com.bravonor.codemonkey.R;

import java.lang.reflect.Field;

/**
 * 我的界面悬浮按钮
 */

public class FloatWindowBtnMy extends LinearLayout {
	/**
	 * 记录所有图片按钮的宽度
	 */
	public static int viewWidth;
	/**
	 * 记录所有图片按钮的高度
	 */
	public static int viewHeight;
	/**
	 * 记录系统状态栏的高度
	 */
	private static int statusBarHeight;
	/**
	 * 该悬浮窗图片
	 */
	public static  ImageView imageView; 
	/**
	 * 悬浮窗的参数
	 */
	private WindowManager.LayoutParams mParams;
	/**
	 * 上下文
	 */
	private Context mContext;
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
	private  static FloatWindowBtnDynamic.PrepareLoadData prepareLoadListener = null;
	
	/**
	 * This listener is a separate static field from FloatWindowBtnDynamic's, so each class must be
	 * given one; both end up calling onLoadDynamicData.
	 */
	public static void setPrepareLoadListener(FloatWindowBtnDynamic.PrepareLoadData prepareLoadListener) {
		FloatWindowBtnMy.prepareLoadListener = prepareLoadListener;
	}

	/**
	 * The static size fields come from layout params and are replaced by each instance, so they
	 * may hold MATCH_PARENT or WRAP_CONTENT values instead of pixels.
	 */
	public FloatWindowBtnMy(Context context) {
		super(context);
		mContext = context;
		LayoutInflater.from(context).inflate(R.layout.float_window_my, this);
		imageView = (ImageView) findViewById(R.id.btn_my);
		viewWidth = imageView.getLayoutParams().width;
		viewHeight = imageView.getLayoutParams().height;
	}
	
	/**
	 * Targets the image view of the last instance built; it needs the constructor to have run at
	 * least once.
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
			// Y is counted from below the status bar; the height is fetched once and cached in the
			// static field.
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			break;
		case MotionEvent.ACTION_UP:
			// The current-position fields are written only on ACTION_DOWN in this class, so a
			// press and release always match here.
			if (xDownInScreen == xInScreen && yDownInScreen == yInScreen) {
					/**
					 * 修改选项卡指示
					 */
					MainActivity.currentTabIndex =1;
					// Index 1 matches the viewIndex 1 case in FloatWindowSmallView, which
					// highlights the same "my" icon when the windows reopen.
					MainActivity.setDisplayViewFlipper(MainActivity.currentTabIndex);
					if (MainActivity.mainImage.getVisibility()==View.GONE) {
						MainActivity.mainImage.setVisibility(View.VISIBLE);
					}
					else {
						MainActivity.mainImage.setVisibility(View.GONE);
					}
					//移除按钮悬浮窗
					if (FlaotWindowManager.isBtnWindowShowing()) {
						FlaotWindowManager.removeAllBtnWindow(mContext);
					}
					//修改按钮图片
					imageView.setImageDrawable(getResources().getDrawable(R.drawable.float_my_1));
					// The four static sibling setters act on each sibling's last-built image view,
					// so all of those buttons must already exist.
					FloatWindowBtnConversation.setImageDrawable(getResources().getDrawable(R.drawable.float_conversation_2));
					FloatWindowBtnDynamic.setImageDrawable(getResources().getDrawable(R.drawable.float_dynamic_2));
					FloatWindowBtnHome.setImageDrawable(getResources().getDrawable(R.drawable.float_home_2));
					FloatWindowBtnContacts.setImageDrawable(getResources().getDrawable(R.drawable.float_contacts_2));
					// Runs after the tab switch and icon changes, so the listener sees tab 1
					// already shown.
					if (prepareLoadListener != null) {
						prepareLoadListener.onLoadDynamicData();
					}
				}
			break;
		}
		// Returning true claims the whole gesture, so ACTION_UP reaches this view after
		// ACTION_DOWN.
		return true;
	}
	
	
	/**
	 * 进入系统Wifi设置界面
	 */
	public  void showWifiSetting(){
		// NEW_TASK lets the settings screen start from a context that may not be an Activity.
		Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getContext().startActivity(intent);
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
		// A result of zero leaves the cache empty, so a failed reflection lookup is retried on
		// each later call.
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
