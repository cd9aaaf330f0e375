/*
 * Lists one row per entry in the data list, each labeled only by its 1-based position; the row
 * text never reads the maps' contents, and a null list shows as empty.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;

import java.util.HashMap;
import java.util.List;

/**
 * 音频播放列表，每行一条音频（audioPath），点击播放由调用方处理
 */
public class AudioPlayerListAdapter extends BaseAdapter {
	private List<HashMap<String, String>> data;
	private Context context;

	public AudioPlayerListAdapter(List<HashMap<String, String>> data, Context context) {
		this.data = data;
		this.context = context;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the whole map so callers can read its keys.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		// Only new rows inflate the layout and store the TextView in a tag-held Holder; recycled
		// rows reuse it.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_audioplayer, null);
			holder = new Holder();
			holder.tvAudioName = (TextView) convertView.findViewById(R.id.tvAudioName);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 例：第1条显示"语音1"
		holder.tvAudioName.setText("语音" + (position + 1));
		return convertView;
	}

	class Holder {
		TextView tvAudioName;
	}
}
