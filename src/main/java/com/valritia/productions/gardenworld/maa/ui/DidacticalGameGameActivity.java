/*
 * Fetches the game category list for the current child's nursery and class and shows it in a grid;
 * tapping a cell opens DidacticalGameGameOtherActivity with the tapped index. The request is
 * asynchronous, so the grid has no adapter until the success callback parses the response and
 * installs a DidacticalGameAdapter built over the parsed list.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.DidacticalGameAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.DidacticalGameGameInfo;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class DidacticalGameGameActivity extends BaseActivity{

	private GridView gridview;
	private TextView tvTitle;
	private List<DidacticalGameGameInfo> datas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_didacticalgamegame);
		findViewById();
		initView();
	}

	public void onBackBtn(View b) {
		finish();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("教学游戏展示");
		gridview = (GridView) findViewById(R.id.gridview);
	}

	@Override
	protected void initView() {
		// The request starts before datas is set to an empty list; the success callback later
		// overwrites datas with the parsed list, so that empty list only matters until a response
		// arrives.
		getTheGame();
		datas = new ArrayList<DidacticalGameGameInfo>();
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long rowId) {
				Intent intent = new Intent(DidacticalGameGameActivity.this,
						DidacticalGameGameOtherActivity.class);
				// Only the grid index is passed; the next screen refetches the same list and picks
				// the element at this index, so both screens rely on the server returning
				// categories in the same order.
				intent.putExtra("position", index);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取教学游戏
	 */
	public void getTheGame() {

		RequestParams params = new RequestParams();
		// Sends the nursery id as ouid, the session id as s_id and the child's getGcId value as
		// gcid.
		params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
		params.add("s_id", baseApplication.getSessionId());
		params.add("gcid", BaseApplication.getCurrentChild().getGcId());

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				DidacticalGameGameActivity.this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {

						datas = JSONArray.parseArray(data.getDataContent(),
								DidacticalGameGameInfo.class);
						// width is not declared in this class and comes from its superclass; a new
						// adapter is set on every successful response.
						gridview.setAdapter(new DidacticalGameAdapter(
								DidacticalGameGameActivity.this, datas,width));

					}

					@Override
					public void onFailure(String statusCode, String content) {
						// On failure the grid keeps what it showed before, and the server content
						// appears as a short toast.
						CommonTools.showShortToast(
								DidacticalGameGameActivity.this, content);
					}
				}, true);

		HttpClientUtil.asyncPost("http://www.kindergarten-host.example:8091/rest/themeeducationgame/query/gamelist", params,
				responseHandler);
	}
}
