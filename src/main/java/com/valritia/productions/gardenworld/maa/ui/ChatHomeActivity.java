/*
 * Chat screen with one staff member, whose id, image and name arrive as intent extras. History is
 * fetched page by page, COUNT entries at a time, with an asynchronous POST. Its callbacks post
 * Messages to mHandler, which clears the list on page 0 and inserts each returned entry at the
 * top. Pull-to-refresh asks for the next page, the refresh button restarts from page 0, and the
 * send button posts the text while appending it locally. The static adapter, list view, staff
 * fields and flag are shared with the static ChatReceiver. That receiver appends broadcast
 * messages from the same staff member while no history request is in flight.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.ChatHomeAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.ChatHomeEntity;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.UiThread;

public class ChatHomeActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Page size, sent as count in every history request.
	 */
	private final static int COUNT=10;
	private TextView tvTitle;
	private Button btnSend,btnOk;
	private EditText etContent;
	/**
	 * True while a history request is in flight. While it is set, pull-to-refresh sends nothing
	 * and ChatReceiver ignores broadcasts. It is static so that the receiver can read it.
	 */
	private static boolean flag;
	/**
	 * The adapter and list view are static so that ChatReceiver can reach the live screen.
	 * onDestroy nulls them only when they still belong to this instance.
	 */
	private static ChatHomeAdapter adapter;
	private static XListView lvChat;
	private static String empId,empImg,empName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chathome);
		findViewById();
		initView();
	}
	@Override
	protected void findViewById() {
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		btnOk=(Button) findViewById(R.id.btnOk);
		btnSend=(Button) findViewById(R.id.btnSend);
		lvChat=(XListView) findViewById(R.id.lvChat);
		etContent=(EditText) findViewById(R.id.etContent);
	}
	/**
	 * Page index of the last history request. With 0 the handler replaces the list; with a larger
	 * value it prepends entries.
	 */
	private int currentPage=0;
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Timestamp sent as newTime for pages requested by pull-to-refresh. It is taken in initView
	 * and again when the refresh button is pressed.
	 */
	private String bestTime=null;
	@Override
	protected void initView() {
		bestTime=dateFormat.format(new Date());
		empId=getIntent().getStringExtra("empId");
		empImg=getIntent().getStringExtra("empImg");
		empName=getIntent().getStringExtra("empName");
		btnOk.setText("刷新");
		tvTitle.setText("与"+empName+"对话");
		adapter=new ChatHomeAdapter(this, imageLoader, headOptions);
		lvChat.setAdapter(adapter);
		lvChat.setXListViewListener(this);
		// Only pull-down is enabled. It pages through history via onRefresh, while onLoadMore is
		// empty.
		lvChat.setPullLoadEnable(false);
		lvChat.setPullRefreshEnable(true);
		lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(ChatHomeActivity.this.getCurrentFocus() != null){
					((InputMethodManager) ChatHomeActivity.this
							.getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getCurrentFocus()
									.getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
				}
				if(StringUtils.isEmpty(etContent.getText().toString())){
					CommonTools.showShortToast(ChatHomeActivity.this, "不能发空内容");
				}else{
					// The text is sent and shown at once, without waiting for the server reply.
					// The local entry gets tag 1, the user's own head image and the current time.
					addChatRequest(etContent.getText().toString());
					ChatHomeEntity entity=new ChatHomeEntity();
					entity.setContent(etContent.getText().toString());
					entity.setTime(new Date());
					entity.setParentHead(baseApplication.getUserImg());
					entity.setTag(1);
					adapter.getDatas().add(entity);
					adapter.notifyDataSetChanged();
					// Selecting size, one past the last index, scrolls the list to the bottom.
					lvChat.setSelection(adapter.getDatas().size());
					etContent.setText("");
				}
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resetting currentPage to 0 makes the handler clear the list when this reply
				// arrives.
				currentPage=0;
				bestTime=dateFormat.format(new Date());
				getChatRequest(""+0, ""+COUNT, "0");
			}
		});
		
		// The first load sends newTime "0" rather than bestTime.
		currentPage = 0;
		getChatRequest(""+currentPage, ""+COUNT, "0");
	}

	@Override
	protected void onDestroy() {
		// The context check prevents clearing the static fields when a newer instance of this
		// screen has already replaced them.
		if (lvChat != null && lvChat.getContext() == this) {
			adapter = null;
			lvChat = null;
		}
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		loadMoreInBackground();
	}

	@Override
	public void onLoadMore() {
		
	}
	
	/**
	 * Only advances when no request is running. For example, after page 0 has loaded, one pull
	 * asks for page 1 with bestTime. While flag is set, a pull sends no request.
	 */
	@UiThread
	public void loadMoreInBackground() {
		if (!flag) {
			currentPage++;
			getChatRequest(""+currentPage, ""+COUNT, bestTime);
		}
	}
	
	private void onLoad() {
		// Called on both success and failure, so the refresh indicator stops either way.
		lvChat.stopRefresh();
		lvChat.setRefreshTime("刚刚");
	}
	/**
	 * 获取聊天记录
	 * @param startpage
	 * @param count
	 * @param newTime
	 */
	private void getChatRequest(String startpage,String count,String newTime) {
		// Set before sending; both callbacks clear it right after posting their Message.
		flag=true;
		RequestParams params = new RequestParams();
		params.add("sid", baseApplication.getSessionId());
		params.add("ouId", BaseApplication.getCurrentChild().getNurseryId());
		params.add("empId",empId);
		params.add("newTime",newTime);
		params.add("startpage",startpage);
		params.add("count",count);
		
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				ChatHomeActivity.this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
						Message msg=new Message();
						msg.arg1=1;
						msg.obj=data.getDataContent();
						mHandler.sendMessage(msg);
						flag=false;
					}
					@Override
					public void onFailure(String error, String message) {
						Message msg=new Message();
						// arg1 -1 carries no data; it only makes the handler stop the refresh
						// indicator.
						msg.arg1=-1;
						mHandler.sendMessage(msg);
						flag=false;
					}
				}, true);
		HttpClientUtil.asyncPost(
				"http://chat-server.example:8091/rest/imchat/query/maa/page", params,
				responseHandler);
	}
	/**
	 * 添加聊天记录
	 * @param content
	 */
	private void addChatRequest(String content) {
		RequestParams params = new RequestParams();
		params.add("sid", baseApplication.getSessionId());
		params.add("ouId", BaseApplication.getCurrentChild().getNurseryId());
		params.add("empId",empId);
		params.add("content",content);
		
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				ChatHomeActivity.this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
						CommonTools.showShortToast(ChatHomeActivity.this, "发送成功");
					}
					@Override
					public void onFailure(String error, String message) {
						CommonTools.showShortToast(ChatHomeActivity.this, "发送失败");
					}
				}, true);
		HttpClientUtil.asyncPost(
				"http://chat-server.example:8091/rest/imchat/add/maa/one", params,
				responseHandler);
	}
	
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after onDestroy has nulled the static fields are dropped.
			if (adapter == null || lvChat == null) {
				return;
			}
			switch (msg.arg1) {
			case -1:
				onLoad();
				break;
			case 1:
				onLoad();
				// On page 0 the old entries are removed first; on later pages the new entries are
				// added above the existing ones.
				if (currentPage==0) {
					adapter.getDatas().clear();
					adapter.notifyDataSetChanged();
				}
				int num = initData(msg.obj);
				if (num > 0) {
					adapter.notifyDataSetChanged();
					// Selecting num keeps the previously top entry in view. For example, after 10
					// older entries are prepended, the old first entry sits at index 10.
					lvChat.setSelection(num);
				}
				break;
			}
		}
		
	};

	/**
	 * Each element is inserted at index 0, so the array's order is reversed above the existing
	 * entries: [a, b, c] ends up as c, b, a, old entries. Tag 0 gets the staff member's image and
	 * any other tag gets the user's image. Returns the element count, or 0 for a null object.
	 */
	public int initData(Object object){
		if (object!=null) {
			JSONArray jsonArray=JSONArray.parseArray(object.toString());
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jsonObject=jsonArray.getJSONObject(i);
				ChatHomeEntity entity=new ChatHomeEntity();
				entity.setId(jsonObject.getString("ID"));
				entity.setTag(jsonObject.getInteger("TAG"));
				entity.setEmpId(jsonObject.getString("EMP_ID"));
				entity.setParentId(jsonObject.getString("PARENT_ID"));
				entity.setTime(jsonObject.getDate("TIME"));
				entity.setContent(jsonObject.getString("CONTENT"));
				if (entity.getTag()==0) {
					entity.setEmpHead(empImg);
				}else{
					entity.setParentHead(baseApplication.getUserImg());
				}
				adapter.getDatas().add(0, entity);
			}
			return jsonArray.size();
		}
		return 0;
	}
	/**
	 * 更新聊天记录状态
	 * @param chatId
	 */
	private void updateChatState(String chatId) {
		// Posts a chat id with the session and nursery id; the outcome is reported only by a
		// toast.
		RequestParams params = new RequestParams();
		params.add("sid", baseApplication.getSessionId());
		params.add("ouId", BaseApplication.getCurrentChild().getNurseryId());
		params.add("chatId",chatId);
		
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				ChatHomeActivity.this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
						CommonTools.showShortToast(ChatHomeActivity.this, "发送成功");
					}
					@Override
					public void onFailure(String error, String message) {
						CommonTools.showShortToast(ChatHomeActivity.this, "发送失败");
					}
				}, true);
		HttpClientUtil.asyncPost(
				"http://chat-server.example:8091/rest/imchat/update/state", params,
				responseHandler);
	}
	
	/**
	 * Handles "chat" action broadcasts. As a static nested class it works only through the static
	 * fields of the open screen.
	 */
	public static class ChatReceiver extends BroadcastReceiver{

		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("chat") && !flag) {
				if (adapter!=null) {
					//获取聊天记录id
					String chatId = intent.getStringExtra("chatId");
					//获取内容
					String content = intent.getStringExtra("content");
					//获取时间
					String time = intent.getStringExtra("time");
					//获取教师Id
					String accEmpId = intent.getStringExtra("accEmpId");
					// Only messages from the staff member of this screen are appended; all others
					// are dropped.
					if (accEmpId.equals(empId)) {
						long longValue=0;
						try {
							// time is read as epoch milliseconds. If parsing fails, longValue
							// stays 0 and the entry is dated at the epoch start.
							longValue = Long.parseLong(time);
						} catch (Exception e) {
							
						}
						ChatHomeEntity entity=new ChatHomeEntity();
						entity.setTag(0);
						entity.setEmpId(accEmpId);
						entity.setTime(new Date(longValue));
						entity.setContent(content);
						entity.setEmpHead(empImg);
						adapter.getDatas().add(entity);
						adapter.notifyDataSetChanged();
						lvChat.setSelection(adapter.getDatas().size());
					}
				}
			}
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// Returns RESULT_OK to ChatEmpActivity, then still passes the key event on to super.
			setResult(RESULT_OK, null);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	public void onBackBtn(View v){
		// Same result as the back key, so both exits reset the count in ChatEmpActivity.
		setResult(RESULT_OK, null);
		finish();
	}
}
