/*
 * Backs a list screen for one activity: row 0 is a header built from the activity's title, date,
 * summary, counts, banner image and three sort tabs, and every later row shows one post from a
 * JSON array, offset by one. Data enters through setListViewData, which keeps the first array and
 * appends later ones, and through addModel; each call also records which sort tab to highlight.
 * Rows share one recycled layout through ViewItemHolder, so getView resets visibility, images and
 * click listeners on every bind. Clicks go to one listener class that opens image, video or detail
 * screens, starts sharing, posts a like through requestPraise, or sends sort and network messages
 * to the handler supplied by the owning screen.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.BabysingupContentActivity;
import com.valritia.productions.gardenworld.maa.ui.ShowImageViewOne;
import com.valritia.productions.gardenworld.maa.ui.SignDetailActivity;
import com.valritia.productions.gardenworld.maa.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class SignupContentAdapter extends BaseAdapter {
	private BabysingupContentActivity activity;
	/**
	 * Stays null until the first setListViewData call; index i here is list row i + 1, because row
	 * 0 is the header.
	 */
	private JSONArray listViewData;
	private int layoutResId;
	/**
	 * Session id read once at construction and sent with every like request.
	 */
	private String sid;
	private String accid; // 用户账号
	private String ouid;
	private String activityTitle;
	private String activityDate;
	private Integer signupnum;
	private String activityUrl;
	private String mainid;
	protected ImageLoader imageLoader;

	/**
	 * Handler from the owning screen; this adapter only sends it messages, with arg1 2 for a sort
	 * change and 6 when no network is available.
	 */
	private Handler mHandler;
	private DisplayImageOptions options;
	/**
	 * Selected sort tab as "0", "1" or "2"; getView highlights tvBestnew, tvBesthot or tvMysleft
	 * to match, the same codes the tab clicks send as msg.obj.
	 */
	private String type;
	private String summary;
	private String visitors;
	private String activityType; // 活动类型
	private String signnum;
	private String payednum;

	public SignupContentAdapter(int layoutResId,
			BabysingupContentActivity activity,
			BaseApplication baseApplication, Handler handler,
			String activityTitle, String activityDate, Integer signupnum,
			String activityUrl, String mainid,
			DisplayImageOptions deafultoptions, String type, String summary,
			String visitors, String signnum, String payednum, String activityType) {
		this.mHandler = handler;
		this.layoutResId = layoutResId;
		this.activity = activity;
		this.activityTitle = activityTitle;
		this.activityDate = activityDate;
		this.signupnum = signupnum;
		this.activityUrl = activityUrl;
		this.mainid = mainid;
		this.sid = baseApplication.getSessionId();
		this.imageLoader = activity.getImageLoader();
		this.accid = baseApplication.getUseraccount();
		this.type = type;
		this.options = deafultoptions;
		this.summary = summary;
		this.visitors = visitors;
		this.activityType = activityType;
		this.signnum = signnum;
		this.payednum = payednum;
		// Nursery id of the current child, taken once here and put into every share link as the
		// ouid parameter.
		this.ouid = BaseApplication.getCurrentChild().getNurseryId();

	}

	@Override
	public long getItemId(int position) {
		// Row position stands in as the id; getItem returns null, so callers read post data
		// through getModel with index position - 1.
		return position;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public int getCount() {
		// 由于第一个Item为图片，一下为第一张图片的描述信息，所以加1
		return listViewData == null || listViewData.size() == 0 ? 1
				: listViewData.size() + 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewItemHolder viewItemHolder;
		if (convertView == null) {
			// Inflated without a parent; the holder below caches every child lookup and is stored
			// as the view tag so recycled rows skip findViewById.
			convertView = LayoutInflater.from(activity).inflate(layoutResId,
					null);
			viewItemHolder = new ViewItemHolder();
			viewItemHolder.fraimage = (FrameLayout) convertView
					.findViewById(R.id.fraimage);
			viewItemHolder.fraVideo = (FrameLayout) convertView
					.findViewById(R.id.fraVideo);
			//视频封面
			viewItemHolder.ivVideoBg = (ImageView)convertView
					.findViewById(R.id.ivVideoBg);
			viewItemHolder.layFirst = (LinearLayout) convertView
					.findViewById(R.id.layFirst);
			viewItemHolder.layOther = (LinearLayout) convertView
					.findViewById(R.id.layOther);
			viewItemHolder.layPraise = (LinearLayout) convertView
					.findViewById(R.id.layPraise);
			viewItemHolder.layShare = (LinearLayout) convertView
					.findViewById(R.id.layShare);

			viewItemHolder.ivActivityad = (ImageView) convertView
					.findViewById(R.id.ivActivityad);
			viewItemHolder.ivShareimg = (ImageView) convertView
					.findViewById(R.id.ivShareimg);

			viewItemHolder.tvAcTitle = (TextView) convertView
					.findViewById(R.id.tvAcTitle);
			viewItemHolder.tvDate = (TextView) convertView
					.findViewById(R.id.tvDate);
			viewItemHolder.tvSummary = (TextView) convertView
					.findViewById(R.id.tvSummary);
			viewItemHolder.visitors = (TextView) convertView
					.findViewById(R.id.visitors);

			viewItemHolder.tvPerson = (TextView) convertView
					.findViewById(R.id.tvPerson);
			viewItemHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			viewItemHolder.tvPraise = (TextView) convertView
					.findViewById(R.id.tvPraise);
			viewItemHolder.tvDetail = (TextView) convertView
					.findViewById(R.id.tvDetail);
			viewItemHolder.ivSenderimg = (ImageView) convertView
					.findViewById(R.id.ivSenderimg);
			viewItemHolder.tvSendername = (TextView) convertView
					.findViewById(R.id.tvSendername);
			viewItemHolder.tvImgcounts = (TextView) convertView
					.findViewById(R.id.tvImgcounts);
			viewItemHolder.tvBesthot = (TextView) convertView
					.findViewById(R.id.tvBesthot);
			viewItemHolder.tvBestnew = (TextView) convertView
					.findViewById(R.id.tvBestnew);
			viewItemHolder.tvMysleft = (TextView) convertView
					.findViewById(R.id.tvMysleft);
			viewItemHolder.tvsignnum = (TextView) convertView
					.findViewById(R.id.tvsignnum);
			convertView.setTag(viewItemHolder);
		} else {
			viewItemHolder = (ViewItemHolder) convertView.getTag();
		}
		// Reset on every bind because a recycled row may still show the count from an image post
		// it displayed before.
		viewItemHolder.tvImgcounts.setVisibility(View.GONE);
		// Header row: it reads only adapter fields, never listViewData, so it renders even when no
		// posts are loaded.
		if (position == 0) {// 第一个Item，即活动的描述部分
			viewItemHolder.layFirst.setVisibility(View.VISIBLE);
			viewItemHolder.layOther.setVisibility(View.GONE);
			viewItemHolder.tvAcTitle.setText(this.activityTitle);
			viewItemHolder.tvDate.setText(this.activityDate);
			viewItemHolder.tvSummary.setText(summary);
			viewItemHolder.visitors.setText(visitors);
			viewItemHolder.tvsignnum.setText(signnum);
			// The purchase count is shown only when signupnum is positive, activityType is "3" and
			// payednum is non-empty; otherwise tvPerson keeps whatever text the layout or an
			// earlier bind gave it.
			if (signupnum != null && signupnum > 0
					&& activityType.equals("3") && !StringUtils.isEmpty(payednum)) {
				viewItemHolder.tvPerson.setText(payednum + "人已购买");
			}
			// 设置activity标题图片
			imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + activityUrl,
					viewItemHolder.ivActivityad, options);

			// 按钮背景
			if (type.equals("0")) {
				viewItemHolder.tvBesthot.setBackgroundColor(activity
						.getResources().getColor(R.color.white));
				viewItemHolder.tvBesthot.setTextColor(activity.getResources()
						.getColor(R.color.black));
				viewItemHolder.tvMysleft.setBackgroundColor(activity
						.getResources().getColor(R.color.white));
				viewItemHolder.tvMysleft.setTextColor(activity.getResources()
						.getColor(R.color.black));

				viewItemHolder.tvBestnew.setBackgroundColor(activity
						.getResources().getColor(R.color.tab_yellow));
				viewItemHolder.tvBestnew.setTextColor(activity.getResources()
						.getColor(R.color.white));
			} else if (type.equals("1")) {
				viewItemHolder.tvBestnew.setBackgroundColor(activity
						.getResources().getColor(R.color.white));
				viewItemHolder.tvBestnew.setTextColor(activity.getResources()
						.getColor(R.color.black));
				viewItemHolder.tvMysleft.setBackgroundColor(activity
						.getResources().getColor(R.color.white));
				viewItemHolder.tvMysleft.setTextColor(activity.getResources()
						.getColor(R.color.black));

				viewItemHolder.tvBesthot.setBackgroundColor(activity
						.getResources().getColor(R.color.tab_yellow));
				viewItemHolder.tvBesthot.setTextColor(activity.getResources()
						.getColor(R.color.white));
			} else if (type.equals("2")) {
				viewItemHolder.tvBestnew.setBackgroundColor(activity
						.getResources().getColor(R.color.white));
				viewItemHolder.tvBestnew.setTextColor(activity.getResources()
						.getColor(R.color.black));
				viewItemHolder.tvBesthot.setBackgroundColor(activity
						.getResources().getColor(R.color.white));
				viewItemHolder.tvBesthot.setTextColor(activity.getResources()
						.getColor(R.color.black));

				viewItemHolder.tvMysleft.setBackgroundColor(activity
						.getResources().getColor(R.color.tab_yellow));
				viewItemHolder.tvMysleft.setTextColor(activity.getResources()
						.getColor(R.color.white));
			}

			// Header listeners get position -1, so the listener constructor skips the listViewData
			// lookup and holds no post; only the detail, summary and tab cases are wired here, and
			// none of them reads the post.
			viewItemHolder.tvDetail
					.setOnClickListener(new ListViewButtonOnClickListener(
							position - 1, convertView));
			viewItemHolder.tvSummary
					.setOnClickListener(new ListViewButtonOnClickListener(
							position - 1, convertView));
			viewItemHolder.tvBesthot
					.setOnClickListener(new ListViewButtonOnClickListener(
							position - 1, convertView));
			viewItemHolder.tvBestnew
					.setOnClickListener(new ListViewButtonOnClickListener(
							position - 1, convertView));
			viewItemHolder.tvMysleft
					.setOnClickListener(new ListViewButtonOnClickListener(
							position - 1, convertView));
		} else {// 其它Item，即Item
			// Row position n maps to data index n - 1; the same index goes to every listener
			// created for this row.
			JSONObject itemdata = listViewData.getJSONObject(position - 1);// 去掉第一个item位置数据
			viewItemHolder.layFirst.setVisibility(View.GONE);
			viewItemHolder.layOther.setVisibility(View.VISIBLE);
			
			// Defaults to the image frame first, since a recycled row may have been showing a
			// video; only a first resource whose rtype is "video" flips it.
			viewItemHolder.fraimage.setVisibility(View.VISIBLE);
			viewItemHolder.fraVideo.setVisibility(View.GONE);
			if (itemdata.containsKey("sresourses") && itemdata.getJSONArray("sresourses").size()>0&&"video"
					.equals(itemdata.getJSONArray("sresourses").getJSONObject(0).getString("rtype"))) {//判断图片还是视频
				viewItemHolder.fraimage.setVisibility(View.GONE);
				viewItemHolder.fraVideo.setVisibility(View.VISIBLE);

				// The cover path drops the first and last character of videoimg before the
				// download prefix is added; a 10-character value becomes its 8 inner characters.
				Glide.with(activity)
				.load(UrlConstants.DOWNLOAD_IMG
						+ itemdata.getJSONArray("sresourses")
						.getJSONObject(0).getString("videoimg").substring(1, itemdata.getJSONArray("sresourses")
								.getJSONObject(0).getString("videoimg").length()-1))
				.centerCrop().placeholder(R.color.gainsboro).crossFade()
				.into(viewItemHolder.ivVideoBg);
				// Only the video frame gets a listener here; for video posts the image listener
				// set further down sits on a hidden view.
				viewItemHolder.fraVideo
						.setOnClickListener(new ListViewButtonOnClickListener(
								position - 1, convertView));
			} else if (itemdata.containsKey("sresourses") && itemdata.getJSONArray("sresourses").size()>0&&"img"
					.equals(itemdata.getJSONArray("sresourses").getJSONObject(0).getString("rtype"))) {
				// With more than one resource the badge shows the total, so three resources
				// display "+3"; a single image keeps the badge hidden.
				if (itemdata.containsKey("sresourses")
						&& itemdata.getJSONArray("sresourses").size() > 1) {
					viewItemHolder.tvImgcounts.setText(
							"+" + itemdata.getJSONArray("sresourses").size());
					viewItemHolder.tvImgcounts.setVisibility(View.VISIBLE);
				}
				// Only the first resource's rcontent is loaded as the preview; the full set is
				// gathered on click.
				Glide.with(activity)
						.load(
								UrlConstants.DOWNLOAD_IMG
										+ itemdata.getJSONArray("sresourses")
												.getJSONObject(0).getString(
														"rcontent")).centerCrop()
						.placeholder(R.color.gainsboro).crossFade()
						.into(viewItemHolder.ivShareimg);
				
			} else {
				// Cancels any pending Glide load and blanks the image so a recycled row does not
				// keep the picture of the post it showed earlier.
				Glide.clear(viewItemHolder.ivShareimg);
				viewItemHolder.ivShareimg.setImageDrawable(null);
			}
			viewItemHolder.tvContent.setText("\t\t#" + itemdata.getString("scontent"));
			viewItemHolder.tvPraise.setText(itemdata.getString("slikes"));
			// Listeners are set or cleared on every bind so a recycled row never keeps click
			// handlers from a post that had an smainid.
			if (!StringUtils.isEmpty(itemdata.getString("smainid"))) {// 有mainid时才能点击图片、点赞和转发
				viewItemHolder.ivShareimg
						.setOnClickListener(new ListViewButtonOnClickListener(
								position - 1, convertView));
				viewItemHolder.layPraise
						.setOnClickListener(new ListViewButtonOnClickListener(
								position - 1, convertView));
				viewItemHolder.layShare
						.setOnClickListener(new ListViewButtonOnClickListener(
								position - 1, convertView));
			} else {
				viewItemHolder.ivShareimg.setOnClickListener(null);
				viewItemHolder.layPraise.setOnClickListener(null);
				viewItemHolder.layShare.setOnClickListener(null);
			}

			// The avatar goes through GlideCircleTransform after center-cropping, with the default
			// head drawable shown until it loads.
			Glide.with(activity)
					.load(UrlConstants.DOWNLOAD_IMG
							+ itemdata.getString("saccimg"))
					.centerCrop()
					.transform(new GlideCircleTransform(activity))
					.placeholder(R.drawable.defult_head).crossFade()
					.into(viewItemHolder.ivSenderimg);
			// Sender name and creation time share one TextView, split by a newline; the date is
			// formatted with the CHINA_TIME pattern.
			viewItemHolder.tvSendername.setText(itemdata
					.getString("saccname")
					+ "\n"
					+ DateFormatUtil
							.formatDate(itemdata.getDate("scrtime"),
									CommonEnumConstants.DateFormatEnum.CHINA_TIME));
		}
		return convertView;
	}

	/**
	 * Child views of one inflated row, created once per recycled view; header and post fields live
	 * in the same layout and visibility decides which half shows.
	 */
	class ViewItemHolder {
		TextView tvAcTitle;// 活动的暂在标题
		TextView tvDate;// 活动举办时间
		TextView tvSummary;// 活动的摘要简述
		TextView visitors;// 访问量
		TextView tvsignnum;// 报名人数
		TextView tvPerson;// 活动报名的人数
		TextView tvBesthot;// 切换排序，热门；“”，最近
		TextView tvBestnew;
		TextView tvMysleft;

		TextView tvContent;// 说说的内容
		TextView tvPraise;// 点赞数
		TextView tvDetail;// 查看更多活动详情
		ImageView ivSenderimg;// 说说发送用户的头像
		TextView tvSendername;// 说说所发送用户的名称，以及发送时间
		TextView tvImgcounts;// 某张图片集的数量
		ImageView ivShareimg;// 一个说说的微博图片
		ImageView ivActivityad;// 活动描述的广告图片
		FrameLayout fraimage;
		FrameLayout fraVideo;
		ImageView ivVideoBg;//videoimg
		LinearLayout layFirst;
		LinearLayout layOther;
		LinearLayout layPraise; // 点赞布局
		LinearLayout layShare; // 转发布局
	}

	/**
	 * Appends one post and records the sort type; expects setListViewData to have run first,
	 * because listViewData starts null. The caller must call notifyDataSetChanged to redraw.
	 */
	public void addModel(JSONObject jsonObject, String type) {
		this.type = type;
		listViewData.add(jsonObject);
	}

	/**
	 * Inserting at the head shifts every existing post down by one, so their list rows move too.
	 */
	public void addModel(JSONObject jsonObject, boolean insertHead, String type) {
		this.type = type;
		if (insertHead) {
			listViewData.add(0, jsonObject);
		} else {
			listViewData.add(jsonObject);
		}
	}

	public JSONObject getModel(int i) {
		JSONObject jsonObject = null;
		// Bounds check on data indexes; on an empty list size() - 1 is -1, so any index returns
		// null.
		if (i >= 0 && i <= listViewData.size() - 1) {
			jsonObject = listViewData.getJSONObject(i);
		}
		return jsonObject;
	}

	/**
	 * @return the listViewData
	 */
	public JSONArray getListViewData() {
		// Returns the live array, not a copy, so changes made through it show on the next redraw.
		return listViewData;
	}

	/**
	 * Glide transformation that hands the bitmap to ImageTool.transformCircle; the pool and target
	 * size are ignored.
	 */
	public class GlideCircleTransform extends BitmapTransformation {

		public GlideCircleTransform(Context context) {
			super(context);
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
				int outWidth, int outHeight) {
			return ImageTool.transformCircle(toTransform);
		}

		@Override
		public String getId() {
			// The class name serves as the id Glide uses for this transformation, so every
			// instance counts as the same transformation.
			return getClass().getName();
		}
	}

	/**
	 * The first non-null array passed in is kept as the adapter's own list, so later appends and
	 * like counts also change the caller's array; later calls append, so a refresh must call clear
	 * first to avoid duplicates.
	 */
	public void setListViewData(JSONArray listViewData, String type) {
		this.type = type;
		if (this.listViewData == null) {// 如果还没有数据，则直接赋值
			this.listViewData = listViewData;
		} else {
			// 如果有数据则进行拼接
			this.listViewData.addAll(listViewData);
		}

	}

	/**
	 * listView 中点击按键处理
	 * 
	 */
	class ListViewButtonOnClickListener implements View.OnClickListener {
		/**
		 * Data index of the post, or -1 for header controls, where jsonObject stays null.
		 */
		private int position;
		private JSONObject jsonObject;
		private Intent intent;
		private Message msg;
		/**
		 * Row view this listener was made for, used to find the sibling sort tabs when one tab is
		 * clicked.
		 */
		private View currentView;
		private TextView tvBesthot_;
		private TextView tvBestmyself_;
		private TextView tvBestnew_;

		public ListViewButtonOnClickListener(int position, View currentView) {
			this.position = position;
			if (position >= 0) {
				this.jsonObject = listViewData.getJSONObject(position);
			}
			this.currentView = currentView;
		}

		@Override
		public void onClick(View v) {
			// One listener class serves every clickable view; the case is picked by the id of the
			// clicked view, not by the row.
			switch (v.getId()) {
			// Collects every resource's rcontent as a full download URL and opens the viewer at
			// the first one.
			case R.id.ivShareimg:
				intent = new Intent(activity, ShowImageViewOne.class);
				intent.putExtra("index", 0);
				intent.putExtra("savetag", "savetag");
				/* 使用Bundle给Intent传值 */
				Bundle bundle = new Bundle();
				ArrayList<String> lsUrl = new ArrayList<String>();
				JSONArray resJsonArray;
				try {
					resJsonArray = jsonObject.getJSONArray("sresourses");
					String imageUrl = "";
					for (int i = 0; i < resJsonArray.size(); i++) {
						imageUrl = UrlConstants.DOWNLOAD_IMG
								+ resJsonArray.getJSONObject(i).getString(
										"rcontent");
						lsUrl.add(imageUrl);
					}
					bundle.putStringArrayList("lsUrl", lsUrl);
					intent.putExtras(bundle);
					activity.startActivity(intent);
				} catch (IndexOutOfBoundsException e) {
					CommonTools.showShortToast(activity, "图片加载错误001，请刷新");
				} catch (NullPointerException e) {
					CommonTools.showShortToast(activity, "图片加载错误002，请刷新");
				}
				break;
			case R.id.layPraise:
				// Sends the post's sid as shareid; the position passed on is the data index the
				// success callback increments.
				requestPraise(this.jsonObject.getString("sid"), position);
				break;
			case R.id.layShare:// 分享
				// With no network, only arg1 6 goes to the handler and the share UI is not shown.
				if (!NetworkUtils.isNetworkAvailable(BaseApplication
						.getInstance())) {
					Message msg = new Message();
					// 网络不可用
					msg.arg1 = 6;
					mHandler.sendMessage(msg);
				} else {
					ShareSDK.initSDK(activity);
					OnekeyShare oks = new OnekeyShare();
					oks.setNotification(R.drawable.push_24,
							activity.getString(R.string.app_name));
					oks.setTitle(activity.getResources().getString(
							R.string.app_name_info));
					// The title link and the share link are the same page: share_baseurl plus the
					// activity path, with mainid, the poster's saccid and ouid as query
					// parameters.
					oks.setTitleUrl(BaseApplication.getInstance().getString(
							R.string.share_baseurl)
							+ "static/html/md/activity/index.html?mainid="
							+ mainid + "&accid=" + jsonObject.getString("saccid")
							+ "&ouid=" + ouid);

					oks.setUrl(BaseApplication.getInstance().getString(
							R.string.share_baseurl)
							+ "static/html/md/activity/index.html?mainid="
							+ mainid + "&accid=" + jsonObject.getString("saccid")
							+ "&ouid=" + ouid);
					oks.setText(activityTitle);
					JSONArray shareRes = jsonObject.getJSONArray("sresourses");
					// The share image is the post's first resource only when it is an image and
					// activityUrl is non-empty; otherwise the app's default share image is used.
					if (!StringUtils.isEmpty(activityUrl) && shareRes != null
							&& shareRes.size() > 0
							&& "img".equals(shareRes.getJSONObject(0).getString("rtype"))) {
						oks.setImageUrl(UrlConstants.DOWNLOAD_IMG
								+ jsonObject.getJSONArray("sresourses")
										.getJSONObject(0).getString("rcontent"));
					} else {
						oks.setImageUrl(BaseApplication.getInstance()
								.getString(R.string.share_defult_title_img));
					}
					oks.show(activity);
				}
				break;
			// Both the detail link and the summary open the same detail screen with the activity's
			// mainid, title and banner path.
			case R.id.tvDetail:
				intent = new Intent(activity, SignDetailActivity.class);
				intent.putExtra("mainid", mainid);
				intent.putExtra("title", activityTitle);
				intent.putExtra("img", activityUrl);
				activity.startActivity(intent);
				break;
			case R.id.tvSummary:
				intent = new Intent(activity, SignDetailActivity.class);
				intent.putExtra("mainid", mainid);
				intent.putExtra("title", activityTitle);
				intent.putExtra("img", activityUrl);
				activity.startActivity(intent);
				break;
			case R.id.tvBesthot:// 最热
				// Repaints the three tabs at once, without a redraw, then asks the handler to
				// re-sort; the type field is not changed here, so the highlight holds through a
				// redraw only once a later setListViewData or addModel call passes the new type.
				tvBesthot_ = (TextView) v;
				tvBesthot_.setTextColor(activity.getResources().getColor(
						R.color.white));
				tvBesthot_.setBackgroundColor(activity.getResources().getColor(
						R.color.tab_yellow));
				tvBestnew_ = (TextView) currentView.findViewById(R.id.tvBestnew);
				tvBestnew_.setTextColor(activity.getResources().getColor(
						R.color.black));
				tvBestnew_.setBackgroundColor(activity.getResources().getColor(
						R.color.white));
				tvBestmyself_ = (TextView) currentView
						.findViewById(R.id.tvMysleft);
				tvBestmyself_.setTextColor(activity.getResources().getColor(
						R.color.black));
				tvBestmyself_.setBackgroundColor(activity.getResources()
						.getColor(R.color.white));

				// arg1 2 marks a sort change and obj carries the sort code, "1" for hottest.
				msg = new Message();
				// 切换排序
				msg.arg1 = 2;
				// 1最热，0最新，2自己
				msg.obj = "1";
				mHandler.sendMessage(msg);
				break;
			case R.id.tvBestnew:// 最新
				tvBestnew_ = (TextView) v;
				tvBestnew_.setTextColor(activity.getResources().getColor(
						R.color.white));
				tvBestnew_.setBackgroundColor(activity.getResources().getColor(
						R.color.tab_yellow));
				tvBesthot_ = (TextView) currentView.findViewById(R.id.tvBesthot);
				tvBesthot_.setTextColor(activity.getResources().getColor(
						R.color.black));
				tvBesthot_.setBackgroundColor(activity.getResources().getColor(
						R.color.white));
				tvBestmyself_ = (TextView) currentView
						.findViewById(R.id.tvMysleft);
				tvBestmyself_.setTextColor(activity.getResources().getColor(
						R.color.black));
				tvBestmyself_.setBackgroundColor(activity.getResources()
						.getColor(R.color.white));

				// Same repaint and message as the hot tab, with code "0" for newest.
				msg = new Message();
				msg.arg1 = 2;
				// 1最热，0最新，2自己
				msg.obj = "0";
				mHandler.sendMessage(msg);
				break;
			case R.id.tvMysleft:
				tvBestmyself_ = (TextView) v;
				tvBestmyself_.setTextColor(activity.getResources().getColor(
						R.color.white));
				tvBestmyself_.setBackgroundColor(activity.getResources()
						.getColor(R.color.tab_yellow));
				tvBesthot_ = (TextView) currentView.findViewById(R.id.tvBesthot);
				tvBesthot_.setTextColor(activity.getResources().getColor(
						R.color.black));
				tvBesthot_.setBackgroundColor(activity.getResources().getColor(
						R.color.white));
				tvBestnew_ = (TextView) currentView.findViewById(R.id.tvBestnew);
				tvBestnew_.setTextColor(activity.getResources().getColor(
						R.color.black));
				tvBestnew_.setBackgroundColor(activity.getResources().getColor(
						R.color.white));

				// Code "2" selects the user's own posts.
				msg = new Message();
				msg.arg1 = 2;
				// 1最热，0最新，2自己
				msg.obj = "2";
				mHandler.sendMessage(msg);
				break;
			case R.id.fraVideo:
				String url;
				// As with the cover image, rcontent loses its first and last character before the
				// video download prefix is added; the player is told the stream is mp4.
				JSONArray resJsonArray1 = jsonObject.getJSONArray("sresourses");
				url = UrlConstants.DOWNLOAD_VIDEO
						+ resJsonArray1.getJSONObject(0).getString("rcontent").substring(1
								, resJsonArray1.getJSONObject(0).getString("rcontent").length()-1);
				Intent intent = PlayerActivity.newIntent(activity)
						.setData(Uri.parse(url)).putExtra("extension", "mp4")
						.setAction("com.google.android.exoplayer.demo.action.VIEW");
				activity.startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 描述：点赞
	 * 
	 * @param shareid
	 * @param position
	 */
	public void requestPraise(String shareid, final int position) {
		// Sends the session id and the post id; the result arrives through LoadDatahandler wrapped
		// in GenericResponseHandler.
		RequestParams params = new RequestParams();
		params.add("sid", sid);
		params.add("shareid", shareid);
		LoadDatahandler transferHandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				// Only a data content of exactly "1" counts as success; any other value leaves the
				// count as it is.
				if (data.getDataContent().equals("1")) {
					Integer count = null;
					// A missing or empty slikes counts as zero, so the stored value becomes "1";
					// "4" becomes "5". The count is written back as a string because getView shows
					// it with getString.
					if (listViewData.getJSONObject(position).containsKey(
							"slikes")) {
						String num = listViewData.getJSONObject(position)
								.getString("slikes");
						if (StringUtils.isEmpty(num)) {
							count = 1;
						} else {
							count = Integer.parseInt(num) + 1;
						}
					} else {
						count = 1;
					}
					listViewData.getJSONObject(position).put("slikes",
							count + "");

					// Rebinds visible rows so the new count shows without reloading the list.
					notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String responseCode, String message) {
				// A failed request only shows the server message; the stored count stays the same.
				CommonTools.showShortToast(activity, message);
			}

		};

		GenericResponseHandler genericResponseHandler = new GenericResponseHandler(
				activity, transferHandler, false);
		HttpClientUtil.asyncPost("http://api.example:8091/rest/pubactivity/update/like", params,
				genericResponseHandler);
	}

	/**
	 * Empties the array in place and keeps the reference, so later setListViewData calls append to
	 * it and getCount falls back to the header row alone.
	 */
	public void clear() {
		if (listViewData != null) {
			listViewData.clear();
		}

	}
}
