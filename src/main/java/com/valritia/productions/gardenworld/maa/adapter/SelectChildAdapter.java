/*
 * Lists the children in BaseApplication's shared child list, each row showing a round head image,
 * a checkbox drawn from isSelected2, the child's name and nursery name. The adapter keeps no data
 * of its own: getCount and getView read BaseApplication.getInstance().getChildList() on every
 * call, so changes to that list appear once the list is redrawn. Head images load through Glide
 * with centerCrop followed by GlideCircleTransform, showing a default head drawable until the
 * image arrives.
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

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.Child;
import com.valritia.productions.gardenworld.maa.image.ImageTool;

/**
 * 选择孩子列表<br/>
 * 
 */
public class SelectChildAdapter extends BaseAdapter {

	private Context context;

	public SelectChildAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null child list counts as zero rows.
		return BaseApplication.getInstance().getChildList() == null ? 0 : BaseApplication.getInstance().getChildList().size();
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.list_item_select_childs, null);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.ivSelect = (ImageView) convertView.findViewById(R.id.ivSelect);
			holder.tvChildname = (TextView) convertView.findViewById(R.id.tvChildname);
			holder.tvNurseryName = (TextView) convertView.findViewById(R.id.tvNurseryName);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads the same shared list that getCount measured, so the position is valid only if the
		// list has not shrunk since then.
		final Child child_ = BaseApplication.getInstance().getChildList().get(position);
		Glide.with(context).load(UrlConstants.DOWNLOAD_IMG + child_.getChildImg()).centerCrop()
		.transform(new GlideCircleTransform(context))
		.placeholder(R.drawable.defult_head).crossFade().into(holder.ivHead);
		// Only the drawable changes here; the selection state itself lives in the Child object.
		if (child_.isSelected2()) {
			holder.ivSelect.setImageResource(R.drawable.checkbox_checked);
		} else {
			holder.ivSelect.setImageResource(R.drawable.checkbox_nor);
		}
		holder.tvChildname.setText(child_.getName());
		holder.tvNurseryName.setText(child_.getNurseryName());
		return convertView;
	}
	
	/**
	 * Glide transformation that hands the decoded bitmap to ImageTool.transformCircle, ignoring
	 * the bitmap pool and the requested output size.
	 */
	public class GlideCircleTransform extends BitmapTransformation {
        public GlideCircleTransform(Context context) {
            super(context);
        }

        @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return ImageTool.transformCircle(toTransform);
        }
        /**
         * Glide uses this id as part of its cache key, and because the class name is constant
         * every instance shares the same cached results.
         */
        @Override public String getId() {
            return getClass().getName();
        }
    }

	class ViewHolder {
		ImageView ivHead, ivSelect;
		TextView tvChildname, tvNurseryName;
	}
}
