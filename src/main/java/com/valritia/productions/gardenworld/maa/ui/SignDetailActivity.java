/*
 * Shows the details of one activity, chosen by the "mainid" intent extra, as a list, and lets the
 * user share it. initView reads the intent extras, wires the share button and then calls request,
 * which posts mainid to the activity query service. On success the response's data content passes
 * through mHandler, which parses it as a JSON array into the adapter. The share button builds a
 * OnekeyShare dialog whose link carries mainid and the current child's nursery id, and uses the
 * title and image extras as its text and picture.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.SignDetailAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

public class SignDetailActivity extends BaseActivity{

	private TextView tvTitle;
	private ListView lsMain;
	private SignDetailAdapter adapter;
	private Button btnOk;
	private String mainid;
	private String shareTitle = "";
	private String shareimg = "";
	
	/*-----------handler回调------------*/

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Only arg1 == 1 is handled; request's success callback sets that value, and any other
			// value is ignored.
			switch (msg.arg1) {
			case 1:
				if (msg.obj != null) {
					// The payload's string form must be a JSON array; SignDetailAdapter turns its
					// elements into list rows.
					JSONArray jsonArray=JSONArray.parseArray(msg.obj.toString());

					adapter.setListViewData(jsonArray);
					adapter.notifyDataSetChanged();

				} else {
					// A success with no data content shows a "no activity introduction yet" toast
					// and leaves the list as it was.
					CommonTools.showShortToast(SignDetailActivity.this, "暂时没有活动介绍");		
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signdetail);
		findViewById();
		initView();
	}


	@Override
	protected void findViewById() {
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		lsMain=(ListView)findViewById(R.id.lsMain);
		btnOk=(Button)findViewById(R.id.btnOk);
	}


	@Override
	protected void initView() {
		tvTitle.setText("活动详情");
		// imageLoader, options and width come from BaseActivity. The adapter must exist before
		// request() runs, because mHandler writes into it.
		adapter=new SignDetailAdapter(SignDetailActivity.this,imageLoader, options,width);

		lsMain.setAdapter(adapter);
		
		//获取上一页传过来的id
		mainid=getIntent().getStringExtra("mainid");
		
		// getStringExtra returns null when the caller left out an extra, which replaces the ""
		// defaults.
		shareTitle=getIntent().getStringExtra("title");
		shareimg=getIntent().getStringExtra("img");

		btnOk.setText("分享");
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sharing needs a network connection; without one, only a toast is shown.
				if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
					CommonTools.showShortToast(SignDetailActivity.this, "请检查网络连接");
					
				} else {
					 // ShareSDK is initialised on every tap, just before the dialog is built.
					 ShareSDK.initSDK(SignDetailActivity.this);
				        OnekeyShare oks = new OnekeyShare();
				        oks.setNotification(R.drawable.push_24, getString(R.string.app_name));
				        // 标题
				        oks.setTitle(getResources().getString(R.string.app_name_info));
				        // 标题的网络链接
				        oks.setTitleUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)+"static/html/md/activity/activitydetail.html?mainid="+mainid+"&ouid="+BaseApplication.getCurrentChild().getNurseryId());   
				        // 点击分享内容进入的网页地址
				        oks.setUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)+"static/html/md/activity/activitydetail.html?mainid="+mainid+"&ouid="+BaseApplication.getCurrentChild().getNurseryId());  
				        // 分享文本
				        oks.setText(shareTitle); 
				        // 有活动图片时分享活动图片，否则使用默认图片
				        if(!StringUtils.isEmpty(shareimg)){
				        // A relative image name from the extra is joined to the DOWNLOAD_IMG base;
				        // without one, a default image from the string resources is shared.
				        oks.setImageUrl(UrlConstants.DOWNLOAD_IMG+shareimg);
				        }else{
				        oks.setImageUrl(BaseApplication.getInstance().getString(R.string.share_defult_title_img));	
				        }
				     // 启动分享GUI  
				        oks.show(SignDetailActivity.this);		
				}			
			}
		});
		

		// Runs last so that mainid has already been read from the intent when it is put into the
		// request parameters.
		request();
	}

	
	

	/**
	 * 网络请求
	 */
	public void request() {
		// 加载网络数据
		RequestParams params = new RequestParams();
		params.put("mainid", mainid);
		//网络请求
		GenericResponseHandler responseHandler = new GenericResponseHandler(SignDetailActivity.this,
				new LoadDatahandler() {
					// 请求成功返回数据
					@Override
					public void onSuccess(PssGenericResponse data) {
						// The result goes to mHandler as a Message rather than touching the
						// adapter here.
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = data.getDataContent();

						mHandler.sendMessage(msg);

					}

					// 请求失败
					@Override
					public void onFailure(String error, String message) {
						// On failure the list stays empty and only a toast is shown.
						CommonTools.showShortToast(SignDetailActivity.this, "获取活动详细内容失败！");
					}

				}, false);
		HttpClientUtil.asyncPost("http://service.example:8091/rest/pubactivity/query/activity",  params,responseHandler);

	}
	

	public void onBackBtn(View view) {
		finish();
	}
}
