/*
 * Lists the local videos held in AddRecordActivity's static allVideoList and returns the chosen
 * video's path to the caller. initView shows a toast if the list is null or empty. Otherwise it
 * binds each VideoInfo to a row, and a tap puts the path under "imagepath" and finishes with
 * RESULT_OK.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maa.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maa.entity.VideoInfo;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;

import java.util.List;

public class FriendsCliceListViewActivity extends BaseActivity {
	private ListView listview;
	private List<VideoInfo> allVideoList;
	private TextView tvTitle;
	private CommonAdapter<VideoInfo> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friendsclicelicevideo);
		findViewById();

		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		listview = (ListView) findViewById(R.id.listview);
	}

	public void onBackBtn(View view) {
		// 返回按钮
		finish();
	}

	@Override
	protected void initView() {
		tvTitle.setText("视频列表");
		// Reads a shared static list, so AddRecordActivity must fill it before this screen starts.
		allVideoList = AddRecordActivity.allVideoList;
		if (allVideoList == null || allVideoList.size() == 0) {
			CommonTools.showShortToast(FriendsCliceListViewActivity.this,
					"本地视频为空");
		} else {
			adapter = new CommonAdapter<VideoInfo>(
					FriendsCliceListViewActivity.this, allVideoList,
					R.layout.item_friendsclicelistview) {
				@Override
				public void convert(ViewHolder holder, VideoInfo info) {
					holder.setText(R.id.name, info.getDisplayName());
					// Shows the path from index 20 onward. Math.min keeps short paths from
					// throwing: a 15-character path shows an empty string, and a 30-character path
					// shows its last 10 characters.
					holder.setText(R.id.address, info.getPath().substring(
							Math.min(20, info.getPath().length()),
							info.getPath().length()));
					holder.setBitMapImageView(R.id.imageview, info.getPath());
				}
			};
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					Intent it = new Intent();
					Bundle bundle = new Bundle();
					// arg2 is the row position, which indexes the same list the adapter shows.
					bundle.putString("imagepath",allVideoList.get(arg2).getPath());			
					it.putExtras(bundle);
					setResult(RESULT_OK, it);
					finish();
				}
			});

		}
	}

}
