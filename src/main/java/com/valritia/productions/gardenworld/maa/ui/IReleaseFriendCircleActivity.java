/*
 * Shows a paged, pull-to-refresh list of circle posts for one sender and lets the user start new
 * text or recorded posts. Requests go out through getHttpResponse, and every outcome is posted to
 * mHandler as a Message whose arg1 selects the branch: 1 for a first page, 2 for a later page, 5
 * for a server failure, 6 for no network, and 4 or -1 for publish or delete results. initXListData
 * turns the server's maps into FriendCircleEntity objects and feeds them to the adapter. The
 * refustOrMore flag and the page and bestTime fields carry paging state between requests.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.IReleaseFriendCircleListViewAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.Child;
import com.valritia.productions.gardenworld.maa.entity.FriendCircleCommentEntity;
import com.valritia.productions.gardenworld.maa.entity.FriendCircleEntity;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.UiThread;

/**
 * XListView calls onRefresh when the list is pulled down and onLoadMore when it is pulled up,
 * because this activity is registered as its listener in initView.
 */
@SuppressLint("SimpleDateFormat")
public class IReleaseFriendCircleActivity extends BaseActivity implements XListView.IXListViewListener {
	private IReleaseFriendCircleListViewAdapter friendCircleListViewAdapter = null;
	private XListView listView;
	private LinearLayout layError;
	private ImageView ivError;
	/**
	 * True while a refresh is in flight, and onRefresh starts a new one only when it is false. It
	 * starts true, so a pull before the first load completes just stops the header. Handler cases
	 * 1, 5 and 6, and a non-delete -1, clear it.
	 */
	private boolean refustOrMore = true;
	/**
	 * Next page index to request. It is raised after every successful response and reset to 0 by a
	 * refresh, so after the first page loads a load-more asks for page "1".
	 */
	private int page = 0;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Time text captured at each first load, sent as the date on load-more requests. First-page
	 * requests send "0" instead.
	 */
	private String bestTime = null;

	private LinearLayout layNewmail;// 照片右下角按钮

	private TextView tvTitle;
	private String name;
	private String sender;
	private String type;
	private LinearLayout layMessage;
	private LinearLayout layVideo;
	private LinearLayout layAddChoice;
	private String redmincounts = "0";
	private String sayContent;
	private String isFromIntergral;
	private ImageView ivMailNew;

