/*
 * Backs a three-column grid of picture-book library categories. Each cell shows the category name
 * and a cover that Glide loads from UrlConstants.DOWNLOAD_IMG followed by the item's relative
 * image value. The list starts as whatever the constructor gets, and setDatas replaces it
 * wholesale and redraws. getCount and getItem treat a null list as empty.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.DrawLibraryInfo;

import java.util.List;

/**
 * 绘本馆分类（三列网格）
 */
public class DrawLibraryCateAdapter extends BaseAdapter {
	private Context context;
	private List<DrawLibraryInfo> info;
	private int width;

	public DrawLibraryCateAdapter(Context context, List<DrawLibraryInfo> info, int width) {
		this.context = context;
		this.info = info;
		this.width = width;
	}

	@Override
	public int getCount() {
		return info == null ? 0 : info.size();
	}

	// 超出范围时返回null
	@Override
	public Object getItem(int position) {
		// Negative and too-large positions give null instead of throwing, whereas getView indexes
		// the list directly.
		if (info == null || position < 0 || position >= info.size()) {
			return null;
		}
		return info.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_drawlibraly, null);
			holder = new Holder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			// 封面宽为屏宽的1/3，高宽比4:3
			ViewGroup.LayoutParams params = holder.img.getLayoutParams();
			// Multiplying before dividing keeps precision: width 1080 gives 4320 / 9 = 480, and
			// width 1007 gives 447 where dividing first would give 444.
			params.height = width * 4 / 9;
			holder.img.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		DrawLibraryInfo item = info.get(position);
		holder.name.setText(item.getName());
		Glide.with(context).load(UrlConstants.DOWNLOAD_IMG + item.getImg()).placeholder(R.color.white)
				.crossFade().centerCrop().into(holder.img);
		return convertView;
	}

	// 换成服务器返回的分类列表并刷新
	public void setDatas(List<DrawLibraryInfo> info) {
		// The adapter keeps the caller's list itself, not a copy, so later changes to that list
		// appear after the next notify.
		this.info = info;
		notifyDataSetChanged();
	}

	class Holder {
		ImageView img;
		TextView name;
	}
}
