/*
 * Shows a paged, pull-to-refresh list of activities the user has signed up for, opens a detail
 * screen for a tapped row, and confirms payments to the server. initView builds the adapter and
 * list, sets page to 0 and requests the first page. Each response, failure or missing network is
 * routed through mHandler, which stops the list's loading indicators, hands any returned JSON
 * array to the adapter and advances page. The refustOrMore flag lets refresh and load-more start a
 * request only after onLoad has handled the previous one. The adapter is given mHandler and
 * reports payment results and deletions back through it.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.MySignupAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.pay.PayResult;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;

import org.androidannotations.annotations.UiThread;

public class ActivityMyActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView lsMain;
	private TextView tvTitle;

	private MySignupAdapter adapter;
	/** 刷新 或者加载更多的记录 **/
	private boolean refustOrMore = true;
	/** 加载页数 **/
	private int page;
	/** 每页加载的条数 **/
	private final int COUNT = 10;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitymy);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		lsMain = (XListView) findViewById(R.id.lsMain);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	@Override
	protected void initView() {
		tvTitle.setText("我已报名的活动");
		// mHandler is passed in so the adapter can post payment results (code 2) and deletions
		// (code 3); the activity never sends those codes itself.
		adapter = new MySignupAdapter(this,imageLoader, headOptions,mHandler,baseApplication);
		lsMain.setAdapter(adapter);
		lsMain.setXListViewListener(this);
		// 是否可以无限加载
		lsMain.setPullLoadEnable(true);
		// 是否可以无限刷新
		lsMain.setPullRefreshEnable(true);
		lsMain.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
		lsMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent mIntent = new Intent(ActivityMyActivity.this,BabysingupContentActivity.class);
				// position is reduced by one to index the adapter's JSON array, and every extra
				// below is read from that same record.
				mIntent.putExtra("activity_id", adapter.getDatas().getJSONObject(position-1).getString("mainid"));
				mIntent.putExtra("activity_title", adapter.getDatas().getJSONObject(position-1).getString("maintitle"));
				mIntent.putExtra("activity_url", adapter.getDatas().getJSONObject(position-1).getString("mainimg"));
				mIntent.putExtra("activity_signup", adapter.getDatas().getJSONObject(position-1).getInteger("mainsignupnum")+"");
				mIntent.putExtra("visitors", adapter.getDatas().getJSONObject(position-1).getString("mainvisitors"));
				mIntent.putExtra("activity_type", adapter.getDatas().getJSONObject(position-1).getString("maintype"));
				mIntent.putExtra("activity_daynum", adapter.getDatas().getJSONObject(position-1).getString("maindayno"));		
				// Price defaults to 0 when mainprice is absent and travels as a string, so 25.5f
				// is sent as "25.5".
				float floatPrice = 0 ;
				if(adapter.getDatas().getJSONObject(position-1).containsKey("mainprice")){
					floatPrice = adapter.getDatas().getJSONObject(position-1).getFloat("mainprice");
				}
				mIntent.putExtra("activity_price", floatPrice + "");
				// Each date is formatted as yyyy.MM.dd only when the key exists and its value is
				// non-null; otherwise the placeholder stays, so a record with no end date ends in
				// "--.--.--" after the joining dash.
				String strbg = "--.--.--";
				String strend = "--.--.--";
				if(adapter.getDatas().getJSONObject(position-1).containsKey("mainbgdate")){
					if(adapter.getDatas().getJSONObject(position-1).getDate("mainbgdate") != null){
						strbg =  dateFormat.format(adapter.getDatas().getJSONObject(position-1).getDate("mainbgdate"));
					}
				}
				if(adapter.getDatas().getJSONObject(position-1).containsKey("mainenddate")){
					if(adapter.getDatas().getJSONObject(position-1).getDate("mainenddate") != null){
						strend =  dateFormat.format(adapter.getDatas().getJSONObject(position-1).getDate("mainenddate"));
					}
				}
				mIntent.putExtra("activity_date", strbg+"-"+strend);
				ActivityMyActivity.this.startActivity(mIntent);
			}
		});
		// refustOrMore is still true here, so refresh and load-more gestures are ignored until the
		// first response reaches onLoad.
		page = 0;
		getHttpResponse();
	}

	@Override
	public void onRefresh() {
		// Ignored while a request is outstanding; raising the flag first blocks repeat pulls until
		// onLoad lowers it.
		if (!refustOrMore) {
			refustOrMore = true;
			refreshListViewInBackground();
		}
	}

	@UiThread
	void refreshListViewInBackground() {
		// Drops the current rows and restarts at page 0 so the next response rebuilds the list
		// from the top.
		adapter.getDatas().clear();
		page = 0;
		getHttpResponse();
	}

	@Override
	public void onLoadMore() {
		Log.d("ItemClick", "onloadmore");
		// Load-more asks for the current page value, which mHandler advanced after the last
		// response that carried data.
		loadMoreInBackground();
	}

	@UiThread
	void loadMoreInBackground() {
		if (!refustOrMore) {
			refustOrMore = true;
			getHttpResponse();
		}
	}

	/**
	 * Runs for both code 1 and code 6, so indicators stop and new pulls are allowed even when no
	 * data came back.
	 */
	private void onLoad() {
		refustOrMore = false;
		lsMain.stopRefresh();
		lsMain.stopLoadMore();
		lsMain.setRefreshTime("刚刚");
	}

	public void getHttpResponse() {
		// Without a network, code 6 is sent so the indicators still stop through the same handler
		// path.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			Message msg = new Message();
			msg.arg1 = 6;
			mHandler.sendMessage(msg);
		} else {
			RequestParams requestParams = new RequestParams();
			requestParams.add("sid", baseApplication.getSessionId());
			// startpage equals the number of pages received so far: after two responses with data,
			// page is 2.
			requestParams.add("startpage", page + "");
			requestParams.add("count", "" + COUNT);
			GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
				@Override
				public void onSuccess(PssGenericResponse data) {
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj = data.getDataContent();
					mHandler.sendMessage(msg);
				}
				@Override
				public void onFailure(String argStatusCode, String argReasonPhrase) {
					Message msg = new Message();
					// Failure reuses code 1 but leaves obj null, so mHandler only stops the
					// indicators and changes neither page nor data.
					msg.arg1 = 1;
					mHandler.sendMessage(msg);
				}
			}, true);
			HttpClientUtil.asyncPost("http://www.app-server.example:8091/rest/pubactivity/query/signup", requestParams, responseHandler);
		}
	}

	/**
	 * 支付成功通知，再刷新列表
	 */
	public void requestPaySuccess(String signupId) {
		RequestParams params = new RequestParams();
		params.add("sid", baseApplication.getSessionId());
		params.add("signupid", signupId);
		// The list is reloaded whether the confirmation succeeds or fails; only success shows the
		// toast.
		HttpClientUtil.asyncPost("http://www.signup-service.example:8091/rest/pubactivity/update/pay", params,
				new GenericResponseHandler(this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
						CommonTools.showShortToast(ActivityMyActivity.this, "支付成功");
						refreshListViewInBackground();
					}
					@Override
					public void onFailure(String error, String message) {
						refreshListViewInBackground();
					}
				}, true));
	}

	public void onBackBtn(View v) {
		finish();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			// Code 6 falls through into code 1 with a null obj.
			case 6:
			case 1:
				onLoad();
				if (msg.obj != null) {
					// page advances only when data arrived, so a failed request asks for the same
					// page again next time.
					page++;
					adapter.setDatas(JSONArray.parseArray(msg.obj.toString()));
					adapter.notifyDataSetChanged();
				}
				break;
			case 2: {
				// 支付结果：“9000”支付成功，“8000”等待支付结果确认，其他为支付失败
				String resultStatus = new PayResult((String) msg.obj).getResultStatus();
				if (TextUtils.equals(resultStatus, "9000")) {
					// The signup to confirm comes from adapter.paySignupId, not from the message.
					requestPaySuccess(adapter.paySignupId);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					CommonTools.showShortToast(ActivityMyActivity.this, "支付结果确认中");
				} else {
					CommonTools.showShortToast(ActivityMyActivity.this, "支付失败");
				}
			}
				break;
			case 3: {
				// arg2 is the index of the row to remove from the adapter's data.
				adapter.getDatas().remove(msg.arg2);
				adapter.notifyDataSetChanged();
				CommonTools.showShortToast(ActivityMyActivity.this, "删除成功");
			}
				break;

			default:
				break;
			}
		}
	};
}
