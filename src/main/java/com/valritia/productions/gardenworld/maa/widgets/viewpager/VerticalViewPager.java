/*
 * A pager that stacks adapter pages vertically, each the full size of the view, and pages by
 * vertical drags. setAdapter instantiates every page at once. onLayout places each child by its
 * page index and pins the scroll to mCurItem. Drags change scrollY directly. On release,
 * scrollToItem starts a Scroller animation toward the nearest or flung page, and mScrollRunnable
 * advances it one frame at a time. onInterceptTouchEvent takes vertical drags away from the
 * children.
 */
package com.valritia.productions.gardenworld.maa.widgets.viewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向翻页的ViewPager：每页占满整个控件，上下滑动翻页
 */
public class VerticalViewPager extends ViewGroup {

	private PagerAdapter mAdapter;
	/**
	 * The list index equals the page number; objects stay alive until the next setAdapter call.
	 */
	private List<Object> mItems = new ArrayList<Object>(); // 每页的对象
	private int mCurItem = 0;

	private Scroller mScroller;
	private VelocityTracker mVelocityTracker;
	private int mTouchSlop;
	private int mMinimumVelocity;
	private float mInitialX, mInitialY, mLastY;
	private boolean mIsBeingDragged = false;

	public VerticalViewPager(Context context) {
		this(context, null);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinimumVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public void setAdapter(PagerAdapter adapter) {
		// The old adapter's items are destroyed in one update batch before any new ones are
		// created.
		if (mAdapter != null) {
			mAdapter.startUpdate(this);
			for (int i = 0; i < mItems.size(); i++) {
				mAdapter.destroyItem(this, i, mItems.get(i));
			}
			mAdapter.finishUpdate(this);
			mItems.clear();
		}
		mAdapter = adapter;
		mCurItem = 0;
		// A new adapter always starts at page 0.
		scrollTo(0, 0);
		if (mAdapter != null) {
			mAdapter.startUpdate(this);
			for (int i = 0; i < mAdapter.getCount(); i++) {
				mItems.add(mAdapter.instantiateItem(this, i));
			}
			mAdapter.finishUpdate(this);
		}
		// New children need a measure and layout pass to get their page positions.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize returns the spec size for EXACTLY and AT_MOST but 0 for UNSPECIFIED, so
		// the pager is zero tall inside an unbounded parent.
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Each child is forced to exactly the pager's size, so each page fills one screen of the
		// pager.
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(childWidthSpec, childHeightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int page = pageOf(child);
			// With a height of 800, page 2 spans y 1600 to 2400 in scroll coordinates.
			child.layout(0, page * height, width, (page + 1) * height);
		}
		// The scroll is re-pinned only when no animation or drag is running, so a layout pass in
		// the middle of a gesture does not make the page jump.
		if (mScroller.isFinished() && !mIsBeingDragged) {
			scrollTo(0, mCurItem * height);
		}
	}

	/**
	 * 子控件是第几页
	 */
	private int pageOf(View child) {
		// A child that matches no item is placed on page 0.
		for (int i = 0; i < mItems.size(); i++) {
			if (mAdapter.isViewFromObject(child, mItems.get(i))) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * 滑到第item页
	 */
	private void scrollToItem(int item) {
		// Clamps to the valid pages; with no items the result is 0.
		item = Math.max(0, Math.min(mItems.size() - 1, item));
		mCurItem = item;
		int dy = item * getHeight() - getScrollY();
		// The duration in milliseconds equals the distance in pixels, capped at 600: a 300-pixel
		// move takes 300 ms.
		mScroller.startScroll(0, getScrollY(), 0, dy, Math.min(Math.abs(dy), 600));
		// Any pending frame is removed so that two runnables never advance the same scroller.
		removeCallbacks(mScrollRunnable);
		postOnAnimation(mScrollRunnable);
	}

	/**
	 * 每帧按Scroller移动一次，直到滑到目标页
	 */
	private Runnable mScrollRunnable = new Runnable() {
		@Override
		public void run() {
			// When the scroller is finished, no further frame is posted.
			if (mScroller.computeScrollOffset()) {
				scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
				postOnAnimation(this);
			}
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialX = ev.getX();
			mInitialY = mLastY = ev.getY();
			// A DOWN during a running animation is taken at once, so the user can catch a moving
			// page.
			mIsBeingDragged = !mScroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = Math.abs(ev.getY() - mInitialY);
			// The drag has to pass the slop and be steeper than the horizontal move, so horizontal
			// swipes stay with the children.
			if (dy > mTouchSlop && dy > Math.abs(ev.getX() - mInitialX)) {
				mIsBeingDragged = true;
				mLastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mIsBeingDragged = false;
			break;
		}
		// Returning true sends the rest of the gesture to onTouchEvent instead of the child.
		return mIsBeingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no pages there is nothing to scroll, and returning false lets the touch go
		// elsewhere.
		if (mItems.isEmpty()) {
			return false;
		}
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.abortAnimation();
			mInitialX = ev.getX();
			mInitialY = mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mIsBeingDragged && Math.abs(ev.getY() - mInitialY) > mTouchSlop) {
				mIsBeingDragged = true;
				// Tells ancestors not to intercept for the rest of this gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mIsBeingDragged) {
				// With three pages 800 tall, maxY is 1600. A finger moving up by 30 adds 30 to the
				// scroll, clamped to the range 0 to maxY.
				int maxY = (mItems.size() - 1) * getHeight();
				int y = getScrollY() + (int) (mLastY - ev.getY());
				scrollTo(0, Math.max(0, Math.min(maxY, y)));
				mLastY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second; negative means the finger moved up.
			mVelocityTracker.computeCurrentVelocity(1000);
			float velocity = mVelocityTracker.getYVelocity();
			// The nearest page: with scrollY 1400 and height 1000, (1400+500)/1000 gives page 1.
			int page = getHeight() == 0 ? mCurItem
					: (getScrollY() + getHeight() / 2) / getHeight();
			if (mIsBeingDragged && Math.abs(velocity) > mMinimumVelocity) {
				// 快速滑动：按方向翻一页
				int current = getHeight() == 0 ? mCurItem : getScrollY() / getHeight();
				// At scrollY 1400, current is 1, so a fling up goes to page 2 and a fling down
				// settles on page 1.
				page = velocity < 0 ? current + 1 : current;
			}
			scrollToItem(page);
			mIsBeingDragged = false;
			// The tracker is recycled after every gesture, and a new one is obtained on the next
			// event.
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			break;
		}
		return true;
	}
}
