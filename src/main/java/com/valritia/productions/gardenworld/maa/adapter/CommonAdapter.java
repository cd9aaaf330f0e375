/*
 * Base list adapter that holds a list and a row layout id. getView gets a holder from
 * ViewHolder.get, passing the recycled view and layout id, then hands the holder and the row's
 * item to the subclass's convert.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：子类只实现 convert
 * 列表按引用保存，调用者对自己列表的改动 notifyDataSetChanged 后即可见
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> datas;
	protected int layoutId;

	public CommonAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.datas = datas;
		this.layoutId = layoutId;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, parent, position, layoutId, convertView);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder holder, T t);

	/**
	 * 换成新的列表并刷新
	 */
	public void setDatas(List<T> datas) {
		// Replaces the reference, so later changes to the old list no longer show.
		this.datas = datas;
		notifyDataSetChanged();
	}

	/**
	 * 追加到当前列表并刷新
	 */
	public void addDatas(List<T> datas) {
		// Adds into the current list object, which is the same list the caller passed to the
		// constructor or to setDatas.
		this.datas.addAll(datas);
		notifyDataSetChanged();
	}
}
