/*
 * Shows community categories from a fastjson array, one row per category with its name and an
 * image. The image is loaded by the shared ImageLoader from the download prefix plus img, and rows
 * are recycled through a tag-held Holder.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 家长社区分类列表，每行一个分类（id, name, img）
 */
public class CommunityCateAdapter extends BaseAdapter {
	private Context context;
	private JSONArray datas = new JSONArray();
	private DisplayImageOptions options;

	public CommunityCateAdapter(Context context) {
		this.context = context;
		// One options object is reused for every row. It uses the same placeholder for loading,
		// empty URI and failure, caches in memory and on disk, and decodes to RGB_565, which uses
		// two bytes per pixel instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaulting)
				.showImageForEmptyUri(R.drawable.defaulting)
				.showImageOnFail(R.drawable.defaulting)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		// A null array from setDatas shows as an empty list.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_communitycate, null);
			holder = new Holder();
			holder.ivCate = (ImageView) convertView.findViewById(R.id.ivCate);
			holder.tvCateName = (TextView) convertView.findViewById(R.id.tvCateName);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		JSONObject item = datas.getJSONObject(position);
		holder.tvCateName.setText(item.getString("name"));
		ImageLoader.getInstance().displayImage(UrlConstants.DOWNLOAD_IMG + item.getString("img"), holder.ivCate, options);
		return convertView;
	}

	public JSONArray getDatas() {
		return datas;
	}

	public void setDatas(JSONArray datas) {
		// Only swaps the reference; callers call notifyDataSetChanged to redraw.
		this.datas = datas;
	}

	class Holder {
		ImageView ivCate;
		TextView tvCateName;
	}
}
