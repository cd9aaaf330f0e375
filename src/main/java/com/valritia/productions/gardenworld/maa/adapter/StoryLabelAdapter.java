/*
 * Backs a grid of story labels, each a map whose "name" value becomes the cell text. That value
 * must be a String or the cast fails. The adapter owns its list from construction, so the list is
 * never null. setDataList copies the caller's entries into it and refreshes, while getDataList
 * exposes that same list.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 故事标签网格，每格一个标签（id, name），选中状态由调用方切换背景
 */
public class StoryLabelAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, Object>> dataList;

	public StoryLabelAdapter(Context context) {
		this.context = context;
		dataList = new ArrayList<HashMap<String, Object>>();
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_storylabel, null);
			holder = new Holder();
			holder.tvLabel = (TextView) convertView.findViewById(R.id.tvLabel);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.tvLabel.setText((String) dataList.get(position).get("name"));
		return convertView;
	}

	public List<HashMap<String, Object>> getDataList() {
		return dataList;
	}

	/**
	 * 复制到本适配器自己的列表并刷新
	 */
	public void setDataList(List<HashMap<String, Object>> dataList) {
		// Clearing first means that passing in the list from getDataList leaves it empty, since
		// source and target are the same list.
		this.dataList.clear();
		this.dataList.addAll(dataList);
		notifyDataSetChanged();
	}

	class Holder {
		TextView tvLabel;
	}
}
