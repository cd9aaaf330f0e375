/*
 * Shows a fade-in splash, then runs goNext after SPLASH_TIME milliseconds. goNext goes to the main
 * screen when a saved login and a non-empty session both exist, and otherwise to the login page
 * with flag 0. onDestroy cancels the pending goNext, so a splash closed early starts nothing.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GlobalVariables;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;

/**
 * 欢迎界面（启动页）
 * 显示片刻后：保存过登录（user_islogin 且有会话）进主界面，否则进登录页。
 */
public class SplashActivity extends BaseActivity {

	/**
	 * Delay in milliseconds before goNext runs: 2000 is two seconds.
	 */
	private static final int SPLASH_TIME = 2000;

	private View laySplash;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐去标题栏
		setContentView(R.layout.activity_splash);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		laySplash = findViewById(R.id.laySplash);
	}

	@Override
	protected void initView() {
		laySplash.startAnimation(AnimationUtils.loadAnimation(this, R.anim.splash_fade_in));
		mHandler.postDelayed(goNext, SPLASH_TIME);
	}

	private Runnable goNext = new Runnable() {
		@Override
		public void run() {
			Intent intent;
			String sessionId = baseApplication.getSessionId();
			if (baseApplication.getIsLogin() && !StringUtils.isEmpty(sessionId)) {
				// 与登录成功时相同：全局登录状态，当前孩子取第一个
				GlobalVariables.setLogin(true);
				GlobalVariables.setS_id(sessionId);
				// Picks the first child only when the list is non-empty and no current child id is
				// set, so an existing selection is kept.
				if (baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0
						&& StringUtils.isEmpty(BaseApplication.getCurrentChild().getId())) {
					BaseApplication.setCurrentChild(baseApplication.getChildList().get(0));
				}
				intent = new Intent(SplashActivity.this, MainActivity.class);
			} else {
				intent = new Intent(SplashActivity.this, LoginActivity.class);
				intent.putExtra("flag", 0); // 0 首次启动登陆页面
			}
			startActivity(intent);
			// Uses the splash fade animations for the switch to the next page.
			overridePendingTransition(R.anim.splash_fade_in, R.anim.splash_fade_out);
			// Finishing removes the splash from the back stack, so Back from the next page does
			// not return here.
			finish();
		}
	};

	@Override
	protected void onDestroy() {
		// 启动页提前关闭（如按返回）时不再跳转
		mHandler.removeCallbacks(goNext);
		super.onDestroy();
	}
}
