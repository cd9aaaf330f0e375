/*
 * Backs a list that shows one community post followed by its comments. Row 0 draws the post from
 * headinfo (author, text, one or more images, counters, and like, delete and comment controls),
 * and each later row draws the commontes entry at position-1. Taps go through
 * ListViewButtonOnClickListener, which opens an input panel held by the hosting activity, adds new
 * comments or replies to commontes locally, raises the counters in headinfo, refreshes the list,
 * and sends the change with requestComment. Deleting the post goes through requestDelCircleinfo,
 * which closes the activity on success.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.ShowImageViewOne;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideGridView;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Date;

/**
 * 说说评论
 */
public class UnlsCommunityCommentAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Comments in display order: index i is drawn at list position i+1. This can be null until the
	 * first local comment creates it.
	 */
	private JSONArray commontes;
	/**
	 * The post being viewed, read for row 0 and changed in place when the user likes or comments
	 * (likenum, islike, commentnum).
	 */
	private JSONObject headinfo;
	private LayoutInflater layoutInflater;
	private int resource = R.layout.list_item_community_comment;
	/**
	 * Current user's account id. It is compared with the post author to show the delete icon, and
	 * with each comment's sender to block replying to oneself.
	 */
	private String accid;
	private String usernickname;
	private String userimg;
	/**
	 * Session id, sent as s_id with every request.
	 */
	private String sid;
	/**
	 * Hosting screen: supplies the width used for image sizes, owns the
	 * layInput/etComment/btnSendComment/btnCancle views used by the comment flow, and is finished
	 * after a successful delete.
	 */
	private BaseActivity activity;

	/**
	 * Stores the given references as they are, so later edits to commontes and headinfo are made
	 * on the caller's objects.
	 */
	public UnlsCommunityCommentAdapter(Context context, BaseActivity activity,
			JSONArray commontes, JSONObject headinfo, String accid,
			String usernickname, String userimg, String sid) {
		this.commontes = commontes;
		this.context = context;
		this.activity = activity;
		this.headinfo = headinfo;
		this.accid = accid;
		this.usernickname = usernickname;
		this.userimg = userimg;
		this.sid = sid;
	}

	/**
	 * Example: 3 comments give 4 rows; a null or empty array still gives 1, so the post row is
	 * always present.
	 */
	@Override
	public int getCount() {
		// 第0行显示帖子本身，评论从第1行开始
		return (commontes != null && commontes.size()!=0) ? commontes.size() + 1 : 1;
	}

	/**
	 * Rows are located by position inside getView and the listeners, so getItem and getItemId are
	 * not relied on here.
	 */
	@Override
	public Object getItem(int position) {
		return 0;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Both row kinds share one layout. Each bind shows either layHead or layBody and hides the
	 * other, so a recycled view of either kind can be reused. Both branches must keep setting
	 * visibility, or stale content would show through.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
		layoutInflater = LayoutInflater.from(context);
		if (convertView == null) {
			convertView = layoutInflater.inflate(resource, null);
			holder.gvMuchimg = (UnSlideGridView) convertView.findViewById(R.id.gvMuchimg);
			holder.imgSingle = (ImageView) convertView.findViewById(R.id.imgSingle);
			holder.imgHead = (ImageView) convertView.findViewById(R.id.imgHead);
			holder.imgDelete = (ImageView) convertView.findViewById(R.id.imgDelete);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvChildname = (TextView) convertView.findViewById(R.id.tvChildname);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.ivAgree = (ImageView) convertView.findViewById(R.id.ivAgree);
			holder.layAgree = (LinearLayout) convertView.findViewById(R.id.layAgree);
			holder.layShare = (LinearLayout) convertView.findViewById(R.id.layShare);
			holder.ivAgreeShow = (ImageView) convertView.findViewById(R.id.ivAgreeShow);
			holder.tvAgreeShow = (TextView) convertView.findViewById(R.id.tvAgreeShow);
			holder.lsComments = (UnSlideListView) convertView.findViewById(R.id.lsComments);
			holder.layLine = (LinearLayout) convertView.findViewById(R.id.layLine);
			holder.layAudio = (LinearLayout) convertView.findViewById(R.id.layAudio);
			holder.fraVideo = (FrameLayout) convertView.findViewById(R.id.fraVideo);
			holder.ivVideoBg = (ImageView) convertView.findViewById(R.id.ivVideoBg);
			holder.flFirst = (FrameLayout) convertView.findViewById(R.id.flFirst);
			holder.layOther = (LinearLayout) convertView.findViewById(R.id.layOther);
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.ivBackground = (ImageView) convertView.findViewById(R.id.ivBackground);
			holder.layComment = (LinearLayout) convertView.findViewById(R.id.layComment);
			holder.tvAboutme = (TextView) convertView.findViewById(R.id.tvAboutme);
			holder.ivNew = (ImageView) convertView.findViewById(R.id.ivNew);
			holder.layBody = (LinearLayout) convertView.findViewById(R.id.layBody);
			holder.layHead = (LinearLayout) convertView.findViewById(R.id.layHead);
			holder.ivBodyHead = (ImageView) convertView.findViewById(R.id.ivBodyHead);
			holder.tvBodyName = (TextView) convertView.findViewById(R.id.tvBodyName);
			holder.tvBodyDate = (TextView) convertView.findViewById(R.id.tvBodyDate);
			holder.tvBodyComment = (TextView) convertView.findViewById(R.id.tvBodyComment);
			holder.tvBrowsenumber = (TextView) convertView.findViewById(R.id.tvBrowsenumber);
			holder.tvLikesnumber = (TextView) convertView.findViewById(R.id.tvLikesnumber);
			holder.tvCommentnumber = (TextView) convertView.findViewById(R.id.tvCommentnumber);
			holder.layccomment = (LinearLayout) convertView.findViewById(R.id.layccomment);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			
			if (position == 0) {
				// 第一项是发帖的那个人
				holder.layHead.setVisibility(View.VISIBLE);
				holder.layBody.setVisibility(View.GONE);
				// The avatar URL is DOWNLOAD_IMG plus accimg, cropped to a circle by
				// GlideCircleTransform, with the default head as placeholder.
				Glide.with(activity).load(UrlConstants.DOWNLOAD_IMG + headinfo.getString("accimg")).centerCrop()
				.transform(new GlideCircleTransform(activity)).placeholder(R.drawable.defult_head)
				.crossFade().into(holder.imgHead);
				// Any exception while setting up the images is caught below, so the name, date and
				// counters after the block are still filled in.
				try {
					// 先把Imageview和Gridview置为不可见
					holder.imgSingle.setVisibility(View.GONE);
					holder.gvMuchimg.setVisibility(View.GONE);

				// The resource count picks the layout: exactly one gives a single image, two or
				// more give the grid, and none leaves both hidden from the reset just above.
				if (headinfo.containsKey("resource") && headinfo.getJSONArray("resource")!=null) {
					if (headinfo.getJSONArray("resource").size() == 1) {
						holder.imgSingle.setVisibility(View.VISIBLE);
						holder.gvMuchimg.setVisibility(View.GONE);
						// Square sized to the screen width, for example 1080 gives 1080x1080.
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(activity.getWidth(), activity.getWidth());
						holder.imgSingle.setLayoutParams(params);

						Glide.with(context).load(headinfo.getJSONArray("resource").getJSONObject(0).getString("content")).centerCrop()
							.placeholder(R.color.gainsboro).crossFade()
							.into(holder.imgSingle);
					}
					if (headinfo.getJSONArray("resource").size() >= 2) {
						holder.imgSingle.setVisibility(View.GONE);
						holder.gvMuchimg.setVisibility(View.VISIBLE);
						// A new grid adapter is built each time row 0 is bound. It reads
						// headinfo's resource array live rather than a copy.
						holder.gvMuchimg.setAdapter(new BaseAdapter() {
							
							@Override
							public View getView(final int position, View convertView, ViewGroup parent) {
								final Holder holder;
								if (convertView == null) {
									convertView = LayoutInflater.from(activity).inflate(R.layout.friendcircle_cotent_much_img, parent, false);
									holder = new Holder();
									holder.imgContentItem = (ImageView) convertView.findViewById(R.id.imageView1);
									holder.tvMore = (TextView) convertView.findViewById(R.id.tvMore);
									
									// 设置image的宽高
									FrameLayout.LayoutParams paramsItemImg = new FrameLayout.LayoutParams(activity.getWidth() / 3, activity.getWidth() / 4);
									holder.imgContentItem.setLayoutParams(paramsItemImg);
									holder.tvMore.setLayoutParams(paramsItemImg);
									// 设置image的点击监听
									holder.imgContentItem.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Opens the viewer at the tapped cell's index with
											// every image URL. childid and an encoded ouid are
											// added only when a current child with an nkId exists.
											Intent intent = new Intent(context, ShowImageViewOne.class);
											intent.putExtra("index", position);
											if (BaseApplication.getCurrentChild() != null && BaseApplication.getCurrentChild().getNkId() != null) {
												intent.putExtra("childid", BaseApplication.getCurrentChild().getId());
												intent.putExtra("ouid", Base64Util.encode(
														BaseApplication.getCurrentChild().getNkId()));
											}
											Bundle bundle = new Bundle();
											ArrayList<String> lsUrl;
									
											try {
												lsUrl = new ArrayList<String>();
												for (int i = 0; i < headinfo.getJSONArray("resource").size(); i++ ) {
													lsUrl.add(headinfo.getJSONArray("resource").getJSONObject(i).getString("content"));
												}
												bundle.putStringArrayList("lsUrl", lsUrl);
												intent.putExtras(bundle);
												context.startActivity(intent);
										
											} catch (IndexOutOfBoundsException e) {
												CommonTools.showShortToast(context, "图片加载错误001，请刷新");
											} catch (NullPointerException e) {
												CommonTools.showShortToast(context, "图片加载错误002，请刷新");
											}
										}
									});
									convertView.setTag(holder);
								} else {
									holder = (Holder)convertView.getTag();
								}
								// Loaded on every bind, recycled cells included, so the picture
								// always follows the current position.
								Glide.with(activity).load(headinfo.getJSONArray("resource").getJSONObject(position).getString("content")).centerCrop()
								.placeholder(R.color.gainsboro).crossFade().into(holder.imgContentItem);
								return convertView;
							}
							@Override
							public long getItemId(int position) {
								return 0;
							}
							@Override
							public Object getItem(int position) {
								return null;
							}
							@Override
							public int getCount() {
								// Zero when the post has no resource array, which leaves the grid
								// empty.
								return (headinfo.containsKey("resource") && headinfo.getJSONArray("resource")!=null) ? headinfo.getJSONArray("resource").size() : 0;
							}
							
							class Holder {
								ImageView imgContentItem;
								TextView tvMore;
							}
						});
					}
				}
				} catch (Exception e) {
					e.getMessage();
				}
					// Filled outside the try block, so these fields are set even if the image
					// setup failed.
					holder.tvName.setText(headinfo.getString("accname"));
					holder.tvChildname.setVisibility(View.GONE);
					holder.tvDate.setText(DateFormatUtil
							.formatDate(headinfo.getDate("publishtime"),
									CommonEnumConstants.DateFormatEnum.CHINA_TIME));
					holder.tvContent.setText(headinfo.getString("titlename"));
					
					// The delete icon appears only for the post's own author. Its listener gets
					// -1, so no comment item is attached.
					if (headinfo.getString("accid").equals(accid)) {
						holder.imgDelete.setVisibility(View.VISIBLE);
						holder.imgDelete.setOnClickListener(new ListViewButtonOnClickListener(position-1,
								convertView));
					} else {
						holder.imgDelete.setVisibility(View.GONE);
					}
					// Liking is offered only while islike is "0". Once liked, the praised icon
					// shows and the listener is removed, so a second tap does nothing.
					if (headinfo.getString("islike").equals("0")) {
						holder.layAgree.setOnClickListener(new ListViewButtonOnClickListener(position ,
								convertView));
						holder.ivAgree.setImageResource(R.drawable.fc_unpraise);
					} else {
						holder.ivAgree.setImageResource(R.drawable.fc_praise);
						holder.layAgree.setOnClickListener(null);
					}
					holder.tvBrowsenumber.setText(headinfo.getString("browsenum"));
					holder.tvLikesnumber.setText(headinfo.getString("likenum"));
					holder.tvCommentnumber.setText(headinfo.getString("commentnum"));
					// The image and comment buttons also get index -1, which the listener treats
					// as the post itself.
					holder.imgSingle.setOnClickListener(new ListViewButtonOnClickListener(position-1, convertView));
					holder.layComment.setOnClickListener(new ListViewButtonOnClickListener(position-1, convertView));
		} else {
			holder.layBody.setVisibility(View.VISIBLE);
			holder.layHead.setVisibility(View.GONE);
			// Comment rows are shifted by one because row 0 is the post.
			JSONObject itemdata = commontes.getJSONObject(position-1);
			Glide.with(activity).load(UrlConstants.DOWNLOAD_IMG + itemdata.getString("senderimg")).centerCrop()
				.transform(new GlideCircleTransform(activity)).placeholder(R.drawable.defult_head).crossFade().into(holder.ivBodyHead);
			String sendername = itemdata.getString("sendername");
			String receivername = itemdata.getString("receivername");
			// A styled name is built only when both sender and receiver names are non-empty;
			// otherwise the plain sender name is shown. Type "0" colors the whole sender name with
			// a fixed color. Type "1" builds sender + 回复 + receiver and colors the two-character
			// 回复 black, for example "A回复B" spans 1 to 3. Any other type shows 未知.
			if (!StringUtils.isEmpty(sendername) && !StringUtils.isEmpty(receivername)) {
				SpannableStringBuilder ss;
			if (itemdata.getString("type").equals("0")) {
				ss = new SpannableStringBuilder(itemdata.getString("sendername"));
				ss.setSpan(new ForegroundColorSpan(0xff104e8b), 0,
						ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (itemdata.getString("type").equals("1")){
				String name = itemdata.getString("sendername") + "回复" + itemdata.getString("receivername");
				ss = new SpannableStringBuilder(name);
				ss.setSpan(new ForegroundColorSpan(
						context.getResources().getColor(R.color.black)), name.indexOf("回复"),
						name.indexOf("回复") + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else {
				ss = new SpannableStringBuilder("未知");
			}
			holder.tvBodyName.setText(ss);
			} else {
				holder.tvBodyName.setText(sendername);
			}
			holder.tvBodyDate.setText(DateFormatUtil.formatDate(itemdata.getDate("sendtime"),
					CommonEnumConstants.DateFormatEnum.CHINA_TIME));
			holder.tvBodyComment.setText(itemdata.getString("content"));
			
			// Index position-1 lets the listener look up the comment being replied to.
			holder.layccomment.setOnClickListener(new ListViewButtonOnClickListener(position-1, convertView));
		}

		return convertView;
	}

	/**
	 * ListView行内的点击监听类
	 */
	class ListViewButtonOnClickListener implements View.OnClickListener {
		// 当前行的位置
		private final int position;
		private JSONObject item;
		private View currentView;

		/**
		 * item is looked up only when the index falls inside commontes; for -1 or out-of-range
		 * values it stays null.
		 */
		public ListViewButtonOnClickListener(int position, View currentView) {
			this.position = position;
			this.currentView = currentView;
			if (commontes != null && position>=0 && position < commontes.size()) {
				item = commontes.getJSONObject(position);
			}
		}

		@Override
		public void onClick(View arg0) {
			// 行内各控件的点击事件
			switch (arg0.getId()) {
				case R.id.layAgree:
					//点赞，只在尚未点赞时处理
					if (headinfo.getString("islike").equals("0")) {
						ImageView ivAgree = (ImageView) currentView.findViewById(R.id.ivAgree);
						ivAgree.setImageResource(R.drawable.fc_praise);
						requestComment(headinfo.getString("titleid"), "点赞", headinfo.getString("accname"), headinfo.getString("accid"), "", "2");
						// 点赞数加一
						String strLikenum = headinfo.getString("likenum");
						int likenum = 0;
						if (!StringUtils.isEmpty(strLikenum)) {
							likenum = Integer.parseInt(strLikenum);
						}
						headinfo.put("likenum", likenum + 1 + "");
						headinfo.put("islike", "1");
						notifyDataSetChanged();
					}
					break;
				// Shows the keyboard and input panel, then rebinds send and cancel to a new
				// listener with -1, so the next send posts a top-level comment on the post.
				case R.id.layComment:
					//评论帖子，弹键盘输入
					((InputMethodManager) arg0.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					activity.findViewById(R.id.layInput).setVisibility(View.VISIBLE);
					((EditText)activity.findViewById(R.id.etComment)).setHint("@" + headinfo.getString("accname"));
					activity.findViewById(R.id.btnSendComment).setOnClickListener(new ListViewButtonOnClickListener(-1, currentView));
					activity.findViewById(R.id.btnCancle).setOnClickListener(new ListViewButtonOnClickListener(-1, currentView));
					break;
				case R.id.layccomment:
					//回复评论，不能回复自己的评论，弹键盘输入
					if (!item.getString("sender").equals(accid)) {
						((InputMethodManager) arg0.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
							.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						activity.findViewById(R.id.layInput).setVisibility(View.VISIBLE);
						((EditText)activity.findViewById(R.id.etComment)).setHint("@" + item.getString("sendername"));
						activity.findViewById(R.id.btnSendComment).setOnClickListener(new ListViewButtonOnClickListener(position, currentView));
						activity.findViewById(R.id.btnCancle).setOnClickListener(new ListViewButtonOnClickListener(position, currentView));
					}
					break;
				case R.id.btnSendComment:
					// Input that is empty after trimming is rejected with a toast, and the panel
					// stays open.
					String commentString = ((EditText)activity.findViewById(R.id.etComment)).getEditableText().toString();
					if (StringUtils.isEmpty(commentString.trim())) {
						CommonTools.showShortToast(context, "请输入内容");
					} else {
						// Index -1 means a top-level comment. It is appended at the end as type
						// "0" with an empty parentid, addressed to the post author, and creates
						// commontes if needed.
						if (position == -1) {
							// 评论
							// 加入到ListView中
							JSONObject newItem = new JSONObject();
							newItem.put("senderimg", userimg);
							newItem.put("sender", accid);
							newItem.put("sendername", usernickname);
							newItem.put("sendtime", new Date());
							newItem.put("content", commentString);
							newItem.put("type", "0");
							if (commontes==null) {
								commontes = new JSONArray();
							}
							commontes.add(newItem);
							requestComment(headinfo.getString("titleid"), commentString, headinfo.getString("accname"), headinfo.getString("accid"), "", "0");
						} else {
							//不能自己评论自己的回复
							if (commontes == null || item.getString("sender").equals(accid)) return;
							// 我要回复
							// 加入到ListView中 回复的是 position
							JSONObject newItem = new JSONObject();
							newItem.put("senderimg", userimg);
							newItem.put("sender", accid);
							newItem.put("sendername", usernickname);
							newItem.put("receiver", item.getString("sender"));
							newItem.put("receivername", item.getString("sendername"));
							newItem.put("sendtime", new Date());
							newItem.put("content", commentString);
							newItem.put("type", "1");
							commontes.add(position+1, newItem);
							requestComment(headinfo.getString("titleid"), commentString, item.getString("sendername"), item.getString("sender"), item.getString("parentid"), "1");
						}
						((InputMethodManager) arg0.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
						.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
						((EditText)activity.findViewById(R.id.etComment)).setText("");
						activity.findViewById(R.id.layInput).setVisibility(View.GONE);
						String strCommentnum = headinfo.getString("commentnum");
						int commentnum = 0;
						if (!StringUtils.isEmpty(strCommentnum)) {
							commentnum = Integer.parseInt(strCommentnum);
						}
						headinfo.put("commentnum", commentnum + 1 + "");
						notifyDataSetChanged();
					}
					break;
				// Cancel only clears and hides the input; commontes and headinfo are untouched.
				case R.id.btnCancle:
					((EditText)activity.findViewById(R.id.etComment)).setText("");
					activity.findViewById(R.id.layInput).setVisibility(View.GONE);
					//隐藏键盘
					InputMethodManager imm =  (InputMethodManager) arg0.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(arg0.getWindowToken(), 0);
					break;
				case R.id.imgDelete:
					// Asks for confirmation first. The delete request goes out only from the
					// dialog's confirm button, which then dismisses the shared dialogDel.
					MessageDialog.confirmDialog(activity, "删除确认", "确认删除这条帖子吗？",
						new View.OnClickListener() {

							@Override
							public void onClick(View arg0) {
								requestDelCircleinfo(headinfo.getString("titleid"));
								if (MessageDialog.dialogDel.isShowing()) {
									MessageDialog.dialogDel.dismiss();
								}
							}
						});
					break;
					// 查看大图
				case R.id.imgSingle:
					// Opens the viewer at image 0 with every resource URL and a savetag extra.
					Intent intent = new Intent(context, ShowImageViewOne.class);
					intent.putExtra("index", 0);
					intent.putExtra("savetag", "savetag");
					Bundle bundle = new Bundle();
					ArrayList<String> data;
					try {
						data = new ArrayList<String>();
						for (int i = 0; i < headinfo.getJSONArray("resource").size(); i++ ) {
							data.add(headinfo.getJSONArray("resource").getJSONObject(i).getString("content"));
						}
						bundle.putStringArrayList("lsUrl", data);
						intent.putExtras(bundle);
						context.startActivity(intent);

					} catch (IndexOutOfBoundsException e) {
						CommonTools.showShortToast(context, "图片加载错误001，请刷新");
					} catch (NullPointerException e) {
						CommonTools.showShortToast(context, "图片加载错误002，请刷新");
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Sends one comment, reply or like as form parameters together with the session id and the
	 * current user's nickname, posted asynchronously. Success is ignored and failure shows a
	 * toast. Local changes already made by the caller are not rolled back.
	 */
	public void requestComment(String titleid, String content, String receivername, String receiver, String parentId, String type) {
		final RequestParams params = new RequestParams();
		params.add("s_id", sid);
		//titleid
		params.add("titleid", titleid);
		//评论内容
		params.add("content", content);
		//接收者的名字
		params.add("receivername", receivername);
		//接收者的id
		params.add("receiver", receiver);
		//上级ID
		params.add("parentid", parentId);
		//昵称
		params.add("sendername", usernickname);
		//评论类型 0普通评论 1指定回复 2点赞
		params.add("type", type);
		params.add("tag", "qbq");

		GenericResponseHandler responseHandler = new GenericResponseHandler(activity,
				new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
					}
					@Override
					public void onFailure(String failureCode, String msg) {
						CommonTools.showShortToast(context, "提交失败，请重试！");
					}
				}, false);
		HttpClientUtil.asyncPost("http://www.community-app.example:8091/rest/community/save/comment1", params, responseHandler);
	}
	
	/**
	 * Asks the server to delete the post. Only a dataContent of "1" counts as success: it shows a
	 * toast, puts flag "2" on the activity's intent, returns RESULT_OK and finishes the activity.
	 * Any other reply leaves the screen as it is.
	 */
	public void requestDelCircleinfo(String titleid) {
		final RequestParams params = new RequestParams();
		params.add("s_id", sid);
		//titleid
		params.add("titleid", titleid);

		GenericResponseHandler responseHandler = new GenericResponseHandler(activity,
				new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
						// 删除成功后带flag为2返回上一页
						if (data.getDataContent() != null && data.getDataContent().equals("1")) {
							CommonTools.showShortToast(context, "删除成功");
							activity.getIntent().putExtra("flag", "2");
							activity.setResult(Activity.RESULT_OK, activity.getIntent());
							activity.finish();
						}
					}
					@Override
					public void onFailure(String failureCode, String msg) {
						CommonTools.showShortToast(context, "删除失败");
					}
				}, false);
		HttpClientUtil.asyncPost("http://www.community-app.example:8091/rest/community/delete/title", params, responseHandler);
	}	
	
	/**
	 * Views looked up once per inflated row and stored in the row's tag, so recycled rows skip the
	 * findViewById calls.
	 */
	public static class ViewHolder {
		UnSlideGridView gvMuchimg;
		ImageView imgSingle;
		ImageView imgHead;
		ImageView imgDelete;
		ImageView ivBackground;
		ImageView ivNew;
		ImageView ivAgree;
		TextView tvChildname;
		ImageView ivHead;
		ImageView ivAgreeShow;
		TextView tvName;
		TextView tvDate;
		TextView tvContent;
		TextView tvAgreeShow;
		TextView tvAboutme;
		LinearLayout layShare;
		LinearLayout layAgree;
		LinearLayout layComment;
		ImageView ivVideoBg;
		UnSlideListView lsComments;
		LinearLayout layLine;
		LinearLayout layAudio;
		LinearLayout layOther;
		LinearLayout layBody;
		LinearLayout layHead;
		LinearLayout layccomment;
		//评论
		ImageView ivBodyHead;
		TextView tvBodyName;
		TextView tvBodyDate;
		TextView tvBodyComment;
		TextView tvBrowsenumber;
		TextView tvLikesnumber;
		TextView tvCommentnumber;
		
		ImageView mainImg;
		FrameLayout fraVideo;
		FrameLayout flFirst;
	}
	
	
	
	/**
	 * 按图片横竖比例缩放
	 */
	public class OneBitmapSizeTransform extends BitmapTransformation {


		public OneBitmapSizeTransform(Context context) {
			super(context);
		}

		/**
		 * Ignores outWidth and outHeight and sizes by orientation against the screen width. With
		 * 1080: portrait becomes 540x864 (1080/5 is taken first, then times 4), landscape becomes
		 * 1080x540, and square becomes 540x540.
		 */
		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform,
				int outWidth, int outHeight) {
			int imWidth = toTransform.getWidth();
			int imheight = toTransform.getHeight();
			if (imWidth < imheight) {
				return Bitmap.createScaledBitmap(toTransform, activity.getWidth()/2, activity.getWidth()/5*4, true);
			} else if (imWidth > imheight) {
				return Bitmap.createScaledBitmap(toTransform, activity.getWidth(), activity.getWidth()/2, true);
			} else {
				return Bitmap.createScaledBitmap(toTransform, activity.getWidth()/2, activity.getWidth()/2, true);
			}
		}

		@Override
		public String getId() {
			return this.getClass().getName();
		}
	}

	/**
	 * Circle cropping is delegated to ImageTool.transformCircle, and the requested output size is
	 * ignored. getId returns the class name, so all instances share one cache identity.
	 */
	public class GlideCircleTransform extends BitmapTransformation {
		public GlideCircleTransform(Context context) {
			super(context);
		}

		@Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
			return ImageTool.transformCircle(toTransform);
		}

		@Override public String getId() {
			return getClass().getName();
		}
	}

	public JSONObject getHeadinfo() {
		return headinfo;
	}

	public void setHeadinfo(JSONObject headinfo) {
		this.headinfo = headinfo;
	}

	/**
	 * Creates an empty array on first use, so callers never get null. The new array also becomes
	 * the adapter's own list.
	 */
	public JSONArray getCommontes() {
		if (commontes == null) {
			commontes = new JSONArray();
		}
		return commontes;
	}

	/**
	 * Replaces the reference only; the caller has to call notifyDataSetChanged to redraw. The same
	 * holds for setHeadinfo.
	 */
	public void setCommontes(JSONArray commontes) {
		this.commontes = commontes;
	}

}
