/*
 * Shows one diary entry, whose text, author, day, counters and images come from the launching
 * intent, as the first row of a pull-up list, followed by pages of comments fetched from the
 * server. Network replies reach the screen through mHandler as messages tagged by arg1 and arg2,
 * where they append comments, advance the page counter and re-arm loading. New comments and
 * praises are added to the local state first, then posted to the server. The entry's images sit in
 * a grid inside the header row and can be opened in a viewer or deleted. The praise made on this
 * screen is handed back to the caller when the screen closes.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.GlobalVariables;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.DiaryResource;
import com.valritia.productions.gardenworld.maa.entity.ImgInfo;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideGridView;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.UiThread;

public class DailyBabyShowActivity extends BaseActivity implements XListView.IXListViewListener{
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat01 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),dateFormat02 = new SimpleDateFormat("yyyy-MM-dd");
	/**评论LISTVIEW*/
	private XListView lsvComment;
	/**评论ADAPTER*/
	private CommentAdapter commentAdapter;
	/**评论数据集合*/
	private ArrayList<HashMap<String, String>> commentArrayList;
	/**评论输入框*/
	private EditText etComment;
	/**输入框布局*/
	private LinearLayout ll_input;
	/**
	 * Set only when the comment-count label is tapped; sendComment closes the keyboard through it
	 * only if that has happened.
	 */
	private InputMethodManager imm;
	private String headUrl, userName,content,day,accId;
	/**更多相关*/
	private TextView tvTitle,tvMore;
	private LinearLayout layMore;
	/**
	 * Image list parsed from the "resource" extra; the grid adapter is built on this same list
	 * object, and deleteimg removes entries from it.
	 */
	private List<ImgInfo> datas = null;
	/**
	 * commentFlag is true only after a comment request has finished, which stops overlapping page
	 * loads; isPraise means the user has already praised, and newPraise means the praise was made
	 * on this screen.
	 */
	private boolean commentFlag = false,isPraise = false,newPraise = false;
	/**日记ID*/
	private String  infoId;
	/**评论当前页码*/
	private int currentComment = 0;
	/**评论多少次*/
	private int commentCounts = 0;
	/**点赞多少次*/
	private int praiseCounts = 0;
	/**是否公开：点击此条日记后的图标*/
	private ImageView ivLock;
	/**
	 * A value of 0 marks a private entry; the comment label then refuses to open the input bar.
	 */
	private int isOpen;
	private boolean showMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dailybabyshow);
		findViewById();
		initView();
	}
	@Override
	protected void findViewById() {
		lsvComment = (XListView) findViewById(R.id.lsvComment);
		etComment = (EditText) findViewById(R.id.etComment);
		ll_input = (LinearLayout)findViewById(R.id.ll_input);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		layMore = (LinearLayout)findViewById(R.id.layMore);
		tvMore = (TextView)findViewById(R.id.tvMore);
		ivLock = (ImageView)findViewById(R.id.ivLock);
	}
	@Override
	protected void initView() {
		// Called again from onActivityResult, so every field here is re-read from the intent and
		// the list and adapters are rebuilt.
		infoId = getIntent().getStringExtra("id");
		accId = getIntent().getStringExtra("accId");
		headUrl = getIntent().getStringExtra("img");
		userName = getIntent().getStringExtra("name");
		content = getIntent().getStringExtra("content");
		day = getIntent().getStringExtra("day");
		isOpen = getIntent().getIntExtra("isOpen", 1);
		showMore = getIntent().getBooleanExtra("showMore", false);
		commentCounts = getIntent().getIntExtra("commentTimes", 0);
		praiseCounts = getIntent().getIntExtra("praiseTimes", 0);
		// With showMore the "more" link is active and the lock is hidden; otherwise the link is
		// hidden and the lock appears only for a private entry (isOpen 0).
		if(showMore){
			layMore.setEnabled(true);
			tvMore.setVisibility(View.VISIBLE);
			ivLock.setVisibility(View.GONE);
		}else{
			if(getIntent().getIntExtra("isOpen", 1) == 0){
				tvMore.setVisibility(View.GONE);
				ivLock.setVisibility(View.VISIBLE);
			}else{
				tvMore.setVisibility(View.GONE);
				ivLock.setVisibility(View.GONE);
			}
			layMore.setEnabled(false);
		}
		//--------获取评论信息--------
		requestCommentByInfoId(infoId,currentComment+"", 15+"");
		DiaryResource diaryResource = getIntent().getParcelableExtra("resource");
		// Without the extra, datas stays null and the grid shows no cells, because
		// gridviewadapter.getCount returns 0 for null.
		if(diaryResource != null)
		datas = JSONArray.parseArray(diaryResource.getValue(),ImgInfo.class);
		gadapter = new gridviewadapter(datas);
		commentAdapter = new CommentAdapter();
		commentArrayList = new ArrayList<HashMap<String,String>>();
		lsvComment.setAdapter(commentAdapter);
		lsvComment.setXListViewListener(this);
		// Only pull-up loading is enabled, so onRefresh is never needed; onLoadMore fetches the
		// next page.
		lsvComment.setPullLoadEnable(true);
		lsvComment.setPullRefreshEnable(false);
		// Both flags are false, so images go on loading while the list scrolls or flings.
		lsvComment.setOnScrollListener(new PauseOnScrollListener(imageLoader,false, false));
		
	}

	/**
	 * Parses one page reply. isPraise is only ever switched to true here, when the field equals
	 * "1". Comments are appended in server order, so pages build up one after another below the
	 * header.
	 */
	public void initCommentData(String dataString){
		JSONObject jsonObject = JSONObject.parseObject(dataString);
		if(jsonObject.containsKey("isPraise") && jsonObject.getString("isPraise").equals("1"))
			isPraise = true;
		JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("diaryinfos"));
		for(int i=0;i< jsonArray.size();i++){
			// Entries with missing or empty content are skipped, so a page of 15 records can add
			// fewer than 15 rows.
			if(!jsonArray.getJSONObject(i).containsKey("content") || StringUtils.isEmpty(jsonArray.getJSONObject(i).getString("content"))){
				continue;
			}
			HashMap<String, String> itemMap_ = new HashMap<String, String>();
			itemMap_.put("content", jsonArray.getJSONObject(i).getString("content"));
			itemMap_.put("senderName", jsonArray.getJSONObject(i).getString("senderName"));
			// Stored in the same pattern that getView parses back, whose characters 11 to 16 give
			// the HH:mm time.
			itemMap_.put("sendtime", dateFormat01.format(jsonArray.getJSONObject(i).getDate("sendtime")));
			itemMap_.put("id", jsonArray.getJSONObject(i).getString("id"));
			commentArrayList.add(itemMap_);
		}
		commentAdapter.notifyDataSetChanged();
	}
	/**
	 * Returns the launching intent with isPraise set to newPraise, so the caller learns whether a
	 * praise was made here; onKeyDown does the same for the back key.
	 */
	public void onBackBtn(View v) {
		Intent intent =getIntent();
		intent.putExtra("isPraise", newPraise);
		setResult(RESULT_OK, intent);
		finish();
	}
	@Override
	public void onRefresh() {
	}
	@Override
	public void onLoadMore() {
		// Ignored until the previous request has come back, since onLoad is the only place that
		// sets commentFlag again.
		if(commentFlag){
			commentFlag = false;
			loadMoreInBackground();
		}
	}
	@UiThread
	void loadMoreInBackground(){
		requestCommentByInfoId(infoId,currentComment+"", 15+"");
	}
	/**
	 * Runs on every successful page and on a failed load, so the list's loading footer always
	 * stops and pull-up is allowed again.
	 */
	private void onLoad() {
		commentFlag = true;
		lsvComment.stopRefresh();
		lsvComment.stopLoadMore();
		lsvComment.setRefreshTime("刚刚");
	}
	/**发送评论*/
	public void sendComment(View v){
		// Checks the privacy flag from the intent directly rather than the isOpen field; the two
		// match unless initView has not run.
		if(getIntent().getIntExtra("isOpen", 1) == 0){
			CommonTools.showShortToast(DailyBabyShowActivity.this, "未公开不能评论");
		}else{
		if(imm != null)
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		ll_input.setVisibility(View.GONE);
		// Hides the input bar before validating, so an empty comment closes the bar and shows a
		// toast.
		if(StringUtils.isEmpty(etComment.getText().toString())){
			CommonTools.showShortToast(DailyBabyShowActivity.this, "评论不可以为空！");
		}else{
			HashMap<String, String> commentHashMap = new HashMap<String, String>();
			commentHashMap.put("sendtime", dateFormat01.format(new Date(System.currentTimeMillis())));
			commentHashMap.put("senderName", baseApplication.getUsernickname());
			commentHashMap.put("content", etComment.getText().toString());
			// The new comment goes to index 0, which shows at list position 1, just below the
			// header. It has no "id" key and uses the current user's nickname. It is shown before
			// the server call, and a failed post only shows the arg2 1 toast.
			commentArrayList.add(0, commentHashMap);
			commentAdapter.notifyDataSetChanged();
			requestAddComment(infoId, etComment.getText().toString(), "0");
			// Raising the counter and notifying again rebinds the header, so the label reads the
			// new count.
			commentCounts ++;
			commentAdapter.notifyDataSetChanged();
		}
		}
	}
	
	/**
	 * Any touch the child views do not consume hides the keyboard and the input bar, and is always
	 * reported as handled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		ll_input.setVisibility(View.GONE);
		return true;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful result for request code 1 resets paging to page 0 and rebuilds the screen
		// from the intent, dropping the comments already loaded.
		if(requestCode == 1 && RESULT_OK == resultCode){
			currentComment = 0;
			initView();
		}
	}
	public void requestCommentByInfoId(String infoId,String pagenum,String count) {

		RequestParams params = new RequestParams();
		// An empty session id is sent when the user is not logged in, so comments can still be
		// read.
		params.add("s_id", StringUtils.isEmpty(baseApplication.getSessionId()) ? "" : baseApplication.getSessionId());
		params.add("info_id", infoId);
		params.add("pagenum", pagenum);
		params.add("count", count);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						Message msg = new Message();
						// arg1 1 marks a page reply whose payload is the data content, which may
						// be null; arg1 -1 with arg2 0 marks a failed page load.
						msg.arg1 = 1;
						msg.obj = data.getDataContent();
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String error, String message) {
						Message msg = new Message();
						msg.arg1 = -1;
						msg.arg2 = 0;
						mHandler.sendMessage(msg);
					}

				}, false);
		HttpClientUtil.asyncPost("http://www.app.example:8091/rest/query/comment/byinfoid", params,
				responseHandler);
	}
	/**添加评论或点赞*/
	public void requestAddComment(String infoId,String content,String praise) {

		RequestParams params = new RequestParams();
		params.add("info_id", infoId);
		params.add("s_id", baseApplication.getSessionId());
		params.add("content", content);
		params.add("praise", praise);

		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
			}

			@Override
			public void onFailure(String error, String message) {
				Message msg = new Message();
				msg.arg1 = -1;
				msg.arg2 = 1;
				mHandler.sendMessage(msg);
			}
		}, false);
		HttpClientUtil.asyncPost("http://www.app.example:8091/rest/add/comment", params, responseHandler);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent =getIntent();
			intent.putExtra("isPraise", newPraise);
			setResult(RESULT_OK, intent);
			finish();
		}
		// After finishing, the key is still passed to the superclass handling.
		return super.onKeyDown(keyCode, event);
	}
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				onLoad();
				if (msg.obj == null)
					return;
				initCommentData(msg.obj.toString());
				currentComment++;
			}
			if (msg.arg1 == -1) {
				switch (msg.arg2) {
				case 0:
					CommonTools.showShortToast(DailyBabyShowActivity.this, "获取数据失败！");
					onLoad();
					break;
				// A failed add does not call onLoad, because it is not tied to a pending page
				// load.
				case 1:
					CommonTools.showShortToast(DailyBabyShowActivity.this, "操作失败！");
					break;
				default:
					break;
				}
			}
		}
	};
	/**点击更多进更多界面*/
	public void onMore(View v){
		// Only active in showMore mode; passes the account id and the current title text to the
		// next screen.
		if(showMore){
			Intent intent = new Intent(DailyBabyShowActivity.this,StartBabyMoreActivity.class);
			intent.putExtra("accId", accId);
			intent.putExtra("title", tvTitle.getText());
			startActivity(intent);
		}
	}

	/**
	 * Row 0 is the diary header and comment i sits at row i + 1, so getCount adds one. For
	 * example, 3 comments give 4 rows, and row 2 shows commentArrayList.get(1).
	 */
	class CommentAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return commentArrayList.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewItemHolder viewItemHolder;
			if (convertView == null) {
				// One layout holds both the header part (llTop) and the comment part (llItem).
				// Each bind switches their visibility, because a recycled view can come from
				// either kind of row.
				convertView = LayoutInflater.from(DailyBabyShowActivity.this).inflate(R.layout.listview_comment, null);
				viewItemHolder = new ViewItemHolder();
				viewItemHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				viewItemHolder.tvComment = (TextView) convertView.findViewById(R.id.tvComment);
				viewItemHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
				viewItemHolder.ivUserHead = (ImageView) convertView.findViewById(R.id.ivUserHead);
				viewItemHolder.tvDate2 = (TextView)convertView.findViewById(R.id.tvDate2);
				viewItemHolder.tvUserName = (TextView)convertView.findViewById(R.id.tvUserName);
				viewItemHolder.llTop = (LinearLayout)convertView.findViewById(R.id.llTop);
				viewItemHolder.llItem = (LinearLayout)convertView.findViewById(R.id.llItem);
				viewItemHolder.gvMuchimg = (UnSlideGridView)convertView.findViewById(R.id.gvMuchimg);
				viewItemHolder.tvCommentTimes = (TextView)convertView.findViewById(R.id.tvCommentTimes);
				viewItemHolder.tvAgree  = (TextView)convertView.findViewById(R.id.tvAgree);
				viewItemHolder.ivAgree = (ImageView)convertView.findViewById(R.id.ivAgree);
				viewItemHolder.tvContent = (TextView)convertView.findViewById(R.id.tvContent);
				convertView.setTag(viewItemHolder);
			}else{
				viewItemHolder = (ViewItemHolder) convertView.getTag();
			}
			if(position == 0){
				viewItemHolder.llTop.setVisibility(View.VISIBLE);
				viewItemHolder.llItem.setVisibility(View.GONE);
				final ViewItemHolder holder = viewItemHolder;
				// The default head image is shown while loading and after a failure or cancel; a
				// loaded image is cropped to a circle.
				imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+headUrl, viewItemHolder.ivUserHead, headOptions,new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						holder.ivUserHead.setImageResource(R.drawable.defult_head);
					}
					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						holder.ivUserHead.setImageResource(R.drawable.defult_head);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						holder.ivUserHead.setImageBitmap(ImageTool.transformCircle(loadedImage));
					}
					
					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						holder.ivUserHead.setImageResource(R.drawable.defult_head);
					}
				});
				viewItemHolder.gvMuchimg.setAdapter(gadapter);
				viewItemHolder.tvDate2.setText(day);
				viewItemHolder.tvUserName.setText(userName);
				viewItemHolder.tvContent.setText(content);
				viewItemHolder.tvCommentTimes.setText("评论("+commentCounts+")");
				viewItemHolder.tvAgree.setText("点赞("+praiseCounts+")");
				// Listeners are attached again on every bind of row 0, replacing the earlier ones.
				viewItemHolder.tvCommentTimes.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(StringUtils.isEmpty(baseApplication.getSessionId())){
							CommonTools.showShortToast(DailyBabyShowActivity.this, GlobalVariables.UNLLOGIN);
						}else{
							if(isOpen == 0){
								CommonTools.showShortToast(DailyBabyShowActivity.this, "未公开不能点赞");
							}else{
								ll_input.setVisibility(View.VISIBLE);
								// Keeps the input manager so that sendComment can toggle the
								// keyboard closed again.
								imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
								etComment.setText("");
								etComment.setFocusable(true);
								etComment.setFocusableInTouchMode(true);
								etComment.requestFocus();
								etComment.findFocus();
							}
						}
					}
				});
				viewItemHolder.tvAgree.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if(StringUtils.isEmpty(baseApplication.getSessionId())){
							CommonTools.showShortToast(DailyBabyShowActivity.this, GlobalVariables.UNLLOGIN);
						}else{
							// The praise icon is set on every tap, but the count changes only on
							// the first praise, while isPraise is still false.
							holder.ivAgree.setImageResource(R.drawable.qzone_picviewer_bottom_praise_icon);
							String agreeString_ = holder.tvAgree.getText().toString().trim();
							if(!isPraise){
								isPraise = true;
								newPraise = true;
								// "点赞(" has three characters, so any label with a number is at
								// least 5 long. The number between the brackets is parsed and
								// incremented, so "点赞(7)" becomes "点赞(8)". The
								// notifyDataSetChanged below then rebinds the header from
								// praiseCounts.
								if(agreeString_.length() >= 5){
									holder.tvAgree.setText("点赞("+(Integer.parseInt(agreeString_.substring(agreeString_.indexOf("(") +1, agreeString_.lastIndexOf(")"))) + 1)+")");
								}else{
									holder.tvAgree.setText("点赞(1)");
								}
								praiseCounts ++;
								CommentAdapter.this.notifyDataSetChanged();
								requestAddComment(infoId, "", "1");
							
							}
						}
					}
				});
				// Keeps the praised icon after rebinds and after a page reply reported isPraise.
				if(isPraise)
				viewItemHolder.ivAgree.setImageResource(R.drawable.qzone_picviewer_bottom_praise_icon);
			}else{
				viewItemHolder.llTop.setVisibility(View.GONE);
				viewItemHolder.llItem.setVisibility(View.VISIBLE);
				// The index is shifted by one to step over the header row.
				viewItemHolder.tvName.setText(commentArrayList.get(position - 1).get("senderName")+": ");
				viewItemHolder.tvComment.setText(commentArrayList.get(position - 1).get("content"));
				String dateString_= commentArrayList.get(position - 1).get("sendtime");
				// The send day is compared with today, yesterday and the day before; a match shows
				// that word plus HH:mm, and any other day shows the full stored timestamp.
				if(!StringUtils.isEmpty(dateString_)){
					Calendar calendarCurrent = Calendar.getInstance();
					try {
						String dateString2_ = dateFormat02.format(dateFormat01.parse(dateString_));
						// Formatting and parsing with the day-only pattern moves the calendar to
						// midnight today, so the day steps below compare whole days.
						calendarCurrent.setTime(dateFormat02.parse(dateFormat02.format(System.currentTimeMillis())));
						String time_ = dateString_.substring(11, 16);
						String toString_ = dateFormat02.format(calendarCurrent.getTime());
						calendarCurrent.add(Calendar.DAY_OF_MONTH, -1);
						String yesString_ = dateFormat02.format(calendarCurrent.getTime());
						calendarCurrent.add(Calendar.DAY_OF_MONTH, -1);
						String yesbeforeString_ = dateFormat02.format(calendarCurrent.getTime());
						calendarCurrent.add(Calendar.DAY_OF_MONTH, 1);
						if(dateString2_.equals(toString_))
							viewItemHolder.tvDate.setText("今天 "+time_);
						else if(dateString2_.equals(yesString_))
							viewItemHolder.tvDate.setText("昨天 "+time_);
						else if(dateString2_.equals(yesbeforeString_))
							viewItemHolder.tvDate.setText("前天 "+time_);
						else 
							viewItemHolder.tvDate.setText(dateString_);
					}catch (Exception e) {
						// An unparsable or too short send time, like an empty one, shows the
						// unknown placeholder.
						viewItemHolder.tvDate.setText("不详 --:--");
					}
				}else{
					viewItemHolder.tvDate.setText("不详 --:--");
				}
			}
			return convertView;
		}
		
		class ViewItemHolder {
			TextView tvName;
			TextView tvComment;
			TextView tvDate;
			ImageView ivUserHead;
			TextView tvDate2;
			TextView tvUserName;
			LinearLayout llTop;
			LinearLayout llItem;
			UnSlideGridView gvMuchimg;
			TextView tvCommentTimes;
			TextView tvAgree;
			TextView tvContent;
			ImageView ivAgree;
		}
	}
	private gridviewadapter gadapter;
	/**
	 * Fills the image grid in the header row. It keeps its own reference to the image list, which
	 * updateAdapter replaces after a deletion.
	 */
	private class gridviewadapter extends BaseAdapter {
		private List<ImgInfo> datas;

		public gridviewadapter(List<ImgInfo> datas) {
			this.datas = datas;
		}

		private void updateAdapter(List<ImgInfo> datas) {    
			this.datas = datas;
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int index) {
			return datas.get(index);
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(DailyBabyShowActivity.this).inflate(R.layout.friendcircle_cotent_much_img, parent, false);
				holder = new Holder();
				holder.imgContentItem = (ImageView) convertView.findViewById(R.id.imageView1);
				// Each cell is one third of the inherited width value wide and one quarter of it
				// high.
				FrameLayout.LayoutParams paramsItemImg = new FrameLayout.LayoutParams(width /3, width /4);
				holder.imgContentItem.setLayoutParams(paramsItemImg);
				holder.delete_img = (TextView) convertView.findViewById(R.id.delete_img);
				holder.imgContentItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			// Listeners are attached again on every bind so that they capture the current
			// position. Any exception during binding is swallowed and the view is returned as it
			// is.
			try {
				holder.delete_img.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Deletes by the entry's info id and the position captured at bind time.
						// The grid is refreshed afterwards, so later cells bind again with their
						// new positions.
						deleteimg(datas.get(position).getInfoId(), position);
					}
				});
				holder.imgContentItem.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent01 = new Intent(DailyBabyShowActivity.this,
								ShowImageViewOne.class);
						// The viewer gets the tapped index together with the full URL list, so it
						// can open at that image and page through the others.
						intent01.putExtra("index", position);
						Bundle bundle = new Bundle();
						ArrayList<String> lsUrl = new ArrayList<String>();
						try {
							for (int i = 0; i < datas.size(); i++) {
								lsUrl.add(UrlConstants.DOWNLOAD_IMG+datas.get(i).getUrl());
							}
							bundle.putStringArrayList("lsUrl", lsUrl);
							intent01.putExtras(bundle);
							startActivity(intent01);
						} catch (IndexOutOfBoundsException e) {
							CommonTools.showShortToast(DailyBabyShowActivity.this, "图片加载错误001，请刷新");
						}catch (NullPointerException  e) {
							CommonTools.showShortToast(DailyBabyShowActivity.this, "图片加载错误002，请刷新");
						}
					}
				});

				imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+datas.get(position).getUrl(),holder.imgContentItem, options);
			} catch (Exception e) {
			}
			return convertView;
		}

		class Holder {
			ImageView imgContentItem;
			TextView delete_img;

		}
	}

	/**
	 * 删除图片
	 */
	public void deleteimg(String infoId,final int position) {
		RequestParams params = new RequestParams();
		params.add("infoid", infoId);
		params.add("sid", baseApplication.getSessionId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				DailyBabyShowActivity.this, new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						CommonTools.showShortToast(DailyBabyShowActivity.this, "删除图片成功");
						datas.remove(position);
						gadapter.updateAdapter(datas);
					}

					@Override
					public void onFailure(String error, String message) {
						CommonTools.showShortToast(DailyBabyShowActivity.this, message);

					}

				}, false);
		HttpClientUtil.asyncPost("http://www.app.example:8091/rest/diary/delete/info", params,
				responseHandler);
	}
}
