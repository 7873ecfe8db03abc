/*
 * Shows and hides a small floating window and a fan of five floating buttons drawn over other
 * apps. Every view, its window parameters and the chosen layout mode are held in static fields, so
 * at most one of each exists at a time. createSmallWindow adds the small window.
 * createAllBtnWindow computes each button's target point on an arc around the main button's
 * centre, turns it into a window position through getLayoutParams and adds all five.
 * removeAllBtnWindow takes them down and clears their parameters, and isBtnWindowShowing lets the
 * buttons check before removing. It also reports memory use as a percentage and builds a translate
 * animation.
 */
package com.drarinor.floatview;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * 悬浮窗口管理类
 */
public class FlaotWindowManager {
	
	/**
	 * 位于屏幕左上角
	 */
	public final static int UPPER_LEFT = 1;
	
	/**
	 * 位于屏幕右上角
	 */
	public final static int UPPER_RIGHT = 2;
	
	/**
	 * 位于屏幕左侧
	 */
	public final static int LEFT = 3;
	
	/**
	 * 位于屏幕右侧
	 */
	public final static int RIGHT = 4;
	
	/**
	 * 位于屏幕左下角
	 */
	public final static int LOWER_LEFT = 5;
	
	/**
	 * 位于屏幕右下角
	 */
	public final static int LOWER_RIGHT = 6;
	
	/**
	 * 按钮辐射出的距离
	 */
	public static int  TANGENT_LENGTH = 200;
	
	/**
	 * 悬浮小窗口
	 */
	private static FloatWindowSmallView smallWindow;

	/**
	 * 悬浮按钮,5个
	 */
	private static FloatWindowBtnConversation btnConversation;//会话
	private static FloatWindowBtnHome btnHome;//主页
	private static FloatWindowBtnContacts btnContacts;//通讯录
	private static FloatWindowBtnDynamic btnDynamic;//动态
	private static FloatWindowBtnMy btnMy;//我的
	
	/**
	 * 悬浮按钮的窗口参数
	 */
	private static LayoutParams btnConversationWindowParams;//会话
	private static LayoutParams btnMyWindowParams;
	private static LayoutParams btnHomeWindowParams;//主页
	private static LayoutParams btnContactsWindowParams;//通讯录
	private static LayoutParams btnDynamicWindowParams;//动态
	
	/**
	 * 悬浮小窗口的参数
	 */
	private static LayoutParams smallWindowParams;


	/**
	 * 用于控制在屏幕上添加或移除悬浮窗口
	 */
	private static WindowManager mWindowManager;

	/**
	 * 用于获取手机可用内存
	 */
	private static ActivityManager mActivityManager;

	/**
	 * 主按钮位于屏幕左上角，1，右上角，2，左侧，3，右侧，4，左下角，5，右下角，6
	 */
	private static int mainBtnLocation = UPPER_RIGHT;
	
	/**创建悬浮小窗口
	 * @param context
	 */
	public static void createSmallWindow(Context context) {
		// Converts 200 dip to pixels on every call, so the arc radius used by createAllBtnWindow
		// follows the display density; until this runs, the field holds 200 raw pixels.
		TANGENT_LENGTH = Contant.dip2px(context, 200);
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int screenWidth = display.getWidth();
		int screenHeight = display.getHeight();
		// The screen size is saved on every call, even when the small window already exists and
		// nothing else happens.
		Preferences.getInstance(context.getApplicationContext()).setIntPreference("screenWidth", screenWidth);
		Preferences.getInstance(context.getApplicationContext()).setIntPreference("screenHeight", screenHeight);
		
		// A second call while the window exists adds nothing, so the view is never added twice.
		if (smallWindow == null) {
			smallWindow = new FloatWindowSmallView(context);
			// removeSmallWindow clears only the view and keeps this params object, so a later call
			// reuses it with whatever x and y it then holds instead of the defaults below.
			if (smallWindowParams == null) {
				smallWindowParams = new LayoutParams();
				smallWindowParams.type = LayoutParams.TYPE_PHONE;
				smallWindowParams.format = PixelFormat.RGBA_8888;
				smallWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
						| LayoutParams.FLAG_NOT_FOCUSABLE;
				smallWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
				smallWindowParams.width = FloatWindowSmallView.viewWidth;
				smallWindowParams.height = FloatWindowSmallView.viewHeight;
				smallWindowParams.x = 0;
				// With gravity LEFT|TOP, x and y are pixel offsets from the top-left corner, so
				// the default spot is flush with the left edge with its top at half the screen
				// height.
				smallWindowParams.y = screenHeight / 2;
			}
			// The view is handed the same params object that addView receives.
			smallWindow.setParams(smallWindowParams);
			windowManager.addView(smallWindow, smallWindowParams);
		}
	}

