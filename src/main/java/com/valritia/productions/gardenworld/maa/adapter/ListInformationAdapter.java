/*
 * A list adapter for activity entries held in a fastjson array, where each row shows an image, a
 * remaining-days or ended label, and a count of sign-ups, purchases or views. Rows reuse inflated
 * views through a ViewHolder stored as the view's tag. setDatas appends to the held array rather
 * than replacing it, so entries accumulate across calls. Images come through the shared
 * ImageLoader, and each loaded bitmap is passed through ImageUtils.resizeImageByWidth with the
 * configured width before it is shown.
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
import com.valritia.productions.gardenworld.maa.image.ImageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ListInformationAdapter extends BaseAdapter {

	/**
	 * Created empty in the constructor so getCount works before any setDatas call; only setDatas
	 * adds to it.
	 */
	private JSONArray datas;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Width handed to ImageUtils.resizeImageByWidth for every bitmap this adapter loads.
	 */
	private int width;

	public ListInformationAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options, int width) {
		super();
		this.context = context;
		this.imageLoader = imageLoader;
		this.options = options;
		this.width = width;
		datas = new JSONArray();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Caches a row's child views so findViewById runs once per inflated view, not on every bind.
	 */
	class ViewHolder {
		ImageView ivImg;
		TextView tvDaynum;
		TextView tvPerson;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Final because the anonymous loading listener below reads holder.ivImg when the bitmap
		// arrives.
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_babysignup, null);
			holder.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
			holder.tvDaynum = (TextView) convertView.findViewById(R.id.tvDaynum);
			holder.tvPerson = (TextView) convertView.findViewById(R.id.tvPerson);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		JSONObject itemdata = datas.getJSONObject(position);
		// Missing keys fall back to 0 (or a null url) so a partial item still renders.
		int daynum = itemdata.containsKey("daynum") ? itemdata.getInteger("daynum") : 0;
		int signupnum = itemdata.containsKey("signupnum") ? itemdata.getInteger("signupnum") : 0;
		int visitors = itemdata.containsKey("visitors") ? itemdata.getInteger("visitors") : 0;
		String url = itemdata.containsKey("img") ? itemdata.getString("img") : null;
		// A positive daynum shows the days left, e.g. daynum 3 gives "剩余时间：3天". Otherwise the
		// ended label appears only when enddate is present and parses to a date, else the text is
		// blanked.
		if (daynum > 0) {
			holder.tvDaynum.setText("剩余时间：" + daynum + "天");
		} else {
			if (itemdata.containsKey("enddate") && itemdata.getDate("enddate") != null)
				holder.tvDaynum.setText("已结束");
			else
				holder.tvDaynum.setText("");
		}
		// The sign-up count takes priority over visitors, and type "3" switches the wording to
		// purchases: signupnum 5 with type "3" gives "5人购买", while signupnum 0 and visitors 12
		// gives "12人浏览".
		if (signupnum > 0) {
			if (itemdata.containsKey("type") && itemdata.getString("type").equals("3"))
				holder.tvPerson.setText(signupnum + "人购买");
			else
				holder.tvPerson.setText(signupnum + "人报名");
		} else {
			holder.tvPerson.setText(visitors + "人浏览");
		}
		// The URL is the DOWNLOAD_IMG prefix followed by the img path. On completion the ImageView
		// is set again with the result of resizeImageByWidth on the loaded bitmap.
		imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + url, holder.ivImg, options, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String arg0, View arg1) {

			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {

			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				holder.ivImg.setImageBitmap(ImageUtils.resizeImageByWidth(arg2, width));
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {

			}
		});
		return convertView;
	}

	public JSONArray getDatas() {
		return datas;
	}

	/**
	 * Appends each element to the existing array and clears nothing. It also does not call
	 * notifyDataSetChanged, so the list refreshes only when the caller notifies.
	 */
	public void setDatas(JSONArray datas) {
		if (datas != null) {
			for (int i = 0; i < datas.size(); i++) {
				this.datas.add(datas.get(i));
			}
		}
	}

}
