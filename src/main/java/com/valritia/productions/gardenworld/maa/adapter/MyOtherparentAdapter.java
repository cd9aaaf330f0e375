/*
 * Lists family members from a fastjson array, one row per object, showing its "nickname" and
 * "phone" values. The caller reads and replaces the array through getDatas and setDatas. setDatas
 * does not refresh the list, so the caller must call notifyDataSetChanged afterward.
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

/**
 * 我的家人列表，每行显示家人的昵称和手机号
 */
public class MyOtherparentAdapter extends BaseAdapter {
	private Context context;
	// 数据未返回前为空列表，调用方会先读取它的大小
	private JSONArray datas = new JSONArray();

	public MyOtherparentAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the JSONObject at this position, the same entry getView binds.
		return datas.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_myotherparent, null);
			holder = new Holder();
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tvPhone);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		JSONObject item = datas.getJSONObject(position);
		holder.tvName.setText(item.getString("nickname"));
		holder.tvPhone.setText(item.getString("phone"));
		return convertView;
	}

	/**
	 * Returns the live array, so entries the caller adds become rows once the adapter is notified.
	 */
	public JSONArray getDatas() {
		return datas;
	}

	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

	class Holder {
		TextView tvName, tvPhone;
	}
}