	/**移除悬浮小窗口
	 * @param context
	 */
	public static void removeSmallWindow(Context context) {
		// Does nothing when no small window exists; nulling the field lets createSmallWindow build
		// and add a fresh view next time.
		if (smallWindow != null) {
			getWindowManager(context).removeView(smallWindow);
			smallWindow = null;
		}
	}



	/**创建悬浮按钮
	 * @param context
	 * @param screenWidth,屏幕宽度
	 * @param centerY,主按钮中心的纵坐标
	 * @param position,按钮在屏幕的位置
	 */
	public static void createAllBtnWindow(Context context, float screenWidth, float centerY, int position) {
		// Each (toXn, toYn) is button n's offset from the main button's centre on a circle of
		// radius R = sRadius + fRadius + TANGENT_LENGTH; if position matches none of the six
		// constants, all stay 0 and mainBtnLocation keeps its previous value.
		double toX0 = 0,toY0 = 0,toX1 = 0,toY1 = 0,toX2 = 0,toY2 = 0,toX3 = 0,toY3 = 0,toX4 = 0,toY4 = 0;
		// The conversation button's constructor is what sets viewWidth, and the radius is needed
		// before any button below is built, so 45 px stands in until one has been constructed.
		if (FloatWindowBtnConversation.viewWidth == 0) {
			FloatWindowBtnConversation.viewWidth = 45;
		}
		// Shifting right by one halves with integer division, e.g. 45 gives 22.
		double flaotSRadius =FloatWindowBtnConversation.viewWidth >> 1;//弹出按钮的半径
		double flaotFRadius =FloatWindowSmallView.viewWidth >> 1;//悬浮小窗口的半径

		Log.e("----------createAllBtnWindow-----------","centerY="+centerY);
		//辐射距离
		if(position == UPPER_LEFT){
			// Upper-left puts the buttons at 0, π/8, π/4, 3π/8 and π/2 from the horizontal.
			// Example with sRadius 22, fRadius 30 and TANGENT_LENGTH 200: R = 252, so button 1
			// lands at about (232.8, 96.4). UPPER_RIGHT mode makes getLayoutParams add toY to
			// centerY, so the fan grows downward.
			mainBtnLocation = UPPER_RIGHT;
			toX0 = 0 + flaotSRadius + flaotFRadius + TANGENT_LENGTH;
			toY0 = 0;
			toX1 = Math.cos(Math.PI / 8 )* (flaotSRadius + flaotFRadius +  TANGENT_LENGTH);
			toY1 = Math.sin(Math.PI / 8) * (flaotSRadius + flaotFRadius + TANGENT_LENGTH);
			toX2 = Math.cos(Math.PI / 4 )*  (flaotSRadius + flaotFRadius +  TANGENT_LENGTH);
			toY2 = Math.sin(Math.PI / 4) * (flaotSRadius + flaotFRadius + TANGENT_LENGTH);
			toX3 = Math.cos(Math.PI * 3 /8) * (flaotSRadius + flaotFRadius + TANGENT_LENGTH);
			toY3 = Math.sin(Math.PI * 3 / 8) * (flaotSRadius + flaotFRadius + TANGENT_LENGTH);
			// Swapping button 0's values puts button 4 at (0, R), straight below the centre.
			toX4 = toY0;
			toY4 = toX0;
		}else if(position == UPPER_RIGHT){
			mainBtnLocation = UPPER_RIGHT;
			// Mirrors the fan by subtracting the cosine term from screenWidth; getLayoutParams
			// adds fRadius back, so x ends at screenWidth − cos·R − sRadius.
			toX0 = screenWidth - (flaotSRadius + flaotFRadius + TANGENT_LENGTH) - flaotFRadius;
			toY0 = 0;
			toX1 = screenWidth - Math.cos(Math.PI / 8) * (flaotSRadius + flaotFRadius + TANGENT_LENGTH) - flaotFRadius ;
			toY1 = Math.sin(Math.PI / 8) * (flaotSRadius + flaotFRadius + TANGENT_LENGTH);
			toX2 = screenWidth - Math.cos(Math.PI / 4) * (flaotSRadius + flaotFRadius + TANGENT_LENGTH) - flaotFRadius ;
			toY2 = Math.sin(Math.PI / 4) * (flaotSRadius + flaotFRadius + TANGENT_LENGTH);
			toX3 = screenWidth - Math.cos(Math.PI * 3 / 8) * (flaotSRadius + flaotFRadius + TANGENT_LENGTH) - flaotFRadius;
			toY3 = Math.sin(Math.PI * 3 /8) * (flaotSRadius + flaotFRadius + TANGENT_LENGTH);
			// With no extra − fRadius here, getLayoutParams places button 4 at screenWidth −
			// 2·sRadius, roughly against the right edge, R below centerY.
			toX4 = screenWidth - (flaotSRadius + flaotFRadius);
			toY4 = flaotSRadius + flaotFRadius + TANGENT_LENGTH;
		}else if(position == LEFT){
			mainBtnLocation = UPPER_RIGHT;
			// Side positions spread the buttons over 30° to 150° from straight up, with sin for x
			// and cos for y. toY runs from +0.866·R through 0 (button 2) to −0.866·R, so the fan
			// opens rightward both below and above centerY.
			toX0 = (flaotSRadius + flaotFRadius + TANGENT_LENGTH) * Math.sin(Math.PI/6);
			toY0 = (flaotSRadius + flaotFRadius +  TANGENT_LENGTH) * Math.cos(Math.PI/6);
			toX1 = (flaotSRadius + flaotFRadius + TANGENT_LENGTH) * Math.sin(Math.PI * 2 / 6);
			toY1 = (flaotSRadius + flaotFRadius + TANGENT_LENGTH) * Math.cos(Math.PI * 2 / 6);
			toX2 = (flaotSRadius + flaotFRadius + TANGENT_LENGTH) * Math.sin(Math.PI * 3 / 6);
			toY2 = (flaotSRadius + flaotFRadius + TANGENT_LENGTH) * Math.cos(Math.PI * 3 / 6);
			toX3 = (flaotSRadius + flaotFRadius + TANGENT_LENGTH) * Math.sin(Math.PI * 4 / 6);
			toY3 = (flaotSRadius + flaotFRadius + TANGENT_LENGTH) * Math.cos(Math.PI * 4 / 6);
			toX4 = (flaotSRadius + flaotFRadius + TANGENT_LENGTH) * Math.sin(Math.PI * 5 / 6);
			toY4 = (flaotSRadius + flaotFRadius + TANGENT_LENGTH) * Math.cos(Math.PI * 5 / 6);
		}else if(position == RIGHT){
			mainBtnLocation = UPPER_RIGHT;
			// Mirror of LEFT: each x is taken from screenWidth, so the same angles open the fan
			// leftward.
			toX0 = screenWidth - (flaotSRadius + flaotFRadius + TANGENT_LENGTH) * Math.sin(Math.PI/6);
			toY0 = (flaotSRadius + flaotFRadius + TANGENT_LENGTH) * Math.cos(Math.PI/6);
			toX1 = screenWidth - (flaotSRadius + flaotFRadius + TANGENT_LENGTH) * Math.sin(Math.PI * 2 / 6);
			toY1 = (flaotSRadius + flaotFRadius + TANGENT_LENGTH) * Math.cos(Math.PI * 2 / 6);
			toX2 = screenWidth - (flaotSRadius + flaotFRadius + TANGENT_LENGTH) * Math.sin(Math.PI * 3 / 6);
			toY2 = (flaotSRadius + flaotFRadius + TANGENT_LENGTH) * Math.cos(Math.PI * 3 / 6);
			toX3 = screenWidth - (flaotSRadius + flaotFRadius + TANGENT_LENGTH) * Math.sin(Math.PI * 4 / 6);
			toY3 = (flaotSRadius + flaotFRadius + TANGENT_LENGTH) * Math.cos(Math.PI * 4 / 6);
			toX4 = screenWidth - (flaotSRadius + flaotFRadius + TANGENT_LENGTH) * Math.sin(Math.PI * 5 / 6);
			toY4 = (flaotSRadius + flaotFRadius + TANGENT_LENGTH) * Math.cos(Math.PI * 5 / 6);
		}else if(position == LOWER_LEFT){
			// Lower positions switch to UPPER_LEFT mode, which makes getLayoutParams subtract toY
			// from centerY, so the quarter-circle offsets fan upward; button 0 at (0, R) sits
			// straight above the centre.
			mainBtnLocation = UPPER_LEFT;
			toX0 = 0;
			toY0 = flaotSRadius + flaotFRadius + TANGENT_LENGTH;
			toX1 = Math.cos(Math.PI / 8 )* (flaotSRadius + flaotFRadius +  TANGENT_LENGTH);
			toY1 = Math.sin(Math.PI / 8) * (flaotSRadius + flaotFRadius + TANGENT_LENGTH);
			toX2 = Math.cos(Math.PI / 4 )*  (flaotSRadius + flaotFRadius +  TANGENT_LENGTH);
			toY2 = Math.sin(Math.PI / 4) * (flaotSRadius + flaotFRadius + TANGENT_LENGTH);
			toX3 = Math.cos(Math.PI * 3 /8) * (flaotSRadius + flaotFRadius + TANGENT_LENGTH);
			toY3 = Math.sin(Math.PI * 3 / 8) * (flaotSRadius + flaotFRadius + TANGENT_LENGTH);
			// Button 4 becomes (R, 0), level with the centre and to its right.
			toX4 = toY0;
			toY4 = toX0;
		}else if(position == LOWER_RIGHT){
			mainBtnLocation = UPPER_LEFT;
			// Lower-right: button 0 sits R above the centre near the right edge, and button 4 lies
			// level with the centre R to the left, reversing the upper-right order.
			toX0 = screenWidth - (flaotSRadius + flaotFRadius);
			toY0 = (flaotSRadius + flaotFRadius + TANGENT_LENGTH);;
			toX1 = screenWidth - Math.cos(Math.PI / 8) * (flaotSRadius + flaotFRadius + TANGENT_LENGTH) - flaotFRadius ;
			toY1 = Math.sin(Math.PI / 8) * (flaotSRadius + flaotFRadius + TANGENT_LENGTH);
			toX2 = screenWidth - Math.cos(Math.PI / 4) * (flaotSRadius + flaotFRadius + TANGENT_LENGTH) - flaotFRadius ;
			toY2 = Math.sin(Math.PI / 4) * (flaotSRadius + flaotFRadius + TANGENT_LENGTH);
			toX3 = screenWidth - Math.cos(Math.PI * 3 / 8) * (flaotSRadius + flaotFRadius + TANGENT_LENGTH) - flaotFRadius;
			toY3 = Math.sin(Math.PI * 3 /8) * (flaotSRadius + flaotFRadius + TANGENT_LENGTH);
			toX4 = screenWidth - (flaotSRadius + flaotFRadius + TANGENT_LENGTH) - flaotFRadius;
			toY4 = 0;
		}
		
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		//会话
		if(btnConversation == null){
			// A button and its params are built only while the button field is null;
			// removeAllBtnWindow nulls both, so the next show recomputes positions from the
			// current centerY and position.
			btnConversation = new FloatWindowBtnConversation(context);
			if(btnConversationWindowParams == null){
				btnConversationWindowParams = getLayoutParams(0,centerY,toX0,toY0,flaotSRadius,flaotFRadius,mainBtnLocation);
			}
		}
		
		
		//动态
		if(btnDynamic == null){
			btnDynamic = new FloatWindowBtnDynamic(context);
			if(btnDynamicWindowParams == null){
				btnDynamicWindowParams = getLayoutParams(1,centerY,toX1,toY1,flaotSRadius,flaotFRadius,mainBtnLocation);
			}
		
		}
		
		//主页
		if(btnHome == null){
			btnHome = new FloatWindowBtnHome(context);
			if(btnHomeWindowParams == null){
				btnHomeWindowParams = getLayoutParams(2,centerY,toX2,toY2,flaotSRadius,flaotFRadius,mainBtnLocation);
			}
		
		}
		//通讯录
		if(btnContacts == null){
			btnContacts = new FloatWindowBtnContacts(context);
			if(btnContactsWindowParams == null){
				btnContactsWindowParams = getLayoutParams(3,centerY,toX3,toY3,flaotSRadius,flaotFRadius,mainBtnLocation);
			}
		
		}
		
		if(btnMy == null){
			btnMy = new FloatWindowBtnMy(context);
			if(btnMyWindowParams == null){
				btnMyWindowParams = getLayoutParams(4,centerY,toX4,toY4,flaotSRadius,flaotFRadius,mainBtnLocation);
			}
		
		}
		
		// Each view is handed the same params object that addView uses for its window.
		btnConversation.setParams(btnConversationWindowParams);
		windowManager.addView(btnConversation, btnConversationWindowParams);
		btnDynamic.setParams(btnDynamicWindowParams);
		windowManager.addView(btnDynamic, btnDynamicWindowParams);
		btnHome.setParams(btnHomeWindowParams);
		windowManager.addView(btnHome, btnHomeWindowParams);
		btnContacts.setParams(btnContactsWindowParams);
		windowManager.addView(btnContacts, btnContactsWindowParams);
		btnMy.setParams(btnMyWindowParams);
		windowManager.addView(btnMy, btnMyWindowParams);
		
	}
	
