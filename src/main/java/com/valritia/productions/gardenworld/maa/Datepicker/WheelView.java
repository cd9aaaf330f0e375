/*
 * Draws a vertical wheel of adapter items and lets the user drag or tap to change the selected
 * middle item. Each measure and draw rebuilds an off-screen LinearLayout holding the current item
 * plus three rows above and three below. It then draws that layout shifted so the current item
 * sits centered, moved by the drag offset. Drags pass through doScroll, and justify snaps to the
 * nearest item on release. setCurrentItem is the one place that clamps the index and fires change
 * listeners, and adapter notifications go through invalidateWheel.
 */
package com.valritia.productions.gardenworld.maa.Datepicker;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮控件：竖直排列适配器给出的子项，上下拖动选择，中间一项为当前项
 */
public class WheelView extends View {

	/** 显示的项数 */
	private static final int VISIBLE_ITEMS = 5;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private int itemHeight = 0;
	/** 拖动中偏离当前项的像素 */
	private int scrollingOffset = 0;
	private boolean isScrollingPerformed = false;

	/** 绘制用的子项容器，不加入界面 */
	private LinearLayout itemsLayout;
	/** 第一个放入容器的项的索引 */
	private int firstItem;
	private Paint centerPaint;

	private float lastY, downY;
	private int touchSlop;

	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	/**
	 * Registered on whichever adapter is set, so adapter changes clamp the current item and redraw
	 * the wheel.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			invalidateWheel();
		}

		@Override
		public void onInvalidated() {
			invalidateWheel();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsLayout = new LinearLayout(context);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		centerPaint = new Paint();
		centerPaint.setColor(Color.parseColor("#3333B5E5"));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置适配器
	 */
	public void setViewAdapter(WheelViewAdapter adapter) {
		// Unregisters from the old adapter so it no longer redraws this wheel.
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		invalidateWheel();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项
	 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// Clamps to the valid range; for example 40 on a 31-item adapter becomes 30. Listeners
		// fire only on a real index change, but the offset is reset every time.
		index = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, index));
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/**
	 * 数据变化：当前项不超出范围，重新测量绘制
	 */
	private void invalidateWheel() {
		// When the adapter shrinks below the current index, the selection moves to the last item.
		if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
			setCurrentItem(viewAdapter.getItemsCount() - 1);
		}
		requestLayout();
		invalidate();
	}

	/**
	 * 把当前项上下各几项放进容器并排好
	 */
	private void buildItems(int widthSpec) {
		itemsLayout.removeAllViews();
		if (viewAdapter == null) {
			return;
		}
		// Builds VISIBLE_ITEMS + 2 = 7 rows, from current-3 to current+3. Indices outside the
		// adapter get empty items, so the current item always stays the fourth child.
		firstItem = currentItem - VISIBLE_ITEMS / 2 - 1;
		for (int i = firstItem; i <= currentItem + VISIBLE_ITEMS / 2 + 1; i++) {
			View item = (i >= 0 && i < viewAdapter.getItemsCount())
					? viewAdapter.getItem(i, null, itemsLayout)
					: viewAdapter.getEmptyItem(null, itemsLayout);
			itemsLayout.addView(item);
		}
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
		if (itemsLayout.getChildCount() > 0) {
			// Every row is treated as having the first child's height.
			itemHeight = itemsLayout.getChildAt(0).getMeasuredHeight();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
				? widthMeasureSpec : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		buildItems(widthSpec);
		// The view is five items tall unless the parent dictates otherwise.
		setMeasuredDimension(resolveSize(itemsLayout.getMeasuredWidth(), widthMeasureSpec),
				resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		buildItems(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY));
		// Example with item height 50 and view height 250: top = 3*50 + (50-250)/2 = 50. The
		// current row, laid out at y 150, is drawn from 100 to 150 before the offset.
		int top = (currentItem - firstItem) * itemHeight + (itemHeight - getHeight()) / 2;
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		canvas.translate(0, -top + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
		// 中间的选中框
		int center = getHeight() / 2;
		canvas.drawRect(0, center - itemHeight / 2, getWidth(), center + itemHeight / 2, centerPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (viewAdapter == null || itemHeight == 0) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Stops the parent from intercepting, so vertical drags stay with the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
			lastY = downY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// A drag starts only once the finger passes the touch slop from where it went down, so
			// small jitters still count as taps.
			if (!isScrollingPerformed && Math.abs(event.getY() - downY) > touchSlop) {
				isScrollingPerformed = true;
				for (OnWheelScrollListener listener : scrollingListeners) {
					listener.onScrollingStarted(this);
				}
			}
			if (isScrollingPerformed) {
				doScroll((int) (event.getY() - lastY));
				lastY = event.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!isScrollingPerformed) {
				// 单击：算出点中的是哪一项
				int distance = (int) event.getY() - getHeight() / 2;
				// Rounds the distance from the center to the nearest whole item. With item height
				// 50 and view height 250, a tap at y 210 gives distance 85, and (85+25)/50 = 2
				// items below. A tap at y 95 gives (-30-25)/50 = -1.
				int items = (distance + (distance > 0 ? itemHeight / 2 : -itemHeight / 2)) / itemHeight;
				int index = currentItem + items;
				if (index >= 0 && index < viewAdapter.getItemsCount()) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
				break;
			}
			justify();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (isScrollingPerformed) {
				justify();
			}
			break;
		}
		return true;
	}

	/**
	 * 拖动delta像素，越过整项时换当前项
	 */
	private void doScroll(int delta) {
		int offset = scrollingOffset + delta;
		// Whole items crossed shift the selection and the remainder stays as offset. With item
		// height 50, an offset of 70 moves to the previous item and leaves 20.
		int count = offset / itemHeight;
		int pos = Math.max(0, Math.min(viewAdapter.getItemsCount() - 1, currentItem - count));
		offset -= (currentItem - pos) * itemHeight;
		// 第一项之上、最后一项之下不能再拖
		if ((pos == 0 && offset > 0) || (pos == viewAdapter.getItemsCount() - 1 && offset < 0)) {
			offset = 0;
		}
		// setCurrentItem zeroes scrollingOffset, so the new offset must be stored after it.
		setCurrentItem(pos);
		scrollingOffset = offset;
		invalidate();
	}

	/**
	 * 松手后停到最近的一项
	 */
	private void justify() {
		// More than half an item of offset snaps to the neighbor. Otherwise the same item is set
		// again only to clear the offset, and setCurrentItem's clamp keeps the result in range.
		if (scrollingOffset > itemHeight / 2) {
			setCurrentItem(currentItem - 1);
		} else if (scrollingOffset < -itemHeight / 2) {
			setCurrentItem(currentItem + 1);
		} else {
			setCurrentItem(currentItem);
		}
		isScrollingPerformed = false;
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}
}
