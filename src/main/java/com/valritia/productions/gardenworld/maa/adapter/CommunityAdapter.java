/*
 * Renders parent-community posts from a fastjson array that callers fill through getListViewData.
 * Each row shows avatar, name, publish time, title and a new badge for the first redmincounts
 * rows. It also shows either one large image or a grid from the resource array, a like icon, and
 * browse, like and comment counts. Tapping an image opens ShowImageViewOne at that index. Tapping
 * the row opens the detail screen through the hosting CommunityActivity, so the result comes back
 * there.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.ui.CommunityActivity;
import com.valritia.productions.gardenworld.maa.ui.CommunityItemActivity;
import com.valritia.productions.gardenworld.maa.ui.ShowImageViewOne;
import com.valritia.productions.gardenworld.maa.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideGridView;

import java.util.ArrayList;

/**
 * 家长社区帖子列表
 * 点击帖子打开CommunityItemActivity（请求码2），带回position和flag："1"浏览数加一，"2"帖子已删除
 */
public class CommunityAdapter extends BaseAdapter {
	private Context context;
	private int layoutResId;
	/**
	 * All Glide loads and screen launches go through this activity rather than through context.
	 */
	private CommunityActivity activity;
	/** 界面数据，每项是一条帖子的JSON **/
	private JSONArray listViewData = new JSONArray();
	/** 新帖数，前几条帖子显示new **/
	private String redmincounts;

	// app和handler是与朋友圈列表相同的构造参数，帖子列表用不到
	public CommunityAdapter(Context context, int layoutResId, CommunityActivity activity,
			BaseApplication app, Handler handler) {
		this.context = context;
		this.layoutResId = layoutResId;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return listViewData.size();
	}

	@Override
	public Object getItem(int position) {
		return listViewData.getJSONObject(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutResId, null);
			holder = new ViewItemHolder();
			holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			holder.ivNew = (ImageView) convertView.findViewById(R.id.ivNew);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.imgSingle = (ImageView) convertView.findViewById(R.id.imgSingle);
			holder.gvMuchimg = (UnSlideGridView) convertView.findViewById(R.id.gvMuchimg);
			holder.ivAgree = (ImageView) convertView.findViewById(R.id.ivAgree);
			holder.tvBrowsenumber = (TextView) convertView.findViewById(R.id.tvBrowsenumber);
			holder.tvLikesnumber = (TextView) convertView.findViewById(R.id.tvLikesnumber);
			holder.tvCommentnumber = (TextView) convertView.findViewById(R.id.tvCommentnumber);
			convertView.setTag(holder);
		} else {
			holder = (ViewItemHolder) convertView.getTag();
		}
		// position and itemdata are captured on each bind, so a recycled row's listeners refer to
		// the post it now shows.
		final JSONObject itemdata = listViewData.getJSONObject(position);

		// The avatar URL is the download prefix plus accimg, drawn through GlideCircleTransform
		// with defult_head as placeholder.
		Glide.with(activity).load(UrlConstants.DOWNLOAD_IMG + itemdata.getString("accimg")).centerCrop()
				.transform(new GlideCircleTransform(activity)).placeholder(R.drawable.defult_head)
				.crossFade().into(holder.imgHead);
		holder.tvName.setText(itemdata.getString("accname"));
		if (itemdata.getDate("publishtime") != null) {
			holder.tvDate.setText(DateFormatUtil.formatDate(itemdata.getDate("publishtime"),
					CommonEnumConstants.DateFormatEnum.CHINA_TIME));
		} else {
			// Clears the date so a recycled row does not keep a stale one.
			holder.tvDate.setText("");
		}
		holder.tvContent.setText(itemdata.getString("titlename"));

		int newcount = 0;
		try {
			// A null or non-numeric redmincounts leaves newcount at 0, so no badge shows; with
			// "3", rows 0, 1 and 2 get it.
			newcount = Integer.parseInt(redmincounts);
		} catch (Exception e) {

		}
		holder.ivNew.setVisibility(position < newcount ? View.VISIBLE : View.GONE);

