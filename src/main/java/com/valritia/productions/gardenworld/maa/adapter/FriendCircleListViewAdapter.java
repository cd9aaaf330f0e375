/*
 * Binds a feed of posts to a list whose row 0 is a header and whose row n shows listViewData entry
 * n - 1. The header holds a background, the user's own avatar and a badge driven by redmincounts.
 * getView fills a cached ViewItemHolder per row and wires the row's buttons to
 * ListViewButtonOnClickListener, which keeps the entry's data index and branches on the clicked
 * view's id. Likes and comments change the entry in memory first and then post to the server
 * through requestComment. Deletes remove the entry through deleteItem, post through
 * requestDelCircleinfo and report results to the activity's Handler. Voice playback is
 * adapter-wide state (one MediaPlayer, one AnimationThread and the static audioPlayingLock) that
 * startAudio sets up and stopAudio tears down.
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
import com.valritia.productions.gardenworld.maa.ui.FriendCircleActivity;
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
import java.util.HashMap;
import java.util.List;

/**
 * 朋友圈适配器
 */
public class FriendCircleListViewAdapter extends BaseAdapter {
	private static final String TAG = "FriendCircleListViewAdapter";
   
	private Context context;
	private int layoutResId;
	/**
	 * Receives status messages keyed by arg1. It gets 6 when a network action is tried while
	 * offline, and 4 or -1 with obj "delete" after a delete request.
	 */
	private Handler mHandler;
    
	/** 界面数据 **/
	private List<FriendCircleEntity> listViewData;
	private String sessionId;
	private FriendCircleActivity activity;
	private String userNickname;// 用户昵称
	/**
	 * Image path of the current user. It is appended to UrlConstants.DOWNLOAD_IMG to load the
	 * header avatar.
	 */
	private String localHead;
	/**
	 * Background key read once from the application. getAppbgId maps "1" to "5" to drawables, and
	 * any other value leaves the header background as laid out.
	 */
	private String appBg;
    /**
     * Width taken from the activity. It sizes single images as a square of half the width, grid
     * cells as a third by a quarter, and OneBitmapSizeTransform output.
     */
    private int width;
	private MediaPlayer mediaPlayer;
	/**
	 * Data index of the entry whose audio bar was last tapped, and -1 before any tap. It lets a
	 * second tap on the same row stop playback instead of restarting it.
	 */
	private int oldPosition = -1;
	/**
	 * true means idle, so the next audio tap starts playback; startAudio clears it and stopAudio
	 * sets it again. It is static and so shared by all adapter instances, while mediaPlayer and
	 * animationThread belong to each instance.
	 */
	private static boolean audioPlayingLock = true;
    private AnimationThread animationThread = null;

    /**
     * Count text for the header's new-item badge. getView parses it on each header bind; null or
     * non-numeric text counts as zero.
     */
    private String redmincounts;

    /**用户的accid**/
    private String accid;
	/**
	 * Copies the session, nickname, avatar, background key and account from the application once.
	 * Later changes there are not seen by this adapter, and the list starts empty.
	 */
	public FriendCircleListViewAdapter(Context context, int layoutResId,
			FriendCircleActivity activity,BaseApplication appli, Handler handler) {
		this.context = context;
		this.mHandler = handler;
		this.layoutResId = layoutResId;
		this.listViewData = new ArrayList<FriendCircleEntity>();
		this.activity = activity;

		this.sessionId = appli.getSessionId();
		this.userNickname = appli.getUsernickname();
		this.localHead = appli.getUserImg();
		this.appBg = appli.getAppBg();
		this.width=activity.getWidth();
		this.accid=appli.getUseraccount();
	}

