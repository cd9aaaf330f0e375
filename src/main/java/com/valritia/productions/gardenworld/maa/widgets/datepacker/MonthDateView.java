/*
 * Draws one month as a seven-column, six-row grid, Sunday first, and lets a tap select a day. The
 * constructor records today and selects it. setSelectYearMonth, onLeftClick and onRightClick
 * change the month shown and clear the marked days, so setDaysHasThingList has to be called again
 * after each month change. onSizeChanged sets the cell size that onDraw and doClickAction share,
 * and both map a day to a cell and back with the same offset taken from the weekday of the 1st.
 * The DateClick listener is called only for taps that land on a day.
 */
package com.valritia.productions.gardenworld.maa.widgets.datepacker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 月历：按星期排好当月每一天，可点选某天，有记录的日子下面画圆点
 */
public class MonthDateView extends View {

	private static final int NUM_COLUMNS = 7;
	/**
	 * Six rows cover every month: a 31-day month starting on Saturday puts day 31 at index 31+7-2
	 * = 36, which is row 5.
	 */
	private static final int NUM_ROWS = 6;

	private Paint mPaint;
	private int mDayColor = Color.parseColor("#333333");
	private int mSelectDayColor = Color.WHITE;
	private int mSelectBGColor = Color.parseColor("#1FC2F3");
	private int mCurrentColor = Color.parseColor("#ff0000");
	private int mCircleColor = Color.parseColor("#68CB00");

	/**
	 * Set once at construction; the month is 0-based like Calendar.MONTH and is used only to
	 * colour today in red.
	 */
	private int mCurrYear, mCurrMonth, mCurrDay; // 今天
	private int mSelYear, mSelMonth, mSelDay; // 选中的日期，月份从0开始
	private int mColumnSize, mRowSize;
	/**
	 * Day numbers of the shown month that get a dot; matched with contains, so each number is
	 * compared by value.
	 */
	private List<Integer> daysHasThingList = new ArrayList<Integer>();
	private DateClick dateClick;

	private float mDownX, mDownY;
	private int mTouchSlop;

