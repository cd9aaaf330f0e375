/*
 * Shows a list of food entries, each a map whose cb_name becomes the caption and whose cb_img is
 * appended to UrlConstants.DOWNLOAD_IMG and loaded by Glide, centre-cropped and cut to a circle.
 * setDatas supplies both the row maps and a separate list of image URLs. The row list drives
 * getCount and getView. The URL list is only handed to ShowImageViewTwo, with the row's position
 * as the index, when a row's test layout is tapped.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.ShowImageViewTwo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *@描述功能:
 * Glide截取图片
 */

public class FoodAdapterB extends BaseAdapter {

	/**
	 * Caches the three child views of an inflated list_item_food row, so a recycled row is rebound
	 * without another findViewById.
	 */
	class ViewHolder {
		TextView tvFood;
		ImageView ivFood;
		LinearLayout test;
	}
	private ImageLoader imageLoader;

	private DisplayImageOptions options;
	private Context context;
	List<HashMap<String, String>> datas = null;
	private Bitmap bpDefaultHead;
	private int type;
	public FoodAdapterB(Context context, ImageLoader imageLoader,
			DisplayImageOptions options,int type) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.options = options;
		bpDefaultHead = BitmapFactory.decodeResource(context.getResources(), R.drawable.food_default);
		this.type=type;
		
	}

	@Override
	public int getCount() {
		// Until setDatas supplies data, the list has zero rows.
		return datas==null?0:datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_food, null);
			holder.tvFood = (TextView) convertView.findViewById(R.id.tvFood);
			holder.ivFood = (ImageView) convertView.findViewById(R.id.ivFood);
			holder.test = (LinearLayout) convertView.findViewById(R.id.test);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A new listener is set on every bind so that it captures this call's position; keeping
		// the old one would open the viewer at the row the view showed earlier. IndexOutOfBounds
		// and NullPointer exceptions from the launch are swallowed, so such a tap does nothing.
		holder.test.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent01 = new Intent(context, ShowImageViewTwo.class);
				intent01.putExtra("index", position);
				Bundle bundle=new Bundle();
				try {
					bundle.putStringArrayList("lsUrl",imgdatas);
					intent01.putExtras(bundle);
				
					context.startActivity(intent01);
				} catch (IndexOutOfBoundsException e) {
				} catch (NullPointerException e) {}
			
			}
		});
		

		// While the image loads, the food_default drawable is shown as the placeholder.
		Glide.with(context).load(UrlConstants.DOWNLOAD_IMG
				+ datas.get(position).get("cb_img")).centerCrop()
				.transform(new GlideCircleTransform(context))
				.placeholder(R.drawable.food_default).crossFade()
				.into(holder.ivFood);
		holder.tvFood.setText(datas.get(position).get("cb_name"));
		return convertView;
	}

	public List<HashMap<String, String>> getDatas() {
		return datas;
	}

	/**
	 * Both lists are stored by reference and no change is announced, so the caller must call
	 * notifyDataSetChanged afterwards.
	 */
	public void setDatas(List<HashMap<String, String>> datas,ArrayList<String> imgdatas) {
		this.datas = datas;
		this.imgdatas=imgdatas;
	}
	private ArrayList<String> imgdatas;
	/**
	 * Glide transformation that ignores the pool and the target size and returns
	 * ImageTool.transformCircle of the fetched bitmap.
	 */
	public class GlideCircleTransform extends BitmapTransformation {
		public GlideCircleTransform(Context context) {
			super(context);
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
			return ImageTool.transformCircle(toTransform);
		}

		@Override
		public String getId() {
			// Glide folds this id into its cache key; the class name is constant, so results of
			// this transformation for the same source share one cache entry.
			return getClass().getName();
		}
	}

}
