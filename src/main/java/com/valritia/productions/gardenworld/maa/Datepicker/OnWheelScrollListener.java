package com.valritia.productions.gardenworld.maa.Datepicker;

/**
 * 滚动事件
 */
public interface OnWheelScrollListener {
    /**
     * 滚动开始时调用的事件
     * 
     * @param wheel
     *            滚动的控件
     */
    void onScrollingStarted(WheelView wheel);

    /**
     * 滚动完成时调用的事件
     * 
     * @param wheel
     *            滚动的控件
     */
    void onScrollingFinished(WheelView wheel);
}