	/**
	 * Turns an offset from the main button's centre into a top-left window position. x = toX +
	 * bigRadius − smallRadius, and y = verticalSpace ± toY − half the button height, adding toY in
	 * UPPER_RIGHT mode and subtracting otherwise. Example: toX 232.8, toY 96.4, centerY 500, radii
	 * 30 and 22, height 45 gives x = 240 and y = 574.
	 */
	private static LayoutParams getLayoutParams(int flag, float verticalSpace, double toX, double toY, double smallFLoatRadius, double bigFLoatRadius, int position){
		LayoutParams btnWindowParams = new LayoutParams();
		btnWindowParams.type = LayoutParams.TYPE_PHONE;
		btnWindowParams.format = PixelFormat.RGBA_8888;
		btnWindowParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_NOT_FOCUSABLE;
		btnWindowParams.gravity = Gravity.LEFT | Gravity.TOP;
		// All five windows take the conversation button's recorded size.
		btnWindowParams.width = FloatWindowBtnConversation.viewWidth;
		btnWindowParams.height = FloatWindowBtnConversation.viewHeight;
		double offsetX,offsetY;
		//辐射距离
		if(position == UPPER_RIGHT){
			offsetX = toX + bigFLoatRadius - smallFLoatRadius;
			offsetY = verticalSpace + toY - (FloatWindowBtnConversation.viewHeight>>1);
		}else{
			offsetX = toX + bigFLoatRadius - smallFLoatRadius;
			offsetY = verticalSpace - toY - (FloatWindowBtnConversation.viewHeight>>1);
		}
		// The int cast drops the fraction toward zero, e.g. 240.8 becomes 240.
		btnWindowParams.x = (int)offsetX;
		btnWindowParams.y = (int)offsetY;
		return btnWindowParams;
	}

