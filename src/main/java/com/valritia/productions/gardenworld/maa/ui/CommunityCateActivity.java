/*
 * Lists community categories and opens a category's post list when a row is tapped. initView
 * starts two independent requests. The reply to the first is parsed in mHandler and replaces the
 * adapter's data. The second posts the session id with tag jzsq and ignores a successful reply. A
 * tap reads the row's id field from the adapter's current array, so it depends on that data having
 * loaded.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.CommunityCateAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.loopj.android.http.RequestParams;

public class CommunityCateActivity extends BaseActivity {
	private ListView lsCate;
	private TextView tvTitle;
	private CommunityCateAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communitycate);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lsCate = (ListView) findViewById(R.id.lsCate);
	}

	@Override
	protected void initView() {
		tvTitle.setText("家长社区");
		adapter = new CommunityCateAdapter(this);
		lsCate.setAdapter(adapter);
		lsCate.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(CommunityCateActivity.this,CommunityActivity.class);
				// The position indexes the adapter's array directly, and the id becomes the cateid
				// extra that the post list sends with each query.
				intent.putExtra("cateid", adapter.getDatas().getJSONObject(position).getString("id"));
				startActivityForResult(intent, 1);
			}
		});
		getHttpResponse();
		deleteDott();
	}

	/**
	 * Only a failure is acted on, by showing the server's message text. The session parameter here
	 * is named sid rather than s_id.
	 */
	public void deleteDott() {
		LoadDatahandler loadDatahandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				
			}

			@Override
			public void onFailure(String error, String messageStr) {
				CommonTools.showShortToast(CommunityCateActivity.this,messageStr);
			}
		};
		RequestParams params = new RequestParams();
		params.add("sid", baseApplication.getSessionId());
		params.add("tag", "jzsq");
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, loadDatahandler, false);
		HttpClientUtil.asyncPost("http://www.community-api.example:8091/rest/story/query/comment", params, responseHandler);
	}
	
	/**
	 * On success the payload goes to mHandler with arg1 1. On failure only a toast is shown and
	 * nothing is retried.
	 */
	public void getHttpResponse() {
	    RequestParams params = new RequestParams();
	    params.add("s_id", baseApplication.getSessionId());
		params.add("tag", "qbq");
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
            CommonTools.showShortToast(CommunityCateActivity.this, "请求失败，请重试！");
        }
    };
    GenericResponseHandler responseHandler = new GenericResponseHandler(this, loadDatahandler, true);
    HttpClientUtil.asyncPost("http://www.community-api.example:8091/rest/community/query/cate1", params, responseHandler);
}
	
	/**
	 * Bound to the thread that builds the activity, so adapter updates from the network callback
	 * run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				if (null == msg.obj) {
					CommonTools.showShortToast(CommunityCateActivity.this, "未找到数据");
				} else {
					// The reply is not appended: each successful load replaces the whole category
					// array.
					adapter.setDatas(JSONArray.parseArray(msg.obj.toString()));
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};
	
	
	public void onBackBtn(View v) {
		this.finish();
	}
	
}
