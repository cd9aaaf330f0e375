/*
 * Feeds a grid of friend-circle images from a list of URLs, each cell sized from the activity
 * width and loaded by Glide with a gainsboro placeholder. Tapping a cell opens ShowImageViewOne
 * with the whole URL list, the tapped index and a savetag extra. The click listener is created
 * once per inflated cell and reads the position stored in that cell's holder, which getView
 * refreshes on every bind.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.ui.ShowImageViewOne;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;

import java.util.ArrayList;

public class FriendCircleImgsAdapter extends BaseAdapter {

    private ArrayList<String> imgUrls;
    private BaseActivity activity;

    public FriendCircleImgsAdapter(ArrayList<String> imgUrls, BaseActivity activity) {
        this.imgUrls = imgUrls;
        this.activity = activity;
    }
    @Override
    public int getCount() {
        return imgUrls==null?0:imgUrls.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final Holder holder;
        if(view==null){
           view= LayoutInflater.from(activity).inflate(R.layout.friendcircle_cotent_much_img,viewGroup,false);
            holder=new Holder();
            holder.imgContentItem= (ImageView) view.findViewById(R.id.imageView1);
            holder.tvMore= (TextView) view.findViewById(R.id.tvMore);
            // Cells are a third of activity.getWidth() wide and a quarter of it tall, so a width
            // of 1080 gives 360 by 270. tvMore gets the same params, so both views take the same
            // size.
            FrameLayout.LayoutParams paramsItemImg = new FrameLayout.LayoutParams(activity.getWidth()/3, activity.getWidth()/4);
            holder.imgContentItem.setLayoutParams(paramsItemImg);
            holder.tvMore.setLayoutParams(paramsItemImg);
            holder.imgContentItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent01 = new Intent(activity, ShowImageViewOne.class);
                    intent01.putExtra("index", holder.position);
                    intent01.putExtra("savetag", "savetag");
                    Bundle bundle = new Bundle();
                    // Launch errors are caught and reported in a short toast asking the user to
                    // refresh, with a separate code for each exception type.
                    try {
                        bundle.putStringArrayList("lsUrl", imgUrls);
                        intent01.putExtras(bundle);
                        activity.startActivity(intent01);
                    } catch (IndexOutOfBoundsException e) {
                        CommonTools.showShortToast(activity, "图片加载错误001，请刷新");
                    } catch (NullPointerException e) {
                        CommonTools.showShortToast(activity, "图片加载错误002，请刷新");
                    }
                }
            });
            view.setTag(holder);
        }else{
            holder= (Holder) view.getTag();
        }

        // This must be set on every bind, not only on inflation, or a recycled cell would open the
        // viewer at its earlier position.
        holder.position = position;
        Glide.with(activity).
                load(imgUrls.get(position)).
                centerCrop().
                placeholder(R.color.gainsboro).
                crossFade().
                into(holder.imgContentItem);
        return view;
    }
    /**
     * position is the only field changed after inflation; it ties the cell's single listener to
     * the row currently bound.
     */
    class Holder{
        ImageView imgContentItem;
        TextView tvMore;
        int position;
    }
}
