package com.valritia.productions.gardenworld.maa.Datepicker;

/**
 * 日期选择后回调函数
 */
public interface IPickDate {
    /**
     * 选择日期完成后回调函数
     * 
     * @param year
     * @param month
     * @param day
     */
	public void onPickDate(int year, int month, int day);
	/**
	 * Called when picking ends by cancelling, instead of onPickDate.
	 */
	public void onCancelPickDate();
}
