/*
 * Shows a paged list of teaching-activity videos and lets the user record a view or a like on each
 * one. Pull-to-refresh and the first load both fetch page 0 and replace the list. Load-more
 * fetches the page in pageCount and appends it. Both use the same list query, and every request
 * carries the session id and the current child's nursery id. Tapping a card sends a view update
 * and, when the server confirms it, reloads the list and opens the video; tapping the like area
 * sends a like update.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.valritia.productions.gardenworld.maa.entity.PedagogicalPracticesInfo;
import com.valritia.productions.gardenworld.maa.entity.PedagogicalPracticesShowInfo;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 教学活动展示
 */

public class PedagogicalPracticesShowActivity extends BaseActivity implements XListView.IXListViewListener {

	private XListView listview;
	private CommonAdapter<PedagogicalPracticesShowInfo> adapter;
	private List<PedagogicalPracticesShowInfo> datas;
	private TextView tvTitle;
	private PedagogicalPracticesInfo show;
	private String gid,cateid,term;
	/**
	 * Index of the next page that load-more will request. A refresh loads page 0 and sets this to
	 * 1, and each successful load-more adds one. For example, after a refresh the first load-more
	 * sends startpage "1" and then leaves this at 2.
	 */
	private int pageCount=1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pedagogicalpracticesshow);
        findViewById();

        initView();
    }

    public  void  onBackBtn(View view){
    	finish();
    }

	@Override
    protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("教学活动展示");
    	listview = (XListView) findViewById(R.id.listview);
		listview.setXListViewListener(this);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
		 

		// This starts as the adapter's backing list, but each refresh replaces both this field and
		// the adapter's data with a newly parsed list.
		datas = new ArrayList<PedagogicalPracticesShowInfo>();
		adapter = new CommonAdapter<PedagogicalPracticesShowInfo>(this, datas, R.layout.item_livevideolist) {

					@Override
					public void convert(ViewHolder holder, final PedagogicalPracticesShowInfo t) {
						// The like row of the shared item layout is hidden; the like count is
						// shown in the comment slot further down instead.
						LinearLayout ll_zan=(LinearLayout) holder.getView(R.id.ll_zan);
						ll_zan.setVisibility(View.INVISIBLE);
						ImageView imgview1 = (ImageView) holder.getView(R.id.img);
						Glide.with(context).load(t.getImg()).placeholder(R.color.white).crossFade().centerCrop().into(imgview1);
						holder.setText(R.id.liulan, "浏览:"+t.getVisitors());
						// The comment icon and text slot are reused to show a like icon and the
						// like count.
						ImageView imgview = (ImageView) holder.getView(R.id.img_pinglun);
						imgview.setImageResource(R.drawable.zan);
						holder.setText(R.id.pinglun, "赞:"+t.getLikes());
						holder.setText(R.id.name, t.getTitle());
						final TextView text = (TextView) holder.getView(R.id.pinglun);
						final TextView liulan = (TextView) holder.getView(R.id.liulan);
						LinearLayout  ll_pinglun  = (LinearLayout) holder.getView(R.id.ll_pinglun);
						RelativeLayout rl=(RelativeLayout) holder.getView(R.id.rl);
						// A tap on the card sends like="0" with flag false, so a confirmed reply
						// bumps the view count shown and opens the video URL.
						rl.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								//播放视频
								isLike(t.getId(),"0",false,liulan,t.getVisitors(),t.getUrl());							

							}
						});
						// A tap here sends like="1" with flag true, so a confirmed reply only
						// bumps the like count text; no video is opened.
						ll_pinglun.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {								
								 isLike(t.getId(),"1",true,text,t.getLikes(),null);
							}
						});	
					}
				};
		listview.setAdapter(adapter);
    }

    @Override
    protected void initView() {

		OnRefreshPedagogicalPracticesShow();

    }


	@Override
	public void onRefresh() {
		OnRefreshPedagogicalPracticesShow();

	}

	@Override
	public void onLoadMore() {

		OnLoadPedagogicalPracticesShow();
	}

	//加载数据
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void OnRefreshPedagogicalPracticesShow() {
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("startpage","0");
		params.add("count","10");
		params.add("ouid",BaseApplication.getCurrentChild().getNurseryId());
		params.add("gcid",BaseApplication.getCurrentChild().getGcId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// Page 0 has just loaded, so the next load-more must request page 1.
				pageCount = 1;
				datas = JSONArray.parseArray(data.getDataContent(),PedagogicalPracticesShowInfo.class);
				adapter.setDatas(datas);
				// stopRefresh is called on both success and failure so the pull header always
				// stops spinning.
				listview.stopRefresh();
			}

			@Override
			public void onFailure(String error, String message) {			
				CommonTools.showShortToast(PedagogicalPracticesShowActivity.this, message);
				listview.stopRefresh();
			}
		}, true);
		HttpClientUtil.asyncPost("http://www.server.example:8091/rest/themeeducation/query/modellessonlist", params, responseHandler);
	}

	//加载更多
	public void OnLoadPedagogicalPracticesShow() {
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("startpage",pageCount+"");
		params.add("count","10");
		params.add("ouid",BaseApplication.getCurrentChild().getNurseryId());
		params.add("gcid",BaseApplication.getCurrentChild().getGcId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// The parsed page is copied into a new list before it is appended to the adapter's
				// data.
				List<PedagogicalPracticesShowInfo> newdatas = new ArrayList<PedagogicalPracticesShowInfo>(
						JSONArray.parseArray(data.getDataContent(), PedagogicalPracticesShowInfo.class));
				adapter.addDatas(newdatas);
				// The counter only moves on success, so after a failure the next load-more asks
				// for the same page again.
				++pageCount;
				listview.stopLoadMore();
			}

			@Override
			public void onFailure(String error, String message) { 
				CommonTools.showShortToast(PedagogicalPracticesShowActivity.this, message);
				listview.stopLoadMore();
			}
		}, true);
		HttpClientUtil.asyncPost("http://www.server.example:8091/rest/themeeducation/query/modellessonlist", params, responseHandler);
	}
	/***
	 * 判断是否点赞
	 * url  播放网络的视频
	 * */
    public void  isLike(String modellid,String like,final boolean  flag,final  TextView textview,final   int  islike,final String  url){
    	RequestParams params = new RequestParams();
    	params.add("s_id", baseApplication.getSessionId());
    	params.add("modellid",modellid);
    	params.add("like",like);
    	params.add("ouid",BaseApplication.getCurrentChild().getNurseryId());
    	GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {

    		@SuppressWarnings({ "rawtypes"})
    		@Override
    		public void onSuccess(PssGenericResponse data) {
    			// The reply content "1" counts as success. For a like, the count shown is raised
    			// locally, e.g. 7 becomes "赞:8". Any other reply leaves the views unchanged and
    			// shows no message.
    			if("1".equals(data.getDataContent())&&flag){
    				CommonTools.showShortToast(PedagogicalPracticesShowActivity.this, "点赞成功");
    				textview.setText("赞:"+(islike+1));
    			}else if("1".equals(data.getDataContent())&&!flag){
    				textview.setText("浏览:"+(islike+1));
    				// The list is reloaded from page 0 so the counts come back from the server.
    				// The video URL is then handed to any installed app that handles ACTION_VIEW
    				// for the video/mp4 type.
    				OnRefreshPedagogicalPracticesShow();
    				//播放视频
					Uri uri = Uri.parse(url);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(uri, "video/mp4");
					startActivity(intent);
    			}

    		}

    		@Override
    		public void onFailure(String error, String message) {
    			CommonTools.showShortToast(PedagogicalPracticesShowActivity.this, message);
    		}
    	}, true);
    	HttpClientUtil.asyncPost("http://www.server.example:8091/rest/themeeducation/update/islike", params, responseHandler);
    }
}
