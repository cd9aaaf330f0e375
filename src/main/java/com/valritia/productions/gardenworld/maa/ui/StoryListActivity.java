/*
 * Shows a paged list of stories or children's songs fetched from a remote service, in one of two
 * modes chosen by the launching intent: by category id, or by label ids plus a name keyword.
 * initView reads the intent extras, wires up the list, the search button and item clicks, and then
 * fires the first request. Both request methods post asynchronously and pass each result to
 * mHandler as a Message whose arg1 is 1 for success or -1 for failure. mHandler appends the parsed
 * rows to dataList, advances currentNum and ends the list's refresh and load animations.
 * Pull-to-refresh and load-more check refustOrMore so that a second pull is ignored while one is
 * pending, and intentTag decides which request method they reuse.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.StoryListAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.common.io.input.SqlConds;
import com.valritia.productions.gardenworld.maa.common.io.input.SqlQuery;
import com.valritia.productions.gardenworld.maa.common.io.input.SqlSorts;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.UiThread;

/**
 * 故事列表
 *
 */
public class StoryListActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView lvStory;
	private AutoCompleteTextView atvSearch;
	private LinearLayout layNewmail;
	private TextView tvSearchCond;

	private List<HashMap<String, Object>> dataList;
	private StoryListAdapter adapter;

	/**
	 * Label ids sent to requestPss_02; stays empty unless the activity was opened from the label
	 * screen.
	 */
	private String searchLabelIds = "";
	private String cateId; // 小类id
	/**
	 * 1-based number of the next page to fetch. It is reset to 1 before a fresh first page and
	 * incremented only after a non-empty page arrives.
	 */
	private int currentNum = 1;
	/**
	 * Holds CATETAG or LABELTAG and decides whether refresh and load-more call requestPss or
	 * requestPss_02.
	 */
	private String intentTag = "";
	/**
	 * Page size, kept as a string because requestPss_02 sends it as a form value; requestPss
	 * parses it to an int.
	 */
	private final String COUNT = "10";
	private final String FIRSTNUM = "1";
	private final String CATETAG = "StoryCateActivity";
	private final String LABELTAG = "StoryLabelActivity";
	private String tagString;// "jdeg"--儿歌
	/**
	 * True while a pull-refresh or load-more request is pending. mHandler clears it after every
	 * response so later pulls can fire again.
	 */
	private boolean refustOrMore = false;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_storylist);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		atvSearch = (AutoCompleteTextView) findViewById(R.id.atvSearch);
		layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
		tvSearchCond = (TextView) findViewById(R.id.tvSearchCond);
		lvStory = (XListView) findViewById(R.id.lvStory);
	}

	@Override
	protected void initView() {

		// "jdeg" selects children's songs and any other value means stories. The same value is
		// sent to the server as the tag filter.
		tagString = getIntent().getStringExtra("tag");

		lvStory.setXListViewListener(this);
		lvStory.setPullLoadEnable(true);
		lvStory.setPullRefreshEnable(true);
		lvStory.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, true));

		cateId = getIntent().getStringExtra("cate_id");

		if (tagString.equals("jdeg")) {
			atvSearch.setHint("输入宝宝喜欢的儿歌");
		} else {
			atvSearch.setHint("输入宝宝喜欢的故事");
		}

		// Starts a new label/name search from page 1. dataList is cleared first so the results
		// replace the old rows rather than extend them, and intentTag switches to LABELTAG so
		// later refreshes and load-mores repeat this search.
		layNewmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (StringUtils.isEmpty(atvSearch.getText().toString())) {
					CommonTools.showShortToast(StoryListActivity.this, "请输入搜索关键字");
				} else {
					currentNum = 1;
					dataList.clear();
					intentTag = LABELTAG;
					requestPss_02(searchLabelIds, atvSearch.getText().toString(),
							FIRSTNUM, COUNT);
				}
			}
		});

		adapter = new StoryListAdapter(StoryListActivity.this);
		// This is the one list that mHandler appends to and hands to the adapter, so clearing it
		// is how refresh and search discard old pages.
		dataList = new ArrayList<HashMap<String, Object>>();
		lvStory.setAdapter(adapter);
		lvStory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Copies each field of the tapped row into extras for StoryinfoActivity.
				// createtime is held as a Date and sent as a yyyy-MM-dd string, or as an empty
				// string when the server gave none.
				Intent intent = new Intent(StoryListActivity.this,
						StoryinfoActivity.class);
				intent.putExtra("name",
						(String) adapter.getDataList().get(position - 1).get("name"));
				intent.putExtra("info_id",
						(String) adapter.getDataList().get(position - 1).get("id"));
				intent.putExtra("sets",
						(String) adapter.getDataList().get(position - 1).get("number"));
				intent.putExtra("img",
						(String) adapter.getDataList().get(position - 1).get("img"));
				intent.putExtra("author",
						(String) adapter.getDataList().get(position - 1).get("author"));
				intent.putExtra("ages",
						(String) adapter.getDataList().get(position - 1).get("ages"));
				intent.putExtra("playtimes",
						(String) adapter.getDataList().get(position - 1)
								.get("playtimes"));
				intent.putExtra("createtime",
                        adapter.getDataList().get(position - 1).get("createtime") == null ?
                                "" : dateFormat.format(adapter.getDataList().get(position - 1).get("createtime")));
				intent.putExtra("note",
						(String) adapter.getDataList().get(position - 1).get("note"));
				intent.putExtra("type",
						(String) adapter.getDataList().get(position - 1).get("type"));

				startActivity(intent);
			}
		});

		// The "activity" extra names the launching screen. LABELTAG starts a label/name search
		// with the passed label ids and keyword; any other value loads the category list for
		// cate_id.
		if (getIntent().getStringExtra("activity").equals(LABELTAG)) {
			intentTag = LABELTAG;
			tvSearchCond.setVisibility(View.VISIBLE);
			tvSearchCond.setText(getIntent().getStringExtra("labelName"));

			searchLabelIds = getIntent().getStringExtra("labelIds");
			atvSearch.setText(getIntent().getStringExtra("name"));// 设置故事搜索的关键字


			requestPss_02(searchLabelIds, atvSearch.getText().toString(), FIRSTNUM,
					COUNT);// 根据标签id和关键字获取具体列表
		} else {
			intentTag = CATETAG;
			tvSearchCond.setVisibility(View.VISIBLE);
			tvSearchCond.setText(getIntent().getStringExtra("name"));

			requestPss(Integer.parseInt(FIRSTNUM));// 根据分类id获取card的具体列表

		}

	}

	/**
	 * 根据cateid得到具体的故事列表
	 *
	 * @param pagenum
	 */
	public void requestPss(int pagenum) {
		// 判断传过来的小分类id是否为空
		if (StringUtils.isEmpty(cateId)) {
			// Without a category id there is nothing to query, so the screen closes instead of
			// posting a request.
			AppManager.getInstance().killActivity(StoryListActivity.this);
			return;
		}

		// Builds a query on StoryInfo filtered by cate_id and tag, newest createtime first and
		// paged by pagenum and COUNT. The query is sent serialized as the searchcontent form
		// field.
		SqlQuery sqlquery = new SqlQuery();
		sqlquery.setTable("StoryInfo");

		SqlConds sqlConds = new SqlConds();
		sqlConds.add("cate_id", cateId);
		sqlConds.add("tag", tagString);//故事 或者 儿歌
		sqlquery.addCond(sqlConds);

		SqlSorts sort = new SqlSorts();
		sort.addDesc("createtime");
		sqlquery.addOrder(sort);

		// pagenum is passed through unchanged here, whereas requestPss_02 sends its page number
		// minus one.
		sqlquery.setPager(pagenum, Integer.parseInt(COUNT));

		RequestParams params = new RequestParams();
		params.add("searchcontent", sqlquery.toJsonString());

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				StoryListActivity.this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {

				// Both callbacks only post a Message, so list and toast updates happen in
				// mHandler. arg1 1 carries the JSON content and -1 carries the failure message.
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = data.getDataContent();// JSON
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
		HttpClientUtil.asyncPost("http://www.storyservice.example:8091/rest/story/query/storyinfo", params,
				responseHandler);

	}

	/**
	 * 根据labelid和查询条件得到具体的故事列表
	 *
	 * @param labelIds
	 * @param name
	 * @param pagenum
	 * @param count
	 */
	public void requestPss_02(String labelIds, String name, String pagenum,
			String count) {

		RequestParams params = new RequestParams();
		params.add("label_ids", labelIds);
		params.add("name", name);
		// The page is sent zero-based: page "1" goes out as "0" and currentNum 3 as "2".
		params.add("pagenum", "" + (Integer.parseInt(pagenum) - 1));
		params.add("count", count);
		params.add("tag", tagString);// "jdeg"儿歌

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				StoryListActivity.this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {

				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = data.getDataContent();// JSON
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
		HttpClientUtil.asyncPost("http://www.storyservice.example:8091/rest/story/query/storybylabelandname", params,
				responseHandler);

	}

	/**
	 * Handler bound to the thread that constructs the activity. Both request methods report to it,
	 * and it is the only place that changes the list after a response.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1://success

				// A null or empty array means either that nothing matched (on the first page, so
				// the list is emptied) or that the last page has already been loaded.
				JSONArray jsonArray = JSONArray
						.parseArray(msg.obj.toString());

				if (jsonArray == null || jsonArray.size() == 0) {

					if (currentNum == 1) {
						adapter.getDataList().clear();
						adapter.notifyDataSetChanged();

						if(tagString.equals("jdeg")){
							CommonTools.showShortToast(StoryListActivity.this,
									"没有查到您想要的儿歌");
						}else{
							CommonTools.showShortToast(StoryListActivity.this,
									"没有查到您想要的故事");
						}

					} else {
						CommonTools.showShortToast(StoryListActivity.this,
								"已经加载完成");
					}
					refustOrMore = false;
					onLoad();

				} else {

					// Each row is copied into a map keyed as the item click expects. The server's
					// createTime is stored under createtime as a Date, not a String.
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
						itemMap.put("createtime", jsonArray.getJSONObject(i)
								.getDate("createTime"));
						itemMap.put("note", jsonArray.getJSONObject(i)
								.getString("note"));
						itemMap.put("type", jsonArray.getJSONObject(i)
								.getString("type"));

						dataList.add(itemMap);

					}

					// The whole accumulated list is handed back to the adapter, then currentNum
					// advances so the next load-more asks for the following page; for example,
					// after pages 1 and 2 load, currentNum is 3.
					adapter.setDataList(dataList);
					currentNum++;
					refustOrMore = false;
					onLoad();
				}

				break;
			case -1://error

				// On failure the first page clears the list and shows the not-found toast, while
				// later pages only report that no more can be loaded. currentNum is not advanced,
				// so a later load-more asks for the same page again.
				if (currentNum == 1) {
					if(tagString.equals("jdeg")){
						CommonTools.showShortToast(StoryListActivity.this,
								"没有查到您想要的儿歌");
					}else{
						CommonTools.showShortToast(StoryListActivity.this,
								"没有查到您想要的故事");
					}
					adapter.getDataList().clear();
					adapter.notifyDataSetChanged();
				} else {
					CommonTools.showShortToast(StoryListActivity.this, "已加载到最多");
				}
				// Every response path clears the flag and stops the list animations, which is what
				// lets the next pull trigger a request.
				refustOrMore = false;
				onLoad();
				break;

			}
		}
	};

	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(StoryListActivity.this);
	}

	@Override
	public void onRefresh() {

		// If a keyword is present but no rows are shown, the keyword is cleared. When a category
		// id exists, the mode falls back to the category list, so the pull reloads that instead of
		// repeating the empty search.
		if (!StringUtils.isEmpty(atvSearch.getText().toString())
				&& dataList.size() == 0) {
			atvSearch.setText("");// 下拉刷新后清空搜索框的内容
			if (!StringUtils.isEmpty(cateId)) intentTag = CATETAG;// 分类进入时回到分类列表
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
			atvSearch.setText("");// 上拉加载后清空搜索框的内容
			if (!StringUtils.isEmpty(cateId)) intentTag = CATETAG;// 分类进入时回到分类列表
		}
		if (!refustOrMore) {
			refustOrMore = true;
			loadMoreInBackground();
		}
	}

	@UiThread
	void refreshListViewInBackground() {

		// Discards the accumulated rows and restarts from page 1 in whichever mode intentTag
		// selects.
		dataList.clear();
		currentNum = 1;
		if (intentTag.equals(CATETAG)) {
			requestPss(Integer.parseInt(FIRSTNUM));// 根据分类id获取card的具体列表

		} else {
			requestPss_02(searchLabelIds, atvSearch.getText().toString(),
					FIRSTNUM, COUNT);// 根据标签id和关键字获取具体列表
		}
	}

	@UiThread
	void loadMoreInBackground() {

		// Requests page currentNum, the page after the last one that returned rows; on success its
		// rows are appended to dataList.
		if (intentTag.equals(CATETAG)) {
			requestPss(currentNum);// 根据分类id获取card的具体列表
		} else {
			requestPss_02(searchLabelIds, atvSearch.getText().toString(), ""
					+ currentNum, COUNT);// 根据标签id和关键字获取具体列表
		}

	}

	/**
	 * Ends both the pull-refresh and the load-more indicator, since either may have started the
	 * request, and updates the refresh-time label.
	 */
	private void onLoad() {

		lvStory.stopRefresh();
		lvStory.stopLoadMore();
		lvStory.setRefreshTime("刚刚");

	}

}
