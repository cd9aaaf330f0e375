/*
 * Shows a paged list of story entries titled "家长学堂", fetched in two steps over HTTP. initView
 * first asks the storycate endpoint for the category whose tag is "jzxt" and stores the first
 * row's id in cateid. A message with arg1 2 then makes mHandler request page one of StoryInfo rows
 * for that category. Each page's rows become maps that are appended to dataList and handed to the
 * adapter. Pull-to-refresh and load-more reuse requestPss, share currentNum and dataList, and are
 * kept from overlapping by refustOrMore.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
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

public class ParentClassActivity extends BaseActivity implements XListView.IXListViewListener {
	private TextView tvTitle;// 标题
	private XListView lvStory;
	private StoryListAdapter adapter;
	private List<HashMap<String, Object>> dataList;
	/**
	 * Number of the next page to request: starts at 1, goes up by one after each non-empty page,
	 * and is set back to 1 by a refresh.
	 */
	private int currentNum = 1;// 当前页数
	private String cateid;
	private final String COUNT = "10";
	private final String FIRSTNUM = "1";
	private final String TAG="jzxt";
	/**
	 * True while a refresh or load-more request is running; every completion path in the handler,
	 * and the empty-cateid path in requestPss, set it back to false.
	 */
	private boolean refustOrMore=false;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * 返回结果给主线程
	 */
	private Handler mHandler = new Handler() {
		// arg1 selects the case: 1 is a page result, -1 a failed request, and 2 means cateid has
		// just been resolved, so the first page should be loaded.
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:// 主线程的数据请求
				// The response content is turned back into text and parsed, so a null payload and
				// an empty array both reach the no-data branch.
				JSONArray jsonArray = msg.obj == null ? null : JSONArray.parseArray(msg.obj.toString());
				if(jsonArray==null||jsonArray.size() == 0){//查询不到数据
					// When currentNum is 1, an empty result means the first page or a refresh came
					// back with nothing, so stale rows are cleared; on a later page it only means
					// there is no more data.
					if(currentNum == 1){
						CommonTools.showShortToast(ParentClassActivity.this, "没有查到数据");
						adapter.getDataList().clear();
						adapter.notifyDataSetChanged();
					}else{
						CommonTools.showShortToast(ParentClassActivity.this, "已加载到最多");
					}
					refustOrMore=false;
					onLoad();
					break;
				}
				// Each row becomes a map with the same keys the click handler reads; the JSON key
				// "createTime" is stored as "createtime" and kept as a Date.
				for (int i = 0; i < jsonArray.size(); i++) {// 把数据转成list
					HashMap<String, Object> itemMap = new HashMap<String, Object>();
					itemMap.put("id", jsonArray.getJSONObject(i).getString("id"));
					itemMap.put("img", jsonArray.getJSONObject(i).getString("img"));
					itemMap.put("name", jsonArray.getJSONObject(i).getString("name"));
					itemMap.put("author", jsonArray.getJSONObject(i).getString("author"));
					itemMap.put("ages", jsonArray.getJSONObject(i).getString("ages"));
					itemMap.put("number", jsonArray.getJSONObject(i).getString("number"));
					itemMap.put("playtimes", jsonArray.getJSONObject(i).getString("playtimes"));
					itemMap.put("createtime" , jsonArray.getJSONObject(i).getDate("createTime"));
					itemMap.put("note", jsonArray.getJSONObject(i).getString("note"));
					itemMap.put("type", jsonArray.getJSONObject(i).getString("type"));
					dataList.add(itemMap);
				}
				// dataList keeps growing across pages, so the adapter is given the full list; for
				// example, after page 1 loads, currentNum becomes 2 and the next load-more asks
				// for page 2.
				adapter.setDataList(dataList);
				currentNum++;
				refustOrMore=false;
				onLoad();
				break;
			// A failed request gets the same treatment as an empty result.
			case -1:
				if (currentNum == 1) {
					CommonTools.showShortToast(ParentClassActivity.this, "没有查到数据");
					adapter.getDataList().clear();
					adapter.notifyDataSetChanged();
				} else {
					CommonTools.showShortToast(ParentClassActivity.this, "已加载到最多");
				}
				refustOrMore=false;
				onLoad();
				break;
			case 2:
				requestPss(Integer.parseInt(FIRSTNUM));
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parentclass);// 绑定布局
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		lvStory = (XListView) findViewById(R.id.lvStory);
	}

	@Override
	protected void initView() {
		tvTitle.setText("家长学堂");
		lvStory.setXListViewListener(this);
		lvStory.setPullLoadEnable(true);
		lvStory.setPullRefreshEnable(true);
		lvStory.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, true));// 滑动时暂停对网络图片的加载
		adapter = new StoryListAdapter(this);
		dataList = new ArrayList<HashMap<String, Object>>();
		lvStory.setAdapter(adapter);
		lvStory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(ParentClassActivity.this, StoryinfoActivity.class);
				// The data index is one less than the click position the list reports; each extra
				// below reads the same adjusted row.
				intent.putExtra("name", (String) adapter.getDataList().get(position - 1).get("name"));
				intent.putExtra("info_id", (String) adapter.getDataList().get(position - 1).get("id"));
				intent.putExtra("sets", (String) adapter.getDataList().get(position - 1).get("number"));
				intent.putExtra("img", (String) adapter.getDataList().get(position - 1).get("img"));
				intent.putExtra("author", (String) adapter.getDataList().get(position - 1).get("author"));
				intent.putExtra("ages",(String) adapter.getDataList().get(position - 1).get("ages"));
				intent.putExtra("playtimes",(String)  adapter.getDataList().get(position - 1).get("playtimes"));
				// A missing creation date is passed on as an empty string; otherwise it is
				// formatted as yyyy-MM-dd.
				intent.putExtra("createtime",adapter.getDataList().get(position - 1).get("createtime")==null ? "" : dateFormat.format(adapter.getDataList().get(position - 1).get("createtime")));
				intent.putExtra("note",(String)  adapter.getDataList().get(position - 1).get("note"));
				intent.putExtra("type",(String)  adapter.getDataList().get(position - 1).get("type"));
				startActivity(intent);
			}
		});
		// The list request cannot start here, because cateid is set only when this call succeeds,
		// and that success triggers the first page through the handler.
		requestGetcateid();//获取栏目id
		deleteDott();
	}
	
	
	
	/**
	 * The success response is ignored; only a failure is shown, as a toast.
	 */
	public void deleteDott() {//将信息点清除
		
		LoadDatahandler loadHandler = new LoadDatahandler() {
			
			@Override
			public void onSuccess(PssGenericResponse data) {		
			}
			
			@Override
			public void onFailure(String error, String messageStr) {
				CommonTools.showShortToast(ParentClassActivity.this, messageStr);
			}
		};
		RequestParams params = new RequestParams();
		params.add("sid", baseApplication.getSessionId());
		params.add("tag", TAG);
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, loadHandler, false);
		HttpClientUtil.asyncPost("http://api.server.example:8091/rest/story/query/comment", params, responseHandler);
		
	}
	
	
	/**
	 * Only the first returned row is used, and only if it has an id; with no rows or no id, no
	 * message is sent and the list stays empty.
	 */
	public void requestGetcateid(){
		SqlQuery sqlquery=new SqlQuery();
		sqlquery.setTable("StoryCate");
		SqlConds sqlConds=new SqlConds();
		sqlConds.add("tag", TAG);
		sqlquery.addCond(sqlConds);
		RequestParams params = new RequestParams();
		params.add("searchcontent", sqlquery.toJsonString());
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			
			@Override
			public void onSuccess(PssGenericResponse data) {
				if(data.getDataContent()!=null){
					JSONArray jsonArray=JSONArray.parseArray(data.getDataContent().toString());
					if(jsonArray.size()>0&&jsonArray.getJSONObject(0).containsKey("id")){
						cateid=jsonArray.getJSONObject(0).getString("id");
						Message msg = new Message();
						msg.arg1 = 2;
						mHandler.sendMessage(msg);
					}
				}
			}
			
			@Override
			public void onFailure(String error, String message) {
				CommonTools.showShortToast(ParentClassActivity.this, message);
			}
		}, true);
		HttpClientUtil.asyncPost("http://api.server.example:8091/rest/story/query/storycate", params, responseHandler);
		
	}
	
	

	/**
	 * 通用获取pss方法
	 */
	public void requestPss(int pagenum) {
		// Without a category id no query is sent; the busy flag and the list indicators are reset
		// so the user can pull again.
		if(StringUtils.isEmpty(cateid)){
			CommonTools.showShortToast(ParentClassActivity.this, "获取加载失败，请重新进入");
			refustOrMore=false;
			onLoad();
		}else{
			SqlQuery sqlquery=new SqlQuery();
			sqlquery.setTable("StoryInfo");
			SqlConds sqlConds=new SqlConds();
			sqlConds.add("cate_id", cateid);
			sqlConds.add("tag",TAG);
			sqlquery.addCond(sqlConds);
			SqlSorts sort = new SqlSorts();
			// Rows come newest first by createtime, in pages of COUNT (10) rows, starting from the
			// given page number.
			sort.addDesc("createtime");
			sqlquery.addOrder(sort);
			sqlquery.setPager(pagenum, Integer.parseInt(COUNT));
			RequestParams params = new RequestParams();
			params.add("searchcontent", sqlquery.toJsonString());
			GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
				@Override
				public void onSuccess(PssGenericResponse data) {
					// The callbacks only post messages, so the list and the counters are changed
					// on the handler's thread.
					Message msg = new Message();
					msg.arg1 = 1;
					msg.obj=data.getDataContent();
					mHandler.sendMessage(msg);
				}
				@Override
				public void onFailure(String error, String message) {
					Message msg = new Message();
					msg.arg1 = -1;
					msg.obj=message;
					mHandler.sendMessage(msg);
				}
			}, true);
			HttpClientUtil.asyncPost("http://api.server.example:8091/rest/story/query/storyinfo", params, responseHandler);
		}
		
	}

	
	

	/**
	 * 返回按钮
	 * 
	 * @param v
	 */
	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(this);
	}

	@Override
	public void onRefresh() {
		// A pull that starts while another request is still running is ignored until the flag is
		// cleared.
		if(!refustOrMore){
			refustOrMore=true;
			refreshListViewInBackground();
		}
		
	}

	@Override
	public void onLoadMore() {
		if(!refustOrMore){
			refustOrMore=true;
			loadMoreInBackground();
		}
		
	}

	/**
	 * 清空列表并重新请求第一页
	 */
	@UiThread
	void refreshListViewInBackground() {
		// Dropping the old rows before asking for page 1 stops the refreshed page from being
		// appended after them.
		dataList.clear();
		currentNum = 1;
		requestPss(Integer.parseInt(FIRSTNUM));
	}

	/**
	 * 请求下一页数据
	 */
	@UiThread
	void loadMoreInBackground() {
		// currentNum already points past the last loaded page, so it is used as it is.
		requestPss(currentNum);
	}

	/**
	 * Both indicators are stopped, because this one method ends refresh and load-more alike.
	 */
	private void onLoad() {
		lvStory.stopRefresh();
		lvStory.stopLoadMore();
		lvStory.setRefreshTime("刚刚");// 设置刷新时间
	}
}
