/*
 * Backs a grid of story categories, each a string map. Its "img" value is appended to
 * UrlConstants.DOWNLOAD_IMG and loaded by Universal Image Loader, and its "name" value is the
 * caption. The adapter creates its own list, so getCount never sees null. setDataList replaces the
 * contents by copying and then notifies the grid, and getDataList returns that internal list so
 * the map at a grid position can be read back.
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

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 故事分类网格，每格一个分类（cate_id, name, img）
 */
public class StorycateAdapter extends BaseAdapter {
	private Context context;
	private List<HashMap<String, String>> dataList;
	private DisplayImageOptions options;

	public StorycateAdapter(Context context) {
		this.context = context;
		dataList = new ArrayList<HashMap<String, String>>();
		// Built once per adapter: a placeholder while loading or for an empty url, an error image
		// on failure, memory and disk caching, EXIF orientation, in-sample scaling, and RGB_565
		// decoding at two bytes per pixel.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaulting)
				.showImageForEmptyUri(R.drawable.defaulting)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.grid_item_storycate, null);
			holder = new Holder();
			holder.imgStorycate = (ImageView) convertView.findViewById(R.id.imgStorycate);
			holder.tvStorycate = (TextView) convertView.findViewById(R.id.tvStorycate);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The image is requested again on each bind, so a recycled cell is pointed at the image
		// for its new position.
		ImageLoader.getInstance().displayImage(UrlConstants.DOWNLOAD_IMG + dataList.get(position).get("img"),
				holder.imgStorycate, options);
		holder.tvStorycate.setText(dataList.get(position).get("name"));
		return convertView;
	}

	public List<HashMap<String, String>> getDataList() {
		return dataList;
	}

	/**
	 * 复制到本适配器自己的列表并刷新
	 */
	public void setDataList(List<HashMap<String, String>> dataList) {
		// Copying keeps the adapter's list separate from the caller's. Because the list is cleared
		// first, the list from getDataList must not be passed back in, or it ends up empty.
		this.dataList.clear();
		this.dataList.addAll(dataList);
		notifyDataSetChanged();
	}

	class Holder {
		ImageView imgStorycate;
		TextView tvStorycate;
	}
}
