/*
 * A general row holder for list adapters. It inflates a layout once, stores itself in the view's
 * tag and caches child views by id in a SparseArray. An adapter calls get with the recycled view,
 * uses the setters, which find views through the cache, and returns getConvertView. The image
 * setters load with Glide into the cached ImageView, and the server image path is built from
 * UrlConstants.DOWNLOAD_IMG.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;

public class ViewHolder {

    /**
     * Per-row cache from view id to child view, so findViewById runs once per id for each inflated
     * row.
     */
    private SparseArray<View> mViews;
    private int position;
    private View convertView;
    private Context context;

    public ViewHolder(Context context, ViewGroup parent, int position, int rlayout) {
        this.context = context;
        this.position = position;
        this.mViews = new SparseArray<>();
        // Inflates against the parent without attaching, so the parent's layout params apply while
        // the list adds the view itself. The tag lets get recover this holder later.
        convertView = LayoutInflater.from(context).inflate(rlayout, parent, false);
        convertView.setTag(this);
    }

    /**
     * A recycled view must have been inflated through this class, because its tag is cast to
     * ViewHolder. Reuse only updates the position, so cached views stay valid.
     */
    public static ViewHolder get(Context context, ViewGroup parent, int position, int rlayout,
                                 View convertView) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder(context, parent, position, rlayout);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.position = position;
        }

        return holder;
    }

    public View getConvertView() {
        return convertView;
    }

    public int getposition() {
        return position;
    }

    /**
     * The cast is unchecked, so the caller's type must match the view or a ClassCastException
     * occurs where the result is used. An id that is not found caches null and is looked up again
     * next time.
     */
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }


    /**
     * Returns the TextView so callers can style it further.
     */
    public TextView setText(int viewId, String text) {
        TextView textView = getView(viewId);
        textView.setText(text);
        return textView;
    }

    public void setImagereSource(int viewId, int id) {
        ImageView imageView = getView(viewId);
        imageView.setImageResource(id);
    }

    public void setImageGlide(int viewId, String path) {
        ImageView imageView = getView(viewId);
        // Clearing Glide cancels any load still pending for a recycled view, so an old image
        // cannot land after the view is set to white.
        if (path == null || "".equals(path)) {
            Glide.clear(imageView);
            imageView.setImageResource(R.color.white);
        } else
            Glide.with(context)
                    .load(UrlConstants.DOWNLOAD_IMG + path)
                    .placeholder(R.color.white)
                    .crossFade()
                    .centerCrop()
                    .into(imageView);
    }

    public void setBitMapImageView(int viewId, String path) {
        ImageView imageView = getView(viewId);
        // Loads the path as given, without the DOWNLOAD_IMG prefix. An empty path does nothing and
        // leaves whatever image the view already shows.
        if (!StringUtils.isEmpty(path))
            Glide.with(context)
                    .load(path)
                    .placeholder(R.color.white)
                    .crossFade()
                    .centerCrop()
                    .into(imageView);
    }

    public void setImageGlideCrice(int viewId, String path) {
        ImageView imageView = getView(viewId);
        // Only the exact empty string skips loading. Any other path is prefixed with DOWNLOAD_IMG
        // and cropped to a circle by GlideCircleTransform.
        if (!"".equals(path))
            Glide.with(context)
                    .load(UrlConstants.DOWNLOAD_IMG + path)
                    .placeholder(R.color.white)
                    .crossFade()
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
                    .into(imageView);
    }

    /**
     * Attaches a listener that shows a fixed toast on each tap. The view must be a TextView.
     */
    public void Onclick(int viewId) {
        TextView textView = getView(viewId);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(context, "文本监听成功", Toast.LENGTH_SHORT).show();
            }
        });

    }

    public void setVisiable(int viewId, boolean flag) {
        TextView textView = getView(viewId);
        // true makes the view INVISIBLE and false makes it VISIBLE. Either way it keeps its space
        // in the layout.
        textView.setVisibility(flag ? View.INVISIBLE : View.VISIBLE);
    }

}
