/*
 * Shows one message thread between the user and a receiver and lets the user post new replies to
 * it. onCreate reads the thread's details from the launching Intent and seeds the list with the
 * opening letter, then loads page 1 of replies through getCommunicationDtl. Pull-to-refresh,
 * load-more and send all add entries to the same shared chatList, and the mapTopic id set stops
 * any reply from appearing twice. ChatAdapter draws each ChatEntity as a left bubble (incoming) or
 * a right bubble (the user's own).
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 信件详细页面
 */
public class ExchangeReplyActivity extends BaseActivity implements XListView.IXListViewListener {

	private EditText contentEditText = null;// 发送的内容

	private ChatAdapter chatAdapter = null;

	/**
	 * Backing list shared by reference with ChatAdapter. Index 0 always holds the opening letter
	 * added in findViewById, which is why refreshed pages are inserted at index 1.
	 */
	private List<ChatEntity> chatList = new ArrayList<ChatEntity>();

	private XListView chatListView = null;// 所有的聊天记录

	private String topic, content, receiverName;// 话题主题+内容

	private String topicID, nurseryID;// 话题ID+nurseryID

	private TextView textTitle;// 话题

	private Button sendButton;// 发送按钮

	private ImageView imageView;

	private DisplayImageOptions ImgOptions;

	private String senderName;// 发送者姓名

	private String senderTime;

	private String myImgUrl;

	private String teacherImgUrl;

	/**
	 * Set of communicatedtl_id values already placed in chatList, used as a duplicate filter.
	 * Loads add the ids they accept, and send adds the id the server returns.
	 */
	private Map<String, Boolean> mapTopic = new HashMap<String, Boolean>();

	/**
	 * Page number for the next pull-to-refresh. It starts at 1 for the first load, and onRefresh
	 * increments it before each request.
	 */
	private int startPage = 1;

	/**
	 * Page size sent as the count parameter on every query.
	 */
	private int count = 10;

	/**
	 * Extras must be read before findViewById runs, because the seeded opening entry uses
	 * senderTime, content and senderName. The first network load starts only after the views and
	 * adapter exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_mailchat);
		senderName = baseApplication.getUsernickname();
		myImgUrl = UrlConstants.DOWNLOAD_IMG + baseApplication.getUserImg();
		Intent getTopic = getIntent();
		topicID = getTopic.getStringExtra("topicId");
		topic = getTopic.getStringExtra("topic");
		content = getTopic.getStringExtra("content");
		nurseryID = getTopic.getStringExtra("nurseryID");
		receiverName = getTopic.getStringExtra("receiverName");
		senderTime = getTopic.getStringExtra("senderTime");
		teacherImgUrl = UrlConstants.DOWNLOAD_IMG + getTopic.getStringExtra("teacherImg");
		// Avatar options: disk cache only, with RGB_565 and power-of-two sampling to keep decoded
		// bitmaps small. ChatAdapter uses these options for every head image.
		ImgOptions = new DisplayImageOptions.Builder().cacheInMemory(false)
				.cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		contentEditText = (EditText) findViewById(R.id.chatcontent);
		sendButton = (Button) findViewById(R.id.sendchatBtn);
		textTitle = (TextView) findViewById(R.id.newmail);
		imageView = (ImageView) findViewById(R.id.imageView1);
		// Square header image whose side is one thirteenth of width. For example, a width of 1080
		// gives 83 pixels, because integer division truncates.
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				width / 13, width / 13);
		imageView.setLayoutParams(imgParams);
		// The opening letter is always shown as the user's own outgoing message with the user's
		// name and avatar, whatever the server later returns.
		ChatEntity entity = new ChatEntity();
		entity.setChatTime(senderTime);
		entity.setComeMsg(false);
		entity.setUserName(senderName);
		entity.setUserImage(myImgUrl);
		entity.setContent(content);
		chatList.add(entity);
		textTitle.setText(topic);

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Blank input only shows a toast. Whitespace-only text is not blank here, so it is
				// still sent.
				if (!contentEditText.getText().toString().equals(""))
					send();
				else {
					CommonTools.showShortToast(ExchangeReplyActivity.this,"内容为空");
				}
			}
		});

		chatListView = (XListView) findViewById(R.id.chatlistview);
		chatAdapter = new ChatAdapter(this, chatList);
		chatListView.setAdapter(chatAdapter);
		chatListView.setXListViewListener(this);
		chatListView.setPullLoadEnable(true);
		chatListView.setPullRefreshEnable(true);
	}

	/**
	 * First load: page startPage (1), count 10, direction 0, with an empty tip string.
	 */
	@Override
	protected void initView() {
		getCommunicationDtl(nurseryID, topicID, startPage + "",
				count + "", 0, "");
	}

