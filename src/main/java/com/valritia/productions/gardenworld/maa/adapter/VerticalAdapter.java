/*
 * Adds nothing to BasePagerAdapter; it only hands the page views to the superclass constructor.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.view.View;

import java.util.List;

/**
 * 竖直翻页（VerticalViewPager）的页面适配器
 */
public class VerticalAdapter extends BasePagerAdapter {

	public VerticalAdapter(List<View> views) {
		super(views);
	}
}
