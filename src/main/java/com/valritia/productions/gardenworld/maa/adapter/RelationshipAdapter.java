/*
 * A grid adapter for relationship options that highlights each item whose isselect is "1" with a
 * yellow background and white text. setDatas stores the caller's array itself rather than copying
 * it. A caller can therefore flip isselect in that array and notify the adapter to move the
 * highlight. getCount reports 0 until an array is set.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;

public class RelationshipAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Null until setDatas is called; getCount treats null as an empty grid.
	 */
	private JSONArray datas;

	public RelationshipAdapter(Context context) {
		super();
		this.context = context;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	class Holder {
		TextView tvRelationship;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_relationship, null);
			holder.tvRelationship = (TextView) convertView.findViewById(R.id.tvRelationship);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		JSONObject itemdata = datas.getJSONObject(position);
		// Both branches set the background and text colours, so a recycled cell does not keep
		// another item's highlight.
		if (CommonTools.getStringByMap(itemdata, "isselect").equals("1")) {
			holder.tvRelationship.setBackgroundColor(context.getResources().getColor(R.color.tab_yellow));
			holder.tvRelationship.setTextColor(context.getResources().getColor(R.color.white));
		} else {
			holder.tvRelationship.setBackgroundColor(context.getResources().getColor(R.color.white));
			holder.tvRelationship.setTextColor(context.getResources().getColor(R.color.text_brown_03));
		}
		holder.tvRelationship.setText(CommonTools.getStringByMap(itemdata, "smp_name"));
		return convertView;
	}

	public JSONArray getDatas() {
		return datas;
	}

	/**
	 * Replaces the reference instead of appending. Passing null empties the grid.
	 */
	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

}
