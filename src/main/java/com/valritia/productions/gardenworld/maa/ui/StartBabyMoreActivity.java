/*
 * Shows a paged, pull-to-refresh list of diary entries for one account, whose id and screen title
 * arrive as intent extras. Every request goes through requestDiaryinfo with a page number and a
 * count of 15. Its async callback posts a Message to mHandler, which appends the results to the
 * shared data array, advances currentPage and re-arms flag so the next refresh or load-more can
 * start. GrowupAdapter renders data, groups rows by calendar day and labels recent dates as today,
 * yesterday or the day before. Tapping a row opens DailyBabyShowActivity with that entry's fields.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.DiaryResource;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.androidannotations.annotations.UiThread;

/**
 * 宝宝的生长 更多界面
 */
public class StartBabyMoreActivity extends BaseActivity implements
		XListView.IXListViewListener {

	private XListView lvGrowup;
	private LinearLayout llNotLogin;
	private TextView tvTitle;
	private String accId;
	private GrowupAdapter growupAdapter;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat2 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Starts false and is set true only in onLoad, so onRefresh and onLoadMore do nothing until
	 * the first request finishes, by success or failure; each later gesture closes it again,
	 * allowing one request in flight at a time.
	 */
	private boolean flag = false;
	/**
	 * Counts pages loaded successfully: it is incremented only on success, so a failed load-more
	 * asks for the same page again next time. A refresh resets it to 0, and the first success then
	 * makes it 1.
	 */
	private int currentPage = 0;// listView当前分页
	/**
	 * Backing store shared by the adapter, the item click listener and initData; initView replaces
	 * it with a new empty array.
	 */
	private JSONArray data = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_startbabymore);
		super.onCreate(savedInstanceState);

		findViewById();

		initView();

	}

	@Override
	protected void findViewById() {
		lvGrowup = (XListView) findViewById(R.id.lvGrowup);
		llNotLogin = (LinearLayout) findViewById(R.id.llNotLogin);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	@Override
	protected void initView() {
		tvTitle.setText(getIntent().getStringExtra("title"));
		accId = getIntent().getStringExtra("accId");
		lvGrowup.setVisibility(View.VISIBLE);
		llNotLogin.setVisibility(View.GONE);
		data = new JSONArray();
		growupAdapter = new GrowupAdapter();
		lvGrowup.setAdapter(growupAdapter);
		lvGrowup.setXListViewListener(this);
		lvGrowup.setPullLoadEnable(true);
		lvGrowup.setPullRefreshEnable(true);
		lvGrowup.setOnScrollListener(new PauseOnScrollListener(imageLoader,
				false, false));
		lvGrowup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position runs one ahead of the data index, so clicked position 1 reads
				// data[0].
				position = position - 1;
				JSONObject diary = data.getJSONObject(position);
				Intent intent = new Intent(StartBabyMoreActivity.this,
						DailyBabyShowActivity.class);
				intent.putExtra("showMore", false);
				// Stays null when the entry has no diaryResources array, and that null is put into
				// the intent as is.
				DiaryResource resource = null;
				// 子宝贝日记图片资源
				if (diary.containsKey("diaryResources")
						&& diary.getJSONArray("diaryResources") != null) {
					resource = new DiaryResource();
					resource.setValue(diary.getJSONArray("diaryResources")
							.toString());
				}
				intent.putExtra("resource", resource);
				intent.putExtra("name", diary.getString("parentName"));
				intent.putExtra("day", dateFormat2.format(diary.getDate("day")));
				intent.putExtra("img", diary.getString("parentImg"));
				intent.putExtra("content", diary.getString("content"));
				intent.putExtra("praiseTimes", diary.getInteger("praiseTimes"));
				intent.putExtra("commentTimes", diary.getInteger("commentTimes"));
				intent.putExtra("id", diary.getString("id"));
				startActivity(intent);
			}
		});
		// First page: page number 0, 15 entries.
		requestDiaryinfo(0, 15);// 加载15条数据
	}

	public void initData(Object obj) {
		if (obj != null) {
			// Appends to data rather than replacing it, so pages accumulate; emptying the list is
			// left to refreshListViewInBackground. On a null payload only a toast is shown and
			// data is unchanged, although mHandler still increments currentPage.
			JSONArray jsonArray = JSONArray.parseArray(obj.toString());
			for (int i = 0; i < jsonArray.size(); i++) {
				data.add(jsonArray.get(i));
			}
			growupAdapter.notifyDataSetChanged();
		} else {
			CommonTools.showShortToast(this, "没有查到数据");
		}
	}

	/**
	 * 按账号分页查询日记
	 * 
	 * @param pagenum
	 * @param count
	 */
	public void requestDiaryinfo(int pagenum, int count) {
		RequestParams params = new RequestParams();
		params.add("pagenum", "" + pagenum);
		params.add("count", "" + count);
		params.add("acc_id", accId);
		LoadDatahandler loadHandler = new LoadDatahandler() {
			@Override
			public void onFailure(String returnCode, String messageStr) {
				// Neither callback touches views; both post to mHandler, with arg1 -1 for failure
				// and 1 for success carrying the payload in obj. mHandler is created during
				// construction of the activity on the main thread, so handleMessage runs there.
				Message msg = new Message();
				msg.arg1 = -1;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(final PssGenericResponse data) {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = data.getDataContent();
				mHandler.sendMessage(msg);
			}
		};
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, loadHandler, false);
		HttpClientUtil.asyncPost("http://www.app.example:8091/rest/query/diaryinfo/accid", params,
				responseHandler);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 reruns initView, which swaps in a new empty data array and adapter and
		// requests page 0 again.
		if (requestCode == 1) {
			initView();
		}
	}

	/** XListView方法start */
	@Override
	public void onRefresh() {
		if (flag) {
			flag = false;
			refreshListViewInBackground();
		}
	}

	@UiThread
	void refreshListViewInBackground() {
		// Emptying data and notifying before the request clears the list at once; currentPage is
		// reset to 0 so the first success after it leads to page 1.
		if (this.data != null) {
			this.data.clear();
			growupAdapter.notifyDataSetChanged();
		}
		currentPage = 0;
		requestDiaryinfo(0, 15);// 加载15条数据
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
		// After N successful loads currentPage is N, so this asks for the page right after the
		// last one received.
		requestDiaryinfo(currentPage, 15);
	}

	/**
	 * listView刷新停止
	 */
	private void onLoad() {
		// Reopens flag and stops both the refresh and the load-more indicators, whichever one was
		// running.
		flag = true;
		lvGrowup.stopRefresh();
		lvGrowup.stopLoadMore();
		lvGrowup.setRefreshTime("刚刚");
	}

	/** =================处理信息================== */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only arg1 values 1 and -1 are handled; any other message is ignored and leaves flag
			// closed.
			if (msg.arg1 == 1) {
				initData(msg.obj);
				currentPage += 1;
				onLoad();
			}
			if (msg.arg1 == -1) {
				onLoad();
			}
		}
	};

	public void onBackBtn(View v) {
		finish();
	}

	class GrowupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if (convertView == null) {
				holder = new Holder();
				convertView = LayoutInflater.from(StartBabyMoreActivity.this)
						.inflate(R.layout.listview_babygrowup, parent, false);
				holder.ll_firstbabygrowup = (LinearLayout) convertView
						.findViewById(R.id.ll_firstbabygrowup);
				holder.ivBackground = (ImageView) convertView.findViewById(R.id.ivBackground);
				holder.ivUserHead = (ImageView) convertView.findViewById(R.id.ivUserHead);
				holder.ll_startDay = (LinearLayout) convertView
						.findViewById(R.id.ll_startDay);
				holder.ll_centerDay = (LinearLayout) convertView
						.findViewById(R.id.ll_centerDay);
				holder.tvComment = (TextView) convertView
						.findViewById(R.id.tvComment);
				holder.tvCreateDate = (TextView) convertView
						.findViewById(R.id.tvCreateDate);
				holder.ivPhoto = (ImageView) convertView
						.findViewById(R.id.ivPhoto);
				holder.tvWeight = (TextView) convertView
						.findViewById(R.id.tvWeight);
				holder.tvHeight = (TextView) convertView
						.findViewById(R.id.tvHeight);
				// The photo is a square half the width wide, e.g. a width of 720 gives 360 by 360.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 2, width / 2);
				holder.ivPhoto.setLayoutParams(params);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Default markers: row 0 starts a day; other rows hide the first-row block and show
			// the mid-day marker until the date comparison below may switch it.
			if (position == 0) {
				holder.ll_startDay.setVisibility(View.VISIBLE);
				holder.ll_centerDay.setVisibility(View.GONE);
			} else {
				holder.ll_firstbabygrowup.setVisibility(View.GONE);
				holder.ll_centerDay.setVisibility(View.VISIBLE);
				holder.ll_startDay.setVisibility(View.GONE);
			}

			JSONObject item = data.getJSONObject(position);
			// A missing or null value shows "00"; a present one is truncated, so 3.9 shows as "3".
			if (item.containsKey("weight") && item.getFloat("weight") != null) {
				float weight = item.getFloat("weight");
				holder.tvWeight.setText("" + (int) weight);
			} else {
				holder.tvWeight.setText("00");
			}

			if (item.containsKey("height") && item.getFloat("height") != null) {
				float height = item.getFloat("height");
				holder.tvHeight.setText("" + (int) height);
			} else {
				holder.tvHeight.setText("00");
			}

			holder.tvComment.setText(item.getString("content"));
			String path = item.getString("defaultImg");
			imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + path,
					holder.ivPhoto, options);
			String createDate = dateFormat2.format(item.getDate("day"));
			// Compares the yyyy-MM-dd prefix of this row with the row above: entries at 09:00 and
			// 18:30 on the same day share the prefix, so the lower one gets the mid-day marker,
			// while a new day gets the start-of-day marker.
			if (position > 0) {
				JSONObject i = data.getJSONObject(position - 1);
				String nextCreateDate = dateFormat2.format(i.getDate("day"));
				if (createDate.substring(0, 10).equals(
						nextCreateDate.substring(0, 10))) {
					holder.ll_startDay.setVisibility(View.GONE);
					holder.ll_centerDay.setVisibility(View.VISIBLE);
				} else {
					holder.ll_startDay.setVisibility(View.VISIBLE);
					holder.ll_centerDay.setVisibility(View.GONE);
				}
			}

			if (!StringUtils.isEmpty(createDate)) {
				String dayString;
				Calendar calendarCurrent = Calendar.getInstance();
				// 将数据的时间变为显示“今天、昨天、前天”等
				try {
					// tempDate is the entry's day alone; calendarCurrent is set to midnight today
					// by formatting the current time to a date and parsing it back.
					String tempDate =
							dateFormat.format(dateFormat2.parse(createDate));
					calendarCurrent.setTime(dateFormat
							.parse(dateFormat.format(System.currentTimeMillis())));

					// Characters 11 to 15 of "yyyy-MM-dd HH:mm:ss" are HH:mm.
					String time = createDate.substring(11, 16);
					dayString = dateFormat.format(calendarCurrent.getTime());
					// Stepping back one and then another day yields the date strings for yesterday
					// and the day before, to compare against tempDate.
					calendarCurrent.add(Calendar.DAY_OF_MONTH, -1);// 前一天
					String afterString = dateFormat
							.format(calendarCurrent.getTime());
					calendarCurrent.add(Calendar.DAY_OF_MONTH, -1);// 前两天
					String beforString = dateFormat
							.format(calendarCurrent.getTime());
					calendarCurrent.add(Calendar.DAY_OF_MONTH, 1);// 恢复为前一天
					// Dates older than the day before fall through and show the full timestamp.
					if (tempDate.equals(dayString)) {
						holder.tvCreateDate.setText("今天 " + time);
					} else if (tempDate.equals(afterString)) {
						holder.tvCreateDate.setText("昨天 " + time);
					} else if (tempDate.equals(beforString)) {
						holder.tvCreateDate.setText("前天 " + time);
					} else {
						holder.tvCreateDate.setText(createDate);
					}
				} catch (Exception e) {
					// Any parse or substring failure shows the unknown-time placeholder instead of
					// ending the list rendering.
					holder.tvCreateDate.setText("不详 --:--");
				}
			} else {
				holder.tvCreateDate.setText("不详 --:--");
			}

			return convertView;
		}

		/**
		 * Caches view lookups per recycled row; stored as the row view's tag in getView.
		 */
		class Holder {
			LinearLayout ll_firstbabygrowup;
			LinearLayout ll_startDay;
			LinearLayout ll_centerDay;
			ImageView ivBackground;
			ImageView ivUserHead;
			ImageView ivPhoto;
			TextView tvCreateDate;
			TextView tvComment;
			TextView tvWeight;
			TextView tvHeight;
		}
	}

}
