/*
 * Sets up a tabbed screen with three tabs, each pairing a fixed id, a Chinese title and a fragment
 * class, which the IndicatorFragmentActivity parent requests through supplyTabs.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.os.Bundle;

import com.valritia.productions.gardenworld.maa.ui.IndicatorFragmentActivity;

import java.util.List;

/**
 * 类说明： 萌宝秀
 */
public class BabyShowActivity extends IndicatorFragmentActivity {

	public final static int FRAGMENT_ONE = 0;
	public final static int FRAGMENT_TWO = 1;
	public final static int FRAGMENT_THREE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}




	@Override
	protected int supplyTabs(List<TabInfo> tabs) {

		tabs.add(new TabInfo(FRAGMENT_ONE, "可爱宝宝",
				FragmentOne.class));
		tabs.add(new TabInfo(FRAGMENT_TWO, "明星宝宝",
				FragmentTwo.class));
		tabs.add(new TabInfo(FRAGMENT_THREE, "我的宝宝",
				FragmentThree.class));
		// Returns the second tab's id, 1, to the parent.
		return FRAGMENT_TWO;
	}

}
