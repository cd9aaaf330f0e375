/*
 * Shows one post, passed as a JSON string in the community extra, above a paged list of its
 * comments, and lets the user add a comment. Comment pages are fetched by titleid, using the same
 * one-fetch-at-a-time flag and page counter as the post list. The callback posts to mHandler,
 * which appends rows and advances the page. A sent comment is appended and counted in the header
 * at once, then posted. If posting fails, requestComment removes it again and lowers the count.
 * Leaving returns the launching intent as a RESULT_OK result.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.UnlsCommunityCommentAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;

import java.util.Date;

import org.androidannotations.annotations.UiThread;

public class CommunityItemActivity extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener {
	private XListView unlsComments;
	private TextView tvTitle;
	private UnlsCommunityCommentAdapter adapter;
	private Button btnCancle,btnSendComment;
	private EditText etComment;
	private JSONObject headinfo;
	/**
	 * True while a comment fetch is in flight. initView's fetch starts with it already set, so
	 * pulls are refused until that first reply or failure clears it.
	 */
	private boolean refustOrMore = true;
	private int page = 0;
	private final int COUNT = 10;
	private String titleid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communityitem);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		unlsComments = (XListView)findViewById(R.id.unlsComments);
		btnCancle=(Button) findViewById(R.id.btnCancle);
		btnSendComment = (Button) findViewById(R.id.btnSendComment);
		etComment = (EditText) findViewById(R.id.etComment);
	}

	@Override
	protected void initView() {
		tvTitle.setText("家长社区");
		page=0;
		// The header object is handed to the adapter, and the titleid taken from it keys every
		// comment fetch.
		headinfo = JSONObject.parseObject(getIntent().getStringExtra("community"));
		titleid = headinfo.getString("titleid");
		adapter = new UnlsCommunityCommentAdapter(this,this,null,headinfo,baseApplication.getUseraccount(),baseApplication.getUsernickname(),baseApplication.getUserImg(),baseApplication.getSessionId()); 
		unlsComments.setAdapter(adapter);
		unlsComments.setXListViewListener(this);
		unlsComments.setPullLoadEnable(true);
		unlsComments.setPullRefreshEnable(true);
		getHttpResponse();
		btnCancle.setOnClickListener(this);
		btnSendComment.setOnClickListener(this);
	}
	
	@Override
	public void onRefresh() {
		if (refustOrMore == false) {
			refustOrMore = true;
			refreshListViewInBackground();
		} else {
			CommonTools.showShortToast(this, "正在加载数据中...");
			onLoad();
		}
	}

	@UiThread
	void refreshListViewInBackground() {
		// Clears the comments and rewinds page before fetching, so the first page replaces the
		// list instead of extending it.
		adapter.getCommontes().clear();
		page = 0;
		getHttpResponse();
	}

	@Override
	public void onLoadMore() {
		if (refustOrMore == false) {
			refustOrMore = true;
			loadMoreInBackground();
		} else {
			CommonTools.showShortToast(this, "正在加载数据中...");
			onLoad();
		}
	}

	@UiThread
	void loadMoreInBackground() {
		getHttpResponse();
	}
	
	private void onLoad() {
		unlsComments.stopRefresh();
		unlsComments.stopLoadMore();
		unlsComments.setRefreshTime("刚刚");
	}
	
	public void getHttpResponse() {
	    RequestParams params = new RequestParams();
	    params.add("s_id", baseApplication.getSessionId());
	    params.add("titleid", titleid);
	    // startpage is the number of pages already received, for example 1 after the first
	    // successful load. COUNT fixes 10 comments per page.
	    params.add("startpage", page+"");
	    params.add("count", COUNT+"");
	    LoadDatahandler loadDatahandler = new LoadDatahandler() {
		
		@Override
		public void onSuccess(PssGenericResponse data) {
			Message msg = new Message();
			msg.arg1 = 1;
			msg.obj = data.getDataContent();
			mHandler.sendMessage(msg);
		}
		
		@Override
		public void onFailure(String error, String message) {
			CommonTools.showShortToast(CommunityItemActivity.this, "请求失败，请重试！");
			// Clears the flag and stops the spinners here, because no message reaches mHandler on
			// failure.
			refustOrMore = false;
			onLoad();
		}
	};
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, loadDatahandler, true);
	HttpClientUtil.asyncPost("http://www.community-api.example:8091/rest/community/query/commentdetail", params, responseHandler);

	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				// Every reply clears the flag and stops the spinners, so the list can be pulled
				// again even when the reply is empty or "0", which means no more comments.
				refustOrMore = false;
				onLoad();
				if (null == msg.obj) {
					CommonTools.showShortToast(CommunityItemActivity.this, "请求数据为空，请重试！");
				} else if (msg.obj.equals("0")) {
					CommonTools.showShortToast(CommunityItemActivity.this, "加载到最多");
				} else {
					page++;
					adapter.getCommontes().addAll(JSONArray.parseArray(msg.obj.toString()));
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};
	
	public void onBackBtn(View v) {
		// Returns the intent this screen was started with, so the caller gets back the extras it
		// sent.
		setResult(RESULT_OK, getIntent());
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			setResult(RESULT_OK, getIntent());
			this.finish();
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btnCancle:
			etComment.setText("");
			// Discards the typed text and hides both the input area and the soft keyboard.
			findViewById(R.id.layInput).setVisibility(View.GONE);
			InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			break;
		case R.id.btnSendComment:
			if(StringUtils.isEmpty(etComment.getText().toString())){
				CommonTools.showShortToast(this, "请输入评论内容");
				return;
			}else{
				// Show the new comment locally before the server confirms it
				JSONObject newItem = new JSONObject();
				newItem.put("senderimg", baseApplication.getUserImg());
				newItem.put("sender", baseApplication.getUseraccount());
				newItem.put("sendername", baseApplication.getUsernickname());
				newItem.put("sendtime", new Date());
				newItem.put("content", etComment.getText().toString());
				newItem.put("type", "0");
				// Appended at the end, which is where the failure rollback starts its search.
				adapter.getCommontes().add(newItem);
				InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				// The comment is addressed to the post's author, with an empty parent id and type
				// 0. The text is read again here, so etComment must not be cleared until after
				// this call.
				requestComment(headinfo.getString("titleid"), etComment.getText().toString(), headinfo.getString("accname"), headinfo.getString("accid"), "", "0");
				// A missing or empty commentnum counts as 0, so the header then shows 1. A value
				// of "3" becomes "4", stored back as a string.
				String strCommentnum = adapter.getHeadinfo().getString("commentnum");
				int commentnum = 0;
				if(!StringUtils.isEmpty(strCommentnum)){
					commentnum = Integer.parseInt(strCommentnum);
				}
				adapter.getHeadinfo().put("commentnum", commentnum+1+"");
				adapter.notifyDataSetChanged();
				etComment.setText("");
			}
			break;
		}
	}
	/**
	 * content and type are final because the failure callback reads them. Success does nothing,
	 * since the comment is already shown.
	 */
	public void requestComment(String titleid,final String content,String receivername,String receiver,String parentId,final String type) {
		RequestParams params = new RequestParams();
        params.add("s_id", baseApplication.getSessionId());
        params.add("titleid", titleid);
        params.add("content", content);
        params.add("receivername", receivername);
        params.add("receiver", receiver);
        params.add("parentid", parentId);
        params.add("sendername",baseApplication.getUsernickname());
        params.add("type", type);
        params.add("tag", "qbq");
        LoadDatahandler loadDatahandler = new LoadDatahandler() {
		
		@Override
		public void onSuccess(PssGenericResponse data) {
		}
		
		@Override
		public void onFailure(String error, String message) {
			CommonTools.showShortToast(CommunityItemActivity.this, "评论失败，请重试！");
			// Rollback applies only to type 0, the type onClick uses when it adds a comment
			// locally.
			if (!"0".equals(type)) {
				return;
			}
			// Scans from the end and removes only the newest comment with the same text, so if the
			// same text was sent twice, only the later copy goes.
			for (int i = adapter.getCommontes().size() - 1; i >= 0; i--) {
				Object item = adapter.getCommontes().get(i);
				if (item instanceof JSONObject && content.equals(((JSONObject) item).getString("content"))) {
					adapter.getCommontes().remove(i);
					break;
				}
			}
			String strCommentnum = adapter.getHeadinfo().getString("commentnum");
			// Lowers the header count but never below 0: "4" becomes "3", while "0" or an empty
			// value is left alone.
			if (!StringUtils.isEmpty(strCommentnum) && Integer.parseInt(strCommentnum) > 0) {
				adapter.getHeadinfo().put("commentnum", Integer.parseInt(strCommentnum) - 1 + "");
			}
			adapter.notifyDataSetChanged();
		}
	};
	GenericResponseHandler responseHandler = new GenericResponseHandler(this, loadDatahandler, false);
	HttpClientUtil.asyncPost("http://www.community-api.example:8091/rest/community/save/comment1", params, responseHandler);

	}
}
