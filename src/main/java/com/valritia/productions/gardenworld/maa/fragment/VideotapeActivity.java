/*
 * Builds a tabbed activity holding three video fragments. The inherited VideotapeFragmentActivity
 * calls supplyTabs to collect each tab's id, title and fragment class.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.os.Bundle;

import com.valritia.productions.gardenworld.maa.ui.IndicatorFragmentActivity;
import com.valritia.productions.gardenworld.maa.ui.VideotapeFragmentActivity;

import java.util.List;

public class VideotapeActivity extends VideotapeFragmentActivity {

	/**
	 * Each id equals the position at which supplyTabs adds its tab (0, 1, 2), so the ids and the
	 * add order must stay in step.
	 */
	public static final int FRAGMENT_ONE = 0;
	public static final int FRAGMENT_TWO = 1;
	public static final int FRAGMENT_THREE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected int supplyTabs(List<IndicatorFragmentActivity.TabInfo> tabs) {
		tabs.add(new IndicatorFragmentActivity.TabInfo(FRAGMENT_ONE, "视频1", VideoFragmentOne.class));
		tabs.add(new IndicatorFragmentActivity.TabInfo(FRAGMENT_TWO, "视频2", VideoFragmentTwo.class));
		tabs.add(new IndicatorFragmentActivity.TabInfo(FRAGMENT_THREE, "视频3", VideoFragmentThree.class));
		// Returns FRAGMENT_TWO, which is 1, the id of the second tab added above.
		return FRAGMENT_TWO;
	}
}
