/*
 * Shows one category's posts as a list the user can pull to refresh or pull to load more, and lets
 * the user add a post. Each fetch sends the category id, a page number and a timestamp to the
 * server. The callback passes the raw data to mHandler, which rewrites image paths, appends the
 * rows to the adapter and advances the page. The refustOrMore flag allows one fetch at a time: it
 * is set when a fetch starts and cleared when a reply or a failure arrives. A new post is inserted
 * at the top of the adapter's array before its upload finishes.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.CommunityAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.components.CommunityMultiPost;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

import org.androidannotations.annotations.UiThread;

@SuppressLint("SimpleDateFormat") public class CommunityActivity extends BaseActivity implements XListView.IXListViewListener {
	private CommunityAdapter adapter = null; 
	private XListView listView;
	/**
	 * True while a fetch is in flight. It starts true, so any pull made before the first reply
	 * arrives is refused with a toast.
	 */
	private boolean refustOrMore = true;
	/**
	 * Zero-based page, sent as startpage. It advances only when a reply brings rows, so after two
	 * loaded pages the next load-more asks for page 2.
	 */
	private int page = 0;
	private final int COUNT = 10;
	private TextView tvTitle;
	private Button btnOk;
	private String cateid;
	/**
	 * Used to format bestTime, the timestamp sent as newtime. It is fixed when the list starts or
	 * refreshes, so later pages are requested against that same moment.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private String bestTime = null;
	private String redmincounts;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		listView=(XListView)this.findViewById(R.id.listView);
		tvTitle=(TextView)this.findViewById(R.id.tvTitle);
		btnOk=(Button)this.findViewById(R.id.btnOk);
		
	}

	@Override
	protected void initView() {
		tvTitle.setText("家长社区");
		cateid = getIntent().getStringExtra("cateid");
		redmincounts = getIntent().getStringExtra("redmincounts");
		adapter = new CommunityAdapter(this, R.layout.list_item_community,this,baseApplication,mHandler);
		adapter.setRedmincounts(redmincounts);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		btnOk.setText("发帖");
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommunityActivity.this,AddCommunityActivity.class);
				startActivityForResult(intent, 1);
			}
		});
		// bestTime is kept for later load-more requests, but this first fetch sends "0" as newtime
		// instead.
		bestTime = dateFormat.format(new Date());
		getHttpResponse("0");
	}
	
	// Prefixes each resource's content path with the image download address
	public JSONArray initXListData(Object datas){
		// Parses the payload's string form as an array. Items with no resource key, or a null
		// resource, pass through unchanged. For example, a content of a.jpg becomes DOWNLOAD_IMG
		// followed by a.jpg.
		JSONArray dataArray = JSONArray.parseArray(datas.toString());
		for(int i=0;i<dataArray.size();i++){
			JSONObject itemdata = dataArray.getJSONObject(i);
			if(itemdata.containsKey("resource")&&itemdata.getJSONArray("resource")!=null){
				JSONArray resoults = itemdata.getJSONArray("resource");
				for(int j=0;j<resoults.size();j++){
					resoults.getJSONObject(j).put("content", UrlConstants.DOWNLOAD_IMG+resoults.getJSONObject(j).getString("content"));
				}
			}
		}
		
		return dataArray;
	}
	
	/**
	 * Bound to the thread that builds the activity, so network callbacks post a Message with arg1
	 * 1 here instead of touching views themselves.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			case 1:
				// The flag is cleared and the spinners are stopped on every outcome, so the list
				// can be pulled again even after an empty reply. A payload equal to "0" means
				// there are no more rows, and page is left unchanged.
				refustOrMore = false;
				onLoad();
				if (null == msg.obj) {
					CommonTools.showShortToast(CommunityActivity.this, "请求数据为空，请重试！");
				} else if (msg.obj.equals("0")) {
					CommonTools.showShortToast(CommunityActivity.this, "加载到最多");
				} else {
					page++;
					adapter.getListViewData().addAll(initXListData(msg.obj));
					adapter.notifyDataSetChanged();
				}
				break;
			default:
				break;
			}
		};
	};


	@Override
	public void onRefresh() {
		// A pull made while a fetch is running only stops the spinner.
		if (refustOrMore == false) {
			refustOrMore = true;
			refreshListViewInBackground();
		} else {
			CommonTools.showShortToast(this, "正在加载数据中...");
			onLoad();
		}
	}

	@UiThread
	void refreshListViewInBackground() {
		// Clears the rows and resets page and bestTime before fetching, so the new first page
		// replaces the list instead of being appended to it.
		adapter.clear();
		page = 0;
		bestTime = dateFormat.format(new Date());
		getHttpResponse(bestTime);
	}

	@Override
	public void onLoadMore() {
		if (refustOrMore == false) {
			refustOrMore = true;
			loadMoreInBackground();
		} else {
			CommonTools.showShortToast(this, "正在加载数据中...");
			onLoad();
		}
	}

	@UiThread
	void loadMoreInBackground() {
		getHttpResponse(bestTime);
	}
	
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	
	/**
	 * Builds the query from the current page and COUNT (10 rows per page). On failure the callback
	 * clears the flag itself, because no message reaches mHandler.
	 */
	public void getHttpResponse(String date) {
	    RequestParams params = new RequestParams();
	    params.add("s_id", baseApplication.getSessionId());
	    params.add("cateid", cateid);
	    params.add("startpage", page+"");
	    params.add("count", COUNT+"");
	    params.add("newtime", date);
		params.add("tag", "qbq");
	    LoadDatahandler loadDatahandler = new LoadDatahandler() {
		
		@Override
		public void onSuccess(PssGenericResponse data) {
			Message msg = new Message();
			msg.arg1 = 1;
			msg.obj = data.getDataContent();
			mHandler.sendMessage(msg);
		}
		
		@Override
		public void onFailure(String error, String message) {
			CommonTools.showShortToast(CommunityActivity.this, "请求失败，请重试！");
			refustOrMore = false;
			onLoad();
		}
	};
	GenericResponseHandler responseHandler = new GenericResponseHandler(this, loadDatahandler, true);
	HttpClientUtil.asyncPost("http://www.community-api.example:8091/rest/community/query/showall1", params, responseHandler);

	}
	
	public void onBackBtn(View v){
		this.finish();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 comes from AddCommunityActivity, started by the post button. Code 2
		// carries a row position and a flag that either raises that row's browse count or removes
		// the row.
		switch (requestCode) {
		case 1:
			try {
				if (requestCode == 1 && RESULT_OK == resultCode) {
					// resLists copies the returned paths, so the upload always gets a list, which
					// is empty when none were returned. The original list goes to the local
					// preview, which checks it for null.
					ArrayList<String> selectPathImg = data.getExtras().getStringArrayList("imgFiles");
					ArrayList<String> resLists = new ArrayList<String>();
					if(selectPathImg!=null){
						resLists.addAll(selectPathImg);
					}
					String sayContent = data.getExtras().getString("content");
					// The post is shown at the top at once. CommunityMultiPost then uploads the
					// text and images on a new cached thread pool.
					setFriendCircleInfoToTop(sayContent, selectPathImg);
					HashMap<String, String> dataMap = new HashMap<String, String>();
					dataMap.put("s_id", baseApplication.getSessionId());
					dataMap.put("cateid", cateid);
					dataMap.put("content", sayContent);
					CommunityMultiPost post = new CommunityMultiPost(resLists,dataMap);
					post.executeOnExecutor(Executors.newCachedThreadPool());
				}
			} catch (Exception e) {
				
			}
			
			break;
		case 2:
			try {
				String strIndex = data.getStringExtra("position");
				// With flag 1, a browsenum of "7" is stored back as the integer 8. The list is
				// then redrawn and a refresh is attempted, which is refused if a fetch is already
				// running.
				int index = Integer.parseInt(strIndex);
				if (data.getStringExtra("flag").equals("1")) {
					String srtBrownse = adapter.getListViewData().getJSONObject(index).getString("browsenum");
					int brownse = Integer.parseInt(srtBrownse);
					adapter.getListViewData().getJSONObject(index).put("browsenum", brownse+1);
				} else if (data.getStringExtra("flag").equals("2")) {
					adapter.getListViewData().remove(index);
				}
				adapter.notifyDataSetChanged();
				onRefresh();
				
			} catch (Exception e) {
				
			}
		default:
			break;
		}
	}
	
	public void setFriendCircleInfoToTop(String content,List<String> topPath) {
		JSONObject newdata =new JSONObject();
		newdata.put("publishtime", new Date());
		
		newdata.put("accid", baseApplication.getUseraccount());
		newdata.put("accimg", baseApplication.getUserImg());
		newdata.put("accname", baseApplication.getUsernickname());
		newdata.put("accname", baseApplication.getUsernickname());
		newdata.put("islike", "0");
		newdata.put("titlename", content);
		newdata.put("titleid", "");
		newdata.put("browsenum", "0");
		newdata.put("likenum", "0");
		newdata.put("commentnum", "0");
		if(topPath!=null&&topPath.size()!=0){
			JSONArray resoults = new JSONArray();
			for(String strTopPath:topPath){
				JSONObject resoult = new JSONObject();
				resoult.put("content", "file://"+strTopPath);
				resoult.put("type", "img");
				resoults.add(resoult);
			}
			newdata.put("resource", resoults);
		}
		adapter.getListViewData().add(0, newdata);
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		switch (keyCode) {
		// finish() runs before the superclass sees the key, so the back key closes this screen.
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	
}
