/*
 * Shows the comments for one item in a pull-up list, filled both from server JSON and from
 * comments the user types. The network callbacks in requestCommentByInfoId and requestAddComment
 * post Messages to mHandler. On success, mHandler ends the list's loading state and parses the
 * payload into commentArrayList; on failure, it shows a toast chosen by arg2. onLoad sets
 * commentFlag, and onLoadMore checks and clears it before loading more. Leaving through the back
 * key or onBackBtn(View) returns the launching intent with newPraise under the "isPraise" extra.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.VideotapeShowAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.androidannotations.annotations.UiThread;

public class VideotapeShowActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private XListView lsvComment;

	private VideotapeShowAdapter adapter;

	private EditText etComment;

	/**
	 * Each row holds content, senderName and sendtime. Rows parsed from the server also carry an
	 * id. Rows sent locally have no id and are inserted at index 0.
	 */
	private ArrayList<HashMap<String, String>> commentArrayList;

	private LinearLayout ll_input;

	private TextView tvTitle;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat01 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy-MM-dd");

	private JSONArray showShotoArray = null;

	/**
	 * Starts false, so onLoadMore does nothing until a load has completed and onLoad has set it.
	 */
	private boolean commentFlag = false;

	private boolean isPraise = false, newPraise = false;

	private InputMethodManager imm;

	/**
	 * Both counts are read from the intent extras and default to 0 when absent. commentCounts goes
	 * up by one for each comment sent locally.
	 */
	private int commentCounts = 0, praiseCounts = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videotapeshow);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		lsvComment = (XListView) findViewById(R.id.lsvComment);
		etComment = (EditText) findViewById(R.id.etComment);
		ll_input = (LinearLayout) findViewById(R.id.ll_input);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	@Override
	protected void initView() {
		tvTitle.setText("XXXX");
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		commentCounts = getIntent().getIntExtra("commentTimes", 0);
		praiseCounts = getIntent().getIntExtra("praiseTimes", 0);
		adapter = new VideotapeShowAdapter(this);
		commentArrayList = new ArrayList<HashMap<String, String>>();
		lsvComment.setAdapter(adapter);
		lsvComment.setXListViewListener(this);
		// Only pull-up loading is enabled, which is why onRefresh can stay empty.
		lsvComment.setPullLoadEnable(true);
		lsvComment.setPullRefreshEnable(false);
		lsvComment.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				false, false));
	}

	/**
	 * arg1 set to 1 carries a successful comment query whose payload is in obj. arg1 set to -1
	 * marks a failure, and arg2 picks the message: 0 for a failed query, 1 for a failed add.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.arg1 == 1) {
				// onLoad runs before the null check, so the loading footer stops even when the
				// payload is null.
				onLoad();
				if (msg.obj == null) {
					return;
				}
				initCommentData(msg.obj.toString());
			}

			if (msg.arg1 == -1) {
				switch (msg.arg2) {
				case 0:
					CommonTools.showShortToast(VideotapeShowActivity.this,
							"获取数据失败！");
					// Only the query failure stops the loading state, because only a query starts
					// it.
					onLoad();
					break;
				case 1:
					CommonTools.showShortToast(VideotapeShowActivity.this,
							"操作失败！");
					break;
				}
			}
		};
	};

	/**
	 * Sets isPraise when the "isPraise" value is "1" and never sets it back to false. Entries are
	 * appended in server order, and entries whose content is missing or empty are skipped: three
	 * entries, one with empty content, add two rows.
	 */
	public void initCommentData(String dataString) {
		JSONObject jsonObject = JSONObject.parseObject(dataString);
		if (jsonObject.containsKey("isPraise")) {
			if (jsonObject.getString("isPraise").equals("1")) {
				isPraise = true;
			}
		}
		JSONArray jsonArray = JSONArray.parseArray(jsonObject
				.getString("diaryinfos"));
		for (int i = 0; i < jsonArray.size(); i++) {
			if (jsonArray.getJSONObject(i).containsKey("content")
					&& !StringUtils.isEmpty(jsonArray.getJSONObject(i)
							.getString("content"))) {
				HashMap<String, String> itemMap_ = new HashMap<String, String>();
				itemMap_.put("content", jsonArray.getJSONObject(i)
						.getString("content"));
				itemMap_.put("senderName", jsonArray.getJSONObject(i)
						.getString("senderName"));
				// The server's sendtime is parsed as a Date and reformatted as yyyy-MM-dd
				// HH:mm:ss.
				itemMap_.put("sendtime", dateFormat01.format(jsonArray
						.getJSONObject(i).getDate("sendtime")));
				itemMap_.put("id", jsonArray.getJSONObject(i).getString("id"));
				commentArrayList.add(itemMap_);
			}
		}
		adapter.notifyDataSetChanged();
	}

	public void onBackBtn(View v) {
		Intent intent = getIntent();
		intent.putExtra("isPraise", newPraise);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onRefresh() {
	}

	/**
	 * Clearing the flag first means repeated pull-up events cause only one load until onLoad sets
	 * it again.
	 */
	@Override
	public void onLoadMore() {
		if (commentFlag) {
			commentFlag = false;
			loadMoreInBackground();
		}
	}

	@UiThread
	void loadMoreInBackground() {

	}

	private void onLoad() {
		commentFlag = true;
		lsvComment.stopRefresh();
		lsvComment.stopLoadMore();
		lsvComment.setRefreshTime("刚刚");
	}

	/**
	 * The keyboard and input bar are hidden before the text is checked, so they close even when
	 * the comment is rejected as empty. A valid comment is only added to the local list at the
	 * top, with the current time and the user's nickname. No request is sent from here, and the
	 * text field is not cleared.
	 */
	public void sendComment(View v) {
		if (imm != null) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

		}
		ll_input.setVisibility(View.GONE);

		if (StringUtils.isEmpty(etComment.getText().toString())) {
			CommonTools.showShortToast(this, "评论不可以为空！");
		} else {
			HashMap<String, String> commentHashMap = new HashMap<String, String>();
			commentHashMap.put("sendtime",
					dateFormat01.format(new Date(System.currentTimeMillis())));
			commentHashMap.put("senderName", baseApplication.getUsernickname());
			commentHashMap.put("content", etComment.getText().toString());
			commentArrayList.add(0, commentHashMap);
			adapter.notifyDataSetChanged();
			commentCounts++;
			adapter.notifyDataSetChanged();
		}
	}

	// 隐藏输入法软键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch that reaches the activity hides the keyboard for the focused view and hides the
		// input bar. Returning true consumes the event.
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

		}
		ll_input.setVisibility(View.GONE);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result for request code 1 with RESULT_OK reruns initView. That rereads the counts from
		// the intent and replaces the adapter and the comment list with new, empty ones.
		if (requestCode == 1) {
			if (RESULT_OK == resultCode) {
				initView();
			}
		}
	}

	/**
	 * 评论查看
	 * 
	 * @param infoId
	 * @param pagenum
	 * @param count
	 */
	public void requestCommentByInfoId(String infoId, String pagenum,
			String count) {
		RequestParams params = new RequestParams();
		// An empty session id is sent as "".
		params.add("s_id", StringUtils.isEmpty(baseApplication.getSessionId()) ? ""
				: baseApplication.getSessionId());
		params.add("info_id", infoId);
		params.add("pagenum", pagenum);
		params.add("count", count);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
						// The success path hands the data content to mHandler with arg1 set to 1.
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = data.getDataContent();
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String errorMessage,
                                          String rawMessage) {
						Message msg = new Message();
						msg.arg1 = -1;
						msg.arg2 = 0;
						mHandler.sendMessage(msg);
					}
				}, false);
		HttpClientUtil.asyncPost("http://api.example:8091/rest/query/comment/byinfoid",
				params, responseHandler);
	}

	/**
	 * 评论
	 * 
	 * @param infoId
	 * @param content
	 * @param praise
	 */
	public void requestAddComment(String infoId, String content, String praise) {
		// Unlike the query, this passes the session id as-is, and a success posts no message.
		RequestParams params = new RequestParams();
		params.add("info_id", infoId);
		params.add("s_id", baseApplication.getSessionId());
		params.add("content", content);
		params.add("praise", praise);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
					}

					@Override
					public void onFailure(String errorMessage,
                                          String rawMessage) {
						Message msg = new Message();
						msg.arg1 = -1;
						msg.arg2 = 1;
						mHandler.sendMessage(msg);
					}
				}, false);
		HttpClientUtil.asyncPost("http://api.example:8091/rest/add/comment", params,
				responseHandler);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets the result the same way onBackBtn(View) does, then still passes the key on to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = getIntent();
			intent.putExtra("isPraise", newPraise);
			setResult(RESULT_OK, intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * This no-argument variant finishes without setting a result.
	 */
	public void onBackBtn() {
		finish();
	}

}
