/*
 * Shows a pageable, searchable list of videos. Each request sends a name filter, a zero-based page
 * number, a page size of ten and the tag taken from the launching intent. The asynchronous reply
 * reaches mHandler as a Message. mHandler turns the JSON array into HashMaps, appends them to
 * dataList for SchoolVideoAdapter to render, and advances currentNum for the next load-more.
 * Pull-to-refresh and the search button reset currentNum to 1 and clear the list before asking for
 * the first page, and tapping a row opens VideoNetworkActivity with request code 1, whose returned
 * message is shown as a toast.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.UiThread;

/**
 * 托管的宝贝点播页面
 */
public class SchoolVideoActivity extends BaseActivity implements XListView.IXListViewListener {

	private AutoCompleteTextView atvSearch;

	private XListView lvStory;

	/**
	 * Rows shown by the adapter, one map per video with keys id, img, name, author, ages, number,
	 * playtimes, createtime, note and type; cleared on refresh or a new search and appended to as
	 * pages arrive.
	 */
	private List<HashMap<String, Object>> dataList;

	private SchoolVideoAdapter adapter;

	private LinearLayout layNewmail;
	/**
	 * One-based number of the next page to request; it is reset to 1 on refresh or search and
	 * incremented only after a non-empty page arrives, so a failed or empty load-more asks for the
	 * same page again next time.
	 */
	private int currentNum = 1;

	/**
	 * Page size and first page number are kept as strings because requestPss_02 takes string
	 * arguments.
	 */
	private final String COUNT = "10";
	private final String FIRSTNUM = "1";