	/**
	 * Built as a field of the activity, so it runs on the main thread. Network callbacks and
	 * SendRequestToPssThread only post messages here and never touch views directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			// First page: the adapter is emptied before the new items are added, so a refresh
			// replaces the list.
			case 1:
				// 查询成功
				layError.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				friendCircleListViewAdapter.clear();
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> datas = (List<Map<String, Object>>) msg.obj;
				if (datas != null)
					initXListData(datas);
				friendCircleListViewAdapter.notifyDataSetChanged();
				onLoad();
				refustOrMore = false;
				break;
			// Later page: items are appended without clearing.
			case 2:
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> datas2 = (List<Map<String, Object>>) msg.obj;
				// 加载更多成功
				initXListData(datas2);
				friendCircleListViewAdapter.notifyDataSetChanged();
				onLoad();
				break;
			// A message whose obj equals "delete" shows the delete toast; any other obj, including
			// the null sent by SendRequestToPssThread, shows the publish toast.
			case 4:
				if (msg.obj != null && msg.obj.equals("delete")) {
					CommonTools.showShortToast(IReleaseFriendCircleActivity.this, "删除成功");
				} else {
					CommonTools.showShortToast(IReleaseFriendCircleActivity.this, "发布说说成功");
				}
				// 上传到PSS成功
				break;
			// A failed delete leaves refustOrMore unchanged, while a failed publish clears it.
			case -1:
				if (msg.obj != null && msg.obj.equals("delete")) {
					CommonTools.showShortToast(IReleaseFriendCircleActivity.this, "删除失败");
				} else {
					refustOrMore = false;
					CommonTools.showShortToast(IReleaseFriendCircleActivity.this, "发送失败！");
				}
				break;
			// obj is always set by getHttpResponse's onFailure. "1" shows the refresh image, which
			// ErrorClickListener treats as retryable, and "0" shows the not-found image. "-1", the
			// end of a load-more, matches neither, so the list stays visible.
			case 5:
				onLoad();
				refustOrMore = false;
				if (msg.obj.equals("1")) {
					listView.setVisibility(View.GONE);
					layError.setVisibility(View.VISIBLE);
					ivError.setBackgroundResource(R.drawable.refresh);
				}
				if (msg.obj.equals("0")) {
					listView.setVisibility(View.GONE);
					layError.setVisibility(View.VISIBLE);
					ivError.setBackgroundResource(R.drawable.nofind);
				}
				break;
			// Sent by getHttpResponse when no network is available; it shows the no-network image
			// in place of the list.
			case 6:
				onLoad();
				refustOrMore = false;
				layError.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				ivError.setBackgroundResource(R.drawable.nowlan);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendcircle);
		// sender and type are later sent as the "sender" and "tag" request parameters.
		name = getIntent().getStringExtra("name");
		sender = getIntent().getStringExtra("sender");
		type = getIntent().getStringExtra("type");

		findViewById();

		initView();
		Intent intent = getIntent();
		// A non-null data string makes the back paths return RESULT_OK and finish, instead of
		// removing the activity through AppManager.
		isFromIntergral = intent.getDataString();
	}

	@Override
	protected void findViewById() {
		listView = (XListView) findViewById(R.id.listView);
		layError = (LinearLayout) findViewById(R.id.layError);
		ivError = (ImageView) findViewById(R.id.ivError);
		layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		layMessage = (LinearLayout) findViewById(R.id.layMessage);
		layVideo = (LinearLayout) findViewById(R.id.layVideo);
		layAddChoice = (LinearLayout) findViewById(R.id.layAddChoice);
		ivMailNew = (ImageView) findViewById(R.id.mail_new);
		// The button is hidden here, although initView still gives it a click handler that toggles
		// layAddChoice.
		layNewmail.setVisibility(View.INVISIBLE);
		ivError.setOnClickListener(new ErrorClickListener());
	}

	/**
	 * The first request is sent before the adapter exists. Its result arrives through mHandler,
	 * which handles it only after onCreate returns, so the adapter is set by then.
	 */
	@Override
	protected void initView() {
		tvTitle.setText(name);
		if(getIntent().hasExtra("redmincounts")){
			redmincounts = getIntent().getStringExtra("redmincounts");
		}
		// bestTime is set here, but this first request sends "0" as its date.
		bestTime = dateFormat.format(new Date());
		getHttpResponse("0", "10", "0", true);
		friendCircleListViewAdapter = new IReleaseFriendCircleListViewAdapter(this,
				R.layout.activity_friend_circle_listview_item, this, baseApplication, mHandler);
		friendCircleListViewAdapter.setRedmincounts(redmincounts);
		listView.setAdapter(friendCircleListViewAdapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		// Both flags are false, so image loading is not paused during scrolling or flinging.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
		layNewmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (layAddChoice.isShown()) {
					layAddChoice.setVisibility(View.GONE);
				} else {
					layAddChoice.setVisibility(View.VISIBLE);
				}
			}
		});

		layMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layAddChoice.setVisibility(View.GONE);
				Intent intent = new Intent(IReleaseFriendCircleActivity.this, AddCircleInfoActivity.class);
				startActivity(intent);
			}
		});

		layVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layAddChoice.setVisibility(View.GONE);
				Intent intent = new Intent(IReleaseFriendCircleActivity.this, AddRecordActivity.class);
				startActivity(intent);
			}
		});

		// Touching or dragging the list closes the add-choice panel. Returning false lets
		// XListView still handle the scroll and the pull gestures.
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					layAddChoice.setVisibility(View.GONE);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					layAddChoice.setVisibility(View.GONE);
				}
				return false;
			}
		});
	}

	/**
	 * Converts each server map into a FriendCircleEntity, adds it to the adapter in order and also
	 * returns the list. Every item must carry "circle_exchangecomment" and "circle_resource"
	 * lists, even empty ones, since size() is called on both, and "exchange_sendtime" must be a
	 * Long.
	 */
	@SuppressWarnings("unchecked")
	public List<FriendCircleEntity> initXListData(List<Map<String, Object>> datas) {

		List<FriendCircleEntity> lsInitFriendCircleEntity = new ArrayList<FriendCircleEntity>();
		for (int i = 0; i < datas.size(); i++) {
			FriendCircleEntity friendCircleEntity = new FriendCircleEntity();

			String exchangeId = (String) datas.get(i).get("exchange_id");
			friendCircleEntity.setExchangeId(exchangeId);

			friendCircleEntity.setIsshare(((String) datas.get(i).get("isshare")));
			if (!StringUtils.isEmpty((String) datas.get(i).get("exchange_imghead"))) {
				friendCircleEntity.setHeadUrl((String) datas.get(i).get("exchange_imghead"));
			}
			friendCircleEntity.setName((String) datas.get(i).get("exchange_nickname"));
			friendCircleEntity.setChildname((String) datas.get(i).get("sender_exp"));
			friendCircleEntity.setContent((String) datas.get(i).get("exchange_content"));
			// The send time is read as milliseconds since the epoch.
			friendCircleEntity.setDate(new Date((Long) datas.get(i).get("exchange_sendtime")));
			friendCircleEntity.setExchangeId((String) datas.get(i).get("exchange_id"));
			friendCircleEntity.setSender((String) datas.get(i).get("exchange_sender"));
			friendCircleEntity.setMyself((Boolean) datas.get(i).get("exchange_isMyself"));
			friendCircleEntity.setAgree(false);
			List<String> agreeShow = null;
			// 判断是否有评论或囊括说说
			List<Map<String, Object>> lsComentOrResouce = (List<Map<String, Object>>) datas.get(i).get(
					"circle_exchangecomment");
			// With an empty list, agreeShow stays null and no comments are set.
			if (lsComentOrResouce.size() != 0) {
				List<FriendCircleCommentEntity> comments = new ArrayList<FriendCircleCommentEntity>();
				agreeShow = new ArrayList<String>();
				for (int j = 0; j < lsComentOrResouce.size(); j++) {
					// An entry whose content is "点赞" counts as a like, not a comment. A sender
					// nickname of "0" is shown as the current user's nickname and marks the post
					// as liked by this user.
					if (lsComentOrResouce.get(j).get("exchange_comment_content").equals("点赞")) {
						if (lsComentOrResouce.get(j).get("exchange_comment_sender_nickname").equals("0")) {
							agreeShow.add(baseApplication.getUsernickname());
							friendCircleEntity.setAgree(true);
						} else {
							agreeShow.add((String) lsComentOrResouce.get(j).get("exchange_comment_sender_nickname"));
						}

					} else {
						FriendCircleCommentEntity commentEntity = new FriendCircleCommentEntity();
						commentEntity.setId((String) lsComentOrResouce.get(j).get("exchange_comment_id"));
						commentEntity.setContext((String) lsComentOrResouce.get(j).get("exchange_comment_content"));
						commentEntity.setSendername((String) lsComentOrResouce.get(j).get("exchange_comment_sendername"));
						commentEntity.setSendtime(new Date(
								(Long) lsComentOrResouce.get(j).get("exchange_comment_sendtime")));
						commentEntity.setExchangeid((String) lsComentOrResouce.get(j).get("exchange_id"));
						commentEntity.setSender((String) lsComentOrResouce.get(j).get("exchange_comment_sender"));
						commentEntity.setReceiver((String) lsComentOrResouce.get(j).get("exchange_comment_receiver"));
						commentEntity
								.setReceivername((String) lsComentOrResouce.get(j).get("exchange_comment_receivername"));
						commentEntity.setType((String) lsComentOrResouce.get(j).get("exchange_comment_type"));
						comments.add(commentEntity);
					}
				}
				// The comment list is set only when at least one entry was not a like.
				if (comments.size() > 0) {
					friendCircleEntity.setListComment(comments);
				}
			}
			// Each resource is sorted by the text after its last dot, compared case-sensitively.
			List<Map<String, String>> lsResouce = (List<Map<String, String>>) datas.get(i).get("circle_resource");
			if (lsResouce.size() != 0) {
				ArrayList<String> urls = new ArrayList<String>();
				List<HashMap<String, String>> audioList = new ArrayList<HashMap<String, String>>();
				for (int n = 0; n < lsResouce.size(); n++) {
					String resPathString_ = ((String) lsResouce.get(n).get("resouce_url"));
					if (!StringUtils.isEmpty(resPathString_)) {
						// For "x/a.mp3" the last part is "mp3", so it becomes audio. A name with
						// no dot has itself as the last part and is treated as an image. If
						// several mp4 entries exist, the last one sets the video and thumbnail.
						String[] resPathSplit_ = resPathString_.split("[.]");
						if (resPathSplit_[resPathSplit_.length - 1].equals("mp3")) {
							HashMap<String, String> mapItemAudio = new HashMap<String, String>();
							mapItemAudio.put("audioPath", (UrlConstants.DOWNLOAD_IMG + (String) lsResouce.get(n).get("resouce_url")));
							audioList.add(mapItemAudio);

						} else if (resPathSplit_[resPathSplit_.length - 1].equals("mp4")) {
							friendCircleEntity.setVideoUrl(UrlConstants.DOWNLOAD_VIDEO
									+ (String) lsResouce.get(n).get("resouce_url"));
							friendCircleEntity.setIndexVideo(UrlConstants.DOWNLOAD_VIDEO
									+ (String) lsResouce.get(n).get("resouce_img"));
						} else {
							urls.add(UrlConstants.DOWNLOAD_IMG + (String) lsResouce.get(n).get("resouce_url"));
						}
					}
				}
				// Image URLs are set to null, not an empty list, when no image resource was found.
				if (urls.size() != 0) {
					friendCircleEntity.setImageUrls(urls);
				} else {
					friendCircleEntity.setImageUrls(null);
				}
				if (audioList.size() != 0) {
					friendCircleEntity.setAudios(audioList);
				}
			}
			// Set even when null, so posts without likes carry a null like list.
			friendCircleEntity.setAgreeShow(agreeShow);
			friendCircleListViewAdapter.addModel(friendCircleEntity);
			lsInitFriendCircleEntity.add(friendCircleEntity);

		}
		return lsInitFriendCircleEntity;
	}

	/**
	 * A pull while refustOrMore is true only stops the loading indicators and sends no request.
	 */
	@Override
	public void onRefresh() {
		Log.d("xlistview", "onrefresh");
		if (!refustOrMore) {
			refustOrMore = true;
			refreshListViewInBackground();
		} else {
			onLoad();
		}
	}

	/**
	 * Empties the list at once, restarts paging at 0 and takes a new bestTime, which later
	 * load-more requests will send.
	 */
	@UiThread
	void refreshListViewInBackground() {
		friendCircleListViewAdapter.clear();
		page = 0;
		bestTime = dateFormat.format(new Date());
		getHttpResponse("0", "10", "0", true);
	}

	/**
	 * Unlike refresh, there is no in-flight guard, so repeated pulls can send the same page more
	 * than once.
	 */
	@Override
	public void onLoadMore() {
		Log.d("ItemClick", "onloadmore");
		loadMoreInBackground();

	}

	@UiThread
	void loadMoreInBackground() {
		getHttpResponse(page + "", "10", bestTime, true);
	}

	/**
	 * Stops both the header and footer animations and sets the refresh label to "刚刚" (just now).
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	/**
	 * Builds a Child holding only the id and name read from the bundle.
	 */
	@SuppressWarnings("unused")
	private Child upDateUIForUserInfo(Bundle bundle) {
		Child child = new Child();
		child.setId(bundle.getString("id"));
		child.setName(bundle.getString("name"));
		return child;
	}

	/**
	 * Posts the query if the network is available and turns the reply into a handler message.
	 * startpage "0" makes a success a first-page load (arg1 1); any other value makes it an append
	 * (arg1 2).
	 */
	public void getHttpResponse(final String startpage, String count, String date, final boolean flag) {
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			RequestParams params = new RequestParams();
			params.add("sid", baseApplication.getSessionId());
			params.add("gcid", BaseApplication.getCurrentChild().getGcId());
			params.add("startpage", startpage);
			params.add("count", count);
			params.add("sender", sender);
			params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
			params.add("accid", BaseApplication.getInstance().getAccId());
			params.add("apptype", "MAA");
			params.add("tag", type);
			GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
				@Override
				public void onSuccess(PssGenericResponse data) {
					Message msg = new Message();
					if (startpage.equals("0")) {
						msg.arg1 = 1;
					} else {
						msg.arg1 = 2;
					}
					msg.obj = data.getConcreteDataObject();
					mHandler.sendMessage(msg);
					// page is raised after both first-page and later-page successes, so the next
					// load-more asks for the following page.
					page++;

				}

				@Override
				public void onFailure(String error, String message) {

					Message msg = new Message();
					// For error code E-6505 on a later page, a toast says everything is loaded and
					// obj "-1" leaves the list showing. On the first page, obj "0" shows the
					// not-found image, and any other error sends "1".
					if (error.equals("E-6505") && !startpage.equals("0")) {
						CommonTools.showShortToast(IReleaseFriendCircleActivity.this, "已经加载最多");
						msg.obj = "-1";
					} else if (error.equals("E-6505") && startpage.equals("0")) {
						msg.obj = "0";
					} else {
						msg.obj = "1";
					}
					msg.arg1 = 5;
					mHandler.sendMessage(msg);
				}
			}, flag);
			HttpClientUtil.asyncPost("http://www.friendcircle.example:8091/rest/circle/query/sender2", params, responseHandler);
		} else {
			// No request is made, and case 6 shows the no-network image.
			Message msg = new Message();
			msg.arg1 = 6;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Linear search of the application's child list. It returns the placeholder text when no id
	 * matches, and childId must not be null because equals is called on it.
	 */
	public String childNameById(String childId) {
		String childName = "no find this child's name";
		for (int i = 0; i < baseApplication.getChildList().size(); i++) {
			if (childId.equals(((Child) baseApplication.getChildList().get(i)).getId())) {
				childName = ((Child) baseApplication.getChildList().get(i)).getName();
				break;
			}

		}
		return childName;
	}

	public void setFriendCircleInfoToTop(String content, List<String> topPath, List<String> audioPath,
			List<String> videoPathAudio) {
		FriendCircleEntity entity = new FriendCircleEntity();
		entity.setName(baseApplication.getUsernickname());
		entity.setChildname(BaseApplication.getCurrentChild().getName());

		entity.setDate(new Date());

		entity.setContent(content);
		if (topPath == null || topPath.size() == 0) {
			entity.setImageUrls(null);
		} else {
			ArrayList<String> lsd = new ArrayList<String>();
			for (String strTopPath : topPath) {
				lsd.add("file://" + strTopPath);
			}
			entity.setImageUrls(lsd);
		}
		// The video is added only when the list has exactly two entries: index 0 is the video file
		// and index 1 is its thumbnail.
		if (videoPathAudio != null && videoPathAudio.size() == 2) {
			entity.setVideoUrl("file://" + videoPathAudio.get(0));
			entity.setIndexVideo("file://" + videoPathAudio.get(1));
		}
		if (audioPath != null && audioPath.size() != 0) {
			List<HashMap<String, String>> audioList = new ArrayList<HashMap<String, String>>();
			for (String audioString : audioPath) {
				HashMap<String, String> audioMap = new HashMap<String, String>();
				audioMap.put("audioPath", audioString);
				audioList.add(audioMap);
			}
			entity.setAudios(audioList);
		}

		if (!StringUtils.isEmpty(baseApplication.getUserImg())) {
			entity.setHeadUrl(baseApplication.getUserImg());
		} else {
			entity.setHeadUrl(null);
		}

		// Marks the entity as a new post not yet saved, and passes true to the adapter's addModel.
		entity.setNewInfoAndNotSave(true);
		friendCircleListViewAdapter.addModel(entity, true);
		friendCircleListViewAdapter.notifyDataSetChanged();
	}

	// 发送到PSS
	class SendRequestToPssThread extends Thread {
		private String content, urls, sid, childid;
		private Activity activity;

		/**
		 * Holds the post fields until run sends them. The activity is passed on to
		 * GenericResponseHandler.
		 */
		public SendRequestToPssThread(String content_, String urls_, String sid_, String childid_, Activity activity_) {
			content = content_;
			urls = urls_;
			sid = sid_;
			childid = childid_;
			activity = activity_;
		}

		/**
		 * Sends the create request asynchronously. Success and failure post arg1 4 and -1 with a
		 * null obj, so the handler shows the publish toasts.
		 */
		@Override
		public void run() {
			RequestParams params = new RequestParams();
			params.add("s_id", sid);
			params.add("child_id", childid);
			params.add("child_name", BaseApplication.getCurrentChild().getName());
			params.add("gc_id", BaseApplication.getCurrentChild().getGcId());
			params.add("ou_id", BaseApplication.getCurrentChild().getNurseryId());
			params.add("content", content);
			params.add("urls", urls);
			GenericResponseHandler responseHandler = new GenericResponseHandler(activity, new LoadDatahandler() {
				@Override
				public void onSuccess(PssGenericResponse data) {
					Message msg = new Message();
					msg.arg1 = 4;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(String error, String message) {
					// 发送失败
					Message msg = new Message();
					msg.arg1 = -1;
					mHandler.sendMessage(msg);
				}
			}, false);
			HttpClientUtil.asyncPost("http://www.friendcircle.example:8091/rest/circle/create/exchange4", params,
					responseHandler);
		}
	}


	/**
	 * Back button in the layout. It ends the activity the same way the hardware back key does and
	 * stops any playing audio in the adapter.
	 */
	public void onBackBtn(View v) {
		if (isFromIntergral != null) {
			Intent data = new Intent();
			setResult(Activity.RESULT_OK, data);
			finish();
		} else {
			AppManager.getInstance().killActivity(IReleaseFriendCircleActivity.this);
		}
		if (friendCircleListViewAdapter != null) {
			friendCircleListViewAdapter.stopAudio(null);
		}
	}

	/**
	 * Performs the same exit steps as onBackBtn when the back key is pressed.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isFromIntergral != null) {
				Intent data = new Intent();
				setResult(Activity.RESULT_OK, data);
				finish();
			} else {
				AppManager.getInstance().killActivity(IReleaseFriendCircleActivity.this);
			}
			if (friendCircleListViewAdapter != null) {
				friendCircleListViewAdapter.stopAudio(null);
			}
		}
		// Runs for every key, back included, so the default back handling also runs after the exit
		// steps.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Retries the first page only when the error image is the refresh drawable, detected by
	 * comparing drawable constant states.
	 */
	private class ErrorClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The retry hides the error layout and requests page "0" with date "0". It neither
			// clears the adapter nor resets page; handler case 1 clears the list when the reply
			// arrives.
			if (ivError.getBackground().getCurrent().getConstantState() == getResources()
					.getDrawable(R.drawable.refresh).getConstantState()) {
				layError.setVisibility(View.INVISIBLE);
				getHttpResponse("0", "10", "0", true);
			} else if (ivError.getBackground().getCurrent().getConstantState() == getResources()
					.getDrawable(R.drawable.nowlan).getConstantState()) {
			}

		}

	}
}
