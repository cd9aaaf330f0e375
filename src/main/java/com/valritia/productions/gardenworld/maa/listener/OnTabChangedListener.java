/*
 * Keeps a TabHost and its activity in step. On each tab change it selects the tab by tag, then
 * asks the activity to refresh its tab display through updateTab.
 */
package com.valritia.productions.gardenworld.maa.listener;

import android.widget.TabHost;

import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;

public class OnTabChangedListener implements TabHost.OnTabChangeListener {
	private TabHost tabHost;
	private BaseActivity activity;

	public OnTabChangedListener(BaseActivity activity, TabHost tabHost) {
		this.tabHost = tabHost;
		this.activity = activity;
	}

	@Override
	public void onTabChanged(String id) {
		// The tab is selected first so that updateTab sees the newly current tab.
		tabHost.setCurrentTabByTag(id);
		activity.updateTab(tabHost);
	}
}
