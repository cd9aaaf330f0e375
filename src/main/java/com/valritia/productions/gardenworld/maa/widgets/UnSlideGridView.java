/*
 * Makes a grid measure the full height of all its rows instead of a scrolling window, so every
 * cell shows when it sits inside a scrolling container or a list row.
 */
package com.valritia.productions.gardenworld.maa.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滑动的GridView：放在ScrollView或列表项里时按全部内容的高度显示
 */
public class UnSlideGridView extends GridView {

	public UnSlideGridView(Context context) {
		super(context);
	}

	public UnSlideGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public UnSlideGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MeasureSpec keeps the mode in the top two bits, so the largest size it can carry is the
		// maximum int shifted right by two; AT_MOST with that bound lets the grid measure all its
		// rows while the width spec is passed through unchanged.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
