/*
 * Shows the server's diary entries as a paged list with two entries per row, and opens a detail
 * screen when a photo is tapped. On the first onStart, initView binds the adapter and requests
 * page 0. Network callbacks pass results to mHandler as Messages; mHandler appends them to the
 * shared data array, advances currentPage and calls onLoad. Pull-to-refresh and load-more only act
 * while flag is true, so each waits for the previous response. A praise reported back from the
 * detail screen is added to the cached entry locally, without refetching.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.DiaryResource;
import com.valritia.productions.gardenworld.maa.fragment.base.BaseFragment;
import com.valritia.productions.gardenworld.maa.ui.DailyBabyShowActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;

import org.androidannotations.annotations.UiThread;

@SuppressLint({ "ParcelCreator", "SimpleDateFormat" })
public class FragmentOne extends BaseFragment implements XListView.IXListViewListener {

	private BabyWindowAdpater bwAdpater;
	private XListView lsMain;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat dateFormat2 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	// Starts false and only onLoad sets it true, so gestures before the first response are
	// ignored; each accepted gesture clears it again until its response arrives.
	private boolean flag = false;
	// Makes sure initView runs only on the first onStart, even though onStart runs again each time
	// the fragment returns to the foreground.
	private boolean flag2 = true;
	// Zero-based number of the next page to request; it advances only after a successful response.
	private int currentPage = 0;
	
	// Every entry loaded so far, with each page appended to the end; the adapter reads it two
	// entries per row, and a refresh empties it.
	private JSONArray data = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setContentViewId(R.layout.lay1);

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (flag2) {
			flag2 = false;
			initView();
		}
	}

	@Override
	protected void findViewById(View view) {
		lsMain = (XListView) view.findViewById(R.id.listView);
	}

	@Override
	protected void initView() {
		bwAdpater = new BabyWindowAdpater();
		lsMain.setAdapter(bwAdpater);
		lsMain.setXListViewListener(this);
		lsMain.setPullLoadEnable(true);
		lsMain.setPullRefreshEnable(true);
		data = new JSONArray();
		// The first load asks for page 0 with 10 entries; later loads keep this page size.
		requestDiaryinfo(currentPage, 10);
		deleteDot();
	}
	
	/**
	 * 清除小红点
	 */
	public void deleteDot(){
		LoadDatahandler loadHandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse response) {
			}
			@Override
			public void onFailure(String errorCode, String errorMsg) {
				CommonTools.showShortToast(getActivity(), errorMsg);
			}
		};
		
		RequestParams param = new RequestParams();
		// Posts the session id with a fixed tag; a success needs no action, and a failure only
		// shows the server's message.
		param.add("sid", baseApplication.getSessionId());
		param.add("tag","stx");
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				getActivity(), loadHandler, false);
		HttpClientUtil
				.asyncPost("http://app.example:8091/rest/story/query/comment", param, responseHandler);
	}

	
	/**
	 * 初始化界面数据
	 * @param object
	 */
	public void initData(Object object) {
		// A response with no content shows a "no data found" toast and leaves the list unchanged.
		if (object == null) {
			CommonTools.showShortToast(getActivity(), "没有查到数据");
		} else {
			// Appends rather than replaces, so pages add up: two 10-entry responses leave 20
			// entries and 10 rows.
			data.addAll(JSONArray.parseArray(object.toString()));
			bwAdpater.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefresh() {
		if (flag) {
			flag = false;
			refreshListViewInBackground();
		}
	}

	@UiThread
	void refreshListViewInBackground() {
		// The list is cleared and the page reset before page 0 is requested, so refreshed entries
		// are not added after the old ones.
		if(data!=null)data.clear();
		bwAdpater.notifyDataSetChanged();
		currentPage = 0;
		requestDiaryinfo(currentPage, 10);
	}

	@Override
	public void onLoadMore() {
		if (flag) {
			flag = false;
			loadMoreInBackground();
		}
	}

	@UiThread
	void loadMoreInBackground() {
		// Requests the page after the last one received; after two successful responses
		// currentPage is 2.
		requestDiaryinfo(currentPage, 10);
	}

	private void onLoad() {
		// Runs after both success and failure, so a failed request still stops the spinners and
		// allows another attempt.
		flag = true;
		lsMain.stopRefresh();
		lsMain.stopLoadMore();
		lsMain.setRefreshTime("刚刚");
	}

	/** 宝宝时光列表分页数据查询 */
	public void requestDiaryinfo(int pagenum, int count) {
		RequestParams params = new RequestParams();
		params.add("pagenum", pagenum + "");
		params.add("count", count + "");
		params.add("s_id", "");
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				getActivity(), new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
						// Both callbacks hand their result to mHandler instead of touching the
						// list directly; arg1 is 1 for success and -1 for failure.
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = data.getDataContent();
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String errorCode, String errorMsg) {
						Message msg = new Message();
						msg.arg1 = -1;
						mHandler.sendMessage(msg);
					}
				}, false);
		HttpClientUtil.asyncPost("http://app.example:8091/rest/query/diaryinfo/day", params,
				responseHandler);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				initData(msg.obj);
				// The page only advances on success, so a failed load-more asks for the same page
				// again next time.
				currentPage += 1;
				onLoad();
			}
			if (msg.arg1 == -1) {
				onLoad();
				// After a failure, the entries already loaded stay on screen.
				CommonTools.showShortToast(getActivity(), "数据获取失败，请刷新！");
			}
		}
	};

	// Each row shows two consecutive entries from data: a left cell and an optional right cell.
	class BabyWindowAdpater extends BaseAdapter {

		@Override
		public int getCount() {
			int num = 0;
			if (data == null) {
				num = 0;
			} else {
				// The row count is the entry count divided by two and rounded up, so 5 entries
				// give 3 rows with one entry in the last row.
				if (data.size() % 2 != 0) {
					num = data.size() / 2 + 1;
				} else {
					num = data.size() / 2;
				}
			}
			return num;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.gridview_babywindow, parent, false);

				holder = new Holder();

				holder.tvPraisetimes = (TextView) convertView
						.findViewById(R.id.tvPraisetimes);
				holder.tvPraisetimes2 = (TextView) convertView
						.findViewById(R.id.tvPraisetimes2);
				holder.ivBabyPhoto = (ImageView) convertView
						.findViewById(R.id.ivBabyPhoto);
				holder.tvTitle = (TextView) convertView
						.findViewById(R.id.tvTitle);
				holder.frameLayout2 = (FrameLayout) convertView
						.findViewById(R.id.frameLayout2);
				holder.ivBabyPhoto2 = (ImageView) convertView
						.findViewById(R.id.ivBabyPhoto2);
				holder.tvTitle2 = (TextView) convertView
						.findViewById(R.id.tvTitle2);

				// Each photo is half the width field minus 5 pixels wide and a third of the height
				// field tall, so two cells fit side by side.
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
						width / 2 - 5, height / 3);
				holder.ivBabyPhoto.setLayoutParams(lp);
				holder.ivBabyPhoto2.setLayoutParams(lp);

				lp = new FrameLayout.LayoutParams(width / 2 - 5,
						FrameLayout.LayoutParams.WRAP_CONTENT);
				// The title is anchored to the bottom of its frame, so it sits over the lower edge
				// of the photo.
				lp.gravity = Gravity.BOTTOM;

				holder.tvTitle.setLayoutParams(lp);
				holder.tvTitle2.setLayoutParams(lp);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Row position p shows entries 2p and 2p+1; row 2 shows entries 4 and 5.
			final JSONObject jsonObject = data.getJSONObject(position * 2);

			final JSONObject jsonObject2;
			// The right cell is shown only when entry 2p+1 exists; with 5 entries, row 2 would
			// need entry 5, so its right frame is hidden.
			if (data.size() - 1 >= position * 2 + 1) {
				holder.frameLayout2.setVisibility(FrameLayout.VISIBLE);
				jsonObject2 = data.getJSONObject(position * 2 + 1);
				holder.tvPraisetimes2.setText("" + jsonObject2.getInteger("praiseTimes"));
				holder.tvTitle2.setText(jsonObject2.getString("content"));

				String mastUrl2 = jsonObject2.getString("defaultImg");
				holder.ivBabyPhoto2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								DailyBabyShowActivity.class);

						DiaryResource dr = null;
						// The resource extra stays null when the entry has no diaryResources
						// array.
						if (jsonObject2.containsKey("diaryResources")) {
							if (jsonObject2.getJSONArray("diaryResources") != null) {
								dr = new DiaryResource();
								dr.setValue(jsonObject2
										.getJSONArray("diaryResources")
										.toString());
							}
						}
						intent.putExtra("resource", dr);
						intent.putExtra("name",jsonObject2.getString("parentName"));
						intent.putExtra("day",
								dateFormat2.format(jsonObject2.getDate("day")));
						intent.putExtra("img",jsonObject2.getString("parentImg"));
						intent.putExtra("content",jsonObject2.getString("content"));
						intent.putExtra("id", jsonObject2.getString("id"));
						intent.putExtra("accId", jsonObject2.getString("accId"));
						// The entry's index in data goes to the detail screen, and it is returned
						// so onActivityResult updates the same entry.
						intent.putExtra("indexPhoto", position * 2 + 1);
						intent.putExtra("showMore", true);
						intent.putExtra("praiseTimes", jsonObject2
								.getInteger("praiseTimes"));
						intent.putExtra("commentTimes", jsonObject2
								.getInteger("commentTimes"));
						// Request code 1 is the only code onActivityResult acts on.
						startActivityForResult(intent, 1);
					}
				});
				Glide.with(FragmentOne.this)
						.load(UrlConstants.DOWNLOAD_IMG + mastUrl2)
						.centerCrop().placeholder(R.color.gainsboro).crossFade()
						.into(holder.ivBabyPhoto2);
			} else {
				// Views are recycled, so the right cell must be hidden explicitly when a reused
				// row has only one entry.
				holder.frameLayout2.setVisibility(FrameLayout.GONE);
			}

			holder.tvTitle.setText(jsonObject.getString("content"));
			holder.tvPraisetimes.setText(""
					+ jsonObject.getInteger("praiseTimes"));
			String mastUrl1 = jsonObject.getString("defaultImg");

			holder.ivBabyPhoto.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							DailyBabyShowActivity.class);
					DiaryResource dr = null;
					if (jsonObject.containsKey("diaryResources")) {
						if (jsonObject.getJSONArray("diaryResources") != null) {
							dr = new DiaryResource();
							dr.setValue(jsonObject.getJSONArray(
									"diaryResources").toString());
						}
					}
					intent.putExtra("resource", dr);
					intent.putExtra("name", jsonObject.getString("parentName"));
					intent.putExtra("img", jsonObject.getString("parentImg"));
					intent.putExtra("day",
							dateFormat2.format(jsonObject.getDate("day")));
					intent.putExtra("content",
							jsonObject.getString("content"));
					intent.putExtra("accId", jsonObject.getString("accId"));
					intent.putExtra("showMore", true);
					intent.putExtra("id", jsonObject.getString("id"));
					// The left cell's entry index is 2p, matching the index read in getView.
					intent.putExtra("indexPhoto", position * 2);
					intent.putExtra("praiseTimes", jsonObject
							.getInteger("praiseTimes"));
					intent.putExtra("commentTimes", jsonObject
							.getInteger("commentTimes"));
					startActivityForResult(intent, 1);
				}
			});

			Glide.with(FragmentOne.this)
					.load(UrlConstants.DOWNLOAD_IMG + mastUrl1).centerCrop()
					.placeholder(R.color.gainsboro).crossFade()
					.into(holder.ivBabyPhoto);
			return convertView;
		}

		class Holder {
			TextView tvPraisetimes;
			TextView tvPraisetimes2;
			ImageView ivBabyPhoto;
			TextView tvTitle;
			FrameLayout frameLayout2;
			ImageView ivBabyPhoto2;
			TextView tvTitle2;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 1) {
			if (Activity.RESULT_OK == resultCode) {
				// The parameter named data shadows the field, so the cached list is reached
				// through FragmentOne.this.data.
				boolean isPraise = data.getBooleanExtra("isPraise", false);
				int indexPhoto = data.getIntExtra("indexPhoto", -1);
				if (isPraise) {
					// Adds one to the cached praise count for that entry and redraws, so the row
					// shows the new count without a reload.
					int praiseTimes = FragmentOne.this.data.getJSONObject(indexPhoto)
							.getInteger("praiseTimes");
					FragmentOne.this.data.getJSONObject(indexPhoto).put("praiseTimes",
							praiseTimes + 1);
					bwAdpater.notifyDataSetChanged();
				}
			}
		}
	}
}
