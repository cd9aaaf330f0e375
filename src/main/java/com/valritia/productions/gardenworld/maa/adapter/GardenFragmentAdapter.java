/*
 * Binds information articles from a fastjson array supplied through setDatas. Each row shows a
 * title, a read count, a formatted update time and an image that Universal Image Loader fetches
 * from UrlConstants.DOWNLOAD_IMG plus the img key. Every field is written on each bind, with
 * blanks or the default picture for missing keys.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;

public class GardenFragmentAdapter extends BaseAdapter {
    // 列表数据源
    private JSONArray datas = null;
    private Context context;
    /**
     * Shows the defaulting drawable while loading, caches in memory and on disk, applies EXIF
     * orientation and decodes to ARGB_8888.
     */
    protected DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * One formatter is held per adapter and used only from getView, which Android calls on the UI
     * thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    public GardenFragmentAdapter(Context context, ImageLoader imageLoader) {
        this.context = context;
        this.imageLoader = imageLoader;
        this.options = new DisplayImageOptions.Builder().
                showImageOnLoading(R.drawable.defaulting).
                cacheInMemory(true).
                cacheOnDisk(true).
                considerExifParams(true).
                bitmapConfig(Bitmap.Config.ARGB_8888).
                build();
    }
    @Override
    public int getCount() {
        // Until setDatas is called the list is empty.
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View currentView = convertView;
        Holder holder;
        if (currentView == null) {
            currentView = LayoutInflater.from(context).inflate(R.layout.list_item_infomation, null);
            holder = new Holder();
            holder.ivMain = (ImageView) currentView.findViewById(R.id.img_consult);
            holder.tvDate = (TextView) currentView.findViewById(R.id.tvDate);
            holder.tvTitle = (TextView) currentView.findViewById(R.id.topic_name);
            holder.tvreadnum = (TextView) currentView.findViewById(R.id.tvreadnum);
            currentView.setTag(holder);
        } else {
            holder = (Holder) currentView.getTag();
        }
        JSONObject itemData = datas.getJSONObject(i);
        // Each field is set when its key exists; otherwise it is cleared so a recycled row shows
        // nothing from before.
        if(itemData.containsKey("readnum")){
            // getIntValue yields a plain int, so a readnum of 12 shows as "12阅读".
            holder.tvreadnum.setText(itemData.getIntValue("readnum") + "阅读");
        } else {
            holder.tvreadnum.setText("");
        }
        if(itemData.containsKey("updateTime")){
            // getDate lets fastjson convert the stored value to a Date, which is shown as
            // yyyy-MM-dd HH:mm:ss in the device time zone.
            holder.tvDate.setText(dateFormat.format(itemData.getDate("updateTime")));
        } else {
            holder.tvDate.setText("");
        }
        if(itemData.containsKey("title")){
            holder.tvTitle.setText(itemData.getString("title"));
        } else {
            holder.tvTitle.setText("");
        }
        if(itemData.containsKey("img")){
            imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+itemData.getString("img"),holder.ivMain,options);
        } else {
            // Cancelling first keeps an earlier load for this recycled view from finishing later
            // and covering the default picture.
            imageLoader.cancelDisplayTask(holder.ivMain);
            holder.ivMain.setImageResource(R.drawable.defaulting);
        }

        return currentView;
    }



    public JSONArray getDatas() {
        return datas;
    }

    /**
     * Stores the array as given; the caller must notify the adapter for the list to redraw.
     */
    public void setDatas(JSONArray datas) {
        this.datas = datas;
    }

    class Holder {
        ImageView ivMain;
        TextView tvTitle;
        TextView tvDate;
        TextView tvreadnum;
    }
}
