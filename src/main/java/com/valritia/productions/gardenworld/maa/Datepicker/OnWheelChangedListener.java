package com.valritia.productions.gardenworld.maa.Datepicker;

/**
 * 控件变化事件
 */
public interface OnWheelChangedListener {
    /**
     * 控件变化调用的事件
     * 
     * @param wheel
     *            调用的控件
     * @param oldValue
     *            变化前的值
     * @param newValue
     *            变化后的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
