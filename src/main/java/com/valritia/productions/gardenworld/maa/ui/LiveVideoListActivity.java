/*
 * Shows the live videos of one category, whose id arrives as the cateid extra, in a
 * pull-to-refresh list. Refresh asks for startpage 0 and replaces the adapter data. Load more asks
 * for startpage pageCount, appends the result, then advances pageCount. Tapping a row opens the
 * detail screen with that item, and a RESULT_OK return from it triggers a refresh.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maa.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.LiveVideoListInfo;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LiveVideoListActivity extends BaseActivity implements XListView.IXListViewListener{
	private CommonAdapter<LiveVideoListInfo> adapter;
	/**
	 * Holds the list set by the last refresh; item clicks read from it.
	 */
	private List<LiveVideoListInfo> datas;  
	private XListView listview;
	private String cateid;
	/**
	 * Next startpage for load more. It is set to 1 after each refresh because refresh takes page
	 * 0, and it is increased only after a page loads.
	 */
	private int pageCount=1;
	private TextView tvTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_livevideolist);
		cateid= getIntent().getStringExtra("cateid");
		findViewById();
		initView();
	
	}
	
	public void onBackBtn(View v){
		finish();
	}
	
	@Override
	protected void findViewById() {
		tvTitle=(TextView)findViewById(R.id.tvTitle);
		listview=(XListView) findViewById(R.id.listview);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		// Image loading is not paused while the list scrolls or flings.
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
		tvTitle.setText("直播列表");
	}

	@Override
	protected void initView() {
		datas = new ArrayList<LiveVideoListInfo>();
		adapter = new CommonAdapter<LiveVideoListInfo>( this, datas, R.layout.item_livevideolist) {
			@Override
			public void convert(ViewHolder holder, LiveVideoListInfo t) {
				holder.setText(R.id.name,t.getName());
				holder.setText(R.id.liulan, "浏览:"+t.getReads());
				holder.setText(R.id.zan, "赞:"+t.getPraise());
				holder.setText(R.id.pinglun, "评论:"+t.getComments());
				holder.setImageGlide(R.id.img, t.getImage());
			}
		};
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(LiveVideoListActivity.this,LiveVideoListDetailActivity.class);
				Bundle bundle=new Bundle();
				// The data index is the list position minus one, so the first item sits at list
				// position 1.
				bundle.putSerializable("LiveVideoListInfo", (Serializable) datas.get(position-1));
				intent.putExtras(bundle);
				// Request code 1000 is checked in onActivityResult to refresh when the detail
				// screen returns.
				startActivityForResult(intent, 1000);
			}
		});
		getLiveVideoListonRefresh(cateid);
	}
	
	/**
	 * 获取直播列表-------刷新
	 */
	public void getLiveVideoListonRefresh(String cateid){
		 LoadDatahandler handle = new LoadDatahandler() {
			  @Override
			  public void onSuccess(PssGenericResponse data) {
				   // Replaces both the field and the adapter data, so item clicks index the same
				   // list the adapter shows.
				   datas = JSONArray.parseArray(data.getDataContent(), LiveVideoListInfo.class);
				   adapter.setDatas(datas);
				   // Reset so that the next load more asks for page 1 after page 0.
				   pageCount=1;
				   listview.stopRefresh();
			  }
			  @Override
			  public void onFailure(String error, String message) {
				   CommonTools.showShortToast(LiveVideoListActivity.this, message);
				   // Stops the refresh indicator on failure too, otherwise it would keep spinning.
				   listview.stopRefresh();
			  }
		 };
		 RequestParams params = new RequestParams();
		 params.add("s_id", baseApplication.getSessionId());
		 params.add("cateid", cateid);
		 params.add("startpage", "0");
		 params.add("count", "10");
		 GenericResponseHandler rs = new GenericResponseHandler(this, handle, true);
		 String url="http://www.kindergarten-app.example:8091/rest/livevideo/query/info";
		 HttpClientUtil.asyncPost(url, params, rs);
	}
	
	@Override
	public void onRefresh() {
		 getLiveVideoListonRefresh(cateid);
	}

	@Override
	public void onLoadMore() {
		 getLiveVideoListonLoad(cateid);
	}
	
	/**
	 * 获取直播列表-------加载更多
	 */
	public void getLiveVideoListonLoad(String cateid){
		 LoadDatahandler handle = new LoadDatahandler() {
			  @Override
			  public void onSuccess(PssGenericResponse data) {
				   // Copies the parsed page into a new list before appending it.
				   List<LiveVideoListInfo> newdatas = new ArrayList<LiveVideoListInfo>(JSONArray.parseArray(data.getDataContent(), LiveVideoListInfo.class));
				   adapter.addDatas(newdatas);
				   // Advanced only on success, so a failed load more asks for the same page again:
				   // after pages 0 and 1 pageCount is 2, and a failure keeps it at 2.
				   pageCount+=1;
				   listview.stopLoadMore();
			  }
			  @Override
			  public void onFailure(String error, String message) {
				   CommonTools.showShortToast(LiveVideoListActivity.this, message);
				   listview.stopLoadMore();
			  }
		 };
		 RequestParams params = new RequestParams();
		 params.add("s_id", baseApplication.getSessionId());
		 params.add("cateid", cateid);
		 params.add("startpage", pageCount+"");
		 params.add("count", "10");
		 GenericResponseHandler rs = new GenericResponseHandler(this, handle, true);
		 String url="http://www.kindergarten-app.example:8091/rest/livevideo/query/info";
		 HttpClientUtil.asyncPost(url, params, rs);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the detail screen reloads the list from page 0; any other
		// result does nothing.
		if(requestCode==1000&&resultCode==RESULT_OK){
			getLiveVideoListonRefresh(cateid);
		}
	}
}
