package com.valritia.productions.gardenworld.maa.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后单指拖动的图片，拖动范围不超出可用屏幕
 */
public class DragImageView extends ImageView {

	private static final float MAX_SCALE = 3.0f;

	private Activity mActivity;
	private int screen_W, screen_H; // 可用屏幕宽高

	private float mScale = 1.0f;
	private float mStartScale;
	private float mStartDistance; // 双指开始时的距离
	private float mLastX, mLastY;
	private boolean mZooming = false;
	private boolean mResetLast = false;

	public DragImageView(Context context) {
		super(context);
	}

	public DragImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmActivity(Activity mActivity) {
		this.mActivity = mActivity;
	}

	public void setScreen_W(int screen_W) {
		this.screen_W = screen_W;
	}

	public void setScreen_H(int screen_H) {
		this.screen_H = screen_H;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getRawX();
			mLastY = event.getRawY();
			// 放大后由自己处理拖动，不让外层（如ViewPager）翻页
			getParent().requestDisallowInterceptTouchEvent(mScale > 1.0f);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			if (event.getPointerCount() == 2) {
				mZooming = true;
				mStartScale = mScale;
				mStartDistance = distance(event);
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mResetLast) {
				mResetLast = false;
			} else if (mZooming && event.getPointerCount() >= 2 && mStartDistance > 0) {
				float scale = mStartScale * distance(event) / mStartDistance;
				mScale = Math.max(1.0f, Math.min(MAX_SCALE, scale));
				setScaleX(mScale);
				setScaleY(mScale);
				moveTo(getTranslationX(), getTranslationY());
			} else if (!mZooming && mScale > 1.0f) {
				moveTo(getTranslationX() + event.getRawX() - mLastX,
						getTranslationY() + event.getRawY() - mLastY);
			}
			mLastX = event.getRawX();
			mLastY = event.getRawY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mZooming = false;
			// 剩下的手指接着拖动，从下一次移动重新记位置
			mResetLast = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mZooming = false;
			break;
		}
		return true;
	}

	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		// 触点坐标已按当前缩放换算过，乘回去得到屏幕上的距离
		return (float) Math.sqrt(x * x + y * y) * mScale;
	}

	/**
	 * 移动图片，超出部分不能拖出屏幕
	 */
	private void moveTo(float x, float y) {
		if (screen_W == 0 || screen_H == 0) {
			DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
			screen_W = dm.widthPixels;
			screen_H = dm.heightPixels;
		}
		float maxX = Math.max(0, (getWidth() * mScale - screen_W) / 2);
		float maxY = Math.max(0, (getHeight() * mScale - screen_H) / 2);
		setTranslationX(Math.max(-maxX, Math.min(maxX, x)));
		setTranslationY(Math.max(-maxY, Math.min(maxY, y)));
	}
}
