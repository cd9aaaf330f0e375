/*
 * Backs the album picker grid. Each cell shows the image at the model's url through Universal
 * Image Loader and reflects the model's isChecked flag in both a check box and an overlay icon.
 * Models live in a position-keyed HashMap shared with the caller. Because getCount is the map
 * size, keys must run from 0 to size − 1 with no gaps for getView to find every model.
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
 * 相册选图网格，第i格显示mediaImage.get(i)，选中时显示勾选图标image2
 */
public class ImgGridViewCheckAdapter extends BaseAdapter {
	private Context context;
	private HashMap<Integer, ImgCheckModel> mediaImage;
	/**
	 * Built once per adapter: a placeholder while loading or for an empty url, an error image on
	 * failure, memory caching, EXIF-based rotation, and RGB_565 decoding at two bytes per pixel
	 * instead of four. Unlike the list adapter, it does not cache on disk.
	 */
	private DisplayImageOptions options;

	public ImgGridViewCheckAdapter(Context context, HashMap<Integer, ImgCheckModel> mediaImage) {
		this.context = context;
		this.mediaImage = mediaImage;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaulting)
				.showImageForEmptyUri(R.drawable.defaulting)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@Override
	public int getCount() {
		return mediaImage == null ? 0 : mediaImage.size();
	}

	@Override
	public Object getItem(int position) {
		return mediaImage.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.img_gridview_item, null);
			holder = new Holder();
			holder.image1 = (ImageView) convertView.findViewById(R.id.image1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.image2);
			holder.cBox = (CheckBox) convertView.findViewById(R.id.cBox);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		ImgCheckModel model = mediaImage.get(position);
		ImageLoader.getInstance().displayImage(model.url, holder.image1, options);
		// The check box and the overlay are both set on every bind, so a recycled cell never keeps
		// the previous model's selection. A flag changed in the map shows only after the caller
		// refreshes the adapter.
		holder.cBox.setChecked(model.isChecked);
		holder.image2.setVisibility(model.isChecked ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class Holder {
		ImageView image1, image2;
		CheckBox cBox;
	}
}
