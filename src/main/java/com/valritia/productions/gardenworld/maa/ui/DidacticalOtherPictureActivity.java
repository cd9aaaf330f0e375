/*
 * Shows teaching drawings in three nested levels: a ListView of themes, inside each theme an
 * UnSlideListView of its drawings from getDraw(), and inside each drawing an UnSlideGridView of
 * its images from getSource(). One drawlist request fills the top adapter, and the inner adapters
 * are rebuilt inside convert every time a row binds. A like posted through getTheLike and a
 * RESULT_OK return from viewPagerActivity both call getThePicture again, so the whole tree is
 * rebuilt with fresh counts.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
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
import com.valritia.productions.gardenworld.maa.entity.DidacticalPictureInfo;
import com.valritia.productions.gardenworld.maa.entity.DidcticalPictureThreeInfo;
import com.valritia.productions.gardenworld.maa.entity.DidcticalPictureTwoInfo;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideGridView;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideListView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

public class DidacticalOtherPictureActivity extends BaseActivity {
	private TextView tvTitle;
	private ListView listview;
	private List<DidacticalPictureInfo> datas;
	private List<DidcticalPictureTwoInfo> datas1;
	/**
	 * Public and static, so it is reachable from other classes without an instance; every drawing
	 * bind reassigns it, and an image tap sets it to the tapped drawing's sources just before
	 * viewPagerActivity starts.
	 */
	public static List<DidcticalPictureThreeInfo> datas2;
	private CommonAdapter<DidacticalPictureInfo> adapter;
	private CommonAdapter<DidcticalPictureTwoInfo> adapter1;
	private CommonAdapter<DidcticalPictureThreeInfo> adapter2;
	private UnSlideListView listview1;
	private UnSlideGridView gridview;
	private String drawableid;
	/**
	 * Side in pixels of each square image cell, 32% of the screen width truncated to int; a
	 * 1080-pixel-wide screen gives 345.
	 */
	private int mWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_didacticalotherpicture);
		// Runs before initView so mWidth is set before any image cell can be bound.
		getHeightAndWidth();
		findViewById();
		initView();
	}

	public void onBackBtn(View b) {
		finish();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("教学范画");
		listview = (ListView) findViewById(R.id.listview);
	}

	@Override
	protected void initView() {
		datas = new ArrayList<DidacticalPictureInfo>();
		adapter = new CommonAdapter<DidacticalPictureInfo>(this, datas,
				R.layout.item_didacticalotherpicture) {

			@Override
			public void convert(ViewHolder holder, DidacticalPictureInfo t) {
				holder.setText(R.id.text, t.getThemename());
				final TextView textview = (TextView) holder.getView(R.id.text);
				// listview1, gridview, datas1, datas2, adapter1, adapter2 and drawableid are
				// fields overwritten on every bind, so afterwards they hold the last bound row's
				// values; each listener works from its own captured t instead.
				listview1 = (UnSlideListView) holder.getView(R.id.listview);

				// A theme with an empty draw list hides both its name and its inner list; size()
				// is called directly, so getDraw() must not return null.
				if (t.getDraw().size() == 0) {
					textview.setVisibility(View.GONE);
					listview1.setVisibility(View.GONE);
				} else {
					textview.setVisibility(View.VISIBLE);
					listview1.setVisibility(View.VISIBLE);
				}
				datas1 = new ArrayList<DidcticalPictureTwoInfo>();
				datas1 = t.getDraw();
				// A new inner adapter is created over the theme's own draw list on each bind of
				// the theme row.
				adapter1 = new CommonAdapter<DidcticalPictureTwoInfo>(
						DidacticalOtherPictureActivity.this, datas1,
						R.layout.item_didacticalpicture) {
					@Override
					public void convert(ViewHolder holder,
							final DidcticalPictureTwoInfo t) {
						holder.setText(R.id.name, t.getTitle());
						holder.setText(R.id.content, t.getContent());
						holder.setText(R.id.liulan, "浏览:" + t.getVisitors());
						holder.setText(R.id.zan, "赞:" + t.getLikes());
						final TextView zan = (TextView) holder.getView(R.id.zan);
						drawableid = t.getId();
						zan.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Posts like value "1" with the count captured at bind time; on
								// success the label shows that count plus one.
								getTheLike(t.getId(), "1", zan, t.getLikes());
							}
						});
						gridview = (UnSlideGridView) holder
								.getView(R.id.gridview);
						datas2 = new ArrayList<DidcticalPictureThreeInfo>();
						datas2 = t.getSource();
						adapter2 = new CommonAdapter<DidcticalPictureThreeInfo>(
								DidacticalOtherPictureActivity.this, datas2,
								R.layout.item_gridview) {
							@Override
							public void convert(ViewHolder holder,
									DidcticalPictureThreeInfo t1) {
								ImageView imageview = (ImageView) holder
										.getView(R.id.img);
								// Fixes each image to a square of mWidth by mWidth pixels.
								LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
										mWidth, mWidth);
								imageview.setLayoutParams(params);
								Glide.with(context).load(t1.getImg())
										.placeholder(R.color.white).crossFade()
										.centerCrop().into(imageview);
								// The listener captures t, the drawing that owns this grid, so the
								// tap refers to the right drawing even though the shared fields
								// point at the last bound one.
								imageview.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// 所点的这幅画（字段 drawableid 是最后绑定的一幅）
										datas2 = t.getSource();
										// The drawing id goes as the drawableid extra; request
										// code 1000 makes a RESULT_OK return reload the whole
										// list.
										Intent intent = new Intent(
												DidacticalOtherPictureActivity.this,
												viewPagerActivity.class);
										intent.putExtra("drawableid",
												t.getId());
										startActivityForResult(intent, 1000);
									}
								});
							}

						};
						gridview.setAdapter(adapter2);
					}

				};
				listview1.setAdapter(adapter1);
			}
		};
		listview.setAdapter(adapter);
		getThePicture();
	}

	/**
	 * 获取范画列表
	 */
	public void getThePicture() {

		RequestParams params = new RequestParams();
		params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
		params.add("s_id", baseApplication.getSessionId());
		params.add("gcid", BaseApplication.getCurrentChild().getGcId());

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				DidacticalOtherPictureActivity.this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {

						// Replacing the top list redraws the themes, which in turn rebuilds every
						// nested adapter.
						datas = JSONArray.parseArray(data.getDataContent(),
								DidacticalPictureInfo.class);
						adapter.setDatas(datas);
					}

					@Override
					public void onFailure(String statusCode, String content) {
						CommonTools.showShortToast(
								DidacticalOtherPictureActivity.this, content);
					}
				}, true);

		HttpClientUtil.asyncPost("http://www.kindergarten-host.example:8091/rest/themeeducationdraw/query/drawlist", params,
				responseHandler);
	}

	/**
	 * 获取屏幕分辨率
	 */
	public void getHeightAndWidth() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outmetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outmetrics);
		mWidth = (int) (outmetrics.widthPixels * 0.32);
	}

	public void getTheLike(String drawid, String like, final TextView t,
			final int count) {

		RequestParams params = new RequestParams();
		params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
		params.add("s_id", baseApplication.getSessionId());
		params.add("drawid", drawid);
		params.add("like", like);

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				DidacticalOtherPictureActivity.this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
						// The label is updated at once to the bound count plus one, e.g. 4 becomes
						// 赞:5; the refetch that follows then rebinds all rows from the server's
						// numbers.
						t.setText("赞:" + (count + 1));
						getThePicture();
					}

					@Override
					public void onFailure(String statusCode, String content) {
						CommonTools.showShortToast(
								DidacticalOtherPictureActivity.this, content);
					}
				}, true);

		HttpClientUtil.asyncPost("http://www.kindergarten-host.example:8091/rest/themeeducationdraw/update/like", params,
				responseHandler);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 1000 with RESULT_OK refetches; every result is still passed on to the
		// superclass.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			getThePicture();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
