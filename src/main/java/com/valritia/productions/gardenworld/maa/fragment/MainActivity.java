/*
 * Hosts the two-tab main screen. A TabHost carries image-only indicators with dummy content, while
 * a tab-change listener swaps the real fragments into R.id.realtabcontent. onCreate registers the
 * activity with AppManager, binds the tab views, then builds the tabs and creates the app's
 * storage directories. The index field remembers which tab's icon is highlighted, so the next
 * switch can reset it. Back must be pressed twice within two seconds to send the task to the
 * background, and destroying the activity clears the login flag.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.fragment.base.BaseFragmentActivity;
import com.valritia.productions.gardenworld.maa.ui.base.DummyTabContent;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;

import java.io.File;

/**
 * 主界面 Tab 版本
 */
public class MainActivity extends BaseFragmentActivity {
	public final static String TAG = MainActivity.class.getSimpleName();

	TabHost tHost;
	TabWidget tabWidget;

	/**
	 * 0 means the school tab and 1 the garden tab. It starts at 0 to match the first tab's
	 * selected icon set in initTab.
	 */
	private int index = 0;
	/**
	 * Time of the last back press that showed the toast. Starting at 0 makes the first press
	 * always show it.
	 */
	private long firstTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppManager.getInstance().setMainActivity(this);
		findViewById();
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_menu, menu);
		return true;
	}

	@Override
	protected void findViewById() {
		tHost = (TabHost) findViewById(android.R.id.tabhost);
		tabWidget = (TabWidget) findViewById(android.R.id.tabs);
	}

	@Override
	protected void initView() {
		initTab();
		AppManager.getInstance().setMainActivity(this);
		// 创建文件夹
		createFile();
	}
	

	private void initTab() {
		
		tHost.setup();
		// The listener is installed before any addTab. Adding the first tab makes TabHost select
		// it and fire the listener, which attaches the school fragment.
		initChangeListenerTab();
		// 第一个Tab
		View v = LayoutInflater.from(this).inflate(
				R.layout.grid_item_school, null);
		ImageView img = (ImageView) v.findViewById(R.id.imgItem);
		// Icons are sized from the inherited screen size, e.g. 1080x1920 gives 154x106 pixels.
		RelativeLayout.LayoutParams params_ = new RelativeLayout.LayoutParams(
				width / 7, height / 18);
		params_.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		img.setLayoutParams(params_);
		img.setBackgroundResource(R.drawable.mainclass);
		// Tab tags double as fragment tags, which lets the listener find an existing fragment with
		// findFragmentByTag.
		TabHost.TabSpec tabCategory = tHost.newTabSpec("TAB_SCHOOL_02");
		tabCategory.setIndicator(v);
		tabCategory
				.setContent(new DummyTabContent(getBaseContext()));
		tHost.addTab(tabCategory);
		// 第二个Tab
		v = LayoutInflater.from(this).inflate(R.layout.grid_item_school,
				null);
		RelativeLayout.LayoutParams params_1 = new RelativeLayout.LayoutParams(
				width / 7, height / 18);
		img = (ImageView) v.findViewById(R.id.imgItem);
		params_1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		img.setLayoutParams(params_1);
		img.setBackgroundResource(R.drawable.unmainhuayuan);
		TabHost.TabSpec tabGarden = tHost.newTabSpec("TAB_GARDEN");
		tabGarden.setIndicator(v);
		tabGarden.setContent(new DummyTabContent(getBaseContext()));
		tHost.addTab(tabGarden);
		// The app opens on the school tab only when at least one child is loaded; otherwise it
		// switches to the garden tab, firing the listener again.
		int startTab = (baseApplication.getChildList() != null && baseApplication
				.getChildList().size() > 0) ? 0 : 1;
		tHost.setCurrentTab(startTab);

	}

	private void initChangeListenerTab() {
		TabHost.OnTabChangeListener tabChangeListener = new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Both fragments are detached first, then the chosen one is added the first time
				// or reattached. One commit leaves only that fragment attached, while detached
				// ones keep their instance in the manager.
				FragmentManager fm = getSupportFragmentManager();
				SchoolFragment_02 schoolFragment = (SchoolFragment_02) fm
						.findFragmentByTag("TAB_SCHOOL_02");
				GardenFragment gardenFragment = (GardenFragment) fm
						.findFragmentByTag("TAB_GARDEN");
				FragmentTransaction ft = fm.beginTransaction();
				if (null != schoolFragment) {
					ft.detach(schoolFragment);
				}
				if (null != gardenFragment) {
					ft.detach(gardenFragment);
				}

				// 首页
				if (tabId.equalsIgnoreCase("TAB_MAIN")) {

				}
				// 育儿课堂
				else if (tabId.equalsIgnoreCase("TAB_SCHOOL_02")) {
					// Runs before index is updated, so it resets the icon of the previously
					// selected tab before this tab's icon is set.
					selectTab();
					View v = tHost.getTabWidget().getChildAt(0);
					ImageView img = (ImageView) v.findViewById(R.id.imgItem);
					img.setBackgroundResource(R.drawable.mainclass);
					if (schoolFragment == null) {
						ft.add(R.id.realtabcontent, new SchoolFragment_02(),
								"TAB_SCHOOL_02");
					} else {
						ft.attach(schoolFragment);
					}
					index = 0;
				}
				// 幼儿园
				else if (tabId.equalsIgnoreCase("TAB_GARDEN")) {
					selectTab();
					View v = tHost.getTabWidget().getChildAt(1);
					ImageView img = (ImageView) v.findViewById(R.id.imgItem);
					img.setBackgroundResource(R.drawable.mainhuayuan);
					if (gardenFragment == null) {
						ft.add(R.id.realtabcontent, new GardenFragment(),
								"TAB_GARDEN");
					} else {
						ft.attach(gardenFragment);
					}
					index = 1;
				}

				ft.commit();
			}
		};

		tHost.setOnTabChangedListener(tabChangeListener);
	}

	/**
	 * Switches the icon of the tab recorded in index to its unselected drawable; any index other
	 * than 0 or 1 changes nothing.
	 */
	private void selectTab() {
		View t;
		ImageView img;
		switch (index) {
		case 0:
			t = tHost.getTabWidget().getChildAt(0);
			img = (ImageView) t.findViewById(R.id.imgItem);
			img.setBackgroundResource(R.drawable.unmainclass);
			break;
		case 1:
			t = tHost.getTabWidget().getChildAt(1);
			img = (ImageView) t.findViewById(R.id.imgItem);
			img.setBackgroundResource(R.drawable.unmainhuayuan);
			break;

		default:
			break;
		}
	}

	/**
	 * mkdirs also creates missing parent directories; its result is not checked, so a failed
	 * creation goes unnoticed here.
	 */
	private void createFile() {
		File cameraImg = new File(Constants.CAMERAIMG);
		if (!cameraImg.exists()) cameraImg.mkdirs();
		
		File compressImg = new File(Constants.COMPRESSIMG);
		if (!compressImg.exists()) compressImg.mkdirs();
		
		File imageCache = new File(Constants.BASE_IMAGE_CACHE);
		if (!imageCache.exists()) imageCache.mkdirs();
		
		File bigImage = new File(Constants.OTHERIMG);
		if (!bigImage.exists()) bigImage.mkdirs();
		
		File audiopath = new File(Constants.AUDIOPATH);
		if (!audiopath.exists()) audiopath.mkdirs();

		File recordpath = new File(Constants.RECORDPATH);
		if (!recordpath.exists()) {
			recordpath.mkdirs();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean consumed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			long secondTime = System.currentTimeMillis();
			// With a toast at 10000 ms, a press at 11500 (gap 1500) sends the task back, but a
			// press at 12500 (gap 2500) shows the toast again and restarts the window.
			if (secondTime - firstTime > 2000) {
				CommonTools.showShortToast(MainActivity.this, "再按一次退出程序");
				firstTime = secondTime;
				consumed = true;
				break;
			}
			// The key is consumed without tracking, so its key-up does not finish the activity.
			moveTaskToBack(false);
			break;
		default:
			// Keys other than Back keep the default handling and its return value.
			consumed = super.onKeyDown(keyCode, event);
			break;
		}
		return consumed;
	}

	@Override
	protected void onDestroy() {
		// The login flag is cleared before the superclass teardown runs.
		baseApplication.setIsLogin(false);
		super.onDestroy();
	}

	public static interface mySeekBar {
	}

}
