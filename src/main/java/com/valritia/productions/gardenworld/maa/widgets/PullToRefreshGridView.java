/*
 * Wraps a GridView built from this control's own layout attributes and reports whether that grid
 * sits at its top or bottom edge, so the pull-to-refresh base can decide when a pull may begin.
 * setAdapter and setOnItemClickListener pass straight through to the inner grid.
 */
package com.valritia.productions.gardenworld.maa.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * 可下拉刷新、上拉加载的GridView
 * 布局里写在本控件上的GridView属性（numColumns等）交给里面的GridView
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context, attrs);
		// The inner grid is built from the same attrs and would take this control's android:id as
		// well; clearing it keeps two views from sharing one id.
		gridView.setId(View.NO_ID);
		return gridView;
	}

	@Override
	protected boolean isReadyForPullStart() {
		GridView gridView = getRefreshableView();
		// A grid that is empty or not yet laid out counts as being at the edge, and this check
		// also keeps getChildAt(0) below from returning null.
		if (gridView.getCount() == 0 || gridView.getChildCount() == 0) {
			return true;
		}
		return gridView.getFirstVisiblePosition() == 0
				&& gridView.getChildAt(0).getTop() >= gridView.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		GridView gridView = getRefreshableView();
		if (gridView.getCount() == 0 || gridView.getChildCount() == 0) {
			return true;
		}
		View last = gridView.getChildAt(gridView.getChildCount() - 1);
		// At the bottom only when the last item is visible and its bottom stays above the bottom
		// padding; with height 800 and padding 16, that bottom must be at most 784.
		return gridView.getLastVisiblePosition() == gridView.getCount() - 1
				&& last.getBottom() <= gridView.getHeight() - gridView.getPaddingBottom();
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
