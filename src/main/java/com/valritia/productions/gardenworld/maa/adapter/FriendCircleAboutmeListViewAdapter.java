/*
 * Lists replies that concern the user, one row per element of a fastjson array set through
 * setDatas. Each element's exchangecomment array supplies the row. Entry 0 gives the avatar, the
 * sender name, the send time and the text. An optional entry 1 is shown beneath as a coloured line
 * of the form "sender 回复 receiver: content". Tapping the detail text opens
 * FriendCircleItemActivity with the element's exchange id and the id of entry 0.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.FriendCircleItemActivity;
import com.valritia.productions.gardenworld.maa.utils.DateFormatUtil;

import java.util.Date;

public class FriendCircleAboutmeListViewAdapter extends BaseAdapter {
    public FriendCircleAboutmeListViewAdapter(Context context ) {
        super();
        this.context = context;

    }

    private Context context;
    private JSONArray datas;
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewItemHolder viewItemHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.list_item_circleaboutme, null);
            viewItemHolder=new ViewItemHolder();
            viewItemHolder.ivhead= (ImageView) convertView.findViewById(R.id.ivhead);
            viewItemHolder.tvName= (TextView) convertView.findViewById(R.id.tvName);
            viewItemHolder.tvDate= (TextView) convertView.findViewById(R.id.tvDate);
            viewItemHolder.tvComment= (TextView) convertView.findViewById(R.id.tvComment);
            viewItemHolder.tvDetail= (TextView) convertView.findViewById(R.id.tvDetail);
            viewItemHolder.tvMaincomment= (TextView) convertView.findViewById(R.id.tvMaincomment);
            convertView.setTag(viewItemHolder);
        }else{
            viewItemHolder = (ViewItemHolder) convertView.getTag();
        }
        // Each element must hold an exchangecomment array with at least one entry, because entry 0
        // is read without a size check. The ids are captured as finals for the click listener
        // below.
        final JSONObject itemdata=datas.getJSONObject(position);
        final JSONArray comments=itemdata.getJSONArray("exchangecomment");
        final String exchangeid=itemdata.getString("exchange");
        final String exchangeCommentid=comments.getJSONObject(0).getString("id");
        String headUrl="";
        // A missing pubAccount or img throws here and the exception is ignored, leaving headUrl at
        // its empty default so the rest of the row still binds.
        try{
            headUrl=comments.getJSONObject(0).getJSONObject("pubAccount").getString("img");
        }catch (Exception e){}
        Glide.with(context).load(UrlConstants.DOWNLOAD_IMG+headUrl).
                centerCrop().
                transform(new GlideCircleTransform(context)).
                placeholder(R.drawable.defult_head).crossFade().
                into(viewItemHolder.ivhead);
        viewItemHolder.tvName.setText(comments.getJSONObject(0).getString("sendername"));

        // sendTime is read as epoch milliseconds and formatted with DateFormatUtil's CHINA_TIME
        // pattern.
        viewItemHolder.tvDate.setText(DateFormatUtil.formatDate(new Date(comments.getJSONObject(0).getLong("sendTime")), CommonEnumConstants.DateFormatEnum.CHINA_TIME));
        viewItemHolder.tvComment.setText(comments.getJSONObject(0).getString("content"));
        // Entry 1 is the comment being replied to. With a single entry the line is hidden, so a
        // recycled row shows no reply left over from before.
        if (comments.size()>1){
            /* 主评论 */

            viewItemHolder.tvMaincomment.setVisibility(View.VISIBLE);
            // The marker string is inserted twice so that indexOf can find the span bounds. Before
            // the first copy sit the sender and the two-character 回复; between the copies sit the
            // receiver name and a colon.
            String comment_ = comments.getJSONObject(1).getString("sendername")+"回复"+ ":cl1.87*&%"+comments.getJSONObject(1).getString("receivername") + ":" + ":cl1.87*&%" + comments.getJSONObject(1).getString("content");
            SpannableStringBuilder ss= new SpannableStringBuilder(comment_);
            // For a sender named Ann the first marker is at index 5, so 5 - 2 = 3 and characters 0
            // to 3, exactly "Ann", are coloured. The second span runs from the first marker to the
            // last one, covering the first marker, the receiver and the colon.
            ss.setSpan(new ForegroundColorSpan(0xFF104E8B), 0, comment_.indexOf(":cl1.87*&%")-2,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new ForegroundColorSpan(0xFF104E8B), comment_.indexOf(":cl1.87*&%"), comment_.lastIndexOf(":cl1.87*&%"),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Deleting the markers afterwards lets SpannableStringBuilder shift and shrink the
            // spans, so the second span ends up covering just the receiver and the colon. The
            // index is re-read from the current text each time because the first removal moves the
            // second marker.
            ss = ss.replace(ss.toString().indexOf(":cl1.87*&%"), ss.toString().indexOf(":cl1.87*&%")+":cl1.87*&%".length(), "");
            ss = ss.replace(ss.toString().indexOf(":cl1.87*&%"), ss.toString().indexOf(":cl1.87*&%") + ":cl1.87*&%".length(), "");
            viewItemHolder.tvMaincomment.setText(ss);
        }else{
            viewItemHolder.tvMaincomment.setVisibility(View.GONE);
        }

        // The listener is reset on every bind, so it carries the ids of the row now shown rather
        // than those of a recycled one.
        viewItemHolder.tvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, FriendCircleItemActivity.class);
                intent.putExtra("exchange_id", exchangeid);
                intent.putExtra("exchange_comment_id", exchangeCommentid);

                context.startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public int getCount() {
        // Null data counts as zero rows; the inner test returns the size in both of its branches.
        return datas==null?0:datas.size()==0?0:datas.size();
    }

    public JSONArray getDatas() {
        return datas;
    }

    public void setDatas(JSONArray datas) {
        this.datas = datas;
    }
    class ViewItemHolder {
        ImageView ivhead;
        TextView tvName;
        TextView tvDate;
        TextView tvComment;
        TextView tvDetail;
        TextView tvMaincomment;
        TextView tvCopy;
    }
    @SuppressWarnings("deprecation")
    public class GlideCircleTransform extends BitmapTransformation {
        public GlideCircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            return ImageTool.transformCircle(toTransform);
        }

        @Override
        public String getId() {
            return getClass().getName();
        }
    }
}
