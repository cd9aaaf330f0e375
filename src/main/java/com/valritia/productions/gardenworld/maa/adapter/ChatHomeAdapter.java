/*
 * Renders a chat history from an internal list of ChatHomeEntity that callers edit through
 * getDatas. Every row holds both a left and a right bubble. getView shows one of them based on the
 * entity's tag, fills its text and loads the matching avatar. It also formats the time with
 * DateFormatUtil in the CHINA_TIME format, and views are cached in a ChatHolder stored as the
 * row's tag.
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

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.ChatHomeEntity;
import com.valritia.productions.gardenworld.maa.utils.DateFormatUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 家校沟通聊天记录，老师的消息在左边，家长的消息在右边
 */
public class ChatHomeAdapter extends BaseAdapter {
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions headOptions;
	// 调用方直接增删这个列表
	private List<ChatHomeEntity> datas = new ArrayList<ChatHomeEntity>();

	public ChatHomeAdapter(Context context, ImageLoader imageLoader, DisplayImageOptions headOptions) {
		this.context = context;
		this.imageLoader = imageLoader;
		this.headOptions = headOptions;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_chathome, null);
			holder = new ChatHolder();
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.layLeft = (LinearLayout) convertView.findViewById(R.id.layLeft);
			holder.layRight = (LinearLayout) convertView.findViewById(R.id.layRight);
			holder.ivLeftHead = (ImageView) convertView.findViewById(R.id.ivLeftHead);
			holder.ivRightHead = (ImageView) convertView.findViewById(R.id.ivRightHead);
			holder.tvLeftContent = (TextView) convertView.findViewById(R.id.tvLeftContent);
			holder.tvRightContent = (TextView) convertView.findViewById(R.id.tvRightContent);
			convertView.setTag(holder);
		} else {
			holder = (ChatHolder) convertView.getTag();
		}
		ChatHomeEntity entity = datas.get(position);
		if (entity.getTime() != null) {
			holder.tvTime.setText(DateFormatUtil.formatDate(entity.getTime(),
					CommonEnumConstants.DateFormatEnum.CHINA_TIME));
		} else {
			// Clears the time so a recycled row does not keep the previous message's time.
			holder.tvTime.setText("");
		}
		// tag 0:老师发的 1:家长发的
		if (entity.getTag() == 0) {
			// Both layouts are set on each call because recycled rows can arrive with either side
			// visible.
			holder.layLeft.setVisibility(View.VISIBLE);
			holder.layRight.setVisibility(View.GONE);
			holder.tvLeftContent.setText(entity.getContent());
			// Left rows load getEmpHead and right rows load getParentHead, each appended to the
			// download prefix.
			imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + entity.getEmpHead(), holder.ivLeftHead, headOptions);
		} else {
			holder.layLeft.setVisibility(View.GONE);
			holder.layRight.setVisibility(View.VISIBLE);
			holder.tvRightContent.setText(entity.getContent());
			imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + entity.getParentHead(), holder.ivRightHead, headOptions);
		}
		return convertView;
	}

	/**
	 * Returns the live list; changes appear after notifyDataSetChanged.
	 */
	public List<ChatHomeEntity> getDatas() {
		return datas;
	}

	private class ChatHolder {
		TextView tvTime;
		LinearLayout layLeft, layRight;
		ImageView ivLeftHead, ivRightHead;
		TextView tvLeftContent, tvRightContent;
	}
}
