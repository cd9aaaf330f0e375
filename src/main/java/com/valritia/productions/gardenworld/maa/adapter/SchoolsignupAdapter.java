/*
 * Binds a fastjson array of sign-up records to list rows, one JSON object per row, filling name,
 * note, view count, creation time and a thumbnail. The thumbnail is loaded by Universal Image
 * Loader from UrlConstants.DOWNLOAD_IMG plus the record's img path. Rows are recycled through a
 * ViewHolder kept in the view's tag. setDatas appends to the held array and does not notify the
 * list, so repeated calls accumulate records and the caller triggers the refresh.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Context;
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

import java.text.SimpleDateFormat;

/**
 * 报名列表Adapter<br/>
 * 
 */
public class SchoolsignupAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts as an empty array, so getCount returns 0 before any data arrives and getView can
	 * index it directly.
	 */
	private JSONArray datas = new JSONArray();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * One formatter shared by every row, giving the full date with hours, minutes and seconds.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public SchoolsignupAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflates and looks up child views only for a new row; recycled rows reuse the holder
		// stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_schoolsignup, null);
			holder.tvname = (TextView) convertView.findViewById(R.id.tvname);
			holder.tvnote = (TextView) convertView.findViewById(R.id.tvnote);
			holder.tvnumber = (TextView) convertView.findViewById(R.id.tvnumber);
			holder.tvdate = (TextView) convertView.findViewById(R.id.tvdate);
			holder.ivMain = (ImageView) convertView.findViewById(R.id.ivMain);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Position indexes straight into datas, matching the count reported by getCount.
		JSONObject jsonObject = datas.getJSONObject(position);
		if(jsonObject.containsKey("name")){
			holder.tvname.setText(jsonObject.getString("name"));
		}else{
			holder.tvname.setText("");
		}
		// Every field is written in both branches, so a recycled row never keeps text from its
		// previous record.
		if (jsonObject.containsKey("createtime")) {
			// getDate converts the stored value to a Date before it is formatted.
			holder.tvdate.setText(dateFormat.format(jsonObject.getDate("createtime")));
		} else {
			holder.tvdate.setText("--:--:--");
		}
		// The count is appended to a fixed suffix; a missing key shows a count of zero.
		if(jsonObject.containsKey("number")){
			holder.tvnumber.setText(jsonObject.getString("number")+"人已看");
		}else{
			holder.tvnumber.setText("0人已看");
		}
		if(jsonObject.containsKey("note")){
			holder.tvnote.setText(jsonObject.getString("note"));
		}else{
			holder.tvnote.setText("");
		}
		
		// With no img key the loader receives only the base download URL.
		String imgUrl = "";
		if (jsonObject.containsKey("img")) {
			imgUrl = jsonObject.getString("img");
		}
		imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + imgUrl, holder.ivMain, options);
		return convertView;
	}

	public JSONArray getDatas() {
		return datas;
	}

	/**
	 * Null input is ignored; otherwise the records are added after the existing ones.
	 */
	public void setDatas(JSONArray datas) {
		if (datas != null) {
			this.datas.addAll(datas);
		}
	}

	class ViewHolder {
		TextView tvdate,tvname,tvnumber,tvnote;
		ImageView ivMain;
	}
}