	/**
	 * 获取话题的所有回复
	 * 
	 * @param nursery_id
	 * @param topic_id
	 * @param startpage
	 * @param count
	 * @param direction
	 */
	@SuppressWarnings("unchecked")
	protected void getCommunicationDtl(final String nursery_id,
			final String topic_id, final String startpage, final String count,
			final Integer direction, final String tip) {
		// Fetches one page of replies and merges it into chatList according to direction. A
		// direction of -1 appends at the end, 0 appends in order for the first load, and 1 inserts
		// after the opening letter. Both callbacks end any running refresh or load-more animation.
		LoadDatahandler datahandler = new LoadDatahandler() {
			public void onSuccess(PssGenericResponse data) {
				if (null != data && null != data.getConcreteDataObject()) {
					// Expects the response payload to be a list of maps, one per reply.
					List<Map<String, Object>> jsonarray = (List<Map<String, Object>>) data
							.getConcreteDataObject();
					if (jsonarray.size() > 0) {
						switch (direction) {
						case -1:
							List<ChatEntity> tempList = new ArrayList<ChatEntity>();
							for (int i = 0; i < jsonarray.size(); i++) {
								Map<String, Object> tempMap = jsonarray.get(i);
								String comDtlId = CommonTools.getStringByMap(tempMap, "communicatedtl_id");
								// Replies whose id is already in mapTopic are skipped. Load-more
								// always re-requests page 1, so usually only replies posted since
								// then get through.
								if(!mapTopic.containsKey(comDtlId)){
									ChatEntity chatEntity = new ChatEntity();
									String sendContent = CommonTools.getStringByMap(tempMap, "communicatedtl_content");
									// Keeps the first 19 characters, the length of a "yyyy-MM-dd
									// HH:mm:ss" stamp. A shorter value would throw
									// StringIndexOutOfBoundsException.
									String sendtime = CommonTools.getStringByMap(tempMap, "communicatedtl_sendtime").substring(0, 19);
									// A sendtype of "0" marks the user's own message (right
									// bubble). Any other value is treated as the receiver's reply
									// (left bubble).
									if (CommonTools.getStringByMap(tempMap, "communicatedtl_sendtype").equals("0")) {
										chatEntity.setComeMsg(false);
										chatEntity.setUserImage(myImgUrl);
										chatEntity.setUserName(senderName);
									} else {
										chatEntity.setComeMsg(true);
										chatEntity.setUserImage(teacherImgUrl);
										chatEntity.setUserName(receiverName);
									}
									chatEntity.setContent(sendContent);
									chatEntity.setChatTime(sendtime);
									tempList.add(chatEntity);
									mapTopic.put(comDtlId, true);
								}
							}
							// The adapter is notified only when something new was added.
							if (tempList.size() > 0) {
								chatList.addAll(tempList);
								chatAdapter.notifyDataSetChanged();
							}
							break;
						// Initial load: unseen replies are appended directly after the opening
						// letter, and the adapter is notified even when all of them were
						// duplicates.
						case 0:
							for (int i = 0; i < jsonarray.size(); i++) {
								ChatEntity chatEntity = new ChatEntity();
								Map<String, Object> tempMap = jsonarray.get(i);
								String comDtlId = CommonTools.getStringByMap(tempMap, "communicatedtl_id");
								String sendContent = CommonTools.getStringByMap(tempMap, "communicatedtl_content");
								String sendtime = CommonTools.getStringByMap(tempMap, "communicatedtl_sendtime").substring(0, 19);
								String userType = CommonTools.getStringByMap(tempMap, "communicatedtl_sendtype");
								// 防止信件列表重复
								if (!mapTopic.containsKey(comDtlId)) {
									if (userType.equals("0")) {
										chatEntity.setComeMsg(false);
										chatEntity.setUserImage(myImgUrl);
										chatEntity.setUserName(senderName);
									} else {
										chatEntity.setComeMsg(true);
										chatEntity.setUserImage(teacherImgUrl);
										chatEntity.setUserName(receiverName);
									}
									chatEntity.setContent(sendContent);
									chatEntity.setChatTime(sendtime);
									chatList.add(chatEntity);
									mapTopic.put(comDtlId, true);
								}
							}
							chatAdapter.notifyDataSetChanged();
							break;
						// Refresh: unseen replies are collected first and then inserted as one
						// block.
						case 1:
							List<ChatEntity> tempList1 = new ArrayList<ChatEntity>();
							for (int i = 0; i < jsonarray.size(); i++) {
								Map<String, Object> tempMap = jsonarray.get(i);
								String comDtlId = CommonTools.getStringByMap(tempMap, "communicatedtl_id");
								if(!mapTopic.containsKey(comDtlId)){
									ChatEntity chatEntity = new ChatEntity();
									String sendContent = CommonTools.getStringByMap(tempMap, "communicatedtl_content");
									String sendtime = CommonTools.getStringByMap(tempMap, "communicatedtl_sendtime").substring(0, 19);
									if (CommonTools.getStringByMap(tempMap, "communicatedtl_sendtype").equals("0")) {
										chatEntity.setComeMsg(false);
										chatEntity.setUserImage(myImgUrl);
										chatEntity.setUserName(senderName);
									} else {
										chatEntity.setComeMsg(true);
										chatEntity.setUserImage(teacherImgUrl);
										chatEntity.setUserName(receiverName);
									}
									chatEntity.setContent(sendContent);
									chatEntity.setChatTime(sendtime);
									tempList1.add(chatEntity);
									mapTopic.put(comDtlId, true);
								}
							}
							if (tempList1.size() > 0) {
								// Inserting at index 1 places this page between the opening letter
								// and every reply loaded earlier. For example, page 2 goes ahead
								// of page 1's replies.
								chatList.addAll(1, tempList1);
								chatAdapter.notifyDataSetChanged();
							}
							break;
						}
					} else {
						// An empty page shows the caller's tip as a toast. The initial load passes
						// an empty tip.
						CommonTools.showShortToast(ExchangeReplyActivity.this,tip);
					}
				}
				// Runs for a null payload too, so the list's indicators never stay spinning after
				// a response.
				chatListView.stopLoadMore();
				chatListView.stopRefresh();
			}

			public void onFailure(String error, String message) {
				chatListView.stopLoadMore();
				chatListView.stopRefresh();
			}
		};
		// The request uses the activity's nurseryID and topicID fields, not the nursery_id and
		// topic_id parameters.
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("nursery_id", nurseryID);
		params.add("communicate_id", topicID);
		params.add("startpage", startpage);
		params.add("count", count);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				ExchangeReplyActivity.this, datahandler);
		HttpClientUtil.asyncPost("http://www.api-host.example:8091/rest/communicate/query/communicationdtls", params,
				responseHandler);
	}

	/**
	 * 点击返回
	 * 
	 * @param v
	 */
	public void onBackBtn(View v) {
		// Closes this screen through AppManager's activity stack.
		AppManager.getInstance().killTopActivity();
	}
	   @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// The back key removes the top activity through AppManager, and the event is still
			// passed to super.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				AppManager.getInstance().killTopActivity();
			}
			return super.onKeyDown(keyCode, event);
		}
	/**
	 * 聊天消息发送
	 */
	private void send() {
		// Text captured at send time, so the success callback can add exactly what was posted even
		// if the field changed since.
		final String sentContent = contentEditText.getText().toString();
		LoadDatahandler datahandler = new LoadDatahandler() {
			@SuppressLint("SimpleDateFormat")
			public void onSuccess(PssGenericResponse data) {
				if (null != data && null != data.getConcreteDataObject()) {
					@SuppressWarnings("unchecked")
					Map<String, String> dataObj = (Map<String, String>) data
							.getConcreteDataObject();
					// The local entry takes the device's current time in the same 19-character
					// format that loaded replies are cut to.
					Date currentTime = new Date();
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					ChatEntity chatEntity = new ChatEntity();
					chatEntity.setChatTime(formatter.format(currentTime));
					chatEntity.setContent(sentContent);
					chatEntity.setComeMsg(false);
					chatEntity.setUserName(senderName);
					chatEntity.setUserImage(myImgUrl);
					chatList.add(chatEntity);
					chatAdapter.notifyDataSetChanged();
					// Scrolls to the newly added last row.
					chatListView.setSelection(chatList.size() - 1);
					// The field is cleared only if it still holds the sent text, so anything typed
					// while the request was running is kept.
					if (contentEditText.getText().toString().equals(sentContent))
						contentEditText.setText("");
					// Records the server's id for the new reply, so a later load-more of page 1
					// does not add it a second time.
					mapTopic.put(dataObj.get("communicatedtl_id").toString(), true);
				}
			}
			// On failure nothing is added to the list and the input is left as it was.
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(ExchangeReplyActivity.this, message);
			}
		};
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("nursery_id", nurseryID);
		params.add("communicate_id", topicID);
		params.add("communicatedtl_content", contentEditText.getText().toString());
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, datahandler);
		HttpClientUtil.asyncPost("http://www.api-host.example:8091/rest/communicate/create/communicationdtl",
				params, responseHandler);
	}

	/**
	 * Each pull requests the next page, whatever the previous result was. After an empty page,
	 * startPage stays advanced, so the next pull asks for the page after it.
	 */
	@Override
	public void onRefresh() {
		startPage+=1;
		getCommunicationDtl(nurseryID, topicID,
				startPage + "", count + "", 1, "全部对话加载完毕");
	}

	/**
	 * Always asks for page 1 and appends only the unseen replies, which picks up messages that
	 * arrived after the first load.
	 */
	@Override
	public void onLoadMore() {
		getCommunicationDtl(nurseryID, topicID,1 + "", count + "",
				-1, "已经是最新对话");
	}

	/**
	 * Adapter with two row types sharing one layout, where each row shows either its left or its
	 * right bubble.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	private class ChatAdapter extends BaseAdapter {

		private Context context = null;

		/**
		 * The same list object as the activity's chatList, so outer changes appear after
		 * notifyDataSetChanged.
		 */
		private List<ChatEntity> chatList = null;

		private LayoutInflater inflater = null;

		/**
		 * View type values 0 and 1 must stay below getViewTypeCount (2) for the recycler.
		 */
		private int COME_MSG = 0;// 别人发来的消息

		private int TO_MSG = 1;// 我发出的消息

		private class ChatHolder {
			LinearLayout layLeft;
			LinearLayout layRight;
			TextView tvLeftContent;
			TextView tvRightContent;
			TextView tvLeftName;
			TextView tvRightName;
			TextView tvTime;
			ImageView ivLeftHead;
			ImageView ivRightHead;
		}

		public ChatAdapter(Context context, List<ChatEntity> chatList) {
			this.context = context;
			this.chatList = chatList;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return chatList.size();
		}

		@Override
		public Object getItem(int position) {
			return chatList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Incoming rows and outgoing rows recycle separately, so a convertView is only reused for
		 * the same side.
		 */
		public int getItemViewType(int position) {
			ChatEntity entity = chatList.get(position);
			return entity.isComeMsg() ? COME_MSG : TO_MSG;
		}

		// 总共多少种BaseAdapter
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Reuses the ChatHolder stored in the view's tag. It shows the correct bubble, hides the
		 * other one, then fills in text and starts the avatar load.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ChatHolder chatHolder = null;
			if (null == convertView) {
				chatHolder = new ChatHolder();
				convertView = inflater.inflate(R.layout.listview_item_exchange,
						null);
				chatHolder.layLeft = (LinearLayout) convertView
						.findViewById(R.id.layLeft);
				chatHolder.layRight = (LinearLayout) convertView
						.findViewById(R.id.layRight);
				chatHolder.tvLeftContent = (TextView) convertView
						.findViewById(R.id.tvLeftContent);
				chatHolder.tvRightContent = (TextView) convertView
						.findViewById(R.id.tvRightContent);
				chatHolder.tvLeftName = (TextView) convertView
						.findViewById(R.id.tvLeftName);
				chatHolder.tvRightName = (TextView) convertView
						.findViewById(R.id.tvRightName);
				chatHolder.ivLeftHead = (ImageView) convertView
						.findViewById(R.id.ivLeftHead);
				chatHolder.ivRightHead = (ImageView) convertView
						.findViewById(R.id.ivRightHead);
				chatHolder.tvTime = (TextView) convertView
						.findViewById(R.id.tvTime);
				convertView.setTag(chatHolder);
			} else {
				chatHolder = (ChatHolder) convertView.getTag();
			}
			// 根据肯定是否在右边气泡显示聊天消息,来界定显示气泡背景
			if (chatList.get(position).isComeMsg()) {
				// Incoming messages use the left bubble, and the right one is hidden because the
				// layout contains both.
				chatHolder.layLeft.setVisibility(View.VISIBLE);
				chatHolder.layRight.setVisibility(View.GONE);
				chatHolder.tvLeftContent.setText(chatList.get(position).getContent());
				chatHolder.tvLeftName.setText(chatList.get(position).getUserName());
				// Final copy for the listener, which sets the image on the holder's ImageView when
				// loading ends.
				final ChatHolder holder = chatHolder;
				ImageLoader.getInstance().displayImage(chatList.get(position).getUserImage(),
						chatHolder.ivLeftHead, ImgOptions,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {

							}
							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
								// A failed load shows the default head drawable.
								holder.ivLeftHead.setImageResource(R.drawable.defult_head);
							}
							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								// Loaded avatars are displayed as a circle through
								// ImageTool.transformCircle.
								holder.ivLeftHead.setImageBitmap(ImageTool.transformCircle(arg2));
							}
							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}
						});
			} else {
				// The user's own messages use the right bubble, following the same steps as the
				// left side.
				chatHolder.layLeft.setVisibility(View.GONE);
				chatHolder.layRight.setVisibility(View.VISIBLE);
				chatHolder.tvRightContent.setText(chatList.get(position).getContent());
				chatHolder.tvRightName.setText(chatList.get(position).getUserName());
				final ChatHolder holder = chatHolder;
				ImageLoader.getInstance().displayImage(chatList.get(position).getUserImage(),
						chatHolder.ivRightHead, ImgOptions, new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String arg0, View arg1) {

							}
							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
								holder.ivRightHead.setImageResource(R.drawable.defult_head);
							}
							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {
								holder.ivRightHead.setImageBitmap(ImageTool.transformCircle(arg2));
							}
							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {
							}
						});
			}
			// The time is set for both sides from the entity's chatTime string as it is stored.
			chatHolder.tvTime.setText(chatList.get(position).getChatTime());
			return convertView;
		}
	}

   /**
    * One row of the conversation. isComeMsg set to true means the receiver's message (left
    * bubble), and false means the user's own message (right bubble).
    */
   public class ChatEntity {
		private String userImageUrl;
		private String userName;
		private String chatTime;
		private String content;
		private boolean isComeMsg;
		
		public String getUserImage() {
			return userImageUrl;
		}
		public void setUserImage(String userImageUrl) {
			this.userImageUrl = userImageUrl;
		}
		public String getUserName() {
			return userName;
		}
		public void setUserName(String userName) {
			this.userName = userName;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		public String getChatTime() {
			return chatTime;
		}
		public void setChatTime(String chatTime) {
			this.chatTime = chatTime;
		}
		public boolean isComeMsg() {
			return isComeMsg;
		}
		public void setComeMsg(boolean isComeMsg) {
			this.isComeMsg = isComeMsg;
		}
	}
}
