/*
 * Keeps one process-wide stack of open activities, plus a separately stored main activity. Callers
 * push an activity when it is created and remove it when it is destroyed. The kill methods finish
 * activities and also drop them from the stack, so the stack holds only what the app still treats
 * as live.
 */
package com.valritia.productions.gardenworld.maa;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity 管理：BaseActivity / BaseFragmentActivity 创建时入栈，销毁时出栈
 */
public class AppManager {

	/**
	 * Created lazily by the first getInstance call.
	 */
	private static AppManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();
	// 主界面，后台上传等用它作为界面 Context
	private Activity mainActivity;

	private AppManager() {
	}

	public static AppManager getInstance() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public Activity getMainActivity() {
		return mainActivity;
	}

	public void setMainActivity(Activity mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * 添加 Activity 到栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 从栈中移除(不结束)
	 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/**
	 * 结束指定的 Activity，未入栈的也会结束
	 */
	public void killActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	/**
	 * 结束当前(最后入栈的)Activity
	 */
	public void killTopActivity() {
		if (!activityStack.isEmpty()) {
			killActivity(activityStack.lastElement());
		}
	}

	/**
	 * 结束所有 Activity
	 */
	public void killAllActivity() {
		// Loops over a copy so that removeActivity calls made while activities finish cannot
		// change the list being iterated.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}
}
