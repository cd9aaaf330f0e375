/*
 * Renders an activity detail page as a list. Position 0 is a header built from the activityMain
 * object of the first JSON element, showing a banner image, title, summary, date range and price.
 * Each later position shows one element of listViewData as either an image or a text block.
 * Because of the header, getCount reports size plus one and body rows read element position minus
 * one, so element 0 feeds both the header and the first body row. Every row view contains both a
 * header layout and a body layout and switches their visibility. Loaded images are rescaled in the
 * loader's completion callback with ImageUtils.resizeImageByWidth to the width given to the
 * constructor.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.text.SimpleDateFormat;

/**
 * 活动详情列表<br/>
 * 
 */
public class SignDetailAdapter extends BaseAdapter {

	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Stays null until setListViewData is called; getCount treats null or empty data as no rows,
	 * so no header appears either.
	 */
	private JSONArray listViewData;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
	/**
	 * Target width handed to resizeImageByWidth for both the banner and the body images.
	 */
	private int width;

	public SignDetailAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options, int width) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.options = options;
		this.width = width;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declared final so the anonymous image listeners can capture the holder for this bind.
		final ViewItemHolder viewItemHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_signdetail, null);
			viewItemHolder = new ViewItemHolder();
			viewItemHolder.tvMain = (TextView) convertView.findViewById(R.id.tvMain);
			viewItemHolder.ivMain = (ImageView) convertView.findViewById(R.id.ivMain);
			viewItemHolder.layHead = (LinearLayout) convertView.findViewById(R.id.layHead);
			viewItemHolder.layBody = (LinearLayout) convertView.findViewById(R.id.layBody);
			viewItemHolder.ivAdmain = (ImageView) convertView.findViewById(R.id.ivAdmain);
			viewItemHolder.tvAdtitle = (TextView) convertView.findViewById(R.id.tvAdtitle);
			viewItemHolder.tvAdsummary = (TextView) convertView.findViewById(R.id.tvAdsummary);
			viewItemHolder.tvAddate = (TextView) convertView.findViewById(R.id.tvAddate);
			viewItemHolder.tvAdpay = (TextView) convertView.findViewById(R.id.tvAdpay);
			convertView.setTag(viewItemHolder);
		} else {
			viewItemHolder = (ViewItemHolder) convertView.getTag();
		}
		// The header row is built only from the activityMain object of element 0.
		if (position == 0) {
			JSONObject itemdata = listViewData.getJSONObject(0);
			// Both layouts are set each time because a recycled view may last have been used as a
			// body row.
			viewItemHolder.layHead.setVisibility(View.VISIBLE);
			viewItemHolder.layBody.setVisibility(View.GONE);
			// Each header field is checked on its own; when a key is missing, that view is left as
			// it was.
			if (itemdata.containsKey("activityMain") 
					&& itemdata.getJSONObject("activityMain").containsKey("img")) {
				imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + itemdata.getJSONObject("activityMain").getString("img"), viewItemHolder.ivAdmain,
						options, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// Replaces the bitmap the loader displayed with one resized to the
								// configured width.
								viewItemHolder.ivAdmain.setImageBitmap(ImageUtils.resizeImageByWidth(loadedImage,width));
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						});
			}
			if (itemdata.containsKey("activityMain") 
					&& itemdata.getJSONObject("activityMain").containsKey("title")) {
				viewItemHolder.tvAdtitle.setText(itemdata.getJSONObject("activityMain").getString("title"));
			}
			if (itemdata.containsKey("activityMain") 
					&& itemdata.getJSONObject("activityMain").containsKey("summary")) {
				viewItemHolder.tvAdsummary.setText(itemdata.getJSONObject("activityMain").getString("summary"));
			}
			if (itemdata.containsKey("activityMain") 
					&& itemdata.getJSONObject("activityMain").containsKey("bgdate") &&
					itemdata.getJSONObject("activityMain").containsKey("enddate")) {
				// Both dates use the yyyy.MM.dd pattern and are joined by a hyphen after a label.
				String bgdateStr = dateFormat.format(itemdata.getJSONObject("activityMain").getDate("bgdate"));
				String enddateStr = dateFormat.format(itemdata.getJSONObject("activityMain").getDate("enddate"));
				viewItemHolder.tvAddate.setText("活动时间："+bgdateStr+"-"+enddateStr);
			}
			// The price is shown only when the type string equals "2" and a price key is present.
			if (itemdata.containsKey("activityMain") 
					&& itemdata.getJSONObject("activityMain").containsKey("type") &&
					itemdata.getJSONObject("activityMain").getString("type").equals("2") &&
					itemdata.getJSONObject("activityMain").containsKey("price") ) {
				viewItemHolder.tvAdpay.setText(itemdata.getJSONObject("activityMain").getString("price") + "元/人");
			}
		} else {
			// For example, with 3 elements getCount is 4, and position 3 reads element 2.
			JSONObject itemdata = listViewData.getJSONObject(position - 1);
			viewItemHolder.layBody.setVisibility(View.VISIBLE);
			viewItemHolder.layHead.setVisibility(View.GONE);
			// An "img" type treats content as an image path under DOWNLOAD_IMG and a "txt" type
			// shows content as text. Any other type leaves the body views as they were.
			if (itemdata.containsKey("type") && itemdata.getString("type").equals("img")) {
				viewItemHolder.tvMain.setVisibility(View.GONE);
				viewItemHolder.ivMain.setVisibility(View.VISIBLE);
				imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + itemdata.getString("content"), viewItemHolder.ivMain, options,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								// As with the header, the loaded bitmap is swapped for a copy
								// scaled to the configured width.
								viewItemHolder.ivMain.setImageBitmap(ImageUtils.resizeImageByWidth(loadedImage,width));
							}

							@Override
							public void onLoadingCancelled(String imageUri, View view) {

							}
						});
			} else if (itemdata.containsKey("type") && itemdata.getString("type").equals("txt")) {
				viewItemHolder.ivMain.setVisibility(View.GONE);
				viewItemHolder.tvMain.setVisibility(View.VISIBLE);
				viewItemHolder.tvMain.setText(itemdata.getString("content"));
			}
		}
		return convertView;
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the list position.
		return position;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public int getCount() {
		// For example, 5 elements give 6 rows, the header plus one per element, while null or
		// empty data gives 0.
		return listViewData == null || listViewData.size() == 0 ? 0 : listViewData.size() + 1;
	}

	public JSONArray getListViewData() {
		return listViewData;
	}

	public void setListViewData(JSONArray listViewDatas) {
		// Stores the caller's array itself and does not notify the list; the caller must refresh
		// it afterwards.
		this.listViewData = listViewDatas;
	}

	class ViewItemHolder {
		TextView tvMain,tvAdtitle,tvAdsummary,tvAddate,tvAdpay;
		ImageView ivMain,ivAdmain;
		LinearLayout layHead, layBody;
	}
}
