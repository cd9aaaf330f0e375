/*
 * Backs the grid for editing a growth record's attachments. Each string in the list is the add
 * tile "0", an mp3 recording or an image path. Recordings show a microphone icon and their
 * duration, parsed from the text between the first and last '@' of the entry. Images are decoded
 * by ImageTool at the square tile size. The list is changed through addTofirst, removeItem or the
 * list that getData returns.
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 *@描述功能:成长记录图片（文件）编辑Adapter
 */

public class GrowRecordPhotoAddAdapter extends BaseAdapter {
    private BaseActivity activity;
    private ArrayList<String> data;
    private int width;

    public GrowRecordPhotoAddAdapter(BaseActivity activity) {
        this.activity = activity;
        data = new ArrayList<String>();
        // Tile side is (activity width - 40) / 3, so a 1080 width gives 1040 / 3 = 346.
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
        if (!StringUtils.isEmpty(data.get(i))) {
            // Splitting on a literal dot and testing the last piece detects an mp3 extension; a
            // name without a dot yields one piece and falls through.
            String[] pathString_ = data.get(i).split("[.]");
            if (pathString_ != null && pathString_.length > 0 && pathString_[pathString_.length - 1].equals("mp3")) {
                holder.tvResTimes.setVisibility(View.VISIBLE);
                // A recording must carry two '@' around a millisecond count, so a@65000@.mp3 gives
                // 65000. With fewer '@' the substring call or parseLong throws.
                String audioLengString = data.get(i).substring(data.get(i).indexOf("@") + 1, data.get(i).lastIndexOf("@"));
                Long audioLengLong =  Long.parseLong(audioLengString);
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(audioLengLong);
                // 65000 ms is under an hour and shows as 01:05. 5400000 falls in the middle band
                // and shows 01:30:00. A day or more shows >24h.
                if (audioLengLong >= 1000 * 3600 && audioLengLong < 1000 * 3600 * 24) {
                    holder.tvResTimes.setText(utcFormat("HH:mm:ss").format(c.getTime()));
                } else if (audioLengLong < 1000 * 3600) {
                    holder.tvResTimes.setText(utcFormat("mm:ss").format(c.getTime()));
                } else {
                    holder.tvResTimes.setText(">24h");
                }
                holder.ivPhoto.setImageResource(R.drawable.microphone_white);
            } else if (data.get(i).equals("0")) {
                holder.tvResTimes.setVisibility(View.GONE);
                holder.ivPhoto.setImageResource(R.drawable.addimg_new);
            } else {
                holder.tvResTimes.setVisibility(View.GONE);
                holder.ivPhoto.setImageBitmap(ImageTool.decodeSampledBitmapFromResource(data.get(i), width / 3, width / 3, width / 3, width / 3));
            }
        }
        return currentView;
    }

    @SuppressLint("SimpleDateFormat")
    private static SimpleDateFormat utcFormat(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public ArrayList<String> getData(){
        return data;
    }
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
