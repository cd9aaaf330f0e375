/*
 * Fills a list whose first row is a header for a posted item and whose other rows are comments.
 * Every row comes from one layout, list_item_comment, that holds both a top section and an item
 * section. getView shows one section and hides the other based on the row's position. Each row's
 * text is set from fixed strings in the code, and the header's comment and like labels get click
 * listeners whose bodies are empty.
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
import com.valritia.productions.gardenworld.maa.R;

public class VideotapeShowAdapter extends BaseAdapter {

    private Context context;
    /**
     * Sizes the list in getCount only. getView does not read its entries.
     */
    private JSONArray datas;

    public VideotapeShowAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Adds one row for the header. A null datas gives only the header, and 3 entries give 4
        // rows.
        return datas == null ? 1 : datas.size() + 1;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id, while getItem returns null.
        return position;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewItemHolder viewItemHolder;
        // Inflates the layout and looks up its views once. The holder is stored in the view's tag
        // so recycled views skip the lookups.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_comment, null);
            viewItemHolder = new ViewItemHolder();
            viewItemHolder.tvName = (TextView) view.findViewById(R.id.tvName);
            viewItemHolder.tvComment = (TextView) view.findViewById(R.id.tvComment);
            viewItemHolder.tvDate = (TextView) view.findViewById(R.id.tvDate);
            viewItemHolder.ivUserHead = (ImageView) view.findViewById(R.id.ivUserHead);
            viewItemHolder.tvDate2 = (TextView) view.findViewById(R.id.tvDate2);
            viewItemHolder.tvUserName = (TextView) view.findViewById(R.id.tvUserName);
            viewItemHolder.llTop = (LinearLayout) view.findViewById(R.id.llTop);
            viewItemHolder.llItem = (LinearLayout) view.findViewById(R.id.llItem);
            viewItemHolder.tvCommentTimes = (TextView) view.findViewById(R.id.tvCommentTimes);
            viewItemHolder.tvAgree = (TextView) view.findViewById(R.id.tvAgree);
            viewItemHolder.ivAgree = (ImageView) view.findViewById(R.id.ivAgree);
            viewItemHolder.tvContent = (TextView) view.findViewById(R.id.tvContent);
            view.setTag(viewItemHolder);
        } else {
            viewItemHolder = (ViewItemHolder) view.getTag();
        }

        // Both branches set the visibility of both sections, because a recycled view may last have
        // been used for the other kind of row.
        if (i == 0) {
            viewItemHolder.llTop.setVisibility(View.VISIBLE);
            viewItemHolder.llItem.setVisibility(View.GONE);
            viewItemHolder.tvDate2.setText("2016-06-17 12:12:00");
            viewItemHolder.tvUserName.setText("张小明");
            viewItemHolder.tvContent.setText("看看我的小拍秀");
            viewItemHolder.tvCommentTimes.setText("评论(0)");
            viewItemHolder.tvAgree.setText("点赞(0)");
            viewItemHolder.tvCommentTimes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            viewItemHolder.tvAgree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
        } else {
            viewItemHolder.llTop.setVisibility(View.GONE);
            viewItemHolder.llItem.setVisibility(View.VISIBLE);
            viewItemHolder.tvName.setText("小王: ");
            viewItemHolder.tvComment.setText("拍的不错");
            viewItemHolder.tvDate.setText("不详 --:--");
        }

        return view;
    }

    /**
     * Holds every view looked up in getView, for both the header and the comment parts of the
     * layout.
     */
    class ViewItemHolder {
        ImageView ivUserHead;
        TextView tvDate2;
        TextView tvUserName;
        LinearLayout llTop;
        LinearLayout llItem;
        TextView tvCommentTimes;
        TextView tvAgree;
        ImageView ivAgree;
        TextView tvContent;
        TextView tvName;
        TextView tvComment;
        TextView tvDate;

    }
}
