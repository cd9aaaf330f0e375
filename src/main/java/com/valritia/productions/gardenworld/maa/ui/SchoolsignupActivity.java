/*
 * Lists school activities page by page and plays the selected one's video. getHttpRequest raises
 * flag and posts the session id, the current child's nursery id, the page number and a page size
 * of one. The reply goes to mHandler as a Message. mHandler clears the adapter's data when
 * currentPage is 1, hands the parsed JSON array to the adapter and advances currentPage, and
 * onLoad then lowers flag and stops the pull indicators. While flag is up, refresh and load-more
 * pulls are ignored.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.SchoolsignupAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.UiThread;

/**     
 * @notes 校园活动 （活动列表）
 *
 */
public class SchoolsignupActivity extends BaseActivity implements XListView.IXListViewListener{
	
	private XListView listView;
	private TextView tvTitle;
	private SchoolsignupAdapter adapter;
	
	/**
	 * One-based page to request next; it is sent as is and advanced only when a reply carries
	 * data.
	 */
	private int currentPage = 1;
	/**
	 * Page size sent to the server: one activity per request.
	 */
	private final int COUNT = 1;

	/**
	 * True from the moment a request is sent until onLoad runs for its reply, so pull gestures
	 * cannot start overlapping requests.
	 */
	private boolean flag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payprint);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		listView = (XListView) findViewById(R.id.listView);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	@Override
	protected void initView() {
		tvTitle.setText("校园活动");
		
		adapter = new SchoolsignupAdapter(this, imageLoader, options);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterview, View view,int position, long id) {
				
				 // List position n maps to adapter data index n - 1. The item's video field
				 // becomes the URI opened in PlayerActivity, with an mp4 extension hint.
				 JSONObject jsonObject = adapter.getDatas().getJSONObject(position - 1);
				 Intent intent = PlayerActivity.newIntent(SchoolsignupActivity.this)
			                .setData(Uri.parse(jsonObject.getString("video")))
			                .putExtra("extension", "mp4")
			                .setAction("com.google.android.exoplayer.demo.action.VIEW");
			        startActivity(intent);
			
			}
		});
		currentPage = 1;
		getHttpRequest(currentPage + "", COUNT + "");
		
	
	}

	@Override
	public void onRefresh() {
		refreshListViewInBackground();
	}
	
	@UiThread
	void refreshListViewInBackground() {
		if(!flag) {
			// Refresh restarts at page 1 so that mHandler clears the existing items when the reply
			// arrives.
			currentPage = 1;
			getHttpRequest(currentPage + "", COUNT + "");
		}
	}

	@Override
	public void onLoadMore() {
		
		loadMoreInBackground();
	}
	
	@UiThread
	 void loadMoreInBackground() {
		if(!flag) {
			// Load-more reuses currentPage, which mHandler has already moved past the last page
			// loaded.
			getHttpRequest(currentPage + "", COUNT + "");
		}
	}
	
	private void onLoad(){
		flag = false;
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	
	
	
	/**
	 * 获取数据
	 * @param startpage 起始页
	 * @param count     每页条数
	 */
	private void getHttpRequest(String startpage,String count) {
		
		flag = true;
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		// 保育中心编号
		params.add("ou_id", BaseApplication.getCurrentChild().getNurseryId());
		params.add("startpage", startpage);
		params.add("count", count);
		
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				SchoolsignupActivity.this, new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						Message msg = new Message();
						msg.arg1 = PAGE_DATA;
						msg.obj = data.getDataContent();
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String error, String message) {
						Message msg = new Message();
						msg.arg1 = FAILURE_DATA;
						mHandler.sendMessage(msg);
					}
				}, true);

		HttpClientUtil.asyncPost("http://www.app-server.example:8091/rest/activity/query", params,
				responseHandler);
	}
	
	/**
	 * Message codes carried in arg1 from the response callbacks to mHandler.
	 */
	private final static int FAILURE_DATA = 3;
	private final static int PAGE_DATA = 2;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			// On failure only the pull state is reset. currentPage is unchanged, so the next pull
			// retries the same page.
			case FAILURE_DATA:
				onLoad();
				break;
			case PAGE_DATA:
				// Clearing happens when the reply arrives, not when the refresh starts, so old
				// items stay visible until then.
				if(currentPage == 1) {
					adapter.getDatas().clear();
				}
				// A null data content leaves both the list and currentPage unchanged.
				if(msg.obj != null) {
					JSONArray jsonArray=JSONArray.parseArray(msg.obj.toString());
					adapter.setDatas(jsonArray);
					adapter.notifyDataSetChanged();
					currentPage ++;
				}
				onLoad();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * @notes 返回
	 * @param v
	 */
	public void onBackBtn(View v){
		AppManager.getInstance().killActivity(this);
	}
	
}
