/*
 * Base for pages made of a row of tab titles above a ViewPager of fragments. initView asks the
 * subclass to fill tabs through supplyTabs, then builds one equal-width title per TabInfo. It
 * binds an adapter that creates each fragment from its class and shows the index that supplyTabs
 * returned. Tapping a title moves the pager, and the pager's page-change callback recolors the
 * titles, so the highlight follows both taps and swipes. The adapter delays making a fragment
 * primary until that fragment's view exists.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.fragment.base.BaseFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶部标题指示 + ViewPager 的多 Tab 页面。
 * 子类在 supplyTabs 中加入各 Tab，并返回初始选中的 Tab 下标。
 */
public abstract class IndicatorFragmentActivity extends BaseFragmentActivity
		implements ViewPager.OnPageChangeListener {

	private static final int COLOR_NORMAL = Color.parseColor("#FF666666");
	private static final int COLOR_SELECTED = Color.parseColor("#FF3CB371");

	/**
	 * Filled only by supplyTabs. Its order sets both the order of the titles and the order of the
	 * pages.
	 */
	private List<TabInfo> tabs = new ArrayList<TabInfo>();
	private ViewPager pager;
	private LinearLayout layIndicator;
	/**
	 * Index of the highlighted title, kept in step by selectTab.
	 */
	private int currentTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.titled_fragment_tab_activity);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		pager = (ViewPager) findViewById(R.id.pager);
		layIndicator = (LinearLayout) findViewById(R.id.layIndicator);
	}

	@Override
	protected void initView() {
		// The subclass must add at least one tab, because the width below is divided by
		// tabs.size().
		currentTab = supplyTabs(tabs);
		// 调用方传入的屏幕宽度（没有时用本页的屏幕宽度），各 Tab 标题平分
		int tabWidth = getIntent().getIntExtra("width", width) / tabs.size();
		// Example: a width of 720 with three tabs gives each title 240 pixels. Integer division
		// drops the remainder of an uneven split.
		for (int i = 0; i < tabs.size(); i++) {
			// Copied to a final local so that each click listener keeps its own page index.
			final int index = i;
			TextView tvTab = new TextView(this);
			tvTab.setText(tabs.get(i).getName());
			tvTab.setGravity(Gravity.CENTER);
			tvTab.setTextSize(16);
			tvTab.setLayoutParams(new LinearLayout.LayoutParams(tabWidth,
					LinearLayout.LayoutParams.MATCH_PARENT));
			tvTab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(index);
				}
			});
			layIndicator.addView(tvTab);
		}

		pager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
		// Keeps every tab's fragment alive, so switching tabs does not rebuild pages.
		pager.setOffscreenPageLimit(tabs.size());
		pager.setOnPageChangeListener(this);
		pager.setCurrentItem(currentTab);
		// Called directly because setCurrentItem on the page already shown, such as index 0 at
		// start, does not fire onPageSelected.
		selectTab(currentTab);
	}

	/**
	 * 加入 Tab，返回初始显示的 Tab 下标
	 */
	protected abstract int supplyTabs(List<TabInfo> tabs);

	public void onBackBtn(View v) {
		finish();
	}

	/**
	 * Gives the title at index the selected color and every other title the normal color. Title
	 * positions match page positions because both come from tabs.
	 */
	private void selectTab(int index) {
		currentTab = index;
		for (int i = 0; i < layIndicator.getChildCount(); i++) {
			((TextView) layIndicator.getChildAt(i)).setTextColor(i == index ? COLOR_SELECTED : COLOR_NORMAL);
		}
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class TabPagerAdapter extends FragmentPagerAdapter {
		private Object pendingPrimary;
		private int pendingPosition;

		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Builds a new instance; FragmentPagerAdapter asks for one only when it holds no
			// fragment for that position yet.
			return tabs.get(position).createFragment();
		}

		@Override
		public int getCount() {
			return tabs.size();
		}

		/**
		 * Tab 页在变为可见（setUserVisibleHint）时初始化界面，所以等它的视图建好后才设为当前页
		 */
		@Override
		public void setPrimaryItem(ViewGroup container, int position, Object object) {
			// Only the latest parked fragment is remembered. A later call with a fragment whose
			// view is ready clears the parked one.
			if (((Fragment) object).getView() == null) {
				pendingPrimary = object;
				pendingPosition = position;
			} else {
				pendingPrimary = null;
				super.setPrimaryItem(container, position, object);
			}
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			super.finishUpdate(container);
			// Runs after the transaction has committed, when the parked fragment's view normally
			// exists. The slot is cleared before the super call so the delayed step is applied
			// once.
			if (pendingPrimary != null && ((Fragment) pendingPrimary).getView() != null) {
				Object object = pendingPrimary;
				pendingPrimary = null;
				super.setPrimaryItem(container, pendingPosition, object);
			}
		}
	}

	/**
	 * 一个 Tab：编号、标题和对应的 Fragment 类
	 */
	public static class TabInfo {
		private int id;
		private String name;
		private Class<? extends Fragment> fragmentClass;

		public TabInfo(int id, String name, Class<? extends Fragment> fragmentClass) {
			this.id = id;
			this.name = name;
			this.fragmentClass = fragmentClass;
		}

		public String getName() {
			return name;
		}

		/**
		 * The fragment class needs a public no-argument constructor. Any reflection failure is
		 * rethrown as an unchecked RuntimeException naming the class.
		 */
		Fragment createFragment() {
			try {
				return fragmentClass.newInstance();
			} catch (Exception e) {
				throw new RuntimeException("无法创建 " + fragmentClass.getName(), e);
			}
		}
	}
}
