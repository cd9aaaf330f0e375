/*
 * Lists the local videos gathered by SmallTaskShowAddvideoActivity and returns the path of the one
 * the user taps. initView reads that activity's static smallAllVideoList and binds each entry's
 * name, shortened path and thumbnail into a row. A tap hands the full path back to the caller as
 * the "imagepath" extra with RESULT_OK, then finishes.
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

public class SmallTaskShowAddVideoListActivity extends BaseActivity {
	private TextView tvTitle;
	private ListView listview;
	private List<VideoInfo> allVideoList;
	private CommonAdapter<VideoInfo> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smalltaskshowaddvideolist);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		listview = (ListView) findViewById(R.id.smalladdvideolist);

	}

	public void onBackBtn(View view) {
		finish();
	}

	@Override
	protected void initView() {
		tvTitle.setText("视频列表");
		// The list is shared static state, not an intent extra, so SmallTaskShowAddvideoActivity
		// must have filled it before this screen opens.
		allVideoList=SmallTaskShowAddvideoActivity.smallAllVideoList;
		// With a null or empty list only a toast is shown; no adapter or click listener is set, so
		// the screen stays blank and sets no result.
		if (allVideoList == null || allVideoList.size() == 0) {
			CommonTools.showShortToast(SmallTaskShowAddVideoListActivity.this,
					"本地视频为空");
		} else {
			adapter = new CommonAdapter<VideoInfo>(
					SmallTaskShowAddVideoListActivity.this, allVideoList,
					R.layout.item_smalltaskshowaddvideolist) {
				@Override
				public void convert(ViewHolder holder, VideoInfo t) {

					holder.setText(R.id.smalladdvideoname,
							t.getDisplayName());
					// Drops the first 20 characters of the path, so a 35-character path shows its
					// last 15. A path of 20 characters or fewer shows as empty.
					holder.setText(R.id.smalladvideoaddress,
							t.getPath().substring(Math.min(20, t.getPath().length()),t.getPath().length()));
					// The thumbnail is loaded from the same file path as the row's text.
					holder.setBitMapImageView(R.id.smalladdvideoimg,
							t.getPath());
				}

			};
			listview.setAdapter(adapter);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					  Intent intent = new Intent();
	                  Bundle bundle = new Bundle();
	                  // position indexes allVideoList directly, the same list the adapter
	                  // displays, so the row tapped and the path returned match.
	                  bundle.putString("imagepath", allVideoList.get(position).getPath());
	                  intent.putExtras(bundle);
					SmallTaskShowAddVideoListActivity.this.setResult(RESULT_OK, intent);
					SmallTaskShowAddVideoListActivity.this.finish();
				}
			});
		}
	}

}
