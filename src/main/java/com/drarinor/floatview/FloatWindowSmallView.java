/*
 * Draggable small floating window that opens and closes the five tab buttons. On ACTION_DOWN it
 * records where the finger grabbed the view. ACTION_MOVE makes the window follow the finger and
 * closes the button windows once the drag passes 20 pixels. ACTION_UP with less movement than that
 * counts as a tap. A tap toggles MainActivity.mainImage and then either closes the button windows
 * or opens them in a layout chosen by where the window's center lies, after which the icons are
 * set to match the displayed ViewFlipper child. After every release the window snaps to the nearer
 * side edge, so setParams must be called before the first touch.
 */
package com.drarinor.floatview;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.drarinor.activity.MainActivity;
import com.drarinor.contants.Contant;
import com.drarinor.db.Preferences;
import com.bravonor.codemonkey.R;

import java.lang.reflect.Field;

/**
 * 小悬浮窗界面，接收点击事件用于开启和关闭按钮悬浮窗，
 * 还接收ACTION_MOVE、ACTION_UP MotionEvent 用于拖动界面和停靠屏幕边缘
 */

public class FloatWindowSmallView extends LinearLayout {
	/**
	 * 记录小悬浮窗的宽度
	 */
	public static int viewWidth;
	/**
	 * 记录小悬浮窗的高度
	 */
	public static int viewHeight;
	/**
	 * 记录系统状态栏的高度
	 */
	private static int statusBarHeight;
	/**
	 * 用于控制在屏幕上添加或移除悬浮窗
	 */
	private WindowManager windowManager;
	/**
	 * 上下文
	 */
	private Context mContext;
	/**
	 * 用于更新小悬浮窗的位置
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
	 * 记录手指按下时在小悬浮窗的View上的横坐标的值
	 */
	private float xInView;
	/**
	 * 记录手指按下时在小悬浮窗的View上的纵坐标的值
	 */
	private float yInView;
	/**
	 * 记录屏幕的宽度
	 */
	public static float screenWidth;
	/**
	 * 记录屏幕的高度
	 */
	public static float screenHeiht;
	
	/**
	 * Built in the constructor; when the button windows are closed here, pending
	 * REMOVE_ALL_FLOAT_WINDOW messages are removed from it so a queued removal cannot fire later.
	 */
	private Handler handler;
	
	/**
	 * 移除所有按钮悬浮窗的消息
	 */
	private static final int REMOVE_ALL_FLOAT_WINDOW=101;
	