	public MonthDateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Scaled density makes the 14-unit text follow the user's font size setting.
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		// A press and release closer together than this slop on both axes counts as a tap.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		Calendar calendar = Calendar.getInstance();
		mCurrYear = calendar.get(Calendar.YEAR);
		mCurrMonth = calendar.get(Calendar.MONTH);
		mCurrDay = calendar.get(Calendar.DATE);
		setSelectYearMonth(mCurrYear, mCurrMonth, mCurrDay);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// When the height is not fixed, it becomes six rows of width/7 each: a width of 700 gives
		// 100 per column and a height of 600.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
				? MeasureSpec.getSize(heightMeasureSpec) : width / NUM_COLUMNS * NUM_ROWS;
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Integer division. With w = 705, each column is 100 and the last 5 pixels belong to no
		// cell, which is why doClickAction clamps to the last column.
		mColumnSize = w / NUM_COLUMNS;
		mRowSize = h / NUM_ROWS;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int monthDays = getMonthDays(mSelYear, mSelMonth);
		int weekNumber = getFirstDayWeek(mSelYear, mSelMonth);
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		for (int day = 1; day <= monthDays; day++) {
			// DAY_OF_WEEK counts Sunday as 1, so the 1st of a month starting on Sunday has index
			// 0. If the month starts on Wednesday (4), day 1 gets index 3 (column 3, row 0) and
			// day 10 gets index 12 (column 5, row 1).
			int index = day + weekNumber - 2;
			int column = index % NUM_COLUMNS;
			int row = index / NUM_COLUMNS;
			float centerX = mColumnSize * column + mColumnSize / 2f;
			float centerY = mRowSize * row + mRowSize / 2f;
			String dayString = String.valueOf(day);
			if (day == mSelDay) {
				// 选中的日期画实心圆
				mPaint.setColor(mSelectBGColor);
				// The selected day takes priority over the today colour; the circle radius is 80%
				// of half the smaller cell side.
				canvas.drawCircle(centerX, centerY, Math.min(mColumnSize, mRowSize) / 2f * 0.8f, mPaint);
				mPaint.setColor(mSelectDayColor);
			} else if (day == mCurrDay && mSelYear == mCurrYear && mSelMonth == mCurrMonth) {
				mPaint.setColor(mCurrentColor);
			} else {
				mPaint.setColor(mDayColor);
			}
			float textX = centerX - mPaint.measureText(dayString) / 2;
			// Ascent is negative and descent positive, so shifting the baseline by minus half
			// their sum centres the digits vertically on centerY.
			float textY = centerY - (fm.ascent + fm.descent) / 2;
			canvas.drawText(dayString, textX, textY, mPaint);
			// The dot sits 35% of a row below the centre and uses the same paint, so its colour is
			// set just before it is drawn.
			if (daysHasThingList.contains(day)) {
				// 有记录的日子画小圆点
				mPaint.setColor(mCircleColor);
				canvas.drawCircle(centerX, centerY + mRowSize * 0.35f, mRowSize * 0.06f, mPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			// Movement of at least the slop on either axis cancels the tap, so drags never change
			// the selection.
			if (Math.abs(event.getX() - mDownX) < mTouchSlop
					&& Math.abs(event.getY() - mDownY) < mTouchSlop) {
				doClickAction((int) event.getX(), (int) event.getY());
			}
			return true;
		}
		// Other actions, such as MOVE, fall through to the default View handling.
		return super.onTouchEvent(event);
	}

	/**
	 * 点击某个位置：落在某天上则选中它并回调
	 */
	private void doClickAction(int x, int y) {
		// Before the first size change the cell sizes are zero, and this return avoids dividing by
		// zero.
		if (mColumnSize == 0 || mRowSize == 0) {
			return;
		}
		// Clamping sends taps on the leftover pixels past the last column or row to the last cell.
		int column = Math.min(x / mColumnSize, NUM_COLUMNS - 1);
		int row = Math.min(y / mRowSize, NUM_ROWS - 1);
		// This inverts the index from onDraw. For a month starting on Wednesday, row 0 column 3
		// gives 0+3-4+2 = 1. Blank cells before the 1st give 0 or less, and cells after the last
		// day give more than the month length, so the range check below rejects both.
		int day = row * NUM_COLUMNS + column - getFirstDayWeek(mSelYear, mSelMonth) + 2;
		if (day >= 1 && day <= getMonthDays(mSelYear, mSelMonth)) {
			mSelDay = day;
			invalidate();
			if (dateClick != null) {
				dateClick.onClickOnDate();
			}
		}
	}

	/**
	 * 上一月
	 */
	public void onLeftClick() {
		// From January it goes to December of the previous year. The selected day is carried over
		// and clamped, so 31 March becomes the last day of February.
		if (mSelMonth == 0) {
			setSelectYearMonth(mSelYear - 1, 11, mSelDay);
		} else {
			setSelectYearMonth(mSelYear, mSelMonth - 1, mSelDay);
		}
	}

	/**
	 * 下一月
	 */
	public void onRightClick() {
		// From December it goes to January of the next year; the carried day is clamped by
		// setSelectYearMonth.
		if (mSelMonth == 11) {
			setSelectYearMonth(mSelYear + 1, 0, mSelDay);
		} else {
			setSelectYearMonth(mSelYear, mSelMonth + 1, mSelDay);
		}
	}

	/**
	 * 设置显示的年月和选中的日，月份从0开始
	 */
	public void setSelectYearMonth(int year, int month, int day) {
		mSelYear = year;
		mSelMonth = month;
		// Clamps to the month length, so day 31 in April (month 3) becomes 30. No lower bound is
		// applied.
		mSelDay = Math.min(day, getMonthDays(year, month));
		// A new list is assigned instead of clearing the old one, so a list the caller passed to
		// setDaysHasThingList is not emptied.
		daysHasThingList = new ArrayList<Integer>();
		invalidate();
	}

	/**
	 * 设置有记录的日子
	 */
	public void setDaysHasThingList(List<Integer> daysHasThingList) {
		// Keeps the caller's list object itself, so later changes the caller makes to it appear on
		// the next redraw.
		this.daysHasThingList = daysHasThingList;
		invalidate();
	}

	public int getmSelDay() {
		return mSelDay;
	}

	public void setDateClick(DateClick dateClick) {
		this.dateClick = dateClick;
	}

	private int getMonthDays(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the current time fields, so only the year, month and the 1st decide the
		// result; getActualMaximum accounts for leap years and gives 28 to 31.
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 当月1号是星期几，星期日为1
	 */
	private int getFirstDayWeek(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month, 1);
		// Returns 1 for Sunday through 7 for Saturday, which is the offset the -2 and +2 in onDraw
		// and doClickAction assume.
		return calendar.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 点击日期的回调
	 */
	public interface DateClick {
		/**
		 * Called after mSelDay is updated and the view is invalidated, so getmSelDay already
		 * returns the new day.
		 */
		public void onClickOnDate();
	}
}
