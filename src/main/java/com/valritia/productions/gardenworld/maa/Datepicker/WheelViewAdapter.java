package com.valritia.productions.gardenworld.maa.Datepicker;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 控件适配器接口类
 */
public interface WheelViewAdapter {
    /**
     * 循环子级返回控件
     * 
     * @param index
     *            控件项目的索引
     * @param convertView
     *            复用的控件
     * @param parent
     *            父级控件
     * @return 控件
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 返回循环的控件项目
     * 
     * @return 控件数量
     */
    int getItemsCount();

    /**
     * 返回空控件
     * 
     * @param convertView
     *            复用的控件
     * @param parent
     *            父级控件
     * @return 控件
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * 注册数据设置的观查者
     * 
     * @param observer
     *            the observer to register
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * 取消数据设置的观查者注册
     * 
     * @param observer
     *            the observer to be unregistered
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