	/**
	 * Screen height and width come from Preferences with defaults of 800 and 480 when the keys are
	 * absent; they are static, so each new instance refreshes them for all.
	 */
	public FloatWindowSmallView(Context context) {
		super(context);
		mContext = context;
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		LayoutInflater.from(context).inflate(R.layout.float_window_small, this);
		View view = findViewById(R.id.small_window_layout);
		screenHeiht = Preferences.getInstance(context.getApplicationContext()).getIntPreference("screenHeight", 800);
		screenWidth = Preferences.getInstance(context.getApplicationContext()).getIntPreference("screenWidth", 480);
		viewWidth = view.getLayoutParams().width;
		viewHeight = view.getLayoutParams().height;
		// The no-argument Handler constructor binds to the Looper of the thread that builds this
		// view.
		handler = new FloatWindowHandler(context);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 手指按下时，记录按下时手指在屏幕上的坐标值
			xInView = event.getX();
			yInView = event.getY();
			xDownInScreen = event.getRawX();
			yDownInScreen = event.getRawY() - getStatusBarHeight();
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			break;
		case MotionEvent.ACTION_UP:
			// Movement of up to 20 pixels on each axis still counts as a tap, e.g. 15 right and 19
			// down; 21 on either axis makes it a drag.
			if (Math.abs(xDownInScreen - xInScreen) <= 20
					&& Math.abs(yDownInScreen - yInScreen) <= 20) {
				/**
				 * 触发提示图片窗口
				 */
				if (MainActivity.mainImage.getVisibility()==View.GONE) {
					MainActivity.mainImage.setVisibility(View.VISIBLE);
				}
				else {
					MainActivity.mainImage.setVisibility(View.GONE);
				}
				// 判断按钮悬浮窗是否正在显示
				if (FlaotWindowManager.isBtnWindowShowing()) {
					// Closing also drops any queued REMOVE_ALL_FLOAT_WINDOW so the handler does
					// not act on windows opened afterwards.
					FlaotWindowManager.removeAllBtnWindow(mContext);
					
					if (handler != null) {
						handler.removeMessages(REMOVE_ALL_FLOAT_WINDOW);
					}
				} else {
					// The window's on-screen top-left is finger position minus in-view offset, and
					// half the view size is added to reach its center; e.g. xInScreen 100, xInView
					// 10, viewWidth 60 gives 100 - 10 + 30 = 120.
					float tangentCenterX = xInScreen - xInView
							+ (FloatWindowSmallView.viewWidth >> 1);
					float tangentCenterY = yInScreen - yInView
							+ (FloatWindowSmallView.viewHeight >> 1);
					Log.e("-----------悬浮窗左边----------", xInView + "    " + yInView);
					Log.e("-----------圆心X，Y坐标----------", tangentCenterX + "    "
							+ tangentCenterY);
					// 先判断圆心是否靠近屏幕左侧
					if (tangentCenterX < Contant
							.dip2px(mContext, 200)) {
						// This branch runs when center X is under dip2px(200); center Y above
						// screenHeiht minus dip2px(150) picks the bottom corner, above dip2px(150)
						// picks the middle side, and anything else picks the top corner.
						if (tangentCenterY > screenHeiht
								- Contant.dip2px(mContext, 150)) {
							// 圆心靠近屏幕底部
							FlaotWindowManager.TANGENT_LENGTH = Contant.dip2px(
									mContext, 150);
							// TANGENT_LENGTH is a FlaotWindowManager static set right before each
							// create call: dip2px(150) for the corner layouts and dip2px(100) for
							// the middle ones; screenWidth and center Y are passed with the layout
							// constant.
							FlaotWindowManager.createAllBtnWindow(mContext,
									screenWidth, tangentCenterY, FlaotWindowManager.LOWER_LEFT);
						} else if (tangentCenterY > Contant.dip2px(mContext, 150)) {
							// 圆心位于屏幕中部
							FlaotWindowManager.TANGENT_LENGTH = Contant.dip2px(
									mContext, 100);
							FlaotWindowManager.createAllBtnWindow(mContext,
									screenWidth, tangentCenterY, FlaotWindowManager.LEFT);
						} else {
							// 圆心靠近屏幕顶部
							FlaotWindowManager.TANGENT_LENGTH = Contant.dip2px(
									mContext, 150);
							FlaotWindowManager.createAllBtnWindow(mContext,
									screenWidth, tangentCenterY, FlaotWindowManager.UPPER_LEFT);
						}
					} else {
						// Mirror of the left-side rules for centers at or beyond dip2px(200),
						// using the same vertical bands with the RIGHT layout constants.
						if (tangentCenterY > screenHeiht
								- Contant.dip2px(mContext, 150)) {
							// 圆心靠近屏幕底部
							FlaotWindowManager.TANGENT_LENGTH = Contant.dip2px(
									mContext, 150);
							FlaotWindowManager.createAllBtnWindow(mContext,
									screenWidth, tangentCenterY, FlaotWindowManager.LOWER_RIGHT);
						} else if (tangentCenterY > Contant.dip2px(mContext, 150)) {
							// 圆心位于屏幕中部
							FlaotWindowManager.TANGENT_LENGTH = Contant.dip2px(
									mContext, 100);
							FlaotWindowManager.createAllBtnWindow(mContext,
									screenWidth, tangentCenterY, FlaotWindowManager.RIGHT);
						} else {
							// 圆心靠近屏幕顶部
							FlaotWindowManager.TANGENT_LENGTH = Contant.dip2px(
									mContext, 150);
							FlaotWindowManager.createAllBtnWindow(mContext,
									screenWidth, tangentCenterY, FlaotWindowManager.UPPER_RIGHT);
						}
					}
					// The displayed child index picks the highlighted icon: 0 home, 1 my, 2
					// conversation, 3 contacts, 4 dynamic; these match the tab indices the button
					// classes set on tap, and an index outside 0 to 4 changes no icons.
					int viewIndex = MainActivity.mainViewFlipper.getDisplayedChild();
					if (viewIndex == 0) {
						FloatWindowBtnConversation.setImageDrawable(getResources().getDrawable(R.drawable.float_conversation_2));
						FloatWindowBtnContacts.setImageDrawable(getResources().getDrawable(R.drawable.float_contacts_2));
						FloatWindowBtnDynamic.setImageDrawable(getResources().getDrawable(R.drawable.float_dynamic_2));
						FloatWindowBtnHome.setImageDrawable(getResources().getDrawable(R.drawable.float_home_1));
						FloatWindowBtnMy.setImageDrawable(getResources().getDrawable(R.drawable.float_my_2));
					}
					else if (viewIndex == 1) {
						FloatWindowBtnConversation.setImageDrawable(getResources().getDrawable(R.drawable.float_conversation_2));
						FloatWindowBtnContacts.setImageDrawable(getResources().getDrawable(R.drawable.float_contacts_2));
						FloatWindowBtnDynamic.setImageDrawable(getResources().getDrawable(R.drawable.float_dynamic_2));
						FloatWindowBtnHome.setImageDrawable(getResources().getDrawable(R.drawable.float_home_2));
						FloatWindowBtnMy.setImageDrawable(getResources().getDrawable(R.drawable.float_my_1));
					}
					else if (viewIndex == 2) {
						FloatWindowBtnConversation.setImageDrawable(getResources().getDrawable(R.drawable.float_conversation_1));
						FloatWindowBtnContacts.setImageDrawable(getResources().getDrawable(R.drawable.float_contacts_2));
						FloatWindowBtnDynamic.setImageDrawable(getResources().getDrawable(R.drawable.float_dynamic_2));
						FloatWindowBtnHome.setImageDrawable(getResources().getDrawable(R.drawable.float_home_2));
						FloatWindowBtnMy.setImageDrawable(getResources().getDrawable(R.drawable.float_my_2));
					}
					else if (viewIndex == 3) {
						FloatWindowBtnConversation.setImageDrawable(getResources().getDrawable(R.drawable.float_conversation_2));
						FloatWindowBtnContacts.setImageDrawable(getResources().getDrawable(R.drawable.float_contacts_1));
						FloatWindowBtnDynamic.setImageDrawable(getResources().getDrawable(R.drawable.float_dynamic_2));
						FloatWindowBtnHome.setImageDrawable(getResources().getDrawable(R.drawable.float_home_2));
						FloatWindowBtnMy.setImageDrawable(getResources().getDrawable(R.drawable.float_my_2));
					}
					else if (viewIndex == 4) {
						FloatWindowBtnConversation.setImageDrawable(getResources().getDrawable(R.drawable.float_conversation_2));
						FloatWindowBtnContacts.setImageDrawable(getResources().getDrawable(R.drawable.float_contacts_2));
						FloatWindowBtnDynamic.setImageDrawable(getResources().getDrawable(R.drawable.float_dynamic_1));
						FloatWindowBtnHome.setImageDrawable(getResources().getDrawable(R.drawable.float_home_2));
						FloatWindowBtnMy.setImageDrawable(getResources().getDrawable(R.drawable.float_my_2));
					}
				}
			}
			// 如果手指离开屏幕时，xInScreen小于等于screenWidth/2，则将小悬浮窗的X坐标设置为0
			if (xInScreen <= screenWidth / 2) {
				// Runs after both taps and drags; e.g. with screenWidth 480, a release at X 200
				// snaps to x 0, and Y keeps the window's top at yInScreen minus yInView.
				mParams.x = 0;
				mParams.y = (int) (yInScreen - yInView);
			} else {
				// A release at X 300 on a 480-wide screen puts the window flush with the right
				// edge at 480 minus viewWidth.
				mParams.x = (int) (screenWidth - viewWidth);
				mParams.y = (int) (yInScreen - yInView);
			}
			// 更新悬浮窗位置
			windowManager.updateViewLayout(this, mParams);
			
			break;
		case MotionEvent.ACTION_MOVE:
			// Only this case updates the current position, so the ACTION_UP tap test measures the
			// distance from the press to the last move.
			xInScreen = event.getRawX();
			yInScreen = event.getRawY() - getStatusBarHeight();
			if (Math.abs(xDownInScreen - xInScreen) > 20
					|| Math.abs(yDownInScreen - yInScreen) > 20) {
				// Once the drag passes 20 pixels, any open button windows close and the delayed
				// removal is cancelled; the window keeps following the finger either way.
				if (FlaotWindowManager.isBtnWindowShowing()) {
					FlaotWindowManager.removeAllBtnWindow(getContext());
					
					if (handler!=null) {
						handler.removeMessages(REMOVE_ALL_FLOAT_WINDOW);
					}
				}
			}
			// 手指移动的时候更新小悬浮窗的位置
			updateViewPosition();
			break;
		}
		return true;
	}
	/**
	 * Static nested class, so it keeps only the context it is given and no reference to the view;
	 * it handles REMOVE_ALL_FLOAT_WINDOW and ignores other message codes.
	 */
	private static class FloatWindowHandler extends Handler {
		Context handlerContext;
		FloatWindowHandler(Context context){
			handlerContext = context;
		}
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Checks isBtnWindowShowing first because the windows may already have been closed by
			// a tap or drag.
			case REMOVE_ALL_FLOAT_WINDOW:	
				if (FlaotWindowManager.isBtnWindowShowing()) {
					FlaotWindowManager.removeAllBtnWindow(handlerContext);
				}
				break;
			}
		}
	}
	

	/**
	 * 设置悬浮窗的参数
	 * 
	 * @param mParams
	 *            悬浮窗的参数
	 */
	public void setParams(WindowManager.LayoutParams mParams) {
		// These must be the params the view was added with, since ACTION_MOVE and ACTION_UP write
		// into them and pass them to updateViewLayout.
		this.mParams = mParams;
	}

	/**
	 * 根据当前手指位置更新小悬浮窗的位置。
	 */
	private void updateViewPosition() {
		// Places the window's top-left so the grab point stays under the finger; e.g. finger at
		// 300,500 with in-view offset 20,30 gives x 280, y 470.
		mParams.x = (int) (xInScreen - xInView);
		mParams.y = (int) (yInScreen - yInView);
		windowManager.updateViewLayout(this, mParams);

	}

	/**
	 * 用于获取状态栏的高度。
	 * 
	 * @return 返回状态栏高度的像素值。
	 */
	private int getStatusBarHeight() {
		// The value is cached in a static field shared by all instances; zero triggers a
		// reflective lookup, and a failed lookup returns zero and is retried on the next call.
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
