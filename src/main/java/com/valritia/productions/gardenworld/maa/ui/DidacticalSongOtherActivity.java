/*
 * Shows a single pull-to-refresh list of teaching songs tagged "song", fetched from the songlist2
 * endpoint with an empty theme id. Pull-down reloads page 0 and resets pageCount; pull-up appends
 * the page that pageCount names and then advances it. Tapping a row opens the detail screen for
 * that song with request code 1000. When that screen returns RESULT_OK, the list reloads from page
 * 0.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.valritia.productions.gardenworld.maa.entity.DidacticalTwoSongInfo;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class DidacticalSongOtherActivity extends BaseActivity implements XListView.IXListViewListener {
    private TextView tvTitle;
    private XListView listview;

    /**数据*/
    private List<DidacticalTwoSongInfo> datas;
    /**
     * Holds the rows shown in the XListView; refresh replaces its data and load-more appends to
     * it.
     */
    private CommonAdapter<DidacticalTwoSongInfo> adapter;

    /**
     * Next page for load-more; the initial request and every refresh fetch page 0, so the first
     * pull-up asks for 1.
     */
    private int pageCount=1;//从第一页开始

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_didacticalsongother);
        // Views must be bound first because initView sets the title, attaches the adapter and
        // starts the first request.
        findViewById();
        initView();
    }

    public void onBackBtn(View view ){
        this.finish();
    }
    @Override
    protected void findViewById() {
        listview= (XListView) findViewById(R.id.listview);
        listview.setXListViewListener(this);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
        // With both flags false the image loader keeps loading during scrolls and flings.
        listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));
        tvTitle= (TextView) findViewById(R.id.tvTitle);
    }

    @Override
    protected void initView() {
        tvTitle.setText("教学歌曲展示");
        datas=new ArrayList<>();
        // Reuses a row layout whose like and comment blocks are hidden for songs.
        adapter=new CommonAdapter<DidacticalTwoSongInfo>(this,datas,R.layout.item_livevideolist) {
            @Override
            public void convert(ViewHolder holder, DidacticalTwoSongInfo t) {
                LinearLayout zan=(LinearLayout)holder.getView(R.id.ll_zan);
                LinearLayout pinglun=(LinearLayout)holder.getView(R.id.ll_pinglun);
                // INVISIBLE rather than GONE keeps their space, so row height stays the same.
                zan.setVisibility(View.INVISIBLE);
                pinglun.setVisibility(View.INVISIBLE);
                holder.setText(R.id.liulan,"浏览:"+t.getVisitors());
                ImageView image=(ImageView)holder.getView(R.id.img);
                Glide.with(DidacticalSongOtherActivity.this).load(t.getImg()).placeholder(R.color.white).
                        crossFade().centerCrop().into(image);
                holder.setText(R.id.name,t.getTitle());
            }
        };
        listview.setAdapter(adapter);
        //设置监听
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(DidacticalSongOtherActivity.this,DidacticalSongOtherDetailActivity.class);
                // The clicked position is shifted down by one before indexing, so position 1 maps
                // to datas.get(0).
                intent.putExtra("songid",datas.get(position-1).getId());
                intent.putExtra("url",datas.get(position-1).getUrl()); //音频url
                intent.putExtra("image",datas.get(position-1).getImg());
                // The detail screen receives the constant "song" rather than the song's own title.
                intent.putExtra("title","song");
                // The request code 1000 lets onActivityResult recognise the return from this
                // screen.
                startActivityForResult(intent,1000);
            }
        });
        getSongListOnrefresh();
    }

    /**
     * 返回
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other request code or result leaves the list unchanged.
        if(requestCode==1000 && resultCode== Activity.RESULT_OK)
            getSongListOnrefresh();
    }

    /**
     * 请求列表
     */
    public void getSongListOnrefresh(){
        RequestParams params=new RequestParams();
        params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
        params.add("s_id", baseApplication.getSessionId());
        params.add("startpage", "0");
        params.add("count", "10");
        // An empty theme id together with the "song" tag asks for songs across all themes.
        params.add("themeid", "");
        params.add("gcid", BaseApplication.getCurrentChild().getGcId());
        params.add("tag", "song"); //song 教学歌曲

        LoadDatahandler datahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data){
                // The field is reassigned to the parsed list, which keeps item-click indexes
                // aligned with what the adapter shows.
                datas=JSONArray.parseArray(data.getDataContent(), DidacticalTwoSongInfo.class);
                adapter.setDatas(datas);
                listview.stopRefresh();
                // Resetting here makes the next pull-up continue at page 1.
                pageCount=1;
            }

            @Override
            public void onFailure(String error,final String message) {
                listview.stopRefresh();
                CommonTools.showShortToast(DidacticalSongOtherActivity.this, message);
            }
        };

        GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler, true);
        HttpClientUtil.asyncPost("http://www.kindergarten.example:8091/rest/themeeducationsong/query/songlist2", params, responseHandler);
    }

    /**
     * 请求列表
     */
    public void getSongListOnLoad(){
        RequestParams params=new RequestParams();
        params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
        params.add("s_id", baseApplication.getSessionId());
        // For example, after a refresh this sends "1"; a successful load makes it 2.
        params.add("startpage", pageCount+"");
        params.add("count", "10");
        params.add("themeid", "");
        params.add("gcid", BaseApplication.getCurrentChild().getGcId());
        params.add("tag", "song"); //song 教学歌曲

        LoadDatahandler datahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data){
                List<DidacticalTwoSongInfo> newdatas=new ArrayList<>(JSONArray.parseArray(data.getDataContent(), DidacticalTwoSongInfo.class));
                adapter.addDatas(newdatas);
                // Advances only on success, so a failed pull-up asks for the same page again.
                pageCount++;
                listview.stopLoadMore();
            }

            @Override
            public void onFailure(String error,final String message) {
                listview.stopLoadMore();
                CommonTools.showShortToast(DidacticalSongOtherActivity.this, message);
            }
        };

        GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler, true);
        HttpClientUtil.asyncPost("http://www.kindergarten.example:8091/rest/themeeducationsong/query/songlist2", params, responseHandler);
    }

    @Override
    public void onRefresh() {
        // A pull-down discards loaded pages and starts again from page 0.
        getSongListOnrefresh();
    }

    @Override
    public void onLoadMore() {
        // A pull-up fetches the page named by pageCount and appends it.
        getSongListOnLoad();
    }
}
