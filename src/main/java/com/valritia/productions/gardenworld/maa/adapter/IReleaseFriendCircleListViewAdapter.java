/*
 * Backs a feed list whose row 0 is a profile header (avatar, background image, new-notice badge)
 * and whose other rows each show one post: author, date, text, images, audio, video, likes and
 * comments. Row positions are shifted by one against listViewData, so post row N reads the entity
 * at data index N-1. A single ListViewButtonOnClickListener class, switching on the clicked view
 * id, handles like, comment, send, cancel, image viewing, delete, audio toggle, share and video
 * play. Likes and comments update the entity and views first, then post to the server
 * asynchronously. Results and no-network cases go to the host's mHandler as Message arg1 codes.
 * One shared MediaPlayer and animation thread allow only one audio clip at a time.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.Base64Util;
import com.valritia.productions.gardenworld.maa.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.MessageDialog;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.FriendCircleCommentEntity;
import com.valritia.productions.gardenworld.maa.entity.FriendCircleEntity;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.FriendCircleAboutmeActivity;
import com.valritia.productions.gardenworld.maa.ui.FriendCircleItemActivity;
import com.valritia.productions.gardenworld.maa.ui.IReleaseFriendCircleActivity;
import com.valritia.productions.gardenworld.maa.ui.PersonInfoActivity;
import com.valritia.productions.gardenworld.maa.ui.ShowImageViewOne;
import com.valritia.productions.gardenworld.maa.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.utils.VideoDownLoadUtil;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideGridView;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideListView;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Positions given to getView include the header row, while getModel, deleteItem and the click
 * listener take data indexes, which are one lower.
 */
public class IReleaseFriendCircleListViewAdapter extends BaseAdapter {
    private static final String TAG = "IReleaseFriendCircleListViewAdapter";
    // 正在播放的控制锁
    private static boolean audioPlayingLock = true;
    // 动图时间控制
    private int counting;
    // 动图线程
    private AnimationThread animationThread;
    /**
     * Data index of the row whose audio was last toggled, or -1 before any toggle. The layAudio
     * case compares it with the clicked row to choose between stop only and stop then play.
     */
    private int oldPosition = -1;
    /**
     * The only player for the whole adapter. startAudio creates it and stopAudio releases it and
     * sets it to null, so starting a new clip always goes through stopAudio first or finds it
     * idle.
     */
    private MediaPlayer mediaPlayer;
    private Context context;
    /**
     * Host handler that receives status messages: arg1 6 when no network is available, 4 when a
     * delete succeeded, and -1 when a delete failed; delete results also carry obj "delete".
     */
    private Handler mHandler;
    // 班级圈内容集合
    private List<FriendCircleEntity> listViewData;
    // 布局文件
    private int layoutResId;
    // 当前界面
    private IReleaseFriendCircleActivity activity;
    // 提醒条数
    private String redmincounts;
    // cookie
    private String sessionId;
    /**
     * Current user's nickname, added to a post's like list and used in the sender name of new
     * comments.
     */
    private String userNickname;
    // 屏幕宽度
    private int width;
    private String userImg;
    /**
     * Background key; getAppbgId maps "1" to "5" to header drawables, and any other value leaves
     * the header background unchanged.
     */
    private String appBg;
    /**
     * Current user's account, used as the sender of new comments and passed on to each comment
     * list adapter.
     */
    private String accid;

    /**
     * Reads session, nickname, avatar, background key and account from the application object
     * once, so later changes there are not seen by this adapter. The screen width from the
     * activity sizes single images and grid cells. The list starts empty, so getCount returns 0
     * until posts are added.
     */
    public IReleaseFriendCircleListViewAdapter(Context context, int layoutResId, IReleaseFriendCircleActivity activity, BaseApplication baseApplication
            , Handler mHandler) {
        super();
        this.redmincounts = null;
        this.animationThread = null;
        this.context = context;
        this.mHandler = mHandler;
        this.layoutResId = layoutResId;
        listViewData = new ArrayList<FriendCircleEntity>();
        this.activity = activity;
        sessionId = baseApplication.getSessionId();
        userNickname = baseApplication.getUsernickname();
        userImg = baseApplication.getUserImg();
        appBg = baseApplication.getAppBg();
        // 获取宽度
        width = activity.getWidth();
        accid = baseApplication.getUseraccount();

    }

    @Override
    public int getCount() {
        // The extra row is the header. With no posts the header is hidden as well. Example: 3
        // posts give 4 rows, and positions 1 to 3 read data indexes 0 to 2.
        if (listViewData == null || listViewData.size() == 0) {
            return 0;
        } else {
            return listViewData.size() + 1;
        }
    }

    @Override
    public Object getItem(int position) {
        // Always null; callers that need a post use getModel with a data index instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewItemHolder viewItemHolder = null;
        // Header and post rows inflate the same layout and only toggle flFirst and layOther. A
        // recycled view can therefore carry either state, and each branch below must reset every
        // visibility it depends on.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, null);
            viewItemHolder = new ViewItemHolder();
            viewItemHolder.gvMuchimg = (UnSlideGridView) convertView.findViewById(R.id.gvMuchimg);
            viewItemHolder.imgSingle = (ImageView) convertView.findViewById(R.id.imgSingle);
            viewItemHolder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
            viewItemHolder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
            viewItemHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewItemHolder.tvChildname = (TextView) convertView.findViewById(R.id.tvChildname);
            viewItemHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            viewItemHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
            viewItemHolder.laydownload = (LinearLayout) convertView.findViewById(R.id.laydownload);
            viewItemHolder.ivAgree = (ImageView) convertView.findViewById(R.id.ivAgree);
            viewItemHolder.layAgree = (LinearLayout) convertView.findViewById(R.id.layAgree);
            viewItemHolder.layShare = (LinearLayout) convertView.findViewById(R.id.layShare);
            viewItemHolder.ivAgreeShow = (ImageView) convertView.findViewById(R.id.ivAgreeShow);
            viewItemHolder.tvAgreeShow = (TextView) convertView.findViewById(R.id.tvAgreeShow);
            viewItemHolder.lsComments = (UnSlideListView) convertView.findViewById(R.id.lsComments);
            viewItemHolder.layLine = (LinearLayout) convertView.findViewById(R.id.layLine);
            viewItemHolder.layAudio = (LinearLayout) convertView.findViewById(R.id.layAudio);
            viewItemHolder.fraVideo = (FrameLayout) convertView.findViewById(R.id.fraVideo);
            viewItemHolder.ivVideoBg = (ImageView) convertView.findViewById(R.id.ivVideoBg);
            viewItemHolder.flFirst = (FrameLayout) convertView.findViewById(R.id.flFirst);
            viewItemHolder.layOther = (LinearLayout) convertView.findViewById(R.id.layOther);
            viewItemHolder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
            viewItemHolder.ivBackground = (ImageView) convertView.findViewById(R.id.ivBackground);
            viewItemHolder.layComment = (LinearLayout) convertView.findViewById(R.id.layComment);
            viewItemHolder.tvAboutme = (TextView) convertView.findViewById(R.id.tvAboutme);
            viewItemHolder.ivHead.setVisibility(View.GONE);
            viewItemHolder.tvAboutme.setVisibility(View.GONE);
            viewItemHolder.ivNew = (ImageView) convertView.findViewById(R.id.ivNew);

            convertView.setTag(viewItemHolder);
        } else {
            viewItemHolder = (ViewItemHolder) convertView.getTag();
        }