	/**
	 * Row 0 binds the header; every other row binds listViewData.get(position - 1). Rows are
	 * recycled between both kinds, so each branch sets the visibility of its own view group and
	 * resets the views it may have changed.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewItemHolder viewItemHolder = null;

		// All child views are looked up once per inflated row and cached in the view's tag. Reused
		// rows skip the lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutResId,
					null);

			viewItemHolder = new ViewItemHolder();
			// default
			viewItemHolder.gvMuchimg = (UnSlideGridView) convertView
					.findViewById(R.id.gvMuchimg);
			viewItemHolder.imgSingle = (ImageView) convertView
					.findViewById(R.id.imgSingle);
			viewItemHolder.imgHead = (ImageView) convertView
					.findViewById(R.id.imgHead);
			viewItemHolder.imgDelete = (ImageView) convertView
					.findViewById(R.id.imgDelete);

			// default top
			viewItemHolder.tvName = (TextView) convertView
					.findViewById(R.id.tvName);
			viewItemHolder.tvChildname = (TextView) convertView
					.findViewById(R.id.tvChildname);
			viewItemHolder.tvDate = (TextView) convertView
					.findViewById(R.id.tvDate);
			viewItemHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			viewItemHolder.laydownload = (LinearLayout) convertView
					.findViewById(R.id.laydownload);
			// default bottom
			viewItemHolder.ivAgree = (ImageView) convertView
					.findViewById(R.id.ivAgree);

			viewItemHolder.layAgree = (LinearLayout) convertView
					.findViewById(R.id.layAgree);
			viewItemHolder.layShare = (LinearLayout) convertView
					.findViewById(R.id.layShare);
			viewItemHolder.ivAgreeShow = (ImageView) convertView
					.findViewById(R.id.ivAgreeShow);
			viewItemHolder.tvAgreeShow = (TextView) convertView
					.findViewById(R.id.tvAgreeShow);
			viewItemHolder.lsComments = (UnSlideListView) convertView
					.findViewById(R.id.lsComments);
			viewItemHolder.layLine = (LinearLayout) convertView
					.findViewById(R.id.layLine);
			viewItemHolder.layAudio = (LinearLayout) convertView
					.findViewById(R.id.layAudio);

			viewItemHolder.fraVideo = (FrameLayout) convertView
					.findViewById(R.id.fraVideo);
			viewItemHolder.ivVideoBg=(ImageView)convertView.findViewById(R.id.ivVideoBg);
			// big head
			viewItemHolder.flFirst = (FrameLayout) convertView
					.findViewById(R.id.flFirst);
			viewItemHolder.layOther = (LinearLayout) convertView
					.findViewById(R.id.layOther);
			viewItemHolder.ivHead = (ImageView) convertView
					.findViewById(R.id.ivHead);
			viewItemHolder.ivBackground = (ImageView) convertView
					.findViewById(R.id.ivBackground);
			viewItemHolder.layComment = (LinearLayout) convertView
					.findViewById(R.id.layComment);

			viewItemHolder.tvAboutme = (TextView) convertView
					.findViewById(R.id.tvAboutme);
			viewItemHolder.ivNew = (ImageView) convertView
					.findViewById(R.id.ivNew);

			convertView.setTag(viewItemHolder);
		} else {
			viewItemHolder = (ViewItemHolder) convertView.getTag();
		}

		// Header row: it shows the flFirst group and hides the post group layOther.
		if (position == 0) {

			viewItemHolder.flFirst.setVisibility(View.VISIBLE);
			viewItemHolder.layOther.setVisibility(View.GONE);

			// parseInt throws on a null or non-numeric count. The exception is swallowed, so the
			// badge stays hidden in that case.
			int newcount = 0;
			try {
				newcount = Integer.parseInt(redmincounts);
			} catch (Exception e) {

			}
			if (newcount > 0) {
				viewItemHolder.ivNew.setVisibility(View.VISIBLE);
			} else {
				viewItemHolder.ivNew.setVisibility(View.GONE);
			}

			// Only keys that getAppbgId maps change the background. A result of -1 leaves the
			// layout's default.
			if (!StringUtils.isEmpty(appBg)) {
				int appBgId = getAppbgId(appBg);
				if (appBgId != -1) {
					viewItemHolder.ivBackground.setBackgroundResource(appBgId);
				}
			}

			viewItemHolder.ivHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				Intent intent = new Intent(activity,PersonInfoActivity.class);
          		activity.startActivity(intent);

				}
			});

			Glide.with(activity)
					.load(UrlConstants.DOWNLOAD_IMG + localHead)
					.centerCrop()
					.transform(new GlideCircleTransform(activity))
					.placeholder(R.drawable.defult_head)
					.crossFade()
					.into(viewItemHolder.ivHead);

			// A final copy, so the click listener can hide this row's badge after it opens the
			// about-me screen.
			final ViewItemHolder holder = viewItemHolder;
			viewItemHolder.tvAboutme.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity,
							FriendCircleAboutmeActivity.class);
					activity.startActivity(intent);
					// Zeroing the count keeps the badge hidden on the next header bind as well,
					// not only in the current view.
					setRedmincounts("0");
					holder.ivNew.setVisibility(View.GONE);
				}
			});

		} else {
			// Offset by one because row 0 is the header.
			final FriendCircleEntity friendCircleEntity = listViewData.get(position - 1);

			viewItemHolder.flFirst.setVisibility(View.GONE);
			viewItemHolder.layOther.setVisibility(View.VISIBLE);
			// Sharing is enabled when the entry has text or at least one image, and later also
			// when it has a video. A share button that is not enabled gets a null listener.
			boolean isShare = false;

			// getIsshare must not be null here. "1" shows the share button and any other value
			// hides it.
			if(friendCircleEntity.getIsshare().equals("1")){
				viewItemHolder.layShare.setVisibility(View.VISIBLE);
			}else{
				viewItemHolder.layShare.setVisibility(View.GONE);
			}
			// 判断是否存在内容，图片等，如果无则不能分享
			if (!StringUtils.isEmpty(friendCircleEntity.getContent())
					|| (friendCircleEntity.getImageUrls() != null && friendCircleEntity
							.getImageUrls().size() != 0)) {
				isShare = true;
			}

			// Only the user's own entries get a delete button. Its listener holds the data index,
			// not the row index.
			if (friendCircleEntity.isMyself()) {
				viewItemHolder.imgDelete.setVisibility(View.VISIBLE);
				viewItemHolder.imgDelete
						.setOnClickListener(new ListViewButtonOnClickListener(
								position - 1, convertView));
			} else {
				viewItemHolder.imgDelete.setVisibility(View.GONE);
			}

			// Entries with at least one audio item show the audio bar, whose tap is handled by the
			// shared listener.
			if (friendCircleEntity.getAudios() != null
					&& friendCircleEntity.getAudios().size() > 0) {
				viewItemHolder.layAudio.setVisibility(View.VISIBLE);
				viewItemHolder.laydownload.setVisibility(View.GONE);
			} else {
				viewItemHolder.layAudio.setVisibility(View.GONE);
			}

			// Tapping the poster's avatar opens their page with the name, sender and type extras.
			viewItemHolder.imgHead.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
										
					Intent intent = new Intent(activity,
							IReleaseFriendCircleActivity.class);
					intent.putExtra("name", friendCircleEntity.getName());
					intent.putExtra("sender", friendCircleEntity.getSender());
					intent.putExtra("type", friendCircleEntity.getType());
					activity.startActivity(intent);

				}
			});

			Glide.with(activity)
					.load(UrlConstants.DOWNLOAD_IMG+friendCircleEntity.getHeadUrl())
			        .centerCrop()
			        .transform(new GlideCircleTransform(activity))
			        .placeholder(R.drawable.defult_head)
			        .crossFade()
			        .into(viewItemHolder.imgHead);

			// set img

			try {
				// Both image views start hidden so a recycled row never keeps another entry's
				// images. Exactly one image uses imgSingle, two or more use the grid, and none or
				// a null list shows neither.
				viewItemHolder.imgSingle.setVisibility(View.GONE);
				viewItemHolder.gvMuchimg.setVisibility(View.GONE);
				if (friendCircleEntity.getImageUrls() != null) {
					if (friendCircleEntity.getImageUrls().size() == 1) {
						viewItemHolder.imgSingle.setVisibility(View.VISIBLE);
						viewItemHolder.gvMuchimg.setVisibility(View.GONE);
						// The single image is a square of half the width with 5-pixel margins. For
						// example, width 1080 gives 540 by 540.
						LinearLayout.LayoutParams paramsImgSingle = new LinearLayout.LayoutParams(
								width / 2, width / 2);
						paramsImgSingle.leftMargin = 5;
						paramsImgSingle.rightMargin = 5;
						paramsImgSingle.topMargin = 5;
						paramsImgSingle.bottomMargin = 5;
						viewItemHolder.imgSingle.setLayoutParams(paramsImgSingle);

						Glide.with(activity).load(friendCircleEntity.getImageUrls().get(0))
								.centerCrop()
								.placeholder(R.color.gainsboro)
								.error(R.color.gainsboro)
								.into(viewItemHolder.imgSingle);
					}

					if (friendCircleEntity.getImageUrls().size() >= 2) {
						viewItemHolder.imgSingle.setVisibility(View.GONE);
						viewItemHolder.gvMuchimg.setVisibility(View.VISIBLE);

						// A new grid adapter is built on every bind. It shows at most nine cells
						// and puts a +N overlay on the ninth when there are more images.
						viewItemHolder.gvMuchimg
								.setAdapter(new BaseAdapter() {

									@Override
									public View getView(final int  gridPosition, View convertView,
											ViewGroup parent) {
										final Holder holder;
										if (convertView == null) {

											convertView = LayoutInflater.from(activity).inflate(
													R.layout.friendcircle_cotent_much_img, parent,
													false);


											 holder=new Holder();
											 holder. imgContentItem=(ImageView) convertView
													.findViewById(R.id.imageView1);

											holder. tvMore = (TextView) convertView
													.findViewById(R.id.tvMore);

											// The cell is a third of the width by a quarter of it;
											// for width 1080 that is 360 by 270. tvMore gets the
											// same size so its overlay covers the image exactly.
											FrameLayout.LayoutParams paramsItemImg = new FrameLayout.LayoutParams(
													width / 3, width / 4);
											holder.imgContentItem
													.setLayoutParams(paramsItemImg);
											holder.tvMore
											.setLayoutParams(paramsItemImg);
											// Set once per inflated cell. It reads holder.position
											// when clicked, so it follows whatever image the
											// recycled cell currently shows.
											holder.imgContentItem.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													// The ninth cell of a post with more than nine
													// images opens the full post screen, but only for
													// saved entries. Every other cell opens the image
													// viewer at the tapped index.
													if (friendCircleEntity.getImageUrls().size() > 9 && holder.position== 8) {
														if(friendCircleEntity.isNewInfoAndNotSave()){
															CommonTools.showShortToast(context, "请下拉刷新后再进行操作");
														}else{
														Intent intent = new Intent(context,
																FriendCircleItemActivity.class);
														intent.putExtra("friendCircleEntity",friendCircleEntity);
														activity.startActivity(intent);
														}
													} else {														
														Intent intent = new Intent(context,
																ShowImageViewOne.class);
														intent.putExtra("index", holder.position);
														intent.putExtra("childid", BaseApplication.getCurrentChild().getId());
														intent.putExtra("ouid", Base64Util.encode(BaseApplication.getCurrentChild().getNkId()));
														// The "1" flag is added only for entries that are
														// not flagged as new and unsaved.
														if(!friendCircleEntity.isNewInfoAndNotSave()){//网络加载的
														intent.putExtra("flag", "1");
														}
														Bundle  bundle=new Bundle ();
														
														ArrayList<String> lsUrl = new ArrayList<String>();
														try{
														// Copies every image URL, not just the nine shown,
														// so the viewer can reach all of them.
														if(friendCircleEntity.isNewInfoAndNotSave()){
													
													    for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++) {
													    	lsUrl.add(friendCircleEntity.getImageUrls().get(i));
														}
														bundle.putStringArrayList("lsUrl", lsUrl);
													
														}else{
														for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++) {
													    	lsUrl.add(friendCircleEntity.getImageUrls().get(i));
														}
														bundle.putStringArrayList("lsUrl", lsUrl);}
														
														
														intent.putExtras(bundle);
														context.startActivity(intent);
														
														}catch (IndexOutOfBoundsException e) {
															// Index or null failures while building the URL list
															// show a toast instead of propagating out of the
															// click.
															CommonTools.showShortToast(context, "图片加载错误001，请刷新");
														}catch (NullPointerException e) {
															CommonTools.showShortToast(context, "图片加载错误002，请刷新");
														}
														
														
													}
												}
											});
											convertView.setTag(holder);
										}else {
											holder =(Holder) convertView.getTag();
										}
										// Refreshed on every bind because cells are recycled and
										// the click listener reads this field.
										holder.position = gridPosition;

										Glide.with(activity)
												.load(friendCircleEntity.getImageUrls().get(gridPosition))
										        .centerCrop()
										        .placeholder(R.color.gainsboro)
										        .crossFade()
										        .into(holder. imgContentItem);

										// With 12 images, cell index 8 shows "+3" because 12 - 9 =
										// 3, and the other cells hide the overlay.
										if (friendCircleEntity.getImageUrls().size() > 9 && gridPosition == 8) {
											holder.tvMore.setVisibility(View.VISIBLE);
											holder.tvMore.setText("+" + (friendCircleEntity.getImageUrls().size() - 9));
										} else {
											holder.tvMore.setVisibility(View.GONE);
										}
										return convertView;
									}

									

									@Override
									public long getItemId(int arg0) {
										return 0;
									}

									@Override
									public Object getItem(int arg0) {
										return null;
									}

									@Override
									public int getCount() {
										// Capped at nine cells. The remaining images are reached
										// through the +N cell or the viewer's list.
										return friendCircleEntity.getImageUrls() == null ? 0
												: ((friendCircleEntity.getImageUrls()
														.size() > 9) ? 9
														: friendCircleEntity.getImageUrls()
																.size());
									}			
									class Holder {
										 ImageView  imgContentItem;
										 TextView tvMore;
										 int position;
									}							
								});
					}
				}
			} catch (Exception e) {
				// Any failure while setting up the images is logged, and the rest of the row still
				// binds.
				Log.e(TAG, "load images failed", e);
			}

			// default top
			viewItemHolder.tvName.setText(friendCircleEntity.getName());
			// When a child name exists it is shown in parentheses as a parent label. Otherwise the
			// label is hidden so a recycled row drops the previous text.
			if (!StringUtils.isEmpty(friendCircleEntity.getChildname())) {
				viewItemHolder.tvChildname.setVisibility(View.VISIBLE);
				viewItemHolder.tvChildname.setText("("
						+ friendCircleEntity.getChildname() + "的家长)");
			} else {
				viewItemHolder.tvChildname.setVisibility(View.GONE);
			}
			viewItemHolder.tvDate.setText(DateFormatUtil.formatDate(
					friendCircleEntity.getDate(),
					CommonEnumConstants.DateFormatEnum.CHINA_TIME));
			viewItemHolder.tvContent.setText(friendCircleEntity.getContent());

			// bottom
			if (friendCircleEntity.isAgree()) {
				viewItemHolder.ivAgree.setImageResource(R.drawable.fc_praise);
				viewItemHolder.layAgree.setOnClickListener(null);
			} else {
				viewItemHolder.layAgree
						.setOnClickListener(new ListViewButtonOnClickListener(
								position - 1, convertView));
				viewItemHolder.ivAgree.setImageResource(R.drawable.fc_unpraise);
			}
			viewItemHolder.layAgree.setFocusable(false);

			// The likers list is shown as its toString with brackets removed and commas swapped
			// for "、". For example, [A, B] becomes "A、 B", keeping the space.
			if (friendCircleEntity.getAgreeShow() == null
					|| friendCircleEntity.getAgreeShow().size() <= 0) {
				viewItemHolder.ivAgreeShow.setVisibility(View.GONE);
				viewItemHolder.tvAgreeShow.setVisibility(View.GONE);
			} else {
				viewItemHolder.ivAgreeShow.setVisibility(View.VISIBLE);
				viewItemHolder.tvAgreeShow.setVisibility(View.VISIBLE);
				String strAgr = friendCircleEntity.getAgreeShow().toString();
				strAgr = strAgr.replace("[", "");
				strAgr = strAgr.replace("]", "");
				strAgr = strAgr.replaceAll(",", "、");
				viewItemHolder.tvAgreeShow.setText(strAgr);
			}

			// The separator line appears only when both likes and comments exist. Comments are
			// rendered by a new nested adapter on each bind.
			if (friendCircleEntity.getListComment() == null
					|| friendCircleEntity.getListComment().size() <= 0) {
				viewItemHolder.layLine.setVisibility(View.GONE);
				viewItemHolder.lsComments.setVisibility(View.GONE);
			} else {
				viewItemHolder.lsComments.setVisibility(View.VISIBLE);

				if (friendCircleEntity.getAgreeShow() != null
						&& friendCircleEntity.getAgreeShow().size() > 0) {
					viewItemHolder.layLine.setVisibility(View.VISIBLE);
				} else {
					viewItemHolder.layLine.setVisibility(View.GONE);
				}

				viewItemHolder.lsComments
						.setAdapter(new UnlsFriendCircleCommentAdapter(context,
								activity, friendCircleEntity.getListComment(),
								friendCircleEntity, userNickname, sessionId,accid));
			}

			// set listener
			viewItemHolder.imgSingle
					.setOnClickListener(new ListViewButtonOnClickListener(
							position - 1, convertView));
			// Each ListViewButtonOnClickListener is built with position - 1 and this row view. It
			// fetches the entry right away and finds other row views when clicked.
			viewItemHolder.layAudio
					.setOnClickListener(new ListViewButtonOnClickListener(
							position - 1, convertView));
			// The download bar is hidden by default and shown again below only for a video whose
			// thumbnail URL is non-empty and not "0".
			viewItemHolder.laydownload.setVisibility(View.GONE);
			viewItemHolder.laydownload.setOnClickListener(new View.OnClickListener()  {
				
				@Override
				public void onClick(View arg0) {
					 VideoDownLoadUtil util=new VideoDownLoadUtil(context, friendCircleEntity.getVideoUrl());
					 util.startDownLoad();
				}
			});
			// A video makes the post shareable even with no text or images. Tapping the frame
			// opens the player.
			if (!StringUtils.isEmpty(friendCircleEntity.getVideoUrl())) {
				isShare = true;
				viewItemHolder.fraVideo.setVisibility(View.VISIBLE);
				if(!StringUtils.isEmpty(friendCircleEntity.getIndexVideo())&&!friendCircleEntity.getIndexVideo().equals("0")){
					Glide.with(activity).load(friendCircleEntity.getIndexVideo())
					.centerCrop()
					.placeholder(R.color.gainsboro)
					.crossFade()
					.into(viewItemHolder.ivVideoBg);
					
					viewItemHolder.laydownload.setVisibility(View.VISIBLE);
				}
				viewItemHolder.fraVideo
						.setOnClickListener(new ListViewButtonOnClickListener(
								position - 1, convertView));
			} else {
				viewItemHolder.fraVideo.setVisibility(View.GONE);
			}

			// The shared listener reads the share text and image from the entry when tapped.
			if (isShare) {
				viewItemHolder.layShare
						.setOnClickListener(new ListViewButtonOnClickListener(
								position - 1, convertView));
			} else {
				viewItemHolder.layShare.setOnClickListener(null);
			}

			viewItemHolder.layComment
					.setOnClickListener(new ListViewButtonOnClickListener(
							position - 1, convertView));
		}

		return convertView;
	}

	/**
	 * One layout serves both kinds of row, so the holder carries the header views (flFirst group)
	 * and the post views (layOther group) together.
	 */
	class ViewItemHolder {
		// default
		ImageView imgHead;// 头像
		ImageView imgDelete;// 删除
		TextView tvName;// 名称
		TextView tvChildname;// 幼儿名称
		TextView tvDate;// 日期
		TextView tvContent;// 留言内容
		LinearLayout laydownload;//下载视频
		// default bottom
		LinearLayout layAgree;// 点赞布局
		ImageView ivAgree;// 点赞图片
		UnSlideListView lsComments;// 留言回复表
		LinearLayout layComment;// 评论按钮
		LinearLayout layShare;// 分享按钮

