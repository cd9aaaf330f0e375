/*
 * Shows one row per ChatEmp from an internal list that callers fill through getDatas. Each row has
 * an avatar loaded with the given ImageLoader and options, the name, the duty name and an unread
 * badge. Rows are recycled through a tag-held Holder, so every field, including badge visibility,
 * is set on each call.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.ChatEmp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 家校沟通老师列表
 */
public class ChatEmpAdapter extends BaseAdapter {
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions headOptions;
	// 调用方直接往这个列表里添加老师
	private List<ChatEmp> datas = new ArrayList<ChatEmp>();

	public ChatEmpAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions headOptions) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.headOptions = headOptions;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_chatemp, null);
			holder = new Holder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvDuty = (TextView) convertView.findViewById(R.id.tvDuty);
			holder.tvCount = (TextView) convertView.findViewById(R.id.tvCount);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ChatEmp emp = datas.get(position);
		// The avatar URL is the download prefix followed by the teacher's img value.
		imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + emp.getImg(), holder.ivHead, headOptions);
		holder.tvName.setText(emp.getName());
		holder.tvDuty.setText(emp.getDutyname());
		// 未读消息数，为空或0时不显示
		int count = 0;
		try {
			// A null or non-numeric count leaves count at 0; for example "abc" hides the badge and
			// "3" shows 3.
			count = Integer.parseInt(emp.getCount());
		} catch (Exception e) {

		}
		if (count > 0) {
			holder.tvCount.setVisibility(View.VISIBLE);
			holder.tvCount.setText(String.valueOf(count));
		} else {
			// Hiding it explicitly matters because a recycled row may still show another teacher's
			// badge.
			holder.tvCount.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Returns the live list, not a copy; callers call notifyDataSetChanged after changing it.
	 */
	public List<ChatEmp> getDatas() {
		return datas;
	}

	class Holder {
		ImageView ivHead;
		TextView tvName, tvDuty, tvCount;
	}
}
