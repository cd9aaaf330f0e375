/*
 * Backs a grid of attachment tiles from a list of strings, each a file path or the marker "0".
 * Each row becomes a square thumbnail: "0" shows the add-image tile, a path ending in mp3 shows a
 * microphone icon with a duration label, and any other path is loaded as an image through Glide.
 * The tile size is computed once from the screen width in the constructor. Callers change the list
 * with addTofirst, removeItem or getData and must then refresh the list themselves.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class AddImgsAdapter extends BaseAdapter {
	private BaseActivity activity;
	private ArrayList<String> data;
	private int width;

	public AddImgsAdapter(BaseActivity activity) {
		this.activity = activity;
		data = new ArrayList<String>();
		getWidthAndHeight(activity);
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertview, ViewGroup parert) {
		Holder holder;
		// Only freshly inflated rows get a holder and the square layout params; recycled rows get
		// both back through the tag.
		if (convertview == null) {
			convertview = LayoutInflater.from(activity).inflate(R.layout.add_imgsitem, null);
			holder = new Holder();
			holder.ivPhoto = (ImageView) convertview.findViewById(R.id.ivPhoto);
			holder.tvResTimes = (TextView) convertview.findViewById(R.id.tvResTimes);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
			holder.ivPhoto.setLayoutParams(params);
			convertview.setTag(holder);
		} else {
			holder = (Holder) convertview.getTag();
		}
		if (!StringUtils.isEmpty(data.get(position))) {
			// The marker "0" stands for the add-image tile rather than a file.
			if (data.get(position).equals("0")) {
				holder.tvResTimes.setVisibility(View.GONE);
				Glide.with(activity).load(R.drawable.addimg_new).centerCrop().placeholder(R.drawable.addimg_new).crossFade().into(holder.ivPhoto);
			} else {
				// Splits on a literal dot, so only a last segment exactly equal to "mp3"
				// (case-sensitive) counts as audio.
				String[] pathString_ = data.get(position).split("[.]");
				if (pathString_ != null && pathString_.length > 0 && pathString_[pathString_.length - 1].equals("mp3")) {
					holder.tvResTimes.setVisibility(View.VISIBLE);
					// 录音路径中两个 @ 之间是时长（毫秒）
					String audioLengString = data.get(position).substring(data.get(position).indexOf("@") + 1,
							data.get(position).lastIndexOf("@"));
					// The path must hold two @ marks around a decimal number, or substring or
					// parseLong throws. Example: name@90500@.mp3 gives 90500 ms, which is under
					// one hour and prints 01:30. A value of 3725000 prints 01:02:05 in the
					// HH:mm:ss branch. Formatting in UTC keeps the device time zone from shifting
					// the hours.
					Long audioLengLong = Long.parseLong(audioLengString);
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(audioLengLong);
					if (audioLengLong >= 1000 * 60 * 60 && audioLengLong < 24 * 1000 * 60 * 60) {
						SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
						format.setTimeZone(TimeZone.getTimeZone("UTC"));
						holder.tvResTimes.setText(format.format(c.getTime()));
					} else if (audioLengLong < 1000 * 60 * 60) {
						SimpleDateFormat format = new SimpleDateFormat("mm:ss");
						format.setTimeZone(TimeZone.getTimeZone("UTC"));
						holder.tvResTimes.setText(format.format(c.getTime()));
					} else {
						holder.tvResTimes.setText(">24h");
					}
					// Cancels any pending Glide load on this recycled view, so a late image cannot
					// replace the microphone icon.
					Glide.clear(holder.ivPhoto);
					holder.ivPhoto.setImageResource(R.drawable.microphone_white);
				} else {
					// Hides the label again because a recycled row may have shown a duration.
					holder.tvResTimes.setVisibility(View.GONE);
					Glide.with(activity).load(data.get(position)).centerCrop().placeholder(R.color.gainsboro).crossFade().into(holder.ivPhoto);
				}
			}
		}
		return convertview;
	}

	class Holder {
		ImageView ivPhoto;
		TextView tvResTimes;
	}

	public ArrayList<String> getData() {
		return data;
	}

	/**
	 * Neither this method nor removeItem notifies the list, so the change appears only after
	 * notifyDataSetChanged.
	 */
	public void addTofirst(String item) {
		data.add(0, item);
	}

	public void removeItem(int indexItem) {
		data.remove(indexItem);
	}

	/**
	 * Sets the tile side to 23% of the screen width, truncated. For example, a 1080-pixel screen
	 * gives 248.4, which becomes 248.
	 */
	public void getWidthAndHeight(BaseActivity activity) {
		WindowManager manager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		// 设置宽和高
		width = (int) ((double) outMetrics.widthPixels * 0.23);
	}
}
