/*
 * Shows a full-width popup with year, month and day wheels and reports the chosen date to an
 * IPickDate listener. The constructor fills the wheels from today's date and wires the controls.
 * Year and month changes resize the day wheel through the shared dayAdapter. Confirm and cancel
 * both close the popup, and the dismiss listener reports a cancel only when confirm has not set
 * picked first. NumericAdapter feeds each wheel and notifies it when its maximum changes.
 */
package com.valritia.productions.gardenworld.maa.Datepicker;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;

import java.util.Calendar;

/**
 * 选择日期的弹出窗口：年、月、日三个滚轮，确定回调onPickDate（月份从1开始），取消或关闭回调onCancelPickDate
 */
public class DateWindow extends PopupWindow {

	/** 可选的年份：今年前后各YEAR_RANGE年 */
	private static final int YEAR_RANGE = 10;

	private IPickDate listener;
	private WheelView wvYear;
	private WheelView wvMonth;
	private WheelView wvDay;
	private NumericAdapter dayAdapter;
	private int startYear;
	/**
	 * Set by confirm before dismiss, so the dismiss listener, which runs on every way of closing,
	 * does not also report a cancel.
	 */
	private boolean picked = false;

	public DateWindow(Activity context, IPickDate listener) {
		super(context);
		this.listener = listener;
		View view = LayoutInflater.from(context).inflate(R.layout.activity_datepicker, null);
		this.setContentView(view);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		// 有背景时点外面或按返回键可关闭
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));

		Calendar c = Calendar.getInstance();
		// For a current year Y the year wheel spans Y-10 to Y+10, which is 21 items. Index 10 is
		// Y, and wheel index plus startYear always gives the year.
		startYear = c.get(Calendar.YEAR) - YEAR_RANGE;
		wvYear = (WheelView) view.findViewById(R.id.date_year);
		wvMonth = (WheelView) view.findViewById(R.id.date_month);
		wvDay = (WheelView) view.findViewById(R.id.date_day);
		wvYear.setViewAdapter(new NumericAdapter(context, startYear, startYear + 2 * YEAR_RANGE, "年"));
		wvYear.setCurrentItem(YEAR_RANGE);
		wvMonth.setViewAdapter(new NumericAdapter(context, 1, 12, "月"));
		// Calendar months are 0-based, so month index 0..11 lines up with the adapter values
		// 1..12.
		wvMonth.setCurrentItem(c.get(Calendar.MONTH));
		dayAdapter = new NumericAdapter(context, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "日");
		wvDay.setViewAdapter(dayAdapter);
		// The day wheel index is the day minus one, since the adapter starts at 1.
		wvDay.setCurrentItem(c.get(Calendar.DATE) - 1);

		// 年、月变了，天数跟着变
		OnWheelChangedListener changedListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				Calendar month = Calendar.getInstance();
				// clear() zeroes the other fields, and day 1 stops set from rolling over into the
				// next month, so getActualMaximum reads the selected month. Example: day 31 is
				// shown and the month changes to one with 30 days. The max becomes 30, and the
				// wheel clamps its current item from 30 to 29.
				month.clear();
				month.set(startYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
				dayAdapter.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
			}
		};
		// These listeners are added after the initial setCurrentItem calls, so setup triggers no
		// recount; the day adapter was already sized from today's month.
		wvYear.addChangingListener(changedListener);
		wvMonth.addChangingListener(changedListener);
		// 点哪一项就选哪一项
		OnWheelClickedListener clickedListener = new OnWheelClickedListener() {
			@Override
			public void onItemClicked(WheelView wheel, int itemIndex) {
				wheel.setCurrentItem(itemIndex);
			}
		};
		wvYear.addClickingListener(clickedListener);
		wvMonth.addClickingListener(clickedListener);
		wvDay.addClickingListener(clickedListener);

		view.findViewById(R.id.date_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				picked = true;
				// Month and day are passed back 1-based.
				DateWindow.this.listener.onPickDate(startYear + wvYear.getCurrentItem(),
						wvMonth.getCurrentItem() + 1, wvDay.getCurrentItem() + 1);
				dismiss();
			}
		});
		view.findViewById(R.id.date_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				if (!picked) {
					DateWindow.this.listener.onCancelPickDate();
				}
			}
		});
	}

	/**
	 * 数字滚轮的适配器，每项显示数字加单位
	 */
	private static class NumericAdapter implements WheelViewAdapter {
		private Context context;
		private int minValue;
		private int maxValue;
		private String label;
		private DataSetObservable observable = new DataSetObservable();

		NumericAdapter(Context context, int minValue, int maxValue, String label) {
			this.context = context;
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.label = label;
		}

		/**
		 * Notifies only on a real change. The wheel's observer then re-measures and pulls its
		 * current item back into range.
		 */
		void setMaxValue(int maxValue) {
			if (this.maxValue != maxValue) {
				this.maxValue = maxValue;
				observable.notifyChanged();
			}
		}

		@Override
		public View getItem(int index, View convertView, ViewGroup parent) {
			TextView item = (TextView) getEmptyItem(convertView, parent);
			item.setText((minValue + index) + label);
			return item;
		}

		@Override
		public int getItemsCount() {
			// Example: a range of 1 to 31 gives 31 items.
			return maxValue - minValue + 1;
		}

		@Override
		public View getEmptyItem(View convertView, ViewGroup parent) {
			if (convertView != null) {
				return convertView;
			}
			TextView item = new TextView(context);
			item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			item.setGravity(Gravity.CENTER);
			item.setTextColor(Color.BLACK);
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			// 8dp converted to pixels; at density 2 this is 16.
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			item.setPadding(0, padding, 0, padding);
			return item;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			observable.registerObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			observable.unregisterObserver(observer);
		}
	}
}