		ImageView ivAgreeShow;// 点赞icon，是否显示
		TextView tvAgreeShow;// 点赞人显示
		ImageView mainImg;
		LinearLayout layLine;// 第一行线
		LinearLayout layAudio;// 录音模块
		LinearLayout layOther;

		FrameLayout flFirst;
		ImageView ivHead;
		ImageView ivBackground;
		
		ImageView ivVideoBg;
		TextView tvAboutme;
		ImageView ivNew;
		
		UnSlideGridView gvMuchimg;
		ImageView imgSingle;
		FrameLayout fraVideo;

	}

	/**
	 * Adds one row for the header, but a null or empty list gives zero rows, so the header shows
	 * only once an entry exists. For example, 3 entries give 4 rows.
	 */
	@Override
	public int getCount() {
		return listViewData == null ? 0
				: ((listViewData.size() == 0) ? 0 : (listViewData.size() + 1));
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Always null; entries are read through getModel with a data index.
	 */
	@Override
	public Object getItem(int arg0) {
		return null;
	}

	/**
	 * Doesn't call notifyDataSetChanged, so callers must do that after adding.
	 */
	public void addModel(FriendCircleEntity friendCircleEntity) {
		listViewData.add(friendCircleEntity);
	}

	/**
	 * isBegin true puts the entry first, which becomes row 1 right under the header.
	 */
	public void addModel(FriendCircleEntity friendCircleEntity, boolean isBegin) {
		if (isBegin) {
			listViewData.add(0, friendCircleEntity);
		} else {
			listViewData.add(friendCircleEntity);
		}
	}

	/**
	 * Bounds-checked lookup by data index, not row index. An index out of range returns null
	 * instead of throwing.
	 */
	public FriendCircleEntity getModel(int position) {
		return (position >= 0 && position <= listViewData.size() - 1) ? listViewData.get(position) : null;
	}

	/**
	 * Getter method for property <tt>listViewData</tt>.
	 * 
	 * @return property value of listViewData
	 */
	public List<FriendCircleEntity> getListViewData() {
		return listViewData;
	}

	/**
	 * Setter method for property <tt>listViewData</tt>.
	 * 
	 * @param listViewData
	 *            value to be assigned to property listViewData
	 */
	public void setListViewData(List<FriendCircleEntity> listViewData) {
		// Keeps the given list itself, so this adapter and the caller change the same list from
		// then on.
		this.listViewData = listViewData;
	}

	public void clear() {
		listViewData.clear();
	}

	/**
	 * Marks playback busy and starts the icon animation before the player is prepared. Each
	 * failure path calls stopAudio, which undoes both. isLocal chooses a file path or a URI, and
	 * the URI path first checks connectivity.
	 */
	public void startAudio(Context context, String path, ImageView imgAudio,
			boolean isLocal) {
		audioPlayingLock = false;
		animationWidget(imgAudio);
		mediaPlayer = new MediaPlayer();
		if (isLocal) { // 播放本地文件
			try {
				mediaPlayer.setDataSource(path);
				mediaPlayer.prepareAsync();// 在此处没有prepare的话，成功了以后不会实现监听setOnPreparedListener中的方法
			} catch (IllegalArgumentException | SecurityException
					| IllegalStateException | IOException e) {
				stopAudio(imgAudio);
				return;
			}
		} else { // 播放网络资源
			try {
				if(!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())){
					CommonTools.showShortToast(context, "未打开网络链接");
					stopAudio(imgAudio);
					return;
				}
				mediaPlayer.setDataSource(context, Uri.parse(path));
				mediaPlayer.prepareAsync();// 在此处没有prepare的话，成功了以后不会实现监听setOnPreparedListener中的方法
			} catch (IllegalArgumentException | SecurityException
					| IllegalStateException | IOException e) {
				stopAudio(imgAudio);
				return;
			}
		}

		// The listeners are attached after prepareAsync. Playback begins only in onPrepared, and
		// completion or error tears everything down through stopAudio.
		try {
			mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				// 在装载完毕以后会调用preparedListener中的onPrepared
				@Override
				public void onPrepared(MediaPlayer mp) {
					mediaPlayer.start();
				}
			});
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				// 播放完成后触发
				@Override
				public void onCompletion(MediaPlayer mp) {
					stopAudio(imgAudio);
				}
			});
			mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					stopAudio(imgAudio);
					// Returning false reports the error as not handled. stopAudio tolerates
					// repeated calls because it null-checks and then nulls both the player and the
					// thread.
					return false;
				}
			});
		} catch (IllegalArgumentException | SecurityException
				| IllegalStateException e) {
			stopAudio(imgAudio);
		}
	}
    //停止音频播放
	public void stopAudio(ImageView imgAudio) {

		// media播放停止
		if (mediaPlayer != null) {
			// reset before release, then the field is nulled so later stopAudio calls skip the
			// player.
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// 动画线程停止
		if (animationThread != null) {
			// The loop ends after its current sleep. The thread is dropped, not joined, so one
			// more frame message may still arrive.
			animationThread.setRunning(false);
			animationThread = null;
		}

		// 线程锁定状态
		audioPlayingLock = true;
		// imgView的状态
		if (imgAudio != null) {
			// Restores the resting icon on the view that was passed in, which may be null when
			// there is no icon to reset.
			imgAudio.setImageResource(R.drawable.audio_voice);
		}
	}
    
	/**
	 * Frame number shared by the animation thread, which sends it and then increments it, and by
	 * the handler, which sets it back to 1 after drawing frame 3.
	 */
	private int counting;

	// 会话界面，每条语音播放时会变化的图片
	public void animationWidget(final ImageView imgView) {
		// Frames cycle 1, 2, 3, 1 every 500 ms. Frame 3 is the resting icon, so each cycle ends at
		// rest.
		counting = 1;
		// A Handler built without a Looper binds to the calling thread's looper, so this must run
		// on the UI thread for the image updates to be legal.
		Handler handler = new Handler() {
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
				}
				if (msg.arg1 == 3) {
					// 当循环过三轮后，设置图标为初始图标
					counting = 1;
				}

			}
		};

		animationThread = new AnimationThread(handler);
		animationThread.start();
	}

	/**
	 * Background loop that only posts frame numbers. All view changes happen in the handler on the
	 * UI thread.
	 */
	class AnimationThread extends Thread {

		/**
		 * volatile so the running = false set from the UI thread is seen by the loop.
		 */
		private volatile boolean running = true;

		private Handler handler;

		public AnimationThread(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			while (running) {
				Message msg = new Message();
				msg.arg1 = counting;
				handler.sendMessage(msg);
				counting++;
				try {
					sleep(500);
				} catch (InterruptedException e) {
					Log.e("MessageDialog", e.getMessage());
				}
			}
		}

		/**
		 * Setter method for property <tt>running</tt>.
		 * 
		 * @param running
		 *            value to be assigned to property running
		 */
		public void setRunning(boolean running) {
			this.running = running;
		}
	}

	/**
	 * One listener class for every button tied to a post; onClick branches on the clicked view's
	 * id. The entry and the row's separator line are looked up when it is built, and other row
	 * views are found when it is clicked.
	 */
	class ListViewButtonOnClickListener implements View.OnClickListener {
		private final int position;
		private View currentView;

		private FriendCircleEntity friendCircleEntity;
		private LinearLayout layLine;

		public ListViewButtonOnClickListener(int position, View currentView) {
			this.position = position;
			this.currentView = currentView;
			// position is a data index, so an index outside listViewData throws while the row is
			// being bound.
			this.friendCircleEntity = listViewData.get(position);
			this.layLine = (LinearLayout) this.currentView
					.findViewById(R.id.layLine);
		}

		@Override
		public void onClick(final View v) {
			int viewId = v.getId();
			if (viewId == R.id.layAgree) {
				// Offline like taps only notify the activity with arg1 6, and nothing changes
				// locally.
				if(!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())){
					Message msg = new Message();
					msg.arg1 = 6;
					mHandler.sendMessage(msg);
					return;
				}
				
				ImageView ivAgree = (ImageView) currentView
						.findViewById(R.id.ivAgree);
				// Entries flagged as new and unsaved can't be liked until the list is refreshed.
				if(friendCircleEntity.isNewInfoAndNotSave()){
					CommonTools.showShortToast(context, "请下拉刷新后再进行操作");
				}else{
				// A null or empty likers list is replaced by a new list, which becomes the entry's
				// list through setAgreeShow below.
				List<String> agreeShow = friendCircleEntity.getAgreeShow();
				if (agreeShow == null || agreeShow.size() <= 0) {
					agreeShow = new ArrayList<String>();
				}

				if (friendCircleEntity.isAgree()) {
					CommonTools.showShortToast(context, "已点赞");
					return;
				}

				// The entry and icons change before the request. requestComment sends the fixed
				// like text as a comment, and its result is ignored.
				friendCircleEntity.setAgree(true);
				agreeShow.add(userNickname);
				ivAgree.setImageResource(R.drawable.fc_praise);
				friendCircleEntity.setAgreeShow(agreeShow);

				TextView tvAgreeShow = (TextView) currentView
						.findViewById(R.id.tvAgreeShow);
				ImageView ivAgreeShow = (ImageView) currentView
						.findViewById(R.id.ivAgreeShow);
				try {
					ivAgreeShow.setVisibility(View.VISIBLE);
					tvAgreeShow.setVisibility(View.VISIBLE);
					if(friendCircleEntity.getListComment()!=null&&friendCircleEntity.getListComment().size()>0){
						layLine.setVisibility(View.VISIBLE);
					}

					String strAgr = friendCircleEntity.getAgreeShow().toString();
					strAgr = strAgr.replace("[", "");
					strAgr = strAgr.replace("]", "");
					strAgr = strAgr.replaceAll(",", "、");
					tvAgreeShow.setText(strAgr);

					// Stays empty unless the poster has a child name. The comment path instead
					// starts from the poster's name.
					String receivername = "";
					if (!StringUtils.isEmpty(friendCircleEntity.getChildname())) {
						receivername = friendCircleEntity.getName()
								+ "(" + friendCircleEntity.getChildname()
								+ "的家长)";
					}
					requestComment("点赞", friendCircleEntity.getExchangeId(),
							receivername, friendCircleEntity.getSender());
					ivAgree.setOnClickListener(null);
				} catch (NullPointerException e) {
					// Rolls back the like flag, the user's name in the likers list and the icons
					// when any view or entry field was null.
					CommonTools.showShortToast(context, "空数据异常，请联系厂家");
					layLine.setVisibility(View.GONE);
					friendCircleEntity.setAgree(false);
					agreeShow.remove(userNickname);
					ivAgree.setImageResource(R.drawable.fc_unpraise);

					if (friendCircleEntity.getAgreeShow() == null
							|| friendCircleEntity.getAgreeShow().size() <= 0) {
						ivAgreeShow.setVisibility(View.GONE);
						tvAgreeShow.setVisibility(View.GONE);
					}
				}
				}
			
			}else if (viewId == R.id.layComment) {
				if(!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())){
					Message msg = new Message();
					msg.arg1 = 6;
					mHandler.sendMessage(msg);
					return;
				}
				if(friendCircleEntity.isNewInfoAndNotSave()){
					CommonTools.showShortToast(context, "请下拉刷新后在进行操作");
				}else{
					// Opens the activity's shared input bar with this poster as the hint. Send and
					// cancel get new listeners for this same position, so the bar always targets
					// the last post whose comment button was tapped.
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// toggleSoftInput shows the keyboard if it is hidden and hides it if it is
					// shown.
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					String nikename = friendCircleEntity.getName();
					((EditText) activity.findViewById(R.id.etComment))
							.setHint("@" + nikename);
					activity.findViewById(R.id.layInput).setVisibility(
							View.VISIBLE);
					activity.findViewById(R.id.etComment).setFocusable(true);
					activity.findViewById(R.id.etComment)
							.setFocusableInTouchMode(true);
					activity.findViewById(R.id.etComment).requestFocus();
					activity.findViewById(R.id.etComment).findFocus();

					activity.findViewById(R.id.btnSendComment)
							.setOnClickListener(
									new ListViewButtonOnClickListener(position,
											currentView));
	
					activity.findViewById(R.id.btnCancle).setOnClickListener(
							new ListViewButtonOnClickListener(position,
									currentView));

					if (friendCircleEntity.getAgreeShow() == null
							|| friendCircleEntity.getAgreeShow().size() <= 0) {
						layLine.setVisibility(View.GONE);
					} else {
						layLine.setVisibility(View.VISIBLE);
					}
				}
				
			} else if (viewId == R.id.btnSendComment) {

				List<FriendCircleCommentEntity> commentsList = friendCircleEntity
						.getListComment();
				String commentString = ((EditText) activity
						.findViewById(R.id.etComment)).getEditableText()
						.toString();

				// Whitespace-only input is rejected, but non-blank input is sent untrimmed.
				if (StringUtils.isEmpty(commentString.trim())) {
					CommonTools.showShortToast(context, "请输入内容");
					return;
				}

				if (commentsList == null || commentsList.size() <= 0) {
					commentsList = new ArrayList<FriendCircleCommentEntity>();
				}

				// The comment is built locally with sendertype 0 and type "1". The sender label
				// joins the user's nickname and the current child's name.
				FriendCircleCommentEntity comment = new FriendCircleCommentEntity();
				comment.setContext(commentString);
				comment.setExchangeid(friendCircleEntity.getExchangeId());
				comment.setSender(accid);
				comment.setSendertype(0);
				comment.setSendername(userNickname + "("
						+ BaseApplication.getCurrentChild().getName()
						+ "的家长)");
				comment.setReceiver(friendCircleEntity.getSender());
				comment.setType("1");
				String receivername = friendCircleEntity.getName();

				if (!StringUtils.isEmpty(friendCircleEntity.getChildname())) {
					receivername = friendCircleEntity.getName()
							+ "("
							+ friendCircleEntity.getChildname()
							+ "的家长)";
				}

				comment.setReceivername(receivername);
				commentsList.add(comment);
				friendCircleEntity.setListComment(commentsList);
				// Rebinding rebuilds the row's comment adapter, so the new comment appears before
				// the server answers.
				notifyDataSetChanged();

				((EditText) activity.findViewById(R.id.etComment)).setText("");
				activity.findViewById(R.id.layInput).setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

				// Sent after the input bar is cleared. Since requestComment ignores the outcome, a
				// failed send leaves the comment in place locally.
				requestComment(commentString, friendCircleEntity.getExchangeId(),
						comment.getReceivername(), comment.getReceiver());
			} else if (viewId == R.id.btnCancle) {
				((EditText) activity.findViewById(R.id.etComment)).setText("");
				// Cancel hides the keyboard by window token rather than toggling it, so it never
				// opens the keyboard.
				activity.findViewById(R.id.layInput).setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			} else if (viewId == R.id.imgSingle) {

				// The single-image viewer gets the "savetag" extra and the full URL list but no
				// index extra. The "1" flag is added only for entries not flagged as new and
				// unsaved.
				Intent intent = new Intent(context, ShowImageViewOne.class);
				intent.putExtra("savetag", "savetag");

				Bundle  bundle=new Bundle ();
					
				ArrayList<String> lsUrl = new ArrayList<String>();
		try{
				
				if(friendCircleEntity.isNewInfoAndNotSave()){
				
				for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++) {
					lsUrl.add(friendCircleEntity.getImageUrls().get(i));
				  }
				   bundle.putStringArrayList("lsUrl", lsUrl);
				}else{
					for (int i = 0; i < friendCircleEntity.getImageUrls().size(); i++) {
				    	lsUrl.add(friendCircleEntity.getImageUrls().get(i));
					}
					bundle.putStringArrayList("lsUrl", lsUrl);
				}
				intent.putExtras(bundle);
			     if(!friendCircleEntity.isNewInfoAndNotSave()){//网络加载的
					 intent.putExtra("flag", "1");
				}
		     context.startActivity(intent);
				
		}catch (IndexOutOfBoundsException e) {
			CommonTools.showShortToast(context, "图片加载错误001，请刷新");
		}catch (NullPointerException e) {
			CommonTools.showShortToast(context, "图片加载错误002，请刷新");
		}
					
			} else if (viewId == R.id.imgDelete) {//删除

				// Asks for confirmation first and deletes only from the dialog's confirm button.
				MessageDialog.confirmDialog(activity,"删除确认","确认删除这条说说吗？", new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// The local row is removed only when online, but the server
								// request is always attempted, and it reports offline by itself
								// with arg1 6. The dialog is then dismissed through
								// MessageDialog.dialogDel.
								if(position>=0){
								if(NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())){
									deleteItem(position);
								}
								requestDelCircleinfo(friendCircleEntity.getExchangeId());
							}
								if (MessageDialog.dialogDel.isShowing()) {
									MessageDialog.dialogDel.dismiss();
								}
							}
						});
			} else if (viewId == R.id.layAudio) {//点击音频播放

				// When idle, this entry's first audio starts. When busy, playback stops, and it
				// restarts only if a different row was tapped. For example, tapping row 2 starts
				// it, tapping row 2 again stops it, and tapping row 5 while row 2 plays switches
				// to row 5.
				final ImageView imgAudio = (ImageView) currentView
						.findViewById(R.id.imgAudio);
				if (audioPlayingLock) {// 需要开启
					startAudio(context, friendCircleEntity.getAudios()
							.get(0).get("audioPath"), imgAudio, friendCircleEntity.isNewInfoAndNotSave());
					oldPosition = position;
				} else {// 关闭
					stopAudio(imgAudio);
					if (oldPosition != position) {// 每次播放新的音频
						startAudio(context, friendCircleEntity
								.getAudios().get(0).get("audioPath"), imgAudio,
								friendCircleEntity.isNewInfoAndNotSave());
					}
					oldPosition = position;
				}
			} else if (viewId == R.id.layShare) {

				if(!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())){
					Message msg = new Message();
					msg.arg1 = 6;
					mHandler.sendMessage(msg);
					return;
				}
				// The share title uses the current child's nursery name. The link is the
				// share_baseurl resource plus a path carrying exchangeId, the text falls back to
				// share_agent, and the image falls back to a default resource URL.
				ShareSDK.initSDK(activity);
				OnekeyShare oks = new OnekeyShare();
				// 执行图文分享
				oks.setNotification(R.drawable.push_24,
						activity.getString(R.string.app_name));
				oks.setTitle(BaseApplication.currentChild.getNurseryName()+"分享的班级圈");
				oks.setTitleUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)
						+ "rest/circle/query/exchangelistbyidimpl?id="
						+ friendCircleEntity.getExchangeId());
				oks.setUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)
						+ "rest/circle/query/exchangelistbyidimpl?id="
						+ friendCircleEntity.getExchangeId());

				String textShare = StringUtils.isEmpty(friendCircleEntity
						.getContent()) ? context.getResources().getString(R.string.share_agent)
						: friendCircleEntity.getContent();
				oks.setText(textShare);
				if (friendCircleEntity.getImageUrls() == null
						|| friendCircleEntity.getImageUrls().size() == 0) {
					oks.setImageUrl(BaseApplication.getInstance().getString(R.string.share_defult_title_img));
				} else {
					oks.setImageUrl(friendCircleEntity.getImageUrls()
							.get(0));
				}

				// 启动分享GUI
				oks.show(activity);

			} else if (viewId == R.id.fraVideo) {

				// Opens the player with the video URI, an "mp4" extension extra and a custom view
				// action.
				Intent intent = PlayerActivity.newIntent(activity)
						.setData(
								Uri.parse(friendCircleEntity.getVideoUrl()))
						.putExtra("extension", "mp4")
						.setAction("com.google.android.exoplayer.demo.action.VIEW");
				activity.startActivity(intent);
			}
		}

	}

	/**
	 * 请求评论
	 */
	public void requestComment(final String askContent,
			final String exchangeid, final String receivername,
			final String recevier) {
		// Likes use this too, with the fixed like text as content. Child, group and nursery ids
		// are read from the current child at send time.
		RequestParams params = new RequestParams();
		params.add("s_id", sessionId);

		params.add("child_name", BaseApplication.getCurrentChild().getName());
		params.add("content", askContent);
		params.add("exchangeId", exchangeid);
		params.add("receivername", receivername);
		params.add("receiver", recevier);
		params.add("parentId", "");
		params.add("gc_id", BaseApplication.getCurrentChild().getGcId());
		params.add("ou_id", BaseApplication.getCurrentChild().getNurseryId());
		// Both callbacks are empty, so a failed request is neither reported nor rolled back
		// locally.
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				activity, new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {

					}

					@Override
					public void onFailure(String errorCode, String msg) {

					}

				}, false);
		HttpClientUtil.asyncPost("http://api.example:8091/rest/circle/create/exchangecomment2", params,
				responseHandler);

	}

	/**
	 * Offline sends arg1 6 and returns without a request. Otherwise the response's data object is
	 * cast to Integer, and any failure leaves flag at -1.
	 */
	public void requestDelCircleinfo(final String exchangeid) {
		
		 if(!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())){
				Message msg = new Message();
				msg.arg1 = 6;
				mHandler.sendMessage(msg);
			   return;
		    }else{
		RequestParams params = new RequestParams();
		params.add("s_id", sessionId);
		params.add("exchangeId", exchangeid);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				activity, new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						int flag = -1;
						try {
							flag = (Integer) data.getConcreteDataObject();
						} catch (Exception e) {
							Log.e(TAG,e.getMessage());
						}
						
						Message msg = new Message();
						// -1 or a request failure sends arg1 -1, and any other integer sends 4.
						// Both carry obj "delete" so the activity can tell this result apart.
						if(flag==-1){
							msg.arg1 = -1;
							msg.obj="delete";
						}else{
							msg.arg1 = 4;
							msg.obj="delete";
						}
						 mHandler.sendMessage(msg);

					}

					@Override
					public void onFailure(String errorCode, String msg) {
						Message mesg = new Message();
						mesg.arg1 = -1;
						mesg.obj="delete";
						mHandler.sendMessage(mesg);

					}

				}, false);
		HttpClientUtil.asyncPost("http://api.example:8091/rest/circle/delete/exchangeinfo", params,
				responseHandler);
	}}

	/**
	 * Takes a data index. For example, removing index 0 of 3 entries leaves 2 entries and 3 rows,
	 * and removing the last entry leaves 0 rows, header included.
	 */
	public void deleteItem(int position) {
		listViewData.remove(position);

		notifyDataSetChanged();
	}

	/**
	 * Makes Glide images round by delegating to ImageTool.transformCircle, ignoring the pool and
	 * target size. getId returns the class name, so Glide's cache treats every use of this
	 * transform as the same transform.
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
	        return getClass().getName();
	    }
	}
	/**
	 * Sizes a bitmap by its shape with integer math on width. For width 1080, a portrait image
	 * becomes 540 by 648 (1080 / 5 = 216, times 3), a landscape one 1080 by 540, and a square one
	 * 540 by 540; outWidth and outHeight are ignored.
	 */
	public class OneBitmapSizeTransform extends BitmapTransformation {


	    public OneBitmapSizeTransform(Context context) {
	        super(context);
	    }


	    @Override
	    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
	        int bitWidth = toTransform.getWidth();
	        int bitHeight = toTransform.getHeight();
	       if(bitWidth < bitHeight){
	    	   return  Bitmap.createScaledBitmap(toTransform, width / 2, (width / 5)*3, true);
	       }else if(bitWidth > bitHeight){
	    	   return  Bitmap.createScaledBitmap(toTransform, width, width / 2, true);
	       }else {
	    	   return  Bitmap.createScaledBitmap(toTransform, width / 2, width / 2, true);
	       }
	    }

	    @Override
	    public String getId() {
	        return getClass().getName();
	    }
	}

	/**
	 * Maps "1" to "5" to background drawables and anything else to -1. id must not be null;
	 * getView checks for emptiness before calling.
	 */
	public int getAppbgId(String id) {
		int appBgId = -1;
		if (id.equals("1")) {
			appBgId = R.drawable.gx_001;
		}
		if (id.equals("2")) {
			appBgId = R.drawable.gx_002;
		}
		if (id.equals("3")) {
			appBgId = R.drawable.gx_003;
		}
		if (id.equals("4")) {
			appBgId = R.drawable.gx_004;
		}
		if (id.equals("5")) {
			appBgId = R.drawable.gx_005;
		}
		return appBgId;
	}
	/**
	 * Raw badge text. It may be null or non-numeric, which getView treats as zero.
	 */
	public String getRedmincounts() {
		return redmincounts;
	}

	/**
	 * getView reads this only when it binds row 0, so the badge updates on the next header bind
	 * after this is set.
	 */
	public void setRedmincounts(String redmincounts) {
		this.redmincounts = redmincounts;
	}
}
