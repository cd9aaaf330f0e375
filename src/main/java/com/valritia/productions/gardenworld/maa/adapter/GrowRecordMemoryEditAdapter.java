/*
 * Shows picked photos as square tiles, one per string in an internal list that callers change
 * through getData, addTofirst and removeItem. The entry "0" stands for the add-photo tile. Other
 * non-empty entries are treated as image paths and decoded by ImageTool at tile size.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;

import java.util.ArrayList;

public class GrowRecordMemoryEditAdapter extends BaseAdapter {
    private BaseActivity activity;
    private ArrayList<String> data;
    private int width;
    public GrowRecordMemoryEditAdapter(BaseActivity activity) {
        this.activity = activity;
        data = new ArrayList<String>();
        // 40 is subtracted before the width is split into three columns, so a 1080-wide activity
        // gives 1040 and tiles of 346 pixels.
        width=activity.getWidth()-40;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View currentView = convertView;
        Holder holder;
        if (currentView == null) {
            currentView = LayoutInflater.from(activity).inflate(R.layout.add_imgsitem, null);
            holder = new Holder();
            holder.ivPhoto = (ImageView) currentView.findViewById(R.id.ivPhoto);
            holder.tvResTimes = (TextView) currentView.findViewById(R.id.tvResTimes);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width / 3, width / 3);
            holder.ivPhoto.setLayoutParams(params);
            currentView.setTag(holder);
        } else {
            holder = (Holder) currentView.getTag();
        }
        // Empty entries bind nothing, so a recycled tile keeps whatever it showed before.
        if (!StringUtils.isEmpty(data.get(i))) {
            if (data.get(i).equals("0")) {
                holder.tvResTimes.setVisibility(View.GONE);
                holder.ivPhoto.setImageResource(R.drawable.addimg_new);
            } else {
                holder.tvResTimes.setVisibility(View.GONE);
                // The bitmap is decoded synchronously inside getView each time the tile is bound.
                holder.ivPhoto.setImageBitmap(ImageTool.decodeSampledBitmapFromResource(data.get(i), width / 3, width / 3, width / 3, width / 3));
            }
        }
        return currentView;
    }

    public ArrayList<String> getData(){
        return data;
    }
    /**
     * Neither mutator notifies the adapter, so the caller must call notifyDataSetChanged.
     * removeItem takes an index and throws for one out of range.
     */
    public void addTofirst(String item){
        data.add(0, item);
    }
    public void removeItem(int indexItem){
        data.remove(indexItem);
    }
    class Holder {
        ImageView ivPhoto;
        TextView tvResTimes;
    }
}
