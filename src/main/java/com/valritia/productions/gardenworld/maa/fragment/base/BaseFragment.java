/*
 * Base support-library fragment whose onCreate gathers, for subclasses, the application object,
 * the shared ImageLoader, one set of display options and the screen size in pixels. onCreateView
 * inflates the layout id that a subclass set beforehand and hands the new view to findViewById,
 * while initView is left for the subclass to call.
 */
package com.valritia.productions.gardenworld.maa.fragment.base;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;

/**
 * Fragment 基类
 * 子类在 onCreateView 里先 setContentViewId 再调用 super.onCreateView：这里加载布局并调用 findViewById(view)。
 * initView() 由子类自己调用(一般在 onStart)。
 */
public abstract class BaseFragment extends Fragment {

	protected BaseApplication baseApplication;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	// 屏幕宽高(像素)
	protected int width;
	protected int height;
	/**
	 * Built together with the fragment, so it binds to the looper of the thread that constructs
	 * it.
	 */
	protected Handler mHandler = new Handler();

	private int contentViewId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast assumes the host application is a BaseApplication; any other class throws
		// ClassCastException here.
		baseApplication = (BaseApplication) getActivity().getApplication();
		imageLoader = ImageLoader.getInstance();
		// Placeholders cover loading, an empty uri and failure; RGB_565 uses two bytes per pixel
		// instead of four, halving memory against ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaulting)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		DisplayMetrics metric = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
	}

	/**
	 * 设置布局，在 super.onCreateView 之前调用
	 */
	protected void setContentViewId(int layoutId) {
		this.contentViewId = layoutId;
	}

	/**
	 * Without a layout id the fragment has no view, as Fragment does by default.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// contentViewId stays 0 until setContentViewId runs, and this check is what makes that
		// call order matter.
		if (contentViewId == 0) {
			return super.onCreateView(inflater, container, savedInstanceState);
		}
		View view = inflater.inflate(contentViewId, container, false);
		findViewById(view);
		return view;
	}

	/**
	 * 查找控件，由 onCreateView 以加载好的布局调用
	 */
	protected abstract void findViewById(View view);

	/**
	 * 初始化控件与数据，子类自己调用
	 */
	protected abstract void initView();
}
