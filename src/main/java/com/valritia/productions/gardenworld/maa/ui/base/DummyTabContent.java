/*
 * Gives TabHost a new blank View for every tab tag it asks about, built with the context passed to
 * the constructor.
 */
package com.valritia.productions.gardenworld.maa.ui.base;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * 选项卡的占位内容：真正的页面由 Fragment 放进 realtabcontent
 */
public class DummyTabContent implements TabHost.TabContentFactory {
	private Context mContext;

	public DummyTabContent(Context context) {
		mContext = context;
	}

	@Override
	public View createTabContent(String tag) {
		View v = new View(mContext);
		return v;
	}
}
