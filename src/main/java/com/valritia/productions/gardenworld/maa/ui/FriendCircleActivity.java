/*
 * Shows a paged feed of class-circle posts in a pull-to-refresh list, and opens screens for
 * posting text or a video. getHttpResponse posts a query with the session, the current child, a
 * start page, a count and a time stamp. Its callbacks never touch views; they post Messages to
 * mHandler, whose switch on arg1 fills the list, appends a page or shows an error image.
 * initXListData turns each raw map into a FriendCircleEntity with likes, comments and media URLs
 * and adds it to the adapter. refustOrMore keeps a second refresh from starting while one is
 * pending, and page counts successful loads so load-more asks for the next page.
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
import com.valritia.productions.gardenworld.maa.adapter.FriendCircleListViewAdapter;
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
 * @Name: FriendCircleActivity
 * @Description: 朋友圈（班级圈）列表
 */
@SuppressLint("SimpleDateFormat")
public class FriendCircleActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private XListView listView;
	private ImageView ivError;
	private LinearLayout layError;
	private LinearLayout layNewmail;
	private TextView tvTitle;
	private LinearLayout layMessage;
	private LinearLayout layVideo;
	private LinearLayout layAddChoice;
	private FriendCircleListViewAdapter friendCircleListViewAdapter = null;
	/**
	 * True while a first-page load is pending. It starts true because initView begins a load at
	 * once. onRefresh starts a new load only when it is false, and handler cases 1, 5, 6 and a
	 * send failure set it back to false.
	 */
	private boolean refustOrMore = true;
	private ImageView ivMailNew;
	private String sayContent;
	/**
	 * A Handler built without a Looper binds to the thread that creates the activity, so every
	 * case runs on the UI thread. Case 1 replaces the list with the first page and case 2 appends
	 * an older page. Cases -1 and 4 report post or delete outcomes, told apart by msg.obj. Case 5
	 * is a server failure, with obj "1" for a generic error and "0" for an empty first page. Case
	 * 6 means no network.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg){
			switch (msg.arg1) {
			case 1:
				layError.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				// Clearing before filling makes a refresh replace the shown posts instead of
				// adding to them.
				friendCircleListViewAdapter.clear();
				List<Map<String, Object>> mlist = (List<Map<String, Object>>) msg.obj;
				if (mlist != null) {
					initXListData(mlist);
				}
				friendCircleListViewAdapter.notifyDataSetChanged();
				onLoad();
				// The first page has arrived, so the next pull-to-refresh may start a new request.
				refustOrMore = false;
				break;
			case 2:
				List<Map<String, Object>> mlistOld = (List<Map<String, Object>>) msg.obj;
				// Nothing is cleared here, so the older posts are added after those already shown.
				initXListData(mlistOld);
				friendCircleListViewAdapter.notifyDataSetChanged();
				onLoad();
				break;
			case -1:
				// msg.obj 为 delete 时表示删除失败，否则为发送失败
				if (msg.obj != null && msg.obj.equals("delete")) {
					CommonTools.showShortToast(FriendCircleActivity.this, "删除失败");
				} else {
					refustOrMore = false;
					CommonTools.showShortToast(FriendCircleActivity.this, "发送失败！");
				}
				break;
			case 4:
				if (msg.obj != null && msg.obj.equals("delete")) {
					CommonTools.showShortToast(FriendCircleActivity.this, "删除成功");
				} else {
					CommonTools.showShortToast(FriendCircleActivity.this, "发布说说成功");
				}
				break;
			case 5:
				// Every case 5 message comes from onFailure, which always sets msg.obj. An obj of
				// "-1" (already at the end) matches neither branch below, so the list stays
				// visible and only the loading indicators stop.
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
			case 6:
				layError.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				ivError.setBackgroundResource(R.drawable.nowlan);
				onLoad();
				refustOrMore = false;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Stamps bestTime. Load-more requests send that stamp as newTime, so later pages are tied to
	 * the moment of the last refresh.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private String bestTime = null;
	/**
	 * Holds the start intent's data string. When it is non-null, back navigation returns RESULT_OK
	 * to the caller instead of killing the activity through AppManager.
	 */
	private String isFromIntergral;
	/**
	 * Defaults to "0". An intent extra can override it, and the value is handed to the adapter.
	 */
	private String redmincounts="0";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendcircle);
		findViewById();
		initView();
		Intent startIntent =getIntent();
		isFromIntergral = startIntent.getDataString();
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
		ivError.setOnClickListener(new ErrorClickListener());

	}

	@Override
	protected void initView() {
		tvTitle.setText("班级圈");
		if(getIntent().hasExtra("redmincounts")){
			redmincounts =getIntent().getStringExtra("redmincounts");
		}
		// The initial load asks for start page "0", 10 items and date "0". The adapter is created
		// only after this request starts. Messages are delivered only after onCreate returns, so
		// the adapter exists by the time the handler uses it.
		bestTime = dateFormat.format(new Date());
		getHttpResponse("0", "10", "0",true);
		friendCircleListViewAdapter = new FriendCircleListViewAdapter(
				FriendCircleActivity.this, R.layout.activity_friend_circle_listview_item, FriendCircleActivity.this, baseApplication, mHandler);
		friendCircleListViewAdapter.setRedmincounts(redmincounts);
		listView.setAdapter(friendCircleListViewAdapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true); // 允许下拉刷新和加载
		listView.setPullRefreshEnable(true);
		// Both flags are false, so image loading is not paused while the list scrolls or flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, false));
		
			// Tapping the new-post button shows or hides the menu of posting choices.
			layNewmail.setOnClickListener(new View.OnClickListener() {
				   @Override
				   public void onClick(View v) {
                     if(layAddChoice.isShown()){
                     	layAddChoice.setVisibility(View.GONE);
                     }else{
                     	layAddChoice.setVisibility(View.VISIBLE);
                     }
	                }
				});
				 layMessage.setOnClickListener(new View.OnClickListener() {
				   @Override
				   public void onClick(View v) {
					   layAddChoice.setVisibility(View.GONE);
					   Intent intent = new Intent(FriendCircleActivity.this,AddCircleInfoActivity.class);
					   // Request code 1000 makes onActivityResult reload from page 0 when the
					   // posting screen returns RESULT_OK.
					   startActivityForResult(intent, 1000);
	                }
				});
				 layVideo.setOnClickListener(new View.OnClickListener() {
				   @Override
				   public void onClick(View v) {
					   layAddChoice.setVisibility(View.GONE);
					   Intent intent = new Intent(FriendCircleActivity.this,AddRecordActivity.class);
					   startActivityForResult(intent, 1001);
	                }
				});
				 // Touch down or move hides the posting menu. Returning false passes the event on,
				 // so scrolling and the pull gestures still work.
				 listView.setOnTouchListener(new View.OnTouchListener() {  
					   
				        @Override  
				        public boolean onTouch(View arg0, MotionEvent event) {  
				            if(event.getAction()== MotionEvent.ACTION_MOVE)  
				            {  
				            	layAddChoice.setVisibility(View.GONE);
				            }else if(event.getAction()== MotionEvent.ACTION_UP)  
				            {  
				             
				            }else if(event.getAction()== MotionEvent.ACTION_DOWN)  
				            {  
				            	layAddChoice.setVisibility(View.GONE);
				            }  
				            return false;  
				        }  
				    });  
				
			
	}
  
	/**
	 * 初始化 friendlistview数据
	 * @param mlist 
	 */
	public List<FriendCircleEntity> initXListData(
			List<Map<String, Object>> mlist) {
		// For each map this builds one entity and adds it both to the adapter and to the returned
		// list. A missing exchange_sendtime, exchange_isMyself or comment sendtime throws
		// NullPointerException when unboxed. The circle_exchangecomment and circle_resource lists
		// must also be non-null, because their size() is called.
		List<FriendCircleEntity> lsInitFriendCircleEntity = new ArrayList<FriendCircleEntity>();
		for (int i = 0; i < mlist.size(); i++) {
			FriendCircleEntity friendCircleEntity = new FriendCircleEntity();

			String exchangeId = (String) mlist.get(i).get("exchange_id");
			friendCircleEntity.setExchangeId(exchangeId);
          friendCircleEntity.setIsshare((String)mlist.get(i).get("isshare"));
			if (!(StringUtils.isEmpty((String) mlist.get(i)
					.get("exchange_imghead")))) {
				friendCircleEntity.setHeadUrl((String) mlist.get(i).get(
						"exchange_imghead"));
			}
			friendCircleEntity.setName((String) mlist.get(i).get(
					"exchange_nickname"));
			friendCircleEntity.setChildname((String) mlist.get(i).get(
					"sender_exp"));
			friendCircleEntity.setContent((String) mlist.get(i).get(
					"exchange_content"));
			friendCircleEntity.setDate(new Date((Long) mlist.get(i).get(
					"exchange_sendtime")));
			friendCircleEntity.setExchangeId((String) mlist.get(i).get(
					"exchange_id"));
			friendCircleEntity.setSender((String) mlist.get(i).get(
					"exchange_sender"));
			friendCircleEntity.setType((String) mlist.get(i).get(
					"exchange_sendtype"));
			friendCircleEntity.setMyself((Boolean) mlist.get(i).get(
					"exchange_isMyself"));
			// Starts as not liked. A like entry whose sender nickname is "0" sets it to true.
			friendCircleEntity.setAgree(false);
			// Stays null when the post has no comment entries, so the adapter receives null rather
			// than an empty list.
			List<String> agreeShow = null;
			// 设置评论
			List<Map<String, Object>> lsComentOrResouce = (List<Map<String, Object>>) mlist
					.get(i).get("circle_exchangecomment");
			// An entry whose content equals "点赞" is a like, not a comment. It only adds a name to
			// agreeShow. A sender nickname of "0" is shown as the app user's own nickname.
			if (lsComentOrResouce.size() != 0) {
				List<FriendCircleCommentEntity> comments = new ArrayList<FriendCircleCommentEntity>();
				agreeShow = new ArrayList<String>();
				for (int j = 0; j < lsComentOrResouce.size(); j++) {
					if (lsComentOrResouce.get(j).get("exchange_comment_content")
							.equals("点赞")) {
						if(lsComentOrResouce.get(j)
								.get("exchange_comment_sender_nickname").equals("0")){
							agreeShow
							.add(baseApplication.getUsernickname());
							friendCircleEntity.setAgree(true);
						}else {
						agreeShow
								.add((String) lsComentOrResouce.get(j)
										.get("exchange_comment_sender_nickname"));	
						
						}
					} else {
						FriendCircleCommentEntity commentEntity = new FriendCircleCommentEntity();
						commentEntity.setId((String) lsComentOrResouce.get(j)
								.get("exchange_comment_id"));
						commentEntity
								.setContext((String) lsComentOrResouce.get(j)
										.get("exchange_comment_content"));
						commentEntity
								.setSendername((String) lsComentOrResouce.get(j)
										.get("exchange_comment_sendername"));
						commentEntity.setSendtime(new Date((Long) lsComentOrResouce
								.get(j).get("exchange_comment_sendtime")));
						commentEntity.setExchangeid((String) lsComentOrResouce
								.get(j).get("exchange_id"));
						commentEntity.setSender((String) lsComentOrResouce
								.get(j).get("exchange_comment_sender"));
						commentEntity.setReceiver((String) lsComentOrResouce
								.get(j).get("exchange_comment_receiver"));
						commentEntity
								.setReceivername((String) lsComentOrResouce
										.get(j).get("exchange_comment_receivername"));
						commentEntity.setType((String) lsComentOrResouce.get(j)
								.get("exchange_comment_type"));
						comments.add(commentEntity);
					}
				}
				// The comment list is set only when at least one entry is a real comment. A post
				// with only likes keeps the entity's default.
				if (comments.size() > 0) {
					friendCircleEntity.setListComment(comments);
				}
			}
			// 设置图片音频 视频Url
			List<Map<String, String>> lsResouce = (List<Map<String, String>>) mlist
					.get(i).get("circle_resource");
			if (lsResouce.size() != 0) {
				ArrayList<String> urls = new ArrayList<String>();
				List<HashMap<String, String>> audioList = new ArrayList<HashMap<String, String>>();
				for (int n = 0; n < lsResouce.size(); n++) {
					// 判断resource 类型
					String resPathString_ = lsResouce.get(n).get("resouce_url");
					if(!StringUtils.isEmpty(resPathString_)){
					String[] resPathSplit_ = resPathString_.split("[.]");
                     //音频
					if(resPathSplit_[resPathSplit_.length-1].equals("mp3")){
						HashMap<String, String> mapItemAudio = new HashMap<String, String>();
						// Audio URLs use the image download prefix. Video and its cover image
						// (resouce_img) use the video prefix.
						mapItemAudio.put("audioPath", UrlConstants.DOWNLOAD_IMG
								+ lsResouce.get(n).get("resouce_url"));
						audioList.add(mapItemAudio);
					}else if(resPathSplit_[resPathSplit_.length-1].equals("mp4")){ 
						//视频
					// 此处为一个视频 设置一个videoUrl 方便显示
					friendCircleEntity
							.setVideoUrl(UrlConstants.DOWNLOAD_VIDEO
									+ lsResouce.get(n).get("resouce_url"));
					friendCircleEntity
					.setIndexVideo(UrlConstants.DOWNLOAD_VIDEO
							+ lsResouce.get(n).get("resouce_img"));
					} else{
						//图片
						urls.add(UrlConstants.DOWNLOAD_IMG
								+ lsResouce.get(n).get("resouce_url"));	
					}
				}
			   }
				// Posts without images get null rather than an empty list.
				if (urls.size() != 0) {
					friendCircleEntity.setImageUrls(urls);
				} else {
					friendCircleEntity.setImageUrls(null);
				}
				if (audioList.size() != 0) {
					friendCircleEntity.setAudios(audioList);
				}
			}

			friendCircleEntity.setAgreeShow(agreeShow);
			// addModel appends straight to the adapter. Callers must then call
			// notifyDataSetChanged, as cases 1 and 2 do.
			friendCircleListViewAdapter.addModel(friendCircleEntity);
			lsInitFriendCircleEntity.add(friendCircleEntity);
		}
		return lsInitFriendCircleEntity;

	}

	@Override
	public void onRefresh() { // 下拉刷新
		Log.d("xlistview", "onrefresh");
		// While a load is pending, a second pull only stops the spinner.
		if (!refustOrMore) {
			refustOrMore = true;
			refreshListViewInBackground();

		} else {
			onLoad();
		}
	}

	@UiThread
	void refreshListViewInBackground() {
		// Resets page and bestTime, so the following load-more requests count from this refresh.
		friendCircleListViewAdapter.clear();
		// The first-page success increments page to 1, so the first load-more then asks for
		// startpage "1".
		page = 0;
		bestTime = dateFormat.format(new Date());
		getHttpResponse("0", "10", "0",true);
	}

	private int page = 0;

	@Override
	public void onLoadMore() {
		Log.d("ItemClick", "onloadmore");
		loadMoreInBackground();
	}

	@UiThread
	void loadMoreInBackground() {
		// Example: after a refresh page is 1, so this sends "1", "10" and the refresh time. Its
		// success raises page to 2 for the next call.
		getHttpResponse(page + "", "10",bestTime,true);
	}

	/**
	 * Stops both the header and footer loading animations and sets the refresh label to "刚刚".
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	private Child upDateUIForUserInfo(Bundle bundle) {
		Child card = new Child();
		card.setId(bundle.getString("id"));
		card.setName(bundle.getString("name"));
		return card;
	}

	/** 
	 * @Title: getHttpResponse 
	 * @Description: 查询班级圈列表
	 * @param startpage
	 * @param count
	 * @param date 班级说说的最佳时间
	 */
	public void getHttpResponse(final String startpage, final String count,
			String date,boolean isBlock) {
		// Without a network no request is sent. Message 6 shows the no-network image instead.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			Message msg = new Message();
			msg.arg1 = 6;
			mHandler.sendMessage(msg);
		} else {
			RequestParams params = new RequestParams();
			params.add("s_id", baseApplication.getSessionId());
			// Reads the static currentChild, which must be set before this screen runs a query.
			params.add("child_id", BaseApplication.currentChild.getId());
			params.add("startpage", startpage);
			params.add("count", count);
			params.add("newTime", date);
			GenericResponseHandler responseHandler = new GenericResponseHandler(
					FriendCircleActivity.this, new LoadDatahandler() {
						@Override
						public void onSuccess(PssGenericResponse data) {
							Message msg = new Message();
							// A start page of "0" selects case 1, which replaces the list. Any
							// other start page selects case 2, which appends.
							if (startpage.equals("0")) {
								msg.arg1 = 1;
							} else {
								msg.arg1 = 2;
							}
							msg.obj = data.getConcreteDataObject();
							mHandler.sendMessage(msg);
							// page is incremented only on success. A failed load-more therefore
							// retries the same page on the next scroll.
							page++;
						}

						@Override
						public void onFailure(String errorCode, String message) {
							Message msg = new Message();
							// E-6505 on a later page shows "已经加载最多" and sends obj "-1", which case
							// 5 only uses to stop loading. On the first page it sends "0" (the
							// not-found image). Any other error sends "1" (the refresh image),
							// which ErrorClickListener treats as retryable.
							if (errorCode.equals("E-6505") && !startpage.equals("0")) {
								CommonTools.showShortToast(
										FriendCircleActivity.this, "已经加载最多");
								msg.obj = "-1";
							} else if (errorCode.equals("E-6505") && startpage.equals("0")) {
								msg.obj = "0";
							}else {
								msg.obj = "1";
							}
							msg.arg1 = 5;
							mHandler.sendMessage(msg);
						}
					}, isBlock);
			HttpClientUtil.asyncPost("http://www.school-circle.example:8091/rest/circle/query/exchangelist2", params,responseHandler);
		}
	}
	
	

	/**
	 * 根据child id，获取孩子的姓名
	 * @param childId
	 * @return
	 */
	public String childNameById(String childId) {
		// Scans the application's child list in order and returns the first matching name. If no
		// id matches, it returns the placeholder text. A null childId throws.
		String childName = "no find this child's name";
		for (int i = 0; i < baseApplication.getChildList().size(); i++) {
			if (childId.equals(((Child) baseApplication.getChildList().get(i)).getId())) {
				childName = ((Child) baseApplication.getChildList().get(i)).getName();
				break;
			}
		}
		return childName;
	}

	/**
	 * 頭部返回按鈕
	 * 
	 * @param v
	 */
	public void onBackBtn(View v) {
		// A screen opened with a data string finishes with RESULT_OK. Otherwise AppManager kills
		// it. Adapter audio is stopped in both cases.
		if(isFromIntergral!=null){
		   Intent intent=new Intent();
		     setResult(RESULT_OK, intent);
		     finish();
		}else{
		AppManager.getInstance().killActivity(this);
		}
		if (friendCircleListViewAdapter != null) {
			friendCircleListViewAdapter.stopAudio(null);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isFromIntergral!=null){
				   Intent intent=new Intent();
				     setResult(RESULT_OK, intent);
				     finish();
				}else{
			 AppManager.getInstance().killActivity(this);
				}
			if (friendCircleListViewAdapter != null) {
				friendCircleListViewAdapter.stopAudio(null);
			}
		}
		// super is called even for the back key, so default back handling also runs after the
		// branch above.
		return super.onKeyDown(keyCode, event);
	}
	
	private class ErrorClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			// Finds which error image is shown by comparing the background's constant state with
			// each drawable's. Only the refresh image, shown for a generic server failure,
			// triggers a reload. The no-network image does nothing.
			if (ivError.getBackground().getCurrent()
					.getConstantState() == getResources().getDrawable(
					R.drawable.refresh).getConstantState()) {
				layError.setVisibility(View.INVISIBLE);
				getHttpResponse("0", "10", "0",true);
			} else if (ivError.getBackground().getCurrent()
					.getConstantState() == getResources().getDrawable(
					R.drawable.nowlan).getConstantState()) {

			}
		}
	};
	
	/**
	 * Builds a post request from the current child's name, gc id and nursery id plus the content
	 * and urls. It posts to the create endpoint without blocking. Success sends message 4. Failure
	 * sends -1 with no obj, so the handler shows "发送失败！" and clears refustOrMore.
	 */
	class SendRequestToPssThread extends Thread {
		private String content;
		private String urls;
		private String sid;
		private String childid;
		private Activity activity;

		public SendRequestToPssThread(String content, String urls, String sid,
				String childid, Activity activity) {
			this.content = content;
			this.urls = urls;
			this.sid = sid;
			this.childid = childid;
			this.activity = activity;
		}

		@Override
		public void run() {
			RequestParams params = new RequestParams();
			params.add("s_id", sid);
			// 对应发送者id
			params.add("child_id", childid);
			params.add("child_name", BaseApplication.getCurrentChild()
					.getName());
			params.add("gc_id", BaseApplication.getCurrentChild().getGcId());
			params.add("ou_id", BaseApplication.getCurrentChild()
					.getNurseryId());
			params.add("content", content);
			params.add("urls", urls);
			GenericResponseHandler responseHandler = new GenericResponseHandler(
					activity, new LoadDatahandler() {
						@Override
						public void onSuccess(PssGenericResponse data) {
							Message msg = new Message();
							msg.arg1 = 4;
							mHandler.sendMessage(msg);
						}

						@Override
						public void onFailure(String error, String message) {
							Message msg = new Message();
							msg.arg1 = -1;
							mHandler.sendMessage(msg);
							}
					}, false);
			HttpClientUtil.asyncPost("http://www.school-circle.example:8091/rest/circle/create/exchange4",
					params, responseHandler);

		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the text (1000) and video (1001) posting screens reload the first page on
		// RESULT_OK. Any other result leaves the list as it is.
		if(requestCode==1000 && resultCode == Activity.RESULT_OK){
			page = 0;
			getHttpResponse("0", "10", "0",true);
		}else if(requestCode==1001 && resultCode == Activity.RESULT_OK){
			page = 0;
			getHttpResponse("0", "10", "0",true);
		}
	}
	
}
