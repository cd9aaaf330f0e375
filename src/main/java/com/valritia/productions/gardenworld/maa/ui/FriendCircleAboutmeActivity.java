/*
 * Shows a paged "about me" list of friend circle comments with pull-to-refresh and load-more.
 * getHttpResponse posts the session id, page index, page size and a timestamp. The network
 * callback only packs the outcome into a Message, and mHandler then replaces or extends the
 * adapter's data, advances page and releases the list's spinners. refustOrMore acts as a busy flag
 * that is true while a request is out, so further pulls just stop the spinner instead of sending a
 * second request.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.FriendCircleAboutmeListViewAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.UiThread;

public class FriendCircleAboutmeActivity extends BaseActivity implements
		XListView.IXListViewListener {
	private TextView tvTitle;
	private XListView listView;
	/**
	 * Starts true because initView sends the first request itself, and only mHandler sets it back
	 * to false.
	 */
	private boolean refustOrMore = true; // 是否请求返回
	private FriendCircleAboutmeListViewAdapter adapter;
	/**
	 * Index of the next page to request, which rises by one only when a reply carries content.
	 */
	private int page = 0;
	private final int COUNT = 10;
	/**
	 * Reset to the current time on each refresh and kept unchanged during load-more, so every page
	 * of one listing is requested with the same timestamp.
	 */
	private String bestTime = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendcircle_aboutme);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		listView = (XListView) findViewById(R.id.listView);
	}

	@Override
	protected void initView() {
		tvTitle.setText("＠与我相关");
		bestTime = dateFormat.format(new Date());
		adapter = new FriendCircleAboutmeListViewAdapter(this);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		getHttpResponse();
	}

	/**
	 * 下拉刷新
	 * 
	 */
	@Override
	public void onRefresh() {
		// While a request is pending, the pull is answered by onLoad alone, which just hides the
		// header.
		if (!refustOrMore) {
			refustOrMore = true;
			refreshListViewInBackground();
		} else {
			onLoad();
		}
	}

	@UiThread
	void refreshListViewInBackground() {
		// Page 0 tells mHandler to discard the old rows instead of appending.
		page = 0; // 刷新page回归0
		bestTime = dateFormat.format(new Date());
		getHttpResponse();
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		if (!refustOrMore) {
			refustOrMore = true;
			loadMoreInBackground();
		} else {
			onLoad();
		}
	}

	@UiThread
	void loadMoreInBackground() {
		// Reuses the current page and bestTime, continuing the listing begun by the last refresh.
		getHttpResponse();
	}

	/**
	 * 
	 * 释放XList刷新
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}

	public void getHttpResponse() {
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("startpage", "" + page); // 第几页
		params.add("count", COUNT + ""); // 每页的数据条数
		params.add("newTime", bestTime); // 时间戳// 最新的数据的时间

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
						// arg1 1 marks success with the raw content in obj, and 2 marks failure.
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = data.getDataContent();
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String error, String message) {
						Message msg = new Message();
						msg.arg1 = 2;
						mHandler.sendMessage(msg);
					}
				}, true);
		HttpClientUtil.asyncPost("http://www.gardenworld.example:8091/rest/circle/query/exchangecomment/aboutme",
				params, responseHandler);
	}

	public void onBackBtn(View view) {
		finish();
	}

	/**
	 * Built along with the activity's fields, so it runs on the UI thread and adapter changes
	 * happen there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// For example, after a refresh page is 0, so old rows are cleared, the reply
				// replaces them and page becomes 1; the next load-more then sends startpage 1 and
				// appends.
				if (page == 0) {
					if (null != adapter.getDatas()) {
						adapter.getDatas().clear(); // 清空数据
					}
					if (null != msg.obj) {
						adapter.setDatas(JSONArray.parseArray(msg.obj
								.toString()));
						page++;
					} else {
						// An empty first page leaves page at 0, so the next load-more asks for
						// page 0 again and replaces rather than appends.
						CommonTools.showShortToast(
								FriendCircleAboutmeActivity.this, "查询数据为空！");
					}
					adapter.notifyDataSetChanged();
				} else {
					if (null != msg.obj) {
						adapter.getDatas().addAll(
								JSONArray.parseArray(msg.obj.toString()));
						adapter.notifyDataSetChanged();
						page++;
					} else {
						CommonTools.showShortToast(
								FriendCircleAboutmeActivity.this, "查询数据为空！");
					}
				}
				// Cleared after every reply, success or failure, so the next pull may send a new
				// request.
				refustOrMore = false;
				onLoad();
				break;
			case 2:
				refustOrMore = false;
				onLoad();
				break;
			}
		}
	};

}
