/*
 * Shows the print products for the current child's nursery in an XListView. Pull-to-refresh and
 * load-more are both turned off, so the single request sent from initView is the only load. The
 * response array is handed whole to PrintAdapter, which also receives the base activity's image
 * loader and display options.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.PrintAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;

/**
 * 打印相册：成长相册的打印产品（名称、尺寸、页数、装订方式、价格）
 */
public class PayprintActivity extends BaseActivity {

	private XListView listView;
	private TextView tvTitle;
	private PrintAdapter adapter;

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
		tvTitle.setText("打印相册");
		// Both pull gestures are off because nothing on this page reloads or pages the list.
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		// imageLoader and options are inherited from BaseActivity.
		adapter = new PrintAdapter(this, imageLoader, options);
		listView.setAdapter(adapter);
		getPrintList();
	}

	private void getPrintList() {
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		// Products are requested for the nursery of the current child.
		params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				JSONArray array = JSONArray.parseArray(data.getDataContent());
				// On a missing or empty array only a hint is shown, and the adapter is left
				// untouched.
				if (array == null || array.size() == 0) {
					CommonTools.showShortToast(PayprintActivity.this, "暂无打印产品");
				} else {
					// Replaces the adapter's data with the parsed array, then refreshes the list.
					adapter.setDatas(array);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(PayprintActivity.this, message);
			}
		});
		HttpClientUtil.asyncPost("http://www.school-service.example:8091/rest/albumSchool/get/print", params, responseHandler);
	}

	public void onBackBtn(View v) {
		finish();
	}
}
