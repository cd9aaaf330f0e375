/*
 * Renders one row per JSON record of attendance, showing the day of the month and the clock times
 * of card punches. When attmode is "1", four slots are shown: morning arrival, noon leave,
 * afternoon arrival and afternoon leave. Any other attmode shows two slots, arrival and leave.
 * Fixed character ranges are cut from the date-time strings. A missing or too-short value leaves
 * the placeholder "未刷卡", which is drawn in red. setDatas copies records into the adapter's own
 * array, and getView reads from that array by position.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Context;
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

public class AttendanceMonAdapter extends BaseAdapter {

	private Context context;
	JSONArray datas = null;
	/**
	 * Starts as "0". It must not be null, because getView calls equals on it.
	 */
	private String attmode;

	public AttendanceMonAdapter(Context context) {
		super();
		this.context = context;
		attmode = "0";
		datas = new JSONArray();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_list_attendancemon_item, null);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tv01 = (TextView) convertView.findViewById(R.id.tv01);
			holder.tv02 = (TextView) convertView.findViewById(R.id.tv02);
			holder.tv03 = (TextView) convertView.findViewById(R.id.tv03);
			holder.tv04 = (TextView) convertView.findViewById(R.id.tv04);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Each element must be a JSON object, since datas is indexed directly by position.
		JSONObject item = datas.getJSONObject(position);
		String recDate = "--";
		if (item.containsKey("recDate") && item.get("recDate") != null) {
			try {
				// Keeps characters 8 and 9, the day digits of a yyyy-MM-dd prefix. A shorter
				// string throws, and the empty catch leaves "--".
				recDate = item.get("recDate").toString().substring(8, 10);
			} catch (Exception e) {
			}
		}
		holder.tvDate.setText(recDate + "日");
		if (attmode.equals("1")) {// 1：上午、下午分别记录到校和放学
									// 其他：只记录早起到校和下午放学
			String str01 = "未刷卡";
			String str02 = "未刷卡";
			String str03 = "未刷卡";
			String str04 = "未刷卡";
			if (item.containsKey("arrivedTime") && item.get("arrivedTime") != null) {
				try {
					// Characters 11 to 15 are the HH:mm part of a yyyy-MM-dd HH:mm:ss value, so a
					// time of 07:45:12 shows as 07:45. A shorter string keeps the placeholder.
					str01 = item.get("arrivedTime").toString().substring(11, 16);
				} catch (Exception e) {
				}
			}
			if (item.containsKey("leaveTime") && item.get("leaveTime") != null) {
				try {
					str02 = item.get("leaveTime").toString().substring(11, 16);
				} catch (Exception e) {
				}
			}
			if (item.containsKey("afternoonarrivetime") && item.get("afternoonarrivetime") != null) {
				try {
					str03 = item.get("afternoonarrivetime").toString().substring(11, 16);
				} catch (Exception e) {
				}
			}
			if (item.containsKey("afternoonlevetime") && item.get("afternoonlevetime") != null) {
				try {
					str04 = item.get("afternoonlevetime").toString().substring(11, 16);
				} catch (Exception e) {
				}
			}
			// Each color is set in both branches because recycled rows would otherwise keep the
			// previous row's red or black.
			if (str01.equals("未刷卡")) {
				holder.tv01.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				holder.tv01.setTextColor(context.getResources().getColor(R.color.black));
			}
			if (str02.equals("未刷卡")) {
				holder.tv02.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				holder.tv02.setTextColor(context.getResources().getColor(R.color.black));
			}
			if (str03.equals("未刷卡")) {
				holder.tv03.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				holder.tv03.setTextColor(context.getResources().getColor(R.color.black));
			}
			if (str04.equals("未刷卡")) {
				holder.tv04.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				holder.tv04.setTextColor(context.getResources().getColor(R.color.black));
			}
			holder.tv01.setText("早起到校" + "\n" + str01);
			holder.tv02.setText("中午放学" + "\n" + str02);
			// Visibility is restored here because a recycled row may come from two-slot mode,
			// which hides these views.
			holder.tv03.setVisibility(View.VISIBLE);
			holder.tv04.setVisibility(View.VISIBLE);
			holder.tv03.setText("下午到校" + "\n" + str03);
			holder.tv04.setText("下午放学" + "\n" + str04);
		} else {
			String str01 = "未刷卡";
			String str02 = "未刷卡";
			if (item.containsKey("arrivedTime") && item.get("arrivedTime") != null) {
				try {
					str01 = item.get("arrivedTime").toString().substring(11, 16);
				} catch (Exception e) {
				}
			}
			if (item.containsKey("leaveTime") && item.get("leaveTime") != null) {
				try {
					str02 = item.get("leaveTime").toString().substring(11, 16);
				} catch (Exception e) {
				}
			}
			if (str01.equals("未刷卡")) {
				holder.tv01.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				holder.tv01.setTextColor(context.getResources().getColor(R.color.black));
			}
			if (str02.equals("未刷卡")) {
				holder.tv02.setTextColor(context.getResources().getColor(R.color.red));
			} else {
				holder.tv02.setTextColor(context.getResources().getColor(R.color.black));
			}
			holder.tv01.setText("早起到校" + "\n" + str01);
			holder.tv02.setText("下午放学" + "\n" + str02);
			holder.tv03.setVisibility(View.GONE);
			holder.tv04.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		LinearLayout test;
		ImageView ivFood;
		TextView tvFood;
	}

	class Holder {
		TextView tvDate;
		TextView tv01;
		TextView tv02;
		TextView tv03;
		TextView tv04;
	}

	public JSONArray getDatas() {
		// Returns the internal array itself, not a copy, so edits through it change what the
		// adapter shows.
		return datas;
	}

	public void setDatas(JSONArray datas) {
		// Passing the adapter's own array returns early, because clearing first would also empty
		// the source.
		if (datas == this.datas) {
			return;
		}
		// Copies the elements one by one into the internal array, and null leaves it empty. The
		// list is not notified here.
		this.datas.clear();
		if (datas != null) {
			for (int i = 0; i < datas.size(); i++) {
				this.datas.add(datas.get(i));
			}
			return;
		}
	}

	public String getAttmode() {
		return attmode;
	}

	public void setAttmode(String attmode) {
		this.attmode = attmode;
	}

}
