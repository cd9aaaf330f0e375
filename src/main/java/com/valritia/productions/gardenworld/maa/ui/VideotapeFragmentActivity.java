package com.valritia.productions.gardenworld.maa.ui;

/**
 * 视频的多 Tab 页面：与 IndicatorFragmentActivity 相同，
 * 子类在 supplyTabs 中加入 IndicatorFragmentActivity.TabInfo。
 */
public abstract class VideotapeFragmentActivity extends IndicatorFragmentActivity {
}
