/*
 * Lists the games of one category, chosen by the "position" extra set in
 * DidacticalGameGameActivity. It repeats that screen's gamelist request, takes the category at
 * position and passes its getGame() list to a CommonAdapter whose rows show an image, a title and
 * a visitor count. Tapping a row opens DidacticalGameGameDetailActivity for result 1000 with the
 * game's url and id, and a RESULT_OK return triggers another fetch so the counts refresh.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maa.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.DidaciicalOtherGameGameInfo;
import com.valritia.productions.gardenworld.maa.entity.DidacticalGameGameInfo;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class DidacticalGameGameOtherActivity extends BaseActivity {
	private TextView tvTitle;
	private ListView listview;
	private List<DidaciicalOtherGameGameInfo> datas;
	private List<DidacticalGameGameInfo> info;
	private CommonAdapter<DidaciicalOtherGameGameInfo> adapter;
	/**
	 * Index into the category list as returned by the server; 0 when the extra is missing.
	 */
	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.didacticalgamegameotheractivity);
		findViewById();
		initView();
	}

	public void onBackBtn(View b) {
		finish();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		listview = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initView() {
		tvTitle.setText("游戏列表");
		position = getIntent().getIntExtra("position", 0);
		info = new ArrayList<DidacticalGameGameInfo>();
		// An empty list lets the adapter be built before the response arrives; it is replaced on
		// success.
		datas = new ArrayList<DidaciicalOtherGameGameInfo>();
		adapter = new CommonAdapter<DidaciicalOtherGameGameInfo>(this, datas,
				R.layout.item_livevideolist) {

			@Override
			public void convert(ViewHolder holder, DidaciicalOtherGameGameInfo t) {
				LinearLayout zan = (LinearLayout) holder.getView(R.id.ll_zan);
				LinearLayout pinglun = (LinearLayout) holder
						.getView(R.id.ll_pinglun);
				// INVISIBLE rather than GONE hides the like and comment sections while keeping
				// their space in the row layout.
				zan.setVisibility(View.INVISIBLE);
				pinglun.setVisibility(View.INVISIBLE);
				holder.setText(R.id.liulan, "浏览:" + t.getVisitors());
				ImageView imageview = (ImageView) holder
						.getView(R.id.img);
				// Each image is loaded by Glide with a white placeholder, a cross-fade and center
				// cropping.
				Glide.with(DidacticalGameGameOtherActivity.this)
						.load(t.getImg()).placeholder(R.color.white)
						.crossFade().centerCrop()
						.into(imageview);
				holder.setText(R.id.name, t.getTitle());

			}
		};
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
					long rowId) {
				Intent intent = new Intent(
						DidacticalGameGameOtherActivity.this,
						DidacticalGameGameDetailActivity.class);
				// datas is the same list last passed to adapter.setDatas, so the tapped index
				// matches the row shown.
				intent.putExtra("url", datas.get(index).getUrl());
				intent.putExtra("id", datas.get(index).getId());
				// Request code 1000 is the one onActivityResult checks before refetching.
				startActivityForResult(intent, 1000);
			}
		});
		getTheGame();
	}

	/**
	 * 获取教学游戏
	 */
	public void getTheGame() {

		RequestParams params = new RequestParams();
		params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
		params.add("s_id", baseApplication.getSessionId());
		params.add("gcid", BaseApplication.getCurrentChild().getGcId());

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				DidacticalGameGameOtherActivity.this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {

						info = JSONArray.parseArray(data.getDataContent(),
								DidacticalGameGameInfo.class);
						// If the server returns fewer than position + 1 categories, get throws
						// IndexOutOfBoundsException; for example position 2 with a two-element
						// list fails.
						datas = info.get(position).getGame();
						adapter.setDatas(datas);

					}

					@Override
					public void onFailure(String statusCode, String content) {
						// A failed request leaves the current rows in place and shows the server
						// content as a toast.
						CommonTools.showShortToast(
								DidacticalGameGameOtherActivity.this, content);
					}
				}, true);

		HttpClientUtil.asyncPost("http://www.kindergarten-host.example:8091/rest/themeeducationgame/query/gamelist", params,
				responseHandler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other request code or result leaves the list as it is.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			getTheGame();
		}
	}

}
