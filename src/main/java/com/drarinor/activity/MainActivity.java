/*
 * The app's main screen: five pages in a ViewFlipper, switched from floating windows rather than
 * tabs. The flipper, mask image and current page index are static so the floating-window classes
 * and ChatActivity can reach them. initView finds the three fragments, starts the home data load
 * and creates the small floating window. setListener wires the mask and the two floating buttons'
 * load callbacks. Every onResume shows currentTabIndex and rebuilds the conversation and contact
 * lists. onDestroy removes every floating window.
 */
package com.drarinor.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.drarinor.adapter.ContactListAdapter;
import com.drarinor.adapter.ConversationListAdapter;
import com.drarinor.floatview.FlaotWindowManager;
import com.drarinor.floatview.FloatWindowBtnDynamic;
import com.drarinor.floatview.FloatWindowBtnMy;
import com.drarinor.fragment.DynamicFragment;
import com.drarinor.fragment.HomeFragment;
import com.drarinor.fragment.MyInformationFragment;
import com.bravonor.codemonkey.R;

/**
 * 主界面：首页、我的、会话、通讯录、动态五个页面，由悬浮窗切换
 */
public class MainActivity extends BaseActivity {

	/**
	 * 五个页面，顺序为 0首页 1我的 2会话 3通讯录 4动态
	 */
	public static ViewFlipper mainViewFlipper;
	/**
	 * 悬浮按钮展开时显示的遮罩
	 */
	public static ImageView mainImage;
	/**
	 * 当前显示的页面
	 */
	public static int currentTabIndex = 0;

	private HomeFragment homeFragment;
	private MyInformationFragment myFragment;
	private DynamicFragment dynamicFragment;

	@Override
	public void setContent_view() {
		setContentView(R.layout.activity_main);
	}

	@Override
	public void initView() {
		mainViewFlipper = (ViewFlipper) findViewById(R.id.main_viewflipper);
		mainImage = (ImageView) findViewById(R.id.main_image);
		// The fragments come from the layout, not from transactions, so they exist as soon as
		// setContentView has run.
		homeFragment = (HomeFragment) getFragmentManager().findFragmentById(R.id.main_home_fragment);
		myFragment = (MyInformationFragment) getFragmentManager().findFragmentById(R.id.main_my_fragment);
		dynamicFragment = (DynamicFragment) getFragmentManager().findFragmentById(R.id.main_dynamic_fragment);
		// 本周推荐
		homeFragment.getWeekHttpData();
		// 悬浮窗
		FlaotWindowManager.createSmallWindow(getApplicationContext());
	}

	@Override
	public void setListener() {
		mainImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the mask hides it and closes the expanded button windows.
				mainImage.setVisibility(View.GONE);
				FlaotWindowManager.removeAllBtnWindow(getApplicationContext());
			}
		});
		// The dynamic floating button triggers the dynamic fragment's first data load.
		FloatWindowBtnDynamic.setPrepareLoadListener(new FloatWindowBtnDynamic.PrepareLoadData() {
			@Override
			public void onLoadDynamicData() {
				dynamicFragment.FristLoadData();
			}
		});
		// The "my" button reuses the PrepareLoadData interface declared by FloatWindowBtnDynamic.
		// Its callback marks the my-information fragment visible instead of loading data directly.
		FloatWindowBtnMy.setPrepareLoadListener(new FloatWindowBtnDynamic.PrepareLoadData() {
			@Override
			public void onLoadDynamicData() {
				myFragment.setUserVisibleHint(true);
			}
		});
	}

	/**
	 * 切换页面
	 */
	public static void setDisplayViewFlipper(int index) {
		// The index follows the page order documented on mainViewFlipper, from 0 to 4.
		mainViewFlipper.setDisplayedChild(index);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// currentTabIndex may have been set elsewhere, for example to 2 by ChatActivity.back. New
		// adapters are built on each resume; their constructors attach themselves to the
		// ListViews, so both lists reread current data.
		setDisplayViewFlipper(currentTabIndex);
		new ConversationListAdapter(this, (ListView) findViewById(R.id.main_conversation_listview));
		new ContactListAdapter(this, (ListView) findViewById(R.id.main_contact_listview));
	}

	@Override
	protected void onDestroy() {
		// The floating windows use the application context, so they are removed explicitly before
		// the activity goes away.
		FlaotWindowManager.removeAllBtnWindow(getApplicationContext());
		FlaotWindowManager.removeSmallWindow(getApplicationContext());
		super.onDestroy();
	}
}
