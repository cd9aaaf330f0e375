/*
 * Shows a set of remote images in a ViewPager that moves on one page every INTERVAL milliseconds,
 * with a row of dots near the bottom where the white dot marks the current page. setListImages
 * rebuilds the image views and the dots together, so both lists stay the same length and line up
 * by index, and then restarts the timer. One Runnable reposts itself on a Handler. Attaching to a
 * window restarts it and detaching removes it. The pager's adapter reads mImageViews directly, so
 * changing that list must be followed by notifyDataSetChanged.
 */
package com.valritia.productions.gardenworld.maa.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动轮播的广告图片，下方圆点指示当前页
 */
public class SlideShowView extends FrameLayout {

	private static final long INTERVAL = 4000; // 轮播间隔

	private ViewPager mViewPager;
	private LinearLayout mDotLayout;
	/**
	 * Indexed the same way as mDots and the pager's pages, and filled only by setListImages.
	 */
	private List<ImageView> mImageViews = new ArrayList<ImageView>();
	private List<View> mDots = new ArrayList<View>();
	private Handler mHandler = new Handler();

	private Runnable mSlideTask = new Runnable() {
		@Override
		public void run() {
			// With zero or one image there is nothing to slide to, but the task still reposts so
			// it carries on once images arrive. It wraps around: with 3 images, page 2 goes to
			// (2+1)%3 = 0.
			if (mImageViews.size() > 1) {
				mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % mImageViews.size());
			}
			mHandler.postDelayed(this, INTERVAL);
		}
	};

	public SlideShowView(Context context) {
		this(context, null);
	}

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewPager = new ViewPager(context);
		addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mDotLayout = new LinearLayout(context);
		// dp turns 8 dp into pixels, so at density 2.0 the dots get 16 px of padding.
		int padding = dp(8);
		mDotLayout.setPadding(padding, padding, padding, padding);
		addView(mDotLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		mViewPager.setAdapter(new SlideAdapter());
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				updateDots(position);
			}
		});
	}

	/**
	 * 设置轮播的图片地址
	 */
	public void setListImages(List<String> images) {
		// Clearing all three first keeps repeated calls from stacking old pages or dots.
		mImageViews.clear();
		mDots.clear();
		mDotLayout.removeAllViews();
		for (String image : images) {
			ImageView imageView = new ImageView(getContext());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// The image loads asynchronously, with the download prefix put before each entry.
			ImageLoader.getInstance().displayImage(UrlConstants.DOWNLOAD_IMG + image, imageView);
			mImageViews.add(imageView);

			View dot = new View(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(8), dp(8));
			params.leftMargin = dp(4);
			params.rightMargin = dp(4);
			mDotLayout.addView(dot, params);
			mDots.add(dot);
		}
		// Because getItemPosition returns POSITION_NONE, this call makes the pager drop every page
		// and create it again from the new list.
		mViewPager.getAdapter().notifyDataSetChanged();
		mViewPager.setCurrentItem(0, false);
		updateDots(0);
		// Removing before posting leaves a single pending task, so the interval starts fresh and
		// slides never double up.
		mHandler.removeCallbacks(mSlideTask);
		mHandler.postDelayed(mSlideTask, INTERVAL);
	}

	private void updateDots(int position) {
		for (int i = 0; i < mDots.size(); i++) {
			GradientDrawable circle = new GradientDrawable();
			circle.setShape(GradientDrawable.OVAL);
			// Each call makes a new oval for every dot. An out-of-range position, such as 0 when
			// there are no dots, simply leaves every dot gray.
			circle.setColor(i == position ? Color.WHITE : Color.GRAY);
			mDots.get(i).setBackground(circle);
		}
	}

	private int dp(int value) {
		// The result is truncated, so 3 dp at density 1.5 gives 4 px.
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// This pairs with onDetachedFromWindow so the task, which refers to this view, does not
		// keep posting while the view is off screen.
		mHandler.removeCallbacks(mSlideTask);
		mHandler.postDelayed(mSlideTask, INTERVAL);
	}

	@Override
	protected void onDetachedFromWindow() {
		mHandler.removeCallbacks(mSlideTask);
		super.onDetachedFromWindow();
	}

	private class SlideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mImageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The ImageView itself serves as the page key, which is why isViewFromObject compares
			// by identity. A view sits in the container only between instantiateItem and
			// destroyItem.
			ImageView imageView = mImageViews.get(position);
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object) {
			// 图片换了以后重新创建每一页
			return POSITION_NONE;
		}
	}
}
