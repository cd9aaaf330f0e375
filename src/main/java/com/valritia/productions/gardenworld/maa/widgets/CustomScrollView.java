package com.valritia.productions.gardenworld.maa.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * 伸缩的ScrollView：在顶部继续下拉时，背景图随手指拉长，松手后复原
 */
public class CustomScrollView extends ScrollView {

	private static final float FRICTION = 2.0f; // 拉动阻尼

	private ImageView mImageView; // 滑动时伸缩的背景图
	private int mImageHeight; // 背景图原来的高度
	private int mImageLayoutHeight; // 背景图原来的布局高度
	private float mStartY = -1; // 开始下拉的位置
	private boolean mStretching = false;

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置滑动时移动的背景图
	 */
	public void setImageView(ImageView imageView) {
		mImageView = imageView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mImageView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mStartY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				if (getScrollY() == 0 && mStartY >= 0 && ev.getY() > mStartY) {
					stretch((int) ((ev.getY() - mStartY) / FRICTION));
				} else if (mStretching) {
					stretch(0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mStartY = -1;
				if (mStretching) {
					stretch(0);
					mStretching = false;
					ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
					lp.height = mImageLayoutHeight;
					mImageView.setLayoutParams(lp);
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 背景图拉长distance
	 */
	private void stretch(int distance) {
		ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
		if (!mStretching) {
			mStretching = true;
			mImageHeight = mImageView.getHeight();
			mImageLayoutHeight = lp.height;
		}
		lp.height = mImageHeight + distance;
		mImageView.setLayoutParams(lp);
	}
}
