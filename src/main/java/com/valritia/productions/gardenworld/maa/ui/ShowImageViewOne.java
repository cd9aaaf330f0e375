/*
 * Full-screen host that places one ImagePagerFragment2 in the fra_imagepager container; the
 * fragment reads its parameters from this activity's Intent.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.view.Window;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.ImagePagerFragment2;
import com.valritia.productions.gardenworld.maa.fragment.base.BaseFragmentActivity;

/**
 * 全屏查看图片
 * ImagePagerFragment2 从本页的 Intent 读取 "lsUrl"/"lsPath"、"index"、"flag"（"1" 可保存）等参数。
 */
public class ShowImageViewOne extends BaseFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_showimageviewone);
		findViewById();
		// After recreation the fragment manager restores the fragment itself, so adding it again
		// here would stack a second copy.
		if (savedInstanceState == null) {
			initView();
		}
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void initView() {
		getSupportFragmentManager().beginTransaction()
				.add(R.id.fra_imagepager, new ImagePagerFragment2()).commit();
	}
}