		// 图片：一张显示大图，多张显示九宫格
		final ArrayList<String> lsUrl = new ArrayList<String>();
		// Each resource entry's content field is used directly as the image URL, without the
		// download prefix.
		JSONArray resource = itemdata.getJSONArray("resource");
		if (resource != null) {
			for (int i = 0; i < resource.size(); i++) {
				lsUrl.add(resource.getJSONObject(i).getString("content"));
			}
		}
		// Both image views are hidden first because a recycled row may have shown either one; zero
		// images leaves both hidden.
		holder.imgSingle.setVisibility(View.GONE);
		holder.gvMuchimg.setVisibility(View.GONE);
		if (lsUrl.size() == 1) {
			holder.imgSingle.setVisibility(View.VISIBLE);
			Glide.with(activity).load(lsUrl.get(0)).centerCrop()
					.placeholder(R.color.gainsboro).crossFade().into(holder.imgSingle);
			holder.imgSingle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showImages(lsUrl, 0);
				}
			});
		} else if (lsUrl.size() > 1) {
			holder.gvMuchimg.setVisibility(View.VISIBLE);
			// A new ImgsAdapter is built on each bind for this post's URL list.
			holder.gvMuchimg.setAdapter(new ImgsAdapter(lsUrl));
			holder.gvMuchimg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
					showImages(lsUrl, index);
				}
			});
		}

		// Only the exact string "0" shows the unpraised icon; any other value, including a missing
		// field, shows praised.
		if ("0".equals(itemdata.getString("islike"))) {
			holder.ivAgree.setImageResource(R.drawable.fc_unpraise);
		} else {
			holder.ivAgree.setImageResource(R.drawable.fc_praise);
		}
		holder.tvBrowsenumber.setText(itemdata.getString("browsenum"));
		holder.tvLikesnumber.setText(itemdata.getString("likenum"));
		holder.tvCommentnumber.setText(itemdata.getString("commentnum"));

		// 打开帖子详情
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, CommunityItemActivity.class);
				// The detail screen receives the whole post as a JSON string.
				intent.putExtra("community", itemdata.toJSONString());
				intent.putExtra("position", String.valueOf(position));
				intent.putExtra("flag", "1");
				activity.startActivityForResult(intent, 2);
			}
		});
		return convertView;
	}

	// 查看大图
	private void showImages(ArrayList<String> lsUrl, int index) {
		Intent intent = new Intent(activity, ShowImageViewOne.class);
		// The full URL list travels in a bundle and the tapped index as a separate extra.
		intent.putExtra("index", index);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("lsUrl", lsUrl);
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}

	public JSONArray getListViewData() {
		return listViewData;
	}

	public void clear() {
		// Empties the shared array in place, so anyone holding it from getListViewData sees it
		// empty too.
		listViewData.clear();
		notifyDataSetChanged();
	}

	public void setRedmincounts(String redmincounts) {
		// Does not refresh; the value applies on the next bind.
		this.redmincounts = redmincounts;
	}

	// 多图九宫格
	class ImgsAdapter extends BaseAdapter {
		private ArrayList<String> urls;

		ImgsAdapter(ArrayList<String> urls) {
			this.urls = urls;
		}

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public Object getItem(int position) {
			return urls.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled ImageView when there is one; otherwise it creates one sized to a
			// third by a quarter of the activity's getWidth.
			ImageView imageView = (ImageView) convertView;
			if (imageView == null) {
				imageView = new ImageView(activity);
				// 与帖子详情里的九宫格同样大小
				imageView.setLayoutParams(new AbsListView.LayoutParams(activity.getWidth() / 3, activity.getWidth() / 4));
			}
			Glide.with(activity).load(urls.get(position)).centerCrop()
					.placeholder(R.color.gainsboro).crossFade().into(imageView);
			return imageView;
		}
	}

	class ViewItemHolder {
		ImageView imgHead, ivNew, imgSingle, ivAgree;
		TextView tvName, tvDate, tvContent, tvBrowsenumber, tvLikesnumber, tvCommentnumber;
		UnSlideGridView gvMuchimg;
	}
}
