/*
 * Lists locally recorded video files from a fastjson array. Each row shows the file name taken
 * from the "url" path, the "date" value formatted as yyyy-MM-dd HH:mm, and a thumbnail decoded
 * from the file. The list is empty until setDatas supplies the array. setDatas does not notify, so
 * the caller refreshes the adapter itself.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * 我的视频（本地录制的视频文件），每行显示缩略图、文件名和修改时间
 */
public class MyRecordVideoAdapter extends BaseAdapter {
	/**
	 * The pattern is built without an explicit locale, hence the lint suppression.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private Context context;
	/**
	 * 每项为 {url: 文件绝对路径, date: 修改时间}。setDatas保存调用方的数组本身，调用方清空后重新填充
	 */
	private JSONArray datas;

	public MyRecordVideoAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_myrecordvideo, null);
			holder = new Holder();
			holder.ivVideo = (ImageView) convertView.findViewById(R.id.ivVideo);
			holder.tvVideoName = (TextView) convertView.findViewById(R.id.tvVideoName);
			holder.tvVideoDate = (TextView) convertView.findViewById(R.id.tvVideoDate);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		JSONObject item = datas.getJSONObject(position);
		String url = item.getString("url");
		// Only the last path segment is shown: "/record/clip.mp4" displays as "clip.mp4".
		holder.tvVideoName.setText(new File(url).getName());
		if (item.getDate("date") != null) {
			holder.tvVideoDate.setText(dateFormat.format(item.getDate("date")));
		} else {
			// Clearing the text keeps a recycled row from showing another video's date.
			holder.tvVideoDate.setText("");
		}
		// The thumbnail is decoded from the file on every bind, on the thread that calls getView,
		// and nothing is cached between binds.
		holder.ivVideo.setImageBitmap(ThumbnailUtils.createVideoThumbnail(url, MediaStore.Images.Thumbnails.MINI_KIND));
		return convertView;
	}

	public JSONArray getDatas() {
		return datas;
	}

	public void setDatas(JSONArray datas) {
		this.datas = datas;
	}

	class Holder {
		ImageView ivVideo;
		TextView tvVideoName, tvVideoDate;
	}
}
