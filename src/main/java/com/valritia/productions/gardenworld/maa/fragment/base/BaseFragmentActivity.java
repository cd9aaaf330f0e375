/*
 * Base support-library activity that, on creation, records the application object and the screen
 * size in pixels and registers itself with AppManager. It removes itself again in onDestroy, so
 * each add is paired with a remove.
 */
package com.valritia.productions.gardenworld.maa.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;

/**
 * 承载 Fragment 的 Activity 基类
 * 子类在 setContentView 之后自己调用 findViewById() 和 initView()。
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	protected BaseApplication baseApplication;
	// 屏幕宽高(像素)
	protected int width;
	protected int height;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseApplication = (BaseApplication) getApplication();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	protected abstract void findViewById();

	protected abstract void initView();

	/**
	 * 用户已登陆：有 sessionId
	 */
	public boolean isLogin() {
		// Login is judged only by the session id being non-empty, and nothing else is checked.
		return !StringUtils.isEmpty(baseApplication.getSessionId());
	}

	public void openActivity(Class<?> cls) {
		// Starts the activity with a bare intent, so the target receives no extras.
		Intent intent = new Intent(this, cls);
		startActivity(intent);
	}
}
