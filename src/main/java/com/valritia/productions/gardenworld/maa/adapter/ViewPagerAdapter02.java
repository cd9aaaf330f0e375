/*
 * Pages a fixed list of views in the home screen's main ad slot. When a page is instantiated, the
 * ad image path stored in shared preferences under that page's key is appended to
 * UrlConstants.DOWNLOAD_IMG and loaded into the page's image view. An empty value leaves the
 * layout's own image in place. Pages are added to and removed from the container as the pager
 * asks, and each view serves as its own page key.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.SharedPreferencesConstants;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 首页主广告位轮播，第i页显示广告位ad_main_0(i+1)的图片，没有广告时显示页面自带的图片
 */
public class ViewPagerAdapter02 extends PagerAdapter {
	private List<View> views;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private SharedPreferencesUtil sharedPreferencesUtil;
	// 各页面的广告位和图片控件
	private String[] adKeys = { SharedPreferencesConstants.AD_MAIN_01, SharedPreferencesConstants.AD_MAIN_02,
			SharedPreferencesConstants.AD_MAIN_03, SharedPreferencesConstants.AD_MAIN_04 };
	/**
	 * Indexed by page position in step with adKeys, so the views list may hold at most four pages.
	 * Position 2 loads into ivMain04 and position 3 into ivMain05.
	 */
	private int[] imgIds = { R.id.ivMain01, R.id.ivMain02, R.id.ivMain04, R.id.ivMain05 };

	public ViewPagerAdapter02(List<View> views, Context context, ImageLoader imageLoader) {
		this.views = views;
		this.context = context;
		this.imageLoader = imageLoader;
		this.sharedPreferencesUtil = new SharedPreferencesUtil(context);
		// Only caching, EXIF orientation and RGB_565 decoding are configured; no placeholder or
		// failure image is set.
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		// 广告图片在显示页面时读取，广告服务更新后再次显示即可看到
		String url = sharedPreferencesUtil.getValue(adKeys[position], "");
		if (!StringUtils.isEmpty(url)) {
			ImageView imageView = (ImageView) view.findViewById(imgIds[position]);
			imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + url, imageView, options);
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the same view instance that instantiateItem added, so it can be added again when
		// the page returns.
		container.removeView(views.get(position));
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// Identity comparison works because instantiateItem returns the page view itself as the
		// key.
		return arg0 == arg1;
	}
}