        // Position 0 is always the header row, whatever the data holds.
        if (position == 0) {
            viewItemHolder.flFirst.setVisibility(View.VISIBLE);
            viewItemHolder.layOther.setVisibility(View.GONE);
            int newcount = 0;
            // redmincounts may be null or not a number. parseInt then throws, the exception is
            // ignored and newcount stays 0, which hides the badge. Example: "3" shows the badge;
            // null or "0" hides it.
            try {
                newcount = Integer.parseInt(redmincounts);
            } catch (Exception ex) {
            }
            if (newcount > 0) {
                viewItemHolder.ivNew.setVisibility(View.VISIBLE);
            } else {
                viewItemHolder.ivNew.setVisibility(View.GONE);
            }
            if (!StringUtils.isEmpty(appBg)) {
                // -1 means the key matched no drawable, and the background is left as it is.
                int appBgId_ = getAppbgId(appBg);
                if (appBgId_ != -1) {
                    viewItemHolder.ivBackground.setBackgroundResource(appBgId_);
                }
            }
            // 设置监听器
            viewItemHolder.ivHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, PersonInfoActivity.class);
                    activity.startActivity(intent);
                }
            });

            // The avatar URL is the download base plus userImg. GlideCircleTransform crops it to a
            // circle, and the default head drawable shows while loading or on failure.
            Glide.with(activity).load(UrlConstants.DOWNLOAD_IMG + userImg).centerCrop()
                    .transform(new GlideCircleTransform(activity)).placeholder(R.drawable.defult_head)
                    .crossFade().into(viewItemHolder.ivHead);

            // A final copy of the holder so the click listener below can hide this header's badge.
            final ViewItemHolder holder1 = viewItemHolder;
            viewItemHolder.tvAboutme.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(activity, FriendCircleAboutmeActivity.class);
                    activity.startActivity(intent);
                    // Setting the count to "0" makes later header binds parse 0 and keep the badge
                    // hidden until the host sets a new count.
                    setRedmincounts("0");
                    holder1.ivNew.setVisibility(View.GONE);
                }
            });
        } else {
            // Post rows map to data index position - 1; position 1 is the first post.
            final FriendCircleEntity friendCircleEntity = listViewData.get(position - 1);
            viewItemHolder.flFirst.setVisibility(View.GONE);
            viewItemHolder.layOther.setVisibility(View.VISIBLE);
            // The share area is shown only when the post's share flag equals "1".
            if (friendCircleEntity.getIsshare().equals("1")) {
                viewItemHolder.layShare.setVisibility(View.VISIBLE);
            } else {
                viewItemHolder.layShare.setVisibility(View.GONE);
            }

            // 判断是否分享
            boolean isShare = true;
            // A post with neither text nor images cannot be shared. A video URL further down turns
            // sharing back on.
            if (StringUtils.isEmpty(friendCircleEntity.getContent()) && (friendCircleEntity.getImageUrls() == null || friendCircleEntity.getImageUrls().size() == 0)) {
                isShare = false;
            }

            // 自己判断
            if (friendCircleEntity.isMyself()) {
                viewItemHolder.imgDelete.setVisibility(View.VISIBLE);
                // Only the user's own posts get the delete button and its listener. The listener
                // captures the entity at data index position - 1 when it is created.
                viewItemHolder.imgDelete.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
            } else {
                viewItemHolder.imgDelete.setVisibility(View.GONE);
            }

            // 判断音频
            if (friendCircleEntity.getAudios() != null && friendCircleEntity.getAudios().size() > 0) {
                viewItemHolder.layAudio.setVisibility(View.VISIBLE);
                viewItemHolder.laydownload.setVisibility(View.GONE);
            } else {
                viewItemHolder.layAudio.setVisibility(View.GONE);
            }

            Glide.with(activity).load(UrlConstants.DOWNLOAD_IMG + friendCircleEntity.getHeadUrl()).centerCrop()
                    .transform(new GlideCircleTransform(activity)).placeholder(R.drawable.defult_head)
                    .crossFade().into(viewItemHolder.imgHead);

            // 图片内容
            try {
                // Both image views are hidden first, so a recycled row does not keep the previous
                // post's images when this post has none.
                viewItemHolder.imgSingle.setVisibility(View.GONE);
                viewItemHolder.gvMuchimg.setVisibility(View.GONE);
                if (friendCircleEntity.getImageUrls() != null) {
                    if (friendCircleEntity.getImageUrls().size() == 1) {
                        viewItemHolder.imgSingle.setVisibility(View.VISIBLE);
                        viewItemHolder.gvMuchimg.setVisibility(View.GONE);

                        LinearLayout.LayoutParams paramsImgSingle = new LinearLayout.LayoutParams(width / 2, width / 2);
                        paramsImgSingle.leftMargin = 5;
                        paramsImgSingle.rightMargin = 5;
                        paramsImgSingle.topMargin = 5;
                        paramsImgSingle.bottomMargin = 5;

                        // One image is fetched through OneBitmapSizeTransform, which rescales it
                        // by orientation against the screen width instead of using the view's
                        // requested size.
                        Glide.with(activity).load(friendCircleEntity.getImageUrls().get(0)).centerCrop()
                                .transform(new OneBitmapSizeTransform(activity)).placeholder(R.color.gainsboro)
                                .crossFade().into(viewItemHolder.imgSingle);
                    }
                    // Two or more images go into a grid backed by a nested adapter created on each
                    // bind, which closes over this row's entity.
                    if (friendCircleEntity.getImageUrls().size() >= 2) {
                        viewItemHolder.imgSingle.setVisibility(View.GONE);
                        viewItemHolder.gvMuchimg.setVisibility(View.VISIBLE);

                        viewItemHolder.gvMuchimg.setAdapter(new BaseAdapter() {
                            @Override
                            public int getCount() {
                                // The grid shows at most 9 cells. Example: 12 images give 9 cells,
                                // and the ninth shows "+3".
                                if (friendCircleEntity.getImageUrls() == null) {
                                    return 0;
                                } else if (friendCircleEntity.getImageUrls().size() > 9) {
                                    return 9;
                                } else {
                                    return friendCircleEntity.getImageUrls().size();
                                }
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
                            public View getView(final int imagePosition, View convertView, ViewGroup parent) {
                                Holder holder = null;
                                // Each new cell is sized width/3 by width/4, and its click
                                // listener is attached only once. The listener reads imagePosition
                                // from the holder at click time, so a recycled cell reports the
                                // index it currently shows.
                                if (convertView == null) {
                                    convertView = LayoutInflater.from(activity)
                                            .inflate(R.layout.friendcircle_cotent_much_img, parent, false);
                                    holder = new Holder();
                                    holder.imgContentItem = (ImageView) convertView.findViewById(R.id.imageView1);
                                    holder.tvMore = (TextView) convertView.findViewById(R.id.tvMore);
                                    FrameLayout.LayoutParams paramsItemImg = new FrameLayout.LayoutParams(width / 3, width / 4);
                                    holder.imgContentItem.setLayoutParams(paramsItemImg);
                                    holder.tvMore.setLayoutParams(paramsItemImg);
                                    final Holder clickHolder = holder;
                                    // 图片点击事件
                                    holder.imgContentItem.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            int clickedPosition = clickHolder.imagePosition;
                                            // With more than 9 images, the ninth cell (index 8)
                                            // opens the post detail screen instead of the image
                                            // viewer. Posts that are new and not yet saved on the
                                            // server only show a toast asking the user to pull
                                            // down and refresh.
                                            if (friendCircleEntity.getImageUrls().size() > 9 && clickedPosition == 8) { // 跳转到详情
                                                if (friendCircleEntity.isNewInfoAndNotSave()) {
                                                    CommonTools.showShortToast(context, "请下拉刷新后再进行操作");
                                                } else {
                                                    Intent intent01 = new Intent(context, FriendCircleItemActivity.class);
                                                    // Passing the entity as an extra requires
                                                    // FriendCircleEntity to be Serializable or
                                                    // Parcelable.
                                                    intent01.putExtra("friendCircleEntity", friendCircleEntity);
                                                    activity.startActivity(intent01);
                                                }
                                            } else {
                                                // 调转到图片浏览界面
                                                Intent intent01 = new Intent(context, ShowImageViewOne.class);
                                                // The viewer receives the clicked index, the current
                                                // child's id and its Base64-encoded nk id. The
                                                // "flag" extra of "1" is added only for posts
                                                // already saved on the server.
                                                intent01.putExtra("index", clickedPosition);
                                                intent01.putExtra("childid", BaseApplication.getCurrentChild().getId());
                                                intent01.putExtra("ouid", Base64Util.encode(BaseApplication.getCurrentChild().getNkId()));
                                                if (!friendCircleEntity.isNewInfoAndNotSave()) {
                                                    intent01.putExtra("flag", "1");
                                                }
                                                Bundle bundle = new Bundle();
                                                ArrayList<String> lsUrl = new ArrayList<String>();
                                                try {
                                                    // All image URLs are copied, not just the nine
                                                    // shown, so the viewer can page through every image.
                                                    // Index and null errors become toasts tagged 001 and
                                                    // 002 instead of crashing.
                                                    if (friendCircleEntity.isNewInfoAndNotSave()) { // 本地未保存数据
                                                        for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++) {
                                                            lsUrl.add(friendCircleEntity.getImageUrls().get(i));
                                                        }
                                                        bundle.putStringArrayList("lsUrl", lsUrl);
                                                    } else {
                                                        for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++) {
                                                            lsUrl.add(friendCircleEntity.getImageUrls().get(i));
                                                        }
                                                        bundle.putStringArrayList("lsUrl", lsUrl);
                                                    }
                                                    intent01.putExtras(bundle);
                                                    context.startActivity(intent01);
                                                } catch (IndexOutOfBoundsException ex) {
                                                    CommonTools.showShortToast(context, "图片加载错误001，请刷新");
                                                } catch (NullPointerException ex1) {
                                                    CommonTools.showShortToast(context, "图片加载错误002，请刷新");
                                                }

                                            }
                                        }
                                    });
                                    convertView.setTag(holder);
                                } else {
                                    holder = (Holder) convertView.getTag();
                                }
                                // Set on every bind, before the load, so the click listener
                                // attached at inflation sees the current index.
                                holder.imagePosition = imagePosition;
                                Glide.with(activity).load(friendCircleEntity.getImageUrls().get(imagePosition)).centerCrop()
                                        .placeholder(R.color.gainsboro).crossFade().into(holder.imgContentItem);

                                // The overlay count is the number of hidden images, size - 9. For
                                // example, 10 images show "+1" on the ninth cell.
                                if (friendCircleEntity.getImageUrls().size() > 9 && imagePosition == 8) {
                                    holder.tvMore.setVisibility(View.VISIBLE);
                                    holder.tvMore.setText("+" + (friendCircleEntity.getImageUrls().size() - 9));
                                } else {
                                    holder.tvMore.setVisibility(View.GONE);
                                }

                                return convertView;
                            }

                            class Holder {
                                ImageView imgContentItem;
                                TextView tvMore;
                                int imagePosition;
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any failure while binding images is logged. The rest of the row (name, date,
                // likes, comments) is still bound below.
                Log.e(TAG, "load images failed", e);
            }

            // 其他设置
            viewItemHolder.tvName.setText(friendCircleEntity.getName());
            if (StringUtils.isEmpty(friendCircleEntity.getChildname())) {
                viewItemHolder.tvChildname.setVisibility(View.GONE);
            } else {
                viewItemHolder.tvChildname.setVisibility(View.VISIBLE);
                // With a child name present, the label reads that name in parentheses with a
                // suffix marking the author as that child's parent. Without one, the label is
                // hidden.
                viewItemHolder.tvChildname.setText("(" + friendCircleEntity.getChildname() + "的家长)");
            }

            // The post date is rendered with the CHINA_TIME format from DateFormatUtil.
            viewItemHolder.tvDate.setText(DateFormatUtil.formatDate(friendCircleEntity.getDate(), CommonEnumConstants.DateFormatEnum.CHINA_TIME));
            viewItemHolder.tvContent.setText(friendCircleEntity.getContent());

            // 点赞事件
            if (friendCircleEntity.isAgree()) {
                viewItemHolder.ivAgree.setImageResource(R.drawable.fc_praise);
                viewItemHolder.layAgree.setOnClickListener(null);
            } else {
                viewItemHolder.layAgree.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
                viewItemHolder.ivAgree.setImageResource(R.drawable.fc_unpraise);
            }
            viewItemHolder.layAgree.setFocusable(false);

            // 赞显示
            if (friendCircleEntity.getAgreeShow() != null && friendCircleEntity.getAgreeShow().size() > 0) {
                viewItemHolder.ivAgreeShow.setVisibility(View.VISIBLE);
                viewItemHolder.tvAgreeShow.setVisibility(View.VISIBLE);

                // List.toString gives "[a, b]". Removing the brackets and replacing commas with
                // "、" gives "a、 b" (the space after each comma stays). Example: ["Ann", "Bo"]
                // becomes "Ann、 Bo".
                String strAgr = friendCircleEntity.getAgreeShow().toString();
                strAgr = strAgr.replace("[", "");
                strAgr = strAgr.replace("]", "");
                strAgr = strAgr.replaceAll(",", "、");

                viewItemHolder.tvAgreeShow.setText(strAgr);
            } else {
                viewItemHolder.ivAgreeShow.setVisibility(View.GONE);
                viewItemHolder.tvAgreeShow.setVisibility(View.GONE);
            }

            // 评论显示
            if (friendCircleEntity.getListComment() != null && friendCircleEntity.getListComment().size() > 0) {
                viewItemHolder.lsComments.setVisibility(View.VISIBLE);
                // The divider between likes and comments shows only when both are present.
                if (friendCircleEntity.getAgreeShow() != null && friendCircleEntity.getAgreeShow().size() > 0) {
                    viewItemHolder.layLine.setVisibility(View.VISIBLE);
                } else {
                    viewItemHolder.layLine.setVisibility(View.GONE);
                }
                // A new comment adapter is built on each bind. It gets the comment list, the post,
                // and the user's nickname, session and account.
                viewItemHolder.lsComments.setAdapter(new UnlsFriendCircleCommentAdapter(context, activity, friendCircleEntity.getListComment()
                        , friendCircleEntity, userNickname, sessionId, accid));
            } else {
                viewItemHolder.layLine.setVisibility(View.GONE);
                viewItemHolder.lsComments.setVisibility(View.GONE);
            }

            // 点击事件
            viewItemHolder.imgSingle.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
            viewItemHolder.layAudio.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
            // The download bar starts hidden and is shown again only for a video post that has a
            // cover image.
            viewItemHolder.laydownload.setVisibility(View.GONE);
            viewItemHolder.laydownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoDownLoadUtil util = new VideoDownLoadUtil(context, friendCircleEntity.getVideoUrl());
                    util.startDownLoad();
                }
            });
            if (!StringUtils.isEmpty(friendCircleEntity.getVideoUrl())) {
                isShare = true;
                viewItemHolder.fraVideo.setVisibility(View.VISIBLE);
                // A cover is loaded, and the download bar shown, only when the cover field is
                // non-empty and not "0".
                if (!StringUtils.isEmpty(friendCircleEntity.getIndexVideo()) && !friendCircleEntity.getIndexVideo().equals("0")) {
                    // 设置封面
                    Glide.with(activity).load(friendCircleEntity.getIndexVideo()).centerCrop()
                            .placeholder(R.color.gainsboro).crossFade().into(viewItemHolder.ivVideoBg);
                    viewItemHolder.laydownload.setVisibility(View.VISIBLE);
                }
                viewItemHolder.fraVideo.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
            } else {
                viewItemHolder.fraVideo.setVisibility(View.GONE);
            }

            // 是否分享
            if (isShare) {
                viewItemHolder.layShare.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
            } else {
                viewItemHolder.layShare.setOnClickListener(null);
            }

            // 评论
            viewItemHolder.layComment.setOnClickListener(new ListViewButtonOnClickListener(position - 1, convertView));
        }

        return convertView;
    }

    /**
     * Cached child views of one row, stored as the row view's tag so getView skips findViewById on
     * recycled rows.
     */
    class ViewItemHolder {

        UnSlideGridView gvMuchimg;
        ImageView imgDelete;
        ImageView imgSingle;
        ImageView imgHead;
        TextView tvName;
        TextView tvChildname;
        TextView tvDate;
        TextView tvContent;
        ImageView ivAgree;
        TextView tvAgreeShow;
        UnSlideListView lsComments;
        LinearLayout layAgree;
        LinearLayout layAudio;
        LinearLayout laydownload;
        LinearLayout layShare;
        ImageView ivAgreeShow;
        LinearLayout layLine;
        FrameLayout fraVideo;
        ImageView ivVideoBg;
        ImageView mainImg;
        FrameLayout flFirst;
        LinearLayout layOther;
        ImageView ivHead;
        ImageView ivBackground;
        TextView tvAboutme;
        ImageView ivNew;
        LinearLayout layComment;
    }

    /**
     * 添加一条数据
     */
    public void addModel(FriendCircleEntity friendCircleEntity) {
        // Appends without notifying the list. The caller must call notifyDataSetChanged for the
        // new post to appear.
        this.listViewData.add(friendCircleEntity);
    }

    /**
     * 添加一条数据，可插入到开头
     */
    public void addModel(FriendCircleEntity friendCircleEntity, boolean insertHead) {
        // Inserting at index 0 places the post in row 1, directly under the header.
        if (insertHead) {
            this.listViewData.add(0, friendCircleEntity);
        } else {
            this.listViewData.add(friendCircleEntity);
        }
    }

    /**
     * 获取集合指定位置数据
     */
    public FriendCircleEntity getModel(int i) {
        // Takes a data index, not a list position. Any index outside 0 to size - 1 returns null
        // instead of throwing.
        if (i < 0 || i > listViewData.size() - 1) {
            return null;
        } else {
            return this.listViewData.get(i);
        }
    }

    /**
     * 返回记录集合
     */
    public List<FriendCircleEntity> getListViewData() {
        // Returns the adapter's own list, so changes made through it change what the adapter
        // shows.
        return listViewData;
    }

    public void setListViewData(List<FriendCircleEntity> listViewData) {
        // Replaces the list reference without notifying the list. getCount treats null as empty.
        this.listViewData = listViewData;
    }

    /**
     * 清除当前缓存信息
     */
    public void clear() {
        // Empties the list in place without notifying the list.
        this.listViewData.clear();
    }

    /**
     * 语音播放
     */
    public void startAudio(Context context, String audioPathString, ImageView imgAudio, boolean isLocal) {
        // Marks audio as busy and starts the icon animation before the player is ready. Every
        // failure path goes through stopAudio, which releases the player, stops the animation,
        // restores the icon and sets the flag back to idle. Local clips (posts not yet saved) use
        // the path directly. Remote clips need a network connection and are resolved as a URI
        // through the context.
        audioPlayingLock = false;
        animationWidget(imgAudio);
        mediaPlayer = new MediaPlayer();
        if (isLocal) {
            try {
                mediaPlayer.setDataSource(audioPathString);
                mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                stopAudio(imgAudio);
                return;
            }
        } else {
            try {
                // With no network, a toast is shown and stopAudio undoes the busy state set above
                // before returning.
                if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                    CommonTools.showShortToast(context, "未打开网络链接");
                    stopAudio(imgAudio);
                    return;
                }
                mediaPlayer.setDataSource(context, Uri.parse(audioPathString));
                // Preparation is asynchronous, so playback starts only in onPrepared below, not on
                // this line.
                mediaPlayer.prepareAsync();
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                stopAudio(imgAudio);
                return;
            }
        }
        try {
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                // 准备完成后开始播放
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Starts playback once the clip is prepared. The mediaPlayer field is used
                    // here, not the mp argument.
                    mediaPlayer.start();
                }
            });
            // 播放完成后执行
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    // At the end of the clip, the player is released and the icon and idle flag
                    // are restored, so the next tap starts playback again.
                    stopAudio(imgAudio);
                }
            });
            // 播放器出现错误时监听
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stopAudio(imgAudio);
                    // Returning false makes MediaPlayer also call the completion listener.
                    // stopAudio then runs a second time, which does nothing further because the
                    // player field is already null.
                    return false;
                }
            });
        } catch (IllegalArgumentException | SecurityException | IllegalStateException e) {
            stopAudio(imgAudio);
        }
    }

    /**
     * 关闭媒体播放器
     */
    public void stopAudio(ImageView imgAudio) {
        // Resets before releasing, and sets the field to null so repeated calls skip this block.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Ends the animation loop after its current 500 ms sleep. Dropping the reference lets the
        // next startAudio create a new thread.
        if (animationThread != null) {
            animationThread.setRunning(false);
            animationThread = null;
        }
        audioPlayingLock = true;
        if (imgAudio != null) {
            // Restores the idle speaker icon, overwriting whatever frame the animation last set.
            imgAudio.setImageResource(R.drawable.audio_voice);
        }
    }

    // 动图效果
    public void animationWidget(final ImageView imgView) {
        // Frames cycle through 1, 2, 3: the thread sends counting every 500 ms and increments it,
        // and the handler shows voice1, voice2 or the idle icon. After frame 3 the handler sets
        // counting back to 1. Example: 1 gives voice1, 2 gives voice2, 3 gives the idle icon, then
        // the cycle repeats. Values above 3 fall to the default case and change nothing. The
        // Handler binds to the calling thread's Looper, which here is the click thread.
        this.counting = 1;
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.arg1) {
                    case 1:
                        imgView.setImageResource(R.drawable.audio_voice1);
                        break;
                    case 2:
                        imgView.setImageResource(R.drawable.audio_voice2);
                        break;
                    case 3:
                        imgView.setImageResource(R.drawable.audio_voice);
                        break;
                    default:
                        break;
                }
                if (msg.arg1 == 3) {
                    counting = 1;
                }
            }
        };
        animationThread = new AnimationThread(handler);
        animationThread.start();
    }

    class AnimationThread extends Thread {
        /**
         * volatile so that setRunning(false) from the UI thread is seen by the loop on this
         * thread.
         */
        private volatile boolean running = true;
        private Handler handler;

        public AnimationThread(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            // Sends one frame number per pass. Each Message is handled on the Handler's thread,
            // not here.
            while (running) {
                Message msg = new Message();
                msg.arg1 = counting;
                handler.sendMessage(msg);
                counting++;
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    // An interrupt is only logged. The loop keeps going until setRunning(false) is
                    // called.
                    Log.e("MessageDialog", e.getMessage());
                }
            }
        }

        public void setRunning(boolean running) {
            this.running = running;
        }
    }

    // 按钮监听
    class ListViewButtonOnClickListener implements View.OnClickListener {
        // 按钮位置
        private final int position;
        private LinearLayout layLine;
        // 当前布局
        private View currentView;
        // 当前数据
        private FriendCircleEntity friendCircleEntity;

        /**
         * Reads the entity at this data index when the listener is created, so a click always acts
         * on that entity even if the list changes later. The index must be valid at construction,
         * or listViewData.get throws. One class serves every clickable view in a row, plus the
         * activity's send and cancel buttons, and onClick dispatches on the clicked view's id.
         */
        public ListViewButtonOnClickListener(int position, View currentView) {
            super();
            this.position = position;
            this.currentView = currentView;
            this.friendCircleEntity = listViewData.get(position);
            this.layLine = (LinearLayout) this.currentView.findViewById(R.id.layLine);
        }

        @Override
        public void onClick(View v) {
            // The switch uses the id of the view that was clicked, so the same listener instance
            // behaves differently depending on where it is attached.
            final int id = v.getId();
            switch (id) {
                case R.id.layAgree: {
                    // With no network, the host is told through arg1 6 and nothing else happens.
                    if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                        Message msg = new Message();
                        msg.arg1 = 6;
                        mHandler.sendMessage(msg);
                    } else {
                        final ImageView ivAgree = (ImageView) this.currentView.findViewById(R.id.ivAgree);
                        // Posts not yet saved on the server have no server id to like, so only a
                        // toast asking the user to refresh is shown.
                        if (friendCircleEntity.isNewInfoAndNotSave()) {
                            CommonTools.showShortToast(context, "请下拉刷新后再进行操作");
                        } else {
                            // A null or empty like list is replaced by a new list, which
                            // setAgreeShow then stores on the entity.
                            List<String> agreeShow = friendCircleEntity.getAgreeShow();
                            if (agreeShow == null || agreeShow.size() <= 0) {
                                agreeShow = new ArrayList<String>();
                            }
                            if (friendCircleEntity.isAgree()) {
                                CommonTools.showShortToast(context, "已点赞");
                            } else {
                                // The like is applied to the entity, icon and text before the
                                // server call. A NullPointerException in the block below rolls the
                                // flag, the name and the icon back.
                                friendCircleEntity.setAgree(true);
                                agreeShow.add(userNickname);
                                ivAgree.setImageResource(R.drawable.fc_praise);
                                friendCircleEntity.setAgreeShow(agreeShow);
                                final TextView tvAgreeShow = (TextView) this.currentView.findViewById(R.id.tvAgreeShow);
                                final ImageView ivAgreeShow = (ImageView) this.currentView.findViewById(R.id.ivAgreeShow);
                                try {
                                    ivAgreeShow.setVisibility(View.VISIBLE);
                                    tvAgreeShow.setVisibility(View.VISIBLE);

                                    if (friendCircleEntity.getListComment() != null && friendCircleEntity.getListComment().size() > 0) {
                                        layLine.setVisibility(View.VISIBLE);
                                    }

                                    String strAgr = friendCircleEntity.getAgreeShow().toString();
                                    strAgr = strAgr.replace("[", "");
                                    strAgr = strAgr.replace("]", "");
                                    strAgr = strAgr.replaceAll(",", "、");
                                    tvAgreeShow.setText(strAgr);

                                    // The receiver label stays empty unless the post has a child
                                    // name; then it is the author name followed by the
                                    // child-parent suffix.
                                    String receivername = "";
                                    if (!StringUtils.isEmpty(friendCircleEntity.getChildname())) {
                                        receivername = friendCircleEntity.getName() + "(" + friendCircleEntity.getChildname() + "的家长)";
                                    }
                                    // The like is sent through requestComment as a comment whose
                                    // content is a fixed like text, addressed to the post's
                                    // sender.
                                    requestComment("点赞", friendCircleEntity.getExchangeId(), receivername, friendCircleEntity.getSender());
                                    // 设置事件为空
                                    ivAgree.setOnClickListener(null);
                                } catch (NullPointerException ex) {
                                    // Rollback: shows an error toast, removes the nickname,
                                    // restores the empty icon, and hides the like views if no
                                    // likes remain.
                                    CommonTools.showShortToast(context, "空数据异常，请联系厂家");
                                    layLine.setVisibility(View.GONE);
                                    friendCircleEntity.setAgree(false);
                                    agreeShow.remove(userNickname);
                                    ivAgree.setImageResource(R.drawable.fc_unpraise);
                                    if (friendCircleEntity.getAgreeShow() == null || friendCircleEntity.getAgreeShow().size() <= 0) {
                                        ivAgreeShow.setVisibility(View.GONE);
                                        tvAgreeShow.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }
                break;
                // Opens the activity's comment bar with an "@author" hint and focus. It then
                // rebinds the activity's send and cancel buttons to listeners for this row, so
                // sending always targets the last post whose comment button was pressed.
                case R.id.layComment: {
                    if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                        Message msg = new Message();
                        msg.arg1 = 6;
                        mHandler.sendMessage(msg);
                    } else {
                        if (friendCircleEntity.isNewInfoAndNotSave()) {
                            CommonTools.showShortToast(context, "请下拉刷新后在进行操作");
                        } else {
                            // 显示软键盘
                            InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(activity.INPUT_METHOD_SERVICE);
                            // Toggles the soft keyboard open. This relies on the keyboard being
                            // hidden when the bar opens.
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                            //动态修改hint事件
                            String nikename = friendCircleEntity.getName();
                            ((EditText) activity.findViewById(R.id.etComment)).setHint(new StringBuilder("@").append(nikename).toString());
                            activity.findViewById(R.id.layInput).setVisibility(View.VISIBLE);
                            activity.findViewById(R.id.etComment).setFocusable(true);
                            activity.findViewById(R.id.etComment).setFocusableInTouchMode(true);
                            activity.findViewById(R.id.etComment).requestFocus();
                            activity.findViewById(R.id.etComment).findFocus();
                            activity.findViewById(R.id.btnSendComment).setOnClickListener(new ListViewButtonOnClickListener(position, currentView));
                            activity.findViewById(R.id.btnCancle).setOnClickListener(new ListViewButtonOnClickListener(position, currentView));
                            // The divider follows the like list: hidden when it is empty, shown
                            // when names exist.
                            if (friendCircleEntity.getAgreeShow() == null || friendCircleEntity.getAgreeShow().size() <= 0) {
                                layLine.setVisibility(View.GONE);
                            } else {
                                layLine.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                break;
                // Reads the typed text and rejects text that is blank after trimming. Otherwise it
                // builds the comment locally, appends it, redraws the list, clears and hides the
                // input bar, and only then posts the comment to the server.
                case R.id.btnSendComment: {
                    //加载集合数据
                    List<FriendCircleCommentEntity> commentsList = friendCircleEntity.getListComment();
                    //获取输入框中的值
                    String commentString = ((EditText) activity.findViewById(R.id.etComment)).getEditableText().toString();
                    if (StringUtils.isEmpty(commentString.trim())) {
                        CommonTools.showShortToast(context, "请输入内容");
                    } else {
                        //判断是否又数据
                        if (commentsList == null || commentsList.size() <= 0) {
                            commentsList = new ArrayList<FriendCircleCommentEntity>();
                        }

                        // 添加数据
                        FriendCircleCommentEntity comment_ = new FriendCircleCommentEntity();
                        comment_.setContext(commentString);
                        comment_.setExchangeid(friendCircleEntity.getExchangeId());
                        comment_.setSender(accid);
                        comment_.setSendertype(0);
                        // The sender label is the user's nickname plus the current child's name
                        // and the parent suffix. Sender type 0 and type "1" are fixed for comments
                        // made here.
                        comment_.setSendername(userNickname + "(" + BaseApplication.getCurrentChild().getName() + "的家长)");
                        comment_.setReceiver(friendCircleEntity.getSender());
                        comment_.setType("1");
                        // Unlike the like path, the receiver label falls back to the plain author
                        // name when no child name is set.
                        String receivername = friendCircleEntity.getName();
                        if (!StringUtils.isEmpty(friendCircleEntity.getChildname())) {
                            receivername = friendCircleEntity.getName() + "(" + friendCircleEntity.getChildname() + "的家长)";
                        }
                        comment_.setReceivername(receivername);
                        commentsList.add(comment_);
                        friendCircleEntity.setListComment(commentsList);
                        // Redraws every row so this post's comment list is rebuilt with the new
                        // comment.
                        notifyDataSetChanged();
                        // 清空输入框
                        ((EditText) activity.findViewById(R.id.etComment)).setText("");
                        activity.findViewById(R.id.layInput).setVisibility(View.GONE);

                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(activity.INPUT_METHOD_SERVICE);
                        //隐藏软键盘
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

                        requestComment(commentString, friendCircleEntity.getExchangeId(), comment_.getReceivername(), comment_.getReceiver());
                    }
                }
                break;
                // Clears and hides the input bar, then hides the keyboard through the window token
                // rather than toggling it.
                case R.id.btnCancle: {
                    ((EditText) activity.findViewById(R.id.etComment)).setText("");
                    activity.findViewById(R.id.layInput).setVisibility(View.GONE);

                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(activity.INPUT_METHOD_SERVICE);
                    //隐藏软键盘
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                break;
                // Opens the image viewer with the "savetag" extra and the post's full URL list.
                // Saved posts also get flag "1". Index and null errors become toasts tagged 001
                // and 002.
                case R.id.imgSingle: {
                    Intent intent01 = new Intent(context, ShowImageViewOne.class);
                    intent01.putExtra("savetag", "savetag");
                    Bundle bundle = new Bundle();
                    ArrayList<String> lsUrl = new ArrayList<String>();
                    try {
                        if (friendCircleEntity.isNewInfoAndNotSave()) { // 本地未保存数据
                            for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++) {
                                lsUrl.add(friendCircleEntity.getImageUrls().get(i));
                            }
                            bundle.putStringArrayList("lsUrl", lsUrl);
                        } else {
                            for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++) {
                                lsUrl.add(friendCircleEntity.getImageUrls().get(i));
                            }
                            bundle.putStringArrayList("lsUrl", lsUrl);
                        }
                        intent01.putExtras(bundle);
                        if (!friendCircleEntity.isNewInfoAndNotSave()) {
                            intent01.putExtra("flag", "1");
                        }
                        context.startActivity(intent01);
                    } catch (IndexOutOfBoundsException ex) {
                        CommonTools.showShortToast(context, "图片加载错误001，请刷新");
                    } catch (NullPointerException ex1) {
                        CommonTools.showShortToast(context, "图片加载错误002，请刷新");
                    }
                }
                break;
                // Asks for confirmation first. On confirm, the row is removed locally only when a
                // network connection exists. requestDelCircleinfo does its own network check and
                // sends arg1 6 when there is none. The shared dialog is dismissed either way.
                case R.id.imgDelete: {
                    // 删除按钮
                    MessageDialog.confirmDialog(activity, "删除确认", "确认删除这条说说吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // 删除事件
                            if (position >= 0) {
                                if (NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                                    deleteItem(position);
                                }
                                // 请求服务器删除
                                requestDelCircleinfo(friendCircleEntity.getExchangeId());
                            }
                            if (MessageDialog.dialogDel.isShowing()) {
                                MessageDialog.dialogDel.dismiss();
                            }
                        }
                    });
                }
                break;
                // Toggle rule: when idle, play this row's first clip. When something plays, stop
                // it, and start this row only if it differs from the last one toggled. Example:
                // play row 2, tap row 2 and it stops; tap row 5 while row 2 plays and row 2 stops,
                // then row 5 starts. Posts not yet saved play from a local path.
                case R.id.layAudio: {
                    ImageView imgAudio = (ImageView) this.currentView.findViewById(R.id.imgAudio);
                    if (audioPlayingLock) {
                        startAudio(context, friendCircleEntity.getAudios().get(0).get("audioPath"), imgAudio
                                , friendCircleEntity.isNewInfoAndNotSave());
                        oldPosition = position;
                    } else {
                        stopAudio(imgAudio);
                        if (oldPosition != position) {
                            startAudio(context, friendCircleEntity.getAudios().get(0).get("audioPath"), imgAudio
                                    , friendCircleEntity.isNewInfoAndNotSave());
                        }
                        oldPosition = position;
                    }
                }
                break;
                // Builds a share sheet. Title and link use the current child's nursery name and
                // the share base URL with the post id. Empty text falls back to a fixed site text.
                // The image is the first post image, or a default image from resources.
                case R.id.layShare: {
                    if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
                        Message msg = new Message();
                        msg.arg1 = 6;
                        mHandler.sendMessage(msg);
                    } else {
                        ShareSDK.initSDK(activity);
                        OnekeyShare oks = new OnekeyShare();
                        // 分享时Notification的图标和文字
                        oks.setNotification(R.drawable.push_24, activity.getString(R.string.app_name));
                        // title标题
                        oks.setTitle(BaseApplication.currentChild.getNurseryName() + "分享的班级圈");
                        // titleUrl是标题的网络链接
                        oks.setTitleUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)
                                + "rest/circle/query/exchangelistbyidimpl?id=" + friendCircleEntity.getExchangeId());
                        // url
                        oks.setUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)
                                + "rest/circle/query/exchangelistbyidimpl?id=" + friendCircleEntity.getExchangeId());
                        // text是分享文本
                        oks.setText(StringUtils.isEmpty(friendCircleEntity.getContent()) ? "www.kindergarten.example" : (friendCircleEntity.getContent()));
                        // imageUrl是图片的网络路径
                        if (friendCircleEntity.getImageUrls() != null && friendCircleEntity.getImageUrls().size() != 0) {
                            oks.setImageUrl(friendCircleEntity.getImageUrls().get(0));
                        } else {
                            oks.setImageUrl(BaseApplication.getInstance().getString(R.string.share_defult_title_img));
                        }

                        // 启动分享GUI
                        oks.show(activity);
                    }
                }
                break;
                // Plays the post video in PlayerActivity, passing the URL as data and "mp4" as the
                // extension extra.
                case R.id.fraVideo:
                    Intent intent = PlayerActivity.newIntent(activity).setData(Uri.parse(friendCircleEntity.getVideoUrl()))
                            .putExtra("extension", "mp4").setAction("com.google.android.exoplayer.demo.action.VIEW");
                    activity.startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 评论方法
     */
    public void requestComment(String askContent, String exchangeId, String receivername, String receiver) {
        // Sends a top-level comment (parentId is empty) with the session, the current child's
        // name, group id and nursery id. The post is asynchronous and there is no network check
        // here. Both callbacks are empty, so the locally added like or comment stays whatever the
        // server answers.
        RequestParams params = new RequestParams();
        params.add("s_id", sessionId);
        params.add("child_name", BaseApplication.getCurrentChild().getName());
        params.add("content", askContent);
        params.add("exchangeId", exchangeId);
        params.add("receivername", receivername);
        params.add("receiver", receiver);
        params.add("parentId", "");
        params.add("gc_id", BaseApplication.getCurrentChild().getGcId());
        params.add("ou_id", BaseApplication.getCurrentChild().getNurseryId());

        GenericResponseHandler responseHandler = new GenericResponseHandler(activity, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
            }

            @Override
            public void onFailure(String error, String message) {
            }
        }, false);
        HttpClientUtil.asyncPost("http://www.kindergarten.example:8091/rest/circle/create/exchangecomment2", params, responseHandler);
    }

    /**
     * 删除班级圈内容
     */
    public void requestDelCircleinfo(String exchangeId) {
        // With no network, the host gets arg1 6 and no request is made.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            Message msg = new Message();
            msg.arg1 = 6;
            mHandler.sendMessage(msg);
        } else {
            RequestParams params = new RequestParams();
            params.add("s_id", sessionId);
            params.add("exchangeId", exchangeId);

            GenericResponseHandler responseHandler = new GenericResponseHandler(activity, new LoadDatahandler() {
                @Override
                public void onSuccess(PssGenericResponse data) {
                    int flag = -1;
                    try {
                        // The result must be an Integer. A null or non-Integer result throws here,
                        // the exception is logged and flag stays -1. Example: a result of 1 gives
                        // arg1 4; null or -1 gives arg1 -1.
                        flag = (Integer) (data.getConcreteDataObject());
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }

                    Message msg = new Message();

                    // Both outcomes carry obj "delete" so the host can tell delete results from
                    // other messages.
                    if (flag == -1) {
                        msg.arg1 = -1;
                        msg.obj = "delete";
                    } else {
                        msg.arg1 = 4;
                        msg.obj = "delete";
                    }
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(String error, String message) {
                    // A failed request reports arg1 -1 to the host, the same as a rejected delete.
                    Message msg = new Message();
                    msg.arg1 = -1;
                    msg.obj = "delete";
                    mHandler.sendMessage(msg);
                }
            }, false);
            HttpClientUtil.asyncPost("http://www.kindergarten.example:8091/rest/circle/delete/exchangeinfo", params, responseHandler);
        }
    }

    /**
     * 删除指定索引下的数据
     */
    public void deleteItem(int index) {
        // Takes a data index, so the header row is never removed. The list is redrawn right after.
        this.listViewData.remove(index);
        notifyDataSetChanged();
    }

    /**
     * Maps background keys "1" to "5" to drawables gx_001 to gx_005. Any other key returns -1,
     * which the header treats as no background.
     */
    public int getAppbgId(String str) {
        int appBgId = -1;
        if (str.equals("1")) {
            appBgId = R.drawable.gx_001;
        }
        if (str.equals("2")) {
            appBgId = R.drawable.gx_002;
        }
        if (str.equals("3")) {
            appBgId = R.drawable.gx_003;
        }
        if (str.equals("4")) {
            appBgId = R.drawable.gx_004;
        }
        if (str.equals("5")) {
            appBgId = R.drawable.gx_005;
        }

        return appBgId;
    }

    public String getRedmincounts() {
        return redmincounts;
    }

    /**
     * getView parses this value for the badge. Setting it does not redraw the header until the
     * next bind.
     */
    public void setRedmincounts(String redmincounts) {
        this.redmincounts = redmincounts;
    }

    /**
     * Ignores the requested size and scales from the screen width by orientation. Example with
     * width 1080: portrait gives 540 by 864 ((1080/5)*4), landscape gives 1080 by 540, and square
     * gives 540 by 540.
     */
    public class OneBitmapSizeTransform extends BitmapTransformation {

        public OneBitmapSizeTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {

            int bitWidth = source.getWidth();
            int bitHeight = source.getHeight();
            if (bitWidth < bitHeight) { // 竖方向长的图片 宽度为宽度的一半，高度为宽度的五分之四
                return Bitmap.createScaledBitmap(source, width / 2, (width / 5) * 4, true);
            } else if (bitWidth > bitHeight) { // 横方向长的图片 高度显示宽度的一半,宽度全屏显示
                return Bitmap.createScaledBitmap(source, width, width / 2, true);
            } else { // 方形照片  宽高一样
                return Bitmap.createScaledBitmap(source, width / 2, width / 2, true);
            }
        }

        @Override
        public String getId() {
            // The class name serves as Glide's cache key for this transform, so every instance
            // shares cached results.
            return getClass().getName();
        }
    }

    /**
     * Crops images to a circle through ImageTool.transformCircle and ignores the requested output
     * size; used for avatars.
     */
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
            // As with the size transform, the class name serves as Glide's cache key.
            return getClass().getName();
        }
    }

}
