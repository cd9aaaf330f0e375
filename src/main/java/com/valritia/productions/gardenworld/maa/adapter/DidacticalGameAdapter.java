/*
 * Backs a two-column grid of teaching-game themes. Each DidacticalGameGameInfo becomes a cell
 * showing the theme name and an image that Glide loads from the info's image value as given, with
 * no prefix added. A cell is inflated once and its child views are kept in a Holder stored as the
 * view's tag, so recycled cells skip the lookups. The list and the width are fixed at
 * construction.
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
import com.valritia.productions.gardenworld.maa.entity.DidacticalGameGameInfo;

import java.util.List;

/**
 * 教学游戏主题（两列网格），点击由调用方按位置打开该主题的游戏
 */
public class DidacticalGameAdapter extends BaseAdapter {
	private Context context;
	private List<DidacticalGameGameInfo> datas;
	/**
	 * Width passed in by the caller; only the image height is derived from it.
	 */
	private int width;

	public DidacticalGameAdapter(Context context, List<DidacticalGameGameInfo> datas, int width) {
		this.context = context;
		this.datas = datas;
		this.width = width;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_didacticalgame, null);
			holder = new Holder();
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			// 图片宽为半屏，高为宽的2/3
			ViewGroup.LayoutParams params = holder.img.getLayoutParams();
			// With width 1080 the image is 360 high. The height is set only on inflation because
			// recycled cells keep their layout params.
			params.height = width / 3;
			holder.img.setLayoutParams(params);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		DidacticalGameGameInfo info = datas.get(position);
		holder.text.setText(info.getThemename());
		// A white placeholder shows while loading, the image fades in, and centerCrop fills the
		// fixed-height box by cropping whatever overflows.
		Glide.with(context).load(info.getImg()).placeholder(R.color.white).crossFade().centerCrop()
				.into(holder.img);
		return convertView;
	}

	class Holder {
		ImageView img;
		TextView text;
	}
}
