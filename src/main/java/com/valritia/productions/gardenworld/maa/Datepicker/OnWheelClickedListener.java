package com.valritia.productions.gardenworld.maa.Datepicker;

/**
 * 单击子级项目事件
 * 
 */
public interface OnWheelClickedListener {
    /**
     * 当用户单击一个子级项目时调用的事件
     * 
     * @param wheel
     *            WheelView object
     * @param itemIndex
     *            单击子级的索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
