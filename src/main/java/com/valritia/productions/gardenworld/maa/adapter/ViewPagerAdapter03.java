/*
 * Only forwards the page views to BasePagerAdapter and adds no behavior of its own.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.view.View;

import java.util.List;

/**
 * 学校图片轮播适配器，页面里的图片由调用方加载
 */
public class ViewPagerAdapter03 extends BasePagerAdapter {

	public ViewPagerAdapter03(List<View> views) {
		super(views);
	}
}
