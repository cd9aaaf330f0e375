/*
 * Backs a list of selectable images. Each row pairs an image, loaded from the model's url by
 * Universal Image Loader, with a check box that mirrors the model's isChecked flag. Models come
 * from a position-keyed HashMap owned by the caller. Because the count is the map size, keys 0
 * through size − 1 must all be present.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.entity.ImgCheckModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;

/**
 * 图片选择列表，第i行显示httpImage.get(i)及是否选中
 */
public class ImgListViewCheckAdapter extends BaseAdapter {
	private Context context;
	private HashMap<Integer, ImgCheckModel> httpImage;
	/**
	 * Uses the same placeholders, in-sample scaling and RGB_565 decoding as the grid adapter, but
	 * turns disk caching on and does not consider EXIF orientation.
	 */
	private DisplayImageOptions options;

	public ImgListViewCheckAdapter(Context context, HashMap<Integer, ImgCheckModel> httpImage) {
		this.context = context;
		this.httpImage = httpImage;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaulting)
				.showImageForEmptyUri(R.drawable.defaulting)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return httpImage == null ? 0 : httpImage.size();
	}

	@Override
	public Object getItem(int position) {
		return httpImage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.img_listview_item, null);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
			holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImgCheckModel model = httpImage.get(position);
		ImageLoader.getInstance().displayImage(model.url, holder.imageView, options);
		// Set on every bind, checked or not, so rows reused while scrolling show this model's
		// state rather than a previous one.
		holder.checkBox.setChecked(model.isChecked);
		return convertView;
	}

	class Holder {
		ImageView imageView;
		CheckBox checkBox;
	}
}
