/*
 * Shows a small menu screen with a title, icons sized from the inherited screen width, and
 * handlers that open either the examination record screen or the temperature screen, or close this
 * screen.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;

public class PhysicalChooseActivity extends BaseActivity{

	private TextView tvTitle;
	private ImageView imgLeft01, imgLeft02, imgRight01, imgRight02;

	/**
	 * findViewById must run before initView, because initView uses the fields it assigns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physical_choose);
        findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
        imgLeft01 = (ImageView) findViewById(R.id.imgleft01);
        imgLeft02 = (ImageView) findViewById(R.id.imgleft02);
        imgRight01 = (ImageView) findViewById(R.id.imgright01);
        imgRight02 = (ImageView) findViewById(R.id.imgright02);
	}

	@Override
	protected void initView() {
		tvTitle.setText("检查选择");
		
		// Integer division: with width 720 the left icons are 72 by 72 px, and the right icons are
		// 720 / 35 = 20 by 720 / 30 = 24 px.
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(width/10, width/10);
		imgLeft01.setLayoutParams(imgParams);
		imgLeft02.setLayoutParams(imgParams);
		
		LinearLayout.LayoutParams imgParams1 = new LinearLayout.LayoutParams(width/35, width/30);
		imgRight01.setLayoutParams(imgParams1);
		imgRight02.setLayoutParams(imgParams1);
	}
	
	// 体检、健康记录
	public void onPhysical(View v){
		openActivity(PhysicalActivity.class);
	}
	
	// 体温检查
	public void onPhysicalTemper(View v){
		openActivity(PhysicalTemperActivity.class);
	}
	
	// 返回键
	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(PhysicalChooseActivity.this);
	}

}
