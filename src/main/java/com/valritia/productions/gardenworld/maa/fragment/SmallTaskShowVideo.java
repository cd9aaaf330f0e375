/*
 * Activity that only sets the smalltaskshownew_vedioplay layout, leaving both BaseActivity hooks
 * it overrides empty.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.os.Bundle;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;

/**
 * 播放小星秀视频
 * 
 */
public class SmallTaskShowVideo extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smalltaskshownew_vedioplay);
	}

	@Override
	protected void findViewById() {

	}

	@Override
	protected void initView() {

	}

}
