/*
 * Base for the chat screens. Each resume clears pending new-message notifications and reports to
 * MobclickAgent analytics. Each pause reports the pause. back(View) closes the screen from a
 * layout click.
 */
package com.drarinor.activity;

import android.app.Activity;
import android.view.View;

import com.drarinor.controller.HXSDKHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * 环信相关界面的基类，子类自己设置布局
 */
public class EMBaseActivity extends Activity {

	@Override
	protected void onResume() {
		super.onResume();
		// 清除新消息通知
		HXSDKHelper.getInstance().getNotifier().reset();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 返回，布局中android:onClick="back"调用
	 */
	public void back(View view) {
		finish();
	}
}