	/**
	 * 将悬浮按钮从屏幕上移除。
	 * 
	 * @param context
	 */
	public static void removeAllBtnWindow(Context context) {
		// Only btnConversation is checked, because createAllBtnWindow creates and adds all five buttons
		// together.
		if (btnConversation != null) {
			WindowManager windowManager = getWindowManager(context);
			windowManager.removeView(btnConversation);
			windowManager.removeView(btnContacts);
			windowManager.removeView(btnHome);
			windowManager.removeView(btnDynamic);
			windowManager.removeView(btnMy);
			// Clearing the params too makes createAllBtnWindow recompute every position on its
			// next call, rather than reusing an old spot for a new side or height.
			btnDynamicWindowParams = null;
			btnContactsWindowParams = null;
			btnHomeWindowParams = null;
			btnConversationWindowParams = null;
			btnMyWindowParams = null;
			btnContacts = null;
			btnHome = null;
			btnDynamic = null;
			btnConversation = null;
			btnMy = null;
		}
	}

	/**
	 * 是否有悬浮按钮显示在屏幕上。
	 * 
	 * @return 有悬浮按钮在显示返回true，没有显示则返回false。
	 */
	public static boolean isBtnWindowShowing() {
		// btnConversation stands for all five buttons.
		return btnConversation != null;
	}
	/**
	 * 是否有悬浮小窗口显示在屏幕上。
	 * 
	 * @return 有悬浮小窗口在显示返回true，没有显示则返回false。
	 */
	public static boolean isWindowShowing() {
		// True from createSmallWindow until removeSmallWindow.
		return smallWindow != null;
	}

