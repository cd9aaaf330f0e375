/*
 * Lists print products from a fastjson array, with name, size, page count, binding, price and an
 * image per row. Row views are reused through a ViewHolder kept as the view's tag. Every text
 * field is set on each bind, falling back to just its label when the key is missing, so a recycled
 * row does not show text from an earlier item. setDatas appends to the held array, and getDatas
 * returns that same array.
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

public class PrintAdapter extends BaseAdapter {

	/**
	 * Starts as an empty array and grows only through setDatas.
	 */
	private JSONArray datas = new JSONArray();
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public PrintAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions options) {
		super();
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

	/**
	 * Holds the five labels and the image of one row.
	 */
	class ViewHolder {
		TextView tvname, tvsize, tvpage, tvstyle, tvprice;
		ImageView ivImg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_print, null);
			holder.tvname = (TextView) convertView.findViewById(R.id.tvname);
			holder.tvpage = (TextView) convertView.findViewById(R.id.tvpage);
			holder.tvprice = (TextView) convertView.findViewById(R.id.tvprice);
			holder.tvsize = (TextView) convertView.findViewById(R.id.tvsize);
			holder.tvstyle = (TextView) convertView.findViewById(R.id.tvstyle);
			holder.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each field below is read only if its key exists. Otherwise the label prefix alone is
		// written.
		JSONObject jsonObject = datas.getJSONObject(position);
		if (jsonObject.containsKey("name")) {
			holder.tvname.setText(jsonObject.getString("name"));
		} else {
			holder.tvname.setText("");
		}
		if (jsonObject.containsKey("size")) {
			holder.tvsize.setText("尺寸： " + jsonObject.getString("size"));
		} else {
			holder.tvsize.setText("尺寸： " );
		}
		if (jsonObject.containsKey("paper")) {
			holder.tvpage.setText("页数： " + jsonObject.getString("paper"));
		} else {
			holder.tvpage.setText("页数： ");
		}
		if (jsonObject.containsKey("bingding")) {
			holder.tvstyle.setText("装订方式： " + jsonObject.getString("bingding"));
		} else {
			holder.tvstyle.setText("装订方式： ");
		}
		// The price is read as a float and placed before the currency sign, so a price of 12.5
		// shows "价格： 12.5￥".
		if (jsonObject.containsKey("price")) {
			holder.tvprice.setText("价格： " + jsonObject.getFloat("price") + "￥");
		} else {
			holder.tvprice.setText("价格： ￥");
		}
		// Without an img key the path stays empty and the request URL is just the DOWNLOAD_IMG
		// prefix.
		String path = "";
		if (jsonObject.containsKey("img")) {
			path = jsonObject.getString("img");
		} 
		imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + path, holder.ivImg, options);

		return convertView;
	}

	public JSONArray getDatas() {
		return datas;
	}

	/**
	 * Appends the given elements and ignores null. Nothing is cleared, so a full reload needs
	 * getDatas().clear() first.
	 */
	public void setDatas(JSONArray datas) {
		if (datas != null) {
			this.datas.addAll(datas);
		}
	}

}
