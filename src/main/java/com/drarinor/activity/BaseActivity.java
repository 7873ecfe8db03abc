/*
 * Base for the app's screens: it hides the title bar, locks portrait, registers the activity with
 * QuitApplication, then calls the subclass hooks for layout, views and listeners in order; resume
 * and pause are forwarded to Umeng analytics and JPush, and destroy unregisters it.
 */
package com.drarinor.activity;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.drarinor.application.QuitApplication;
import com.drarinor.controller.HXSDKHelper;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseActivity extends Activity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContent_view installs a layout, since Android rejects window features
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 锁定竖屏
        QuitApplication.addActivity(BaseActivity.this);
        // Layout comes first so initView can find its views, and listeners come last.
        setContent_view();
        initView();
        setListener();
        
    }
    
    /**
     * 初始化
     */
    public abstract void initView();
    
    /**
     * 设置显示的布局
     */
    public abstract void setContent_view();
    
    /**
     * 监听
     */
    public abstract void setListener();
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in onCreate so QuitApplication stops holding this activity.
        QuitApplication.removeActivity(BaseActivity.this);
        finish();
    }
    
    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
        JPushInterface.onResume(this);
        HXSDKHelper.getInstance().getNotifier().reset();
    }
    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
        JPushInterface.onPause(this);
    }

}