	/**
	 * 如果WindowManager还未创建，则创建一个新的WindowManager返回。否则返回当前已创建的WindowManager。
	 * 
	 * @param context
	 * @return WindowManager的实例，用于控制在屏幕上添加或移除悬浮窗口。
	 */
	public static WindowManager getWindowManager(Context context) {
		// The service is looked up once from the first context given and reused for later calls,
		// whatever context they pass.
		if (mWindowManager == null) {
			mWindowManager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
		}
		return mWindowManager;
	}

	/**
	 * 如果ActivityManager还未创建，则创建一个新的ActivityManager返回。否则返回当前已创建的ActivityManager。
	 * 
	 * @param context
	 * @return ActivityManager的实例，用于获取手机可用内存。
	 */
	private static ActivityManager getActivityManager(Context context) {
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
		return mActivityManager;
	}
	/**
	 * 计算已使用内存的百分比，并返回。
	 * 
	 * @param context
	 * @return 已使用内存的百分比，以字符串形式返回。
	 */
	public static String getUsedPercentValue(Context context) {
		try {
			// The first line of /proc/meminfo is taken as the total; stripping every non-digit
			// leaves the kilobyte count, e.g. "MemTotal: 2000000 kB" gives 2000000.
			BufferedReader br = new BufferedReader(new FileReader("/proc/meminfo"), 2048);
			String memoryLine = br.readLine();
			String subMemoryLine = memoryLine.substring(memoryLine
					.indexOf("MemTotal:"));
			br.close();
			long totalMemorySize = Integer.parseInt(subMemoryLine.replaceAll(
					"\\D+", ""));
			// availMem is in bytes, so dividing by 1024 gives kilobytes like the total. With
			// 2000000 kB total and 500000 kB available, 1500000 / 2000000.0 · 100 = 75, returned
			// as "75%".
			long availableSize = getAvailableMemory(context) / 1024;
			int percent = (int) ((totalMemorySize - availableSize)
					/ (float) totalMemorySize * 100);
			return percent + "%";
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached only after an IOException; a fixed label is returned in place of a percentage.
		return "悬浮窗";
	}
	/**
	 * 获取手机当前可用内存。
	 * 
	 * @param context
	 * @return 可用内存的字节数。
	 */
	private static long getAvailableMemory(Context context) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		getActivityManager(context).getMemoryInfo(mi);
		return mi.availMem;
	}

	/**按钮返回的动画
	 * @param fromXValue
	 * @param toXValue
	 * @param fromYValue
	 * @param toYValue
	 * @param durationMillis
	 * @return
	 */
	public static Animation floatWindowAnimation(float fromXValue, float toXValue, float fromYValue, float toYValue,
			long durationMillis) {
		// ABSOLUTE values are pixel offsets from the view's own laid-out position, not screen
		// coordinates.
		Animation animation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, fromXValue,
				TranslateAnimation.ABSOLUTE, toXValue,
				TranslateAnimation.ABSOLUTE, fromYValue,
				TranslateAnimation.ABSOLUTE, toYValue);
		animation.setDuration(durationMillis);
		// fillAfter keeps the view drawn at the end offset once the animation finishes, though its
		// layout position does not change.
		animation.setFillAfter(true);
		return animation;
	}

}