	/**
	 * True while a pull-triggered refresh or load-more is in flight; onRefresh and onLoadMore
	 * ignore new pulls until mHandler clears it. The search button and the initial request do not
	 * set it.
	 */
	private boolean refustOrMore = false;

	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	private String tagString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schoolvideo);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		atvSearch = (AutoCompleteTextView) findViewById(R.id.atvSearch);
		lvStory = (XListView) findViewById(R.id.lvStory);
		layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
	}

	@Override
	protected void initView() {
		atvSearch.setHint("输入您感兴趣的话题");
		// 标记是只能看宝贝视频，还是可以看全部
		tagString = getIntent().getStringExtra("tag");
		adapter = new SchoolVideoAdapter();
		dataList = new ArrayList<HashMap<String, Object>>();

		lvStory.setAdapter(adapter);
		lvStory.setXListViewListener(this);
		lvStory.setPullLoadEnable(true);
		lvStory.setPullRefreshEnable(true);
		// Image loading keeps running during normal scrolling and pauses only during flings.
		lvStory.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),
				false, true));
		lvStory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(SchoolVideoActivity.this,
						VideoNetworkActivity.class);
				// List position n maps to dataList index n - 1, so list position 0 is never read
				// as a data row.
				intent.putExtra("name",
						(String) dataList.get(position - 1).get("name"));
				intent.putExtra("infoId",
						(String) dataList.get(position - 1).get("id"));
				//是否可以观看其他标签的视频
				intent.putExtra("tag", tagString);
				// Request code 1 is matched in onActivityResult.
				startActivityForResult(intent, 1);
			}
		});

		layNewmail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty keyword only shows a toast; otherwise the paging state is reset so the
				// search results replace the current list instead of extending it.
				if (StringUtils.isEmpty(atvSearch.getText().toString())) {
					CommonTools.showShortToast(SchoolVideoActivity.this,
							"请输入搜索关键字");
				} else {
					currentNum = 1;
					dataList.clear();
					requestPss_02("", atvSearch.getText().toString(), FIRSTNUM,
							COUNT);

				}
			}
		});

		// 请求数据
		requestPss_02("", atvSearch.getText().toString(), FIRSTNUM, COUNT);
	}

	@Override
	public void onRefresh() {

		// If a search left the list empty, the keyword is cleared so that the pull fetches the
		// unfiltered list instead of repeating the empty search.
		if (!StringUtils.isEmpty(atvSearch.getText().toString())
				&& dataList.size() == 0) {
			atvSearch.setText("");
		}

		if (!refustOrMore) {
			refustOrMore = true;
			refreshListViewInBackground();
		}
	}

	@Override
	public void onLoadMore() {

		if (!StringUtils.isEmpty(atvSearch.getText().toString())
				&& dataList.size() == 0) {
			atvSearch.setText("");
		}

		if (!refustOrMore) {
			refustOrMore = true;
			loadMoreInBackground();
		}
	}

	@UiThread
	void refreshListViewInBackground() {
		// The list is cleared before the request is sent, so it stays empty until the reply
		// arrives.
		dataList.clear();
		currentNum = 1;
		requestPss_02("", atvSearch.getText().toString(), FIRSTNUM, COUNT);
	}

	@UiThread
	void loadMoreInBackground() {
		// Asks for page currentNum; for example, after two loaded pages currentNum is 3 and the
		// server receives pagenum 2.
		requestPss_02("", atvSearch.getText().toString(), "" + currentNum, COUNT);
	}

	/**
	 * Ends both pull indicators, whichever one was active, and sets the refresh label.
	 */
	private void onLoad() {

		lvStory.stopRefresh();
		lvStory.stopLoadMore();
		lvStory.setRefreshTime("刚刚");
	}

	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(this);
	}

	/**
	 * 按名称查询视频列表（页码从1开始，请求时减1）
	 */
	public void requestPss_02(String labelIds, String name, String pagenum,
			String count) {

		RequestParams params = new RequestParams();
		params.add("label_ids", "");
		params.add("name", name);
		// Converts the one-based page to the zero-based value that is sent, so "1" becomes "0"; a
		// non-numeric pagenum would throw NumberFormatException here.
		params.add("pagenum", "" + (Integer.parseInt(pagenum) - 1));
		params.add("count", count);
		//指定托管标签
		params.add("tag", tagString);

		// Both callbacks only post a Message to mHandler, which does all list and view updates.
		// arg1 is 1 for success, with the data content in obj, and -1 for failure, with the
		// message text in obj.
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						Message msg = new Message();
						msg.arg1 = 1;
						msg.obj = data.getDataContent();
						mHandler.sendMessage(msg);
					}

					@Override
					public void onFailure(String error, String message) {
						Message msg = new Message();
						msg.arg1 = -1;
						msg.obj = message;
						mHandler.sendMessage(msg);
					}
				}, true);

		HttpClientUtil.asyncPost("http://www.app-server.example:8091/rest/story/query/storybylabelandname", params,
				responseHandler);
	}

	/**
	 * Created with the activity, so handleMessage runs on the thread that created it. For both
	 * known arg1 values it ends by clearing refustOrMore and stopping the pull indicators.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.arg1) {
			case 1:

				// The string form of the data content is parsed as a JSON array of video objects.
				JSONArray jsonArray = JSONArray
						.parseArray(msg.obj.toString());
				if (jsonArray != null && jsonArray.size() != 0) {

					for (int i = 0; i < jsonArray.size(); i++) {
						HashMap<String, Object> itemMap = new HashMap<String, Object>();
						itemMap.put("id", jsonArray.getJSONObject(i)
								.getString("id"));
						itemMap.put("img", jsonArray.getJSONObject(i)
								.getString("img"));
						itemMap.put("name", jsonArray.getJSONObject(i)
								.getString("name"));
						itemMap.put("author", jsonArray.getJSONObject(i)
								.getString("author"));
						itemMap.put("ages", jsonArray.getJSONObject(i)
								.getString("ages"));
						itemMap.put("number", jsonArray.getJSONObject(i)
								.getString("number"));
						itemMap.put("playtimes", jsonArray.getJSONObject(i)
								.getString("playtimes"));
						// The server field createTime is read as a Date and stored under the
						// lowercase key createtime, which getView formats.
						itemMap.put(
								"createtime",
								jsonArray.getJSONObject(i).getDate("createTime"));
						itemMap.put("note", jsonArray.getJSONObject(i)
								.getString("note"));
						itemMap.put("type", jsonArray.getJSONObject(i)
								.getString("type"));
						dataList.add(itemMap);
					}
					adapter.notifyDataSetChanged();

					// The page counter advances only here, after a non-empty page has been
					// appended.
					currentNum++;
					refustOrMore = false;
					onLoad();

				} else {
					// A currentNum of 1 means nothing has loaded yet for this query. An empty
					// first page clears the list and reports no results, while an empty later page
					// means every result is already shown.
					if (currentNum == 1) {
						dataList.clear();
						adapter.notifyDataSetChanged();
						CommonTools.showShortToast(SchoolVideoActivity.this,
								"没有查到相关内容");
					} else {
						CommonTools.showShortToast(SchoolVideoActivity.this,
								"已加载到最多");
					}

					refustOrMore = false;
					onLoad();
				}
				break;
			case -1:
				// A failure is reported like an empty page: on the first page the list is cleared,
				// otherwise the existing rows are kept.
				if (currentNum == 1) {
					CommonTools.showShortToast(SchoolVideoActivity.this,
							"没有查到相关内容");
					dataList.clear();
					adapter.notifyDataSetChanged();
				} else {
					CommonTools.showShortToast(SchoolVideoActivity.this,
							"已加载到最多");
				}

				refustOrMore = false;
				onLoad();
				break;
			default:
				break;
			}

		}
	};

	class SchoolVideoAdapter extends BaseAdapter {

		/**
		 * Shared display options: a placeholder while loading or for an empty URI, an error image
		 * on failure, disk caching, and RGB_565 bitmaps that use two bytes per pixel instead of
		 * four.
		 */
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaulting)
				.showImageForEmptyUri(R.drawable.defaulting)
				.showImageOnFail(R.drawable.ic_error)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		@Override
		public int getCount() {
			return dataList.size();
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
			Holder holder;
			// Rows are recycled: a new row is inflated and its views are cached in a Holder stored
			// as the tag, and later calls reuse that Holder instead of looking the views up again.
			if (convertView == null) {
				convertView = LayoutInflater.from(SchoolVideoActivity.this)
						.inflate(R.layout.list_item_schoolvideo, null);
				holder = new Holder();
				holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
				holder.ivMain = (ImageView) convertView.findViewById(R.id.ivMain);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				convertView.setTag(holder);
			} else
				holder = (Holder) convertView.getTag();

			 //加载图片
		    imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + dataList.get(position).get("img"), 
		    		holder.ivMain, options);
		    holder.tvTitle.setText((String)dataList.get(position).get("name"));
		    
		    // Rows without a creation time show a fixed placeholder text; the others are formatted
		    // with dateFormat as year-month-day.
		    if(dataList.get(position).get("createtime") == null){
		    	holder.tvDate.setText("不详");
		    }else{
		    	 holder.tvDate.setText(dateFormat.format(dataList.get(position).get("createtime")));
		    }
		   
	    
			return convertView;
		}

		class Holder {

			TextView tvDate;
			ImageView ivMain;
			TextView tvTitle;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 1:
			// Reads the message extra returned by VideoNetworkActivity and shows it as a toast
			// only when it is non-empty.
			String message_ = data.getExtras().getString("message");

			if (!StringUtils.isEmpty(message_)) {
				CommonTools.showShortToast(SchoolVideoActivity.this, message_);
			}
			break;

		default:
			break;
		}
	}

}
