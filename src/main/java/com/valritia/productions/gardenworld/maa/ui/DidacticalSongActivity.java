/*
 * Shows a two-part teaching-song screen: an upper list of song themes and a pull-to-refresh lower
 * list of songs for one selected theme. getSongTheme runs first and fills both lists, taking the
 * first theme's songs as the default. Tapping a theme, pulling down or pulling up reloads the
 * lower list through getSongListOnrefresh or getSongListOnLoad, all keyed by the shared themeid
 * and pageCount fields. Tapping a song posts a visitor count first; only when the server answers
 * "1" does the list refresh and the media URL open in an external player.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.valritia.productions.gardenworld.maa.entity.DidacticalSongInfo;
import com.valritia.productions.gardenworld.maa.entity.DidacticalTwoSongInfo;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.List;

public class DidacticalSongActivity  extends BaseActivity implements XListView.IXListViewListener {
    private ListView listview;
    private XListView listview1;
    private TextView tvTitle;
    private boolean flag;

    /** 主题数据*/
    private List<DidacticalSongInfo> datas;
    /**
     * Renders only the theme name of each entry into the upper ListView.
     */
    private CommonAdapter<DidacticalSongInfo> adapter;

    /** 列表数据*/
    private List<DidacticalTwoSongInfo> datas1;
    /**
     * Drives the lower XListView: its data is replaced on refresh and appended to on load-more.
     */
    private CommonAdapter<DidacticalTwoSongInfo> adapter1;

    /**
     * Theme whose songs the lower list shows; it is null until getSongTheme succeeds with a
     * non-empty first theme or the user taps a theme, and every song-list request sends it.
     */
    private String themeid;
    /**
     * Page index the next load-more asks for; refresh itself always requests page 0, so after a
     * refresh the first pull-up asks for 1, then 2, and so on.
     */
    private int pageCount=1;//从第1页开始

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_didacticalsong);
        // Views and adapters must exist before initView starts the theme request, because its
        // success handler writes into both adapters.
        findViewById();
        initView();
    }

    /**
     * Closes the screen; the public (View) signature is the form a layout onClick attribute can
     * call.
     */
    public void onBackBtn(View view ){
        this.finish();
    }
    @Override
    protected void findViewById() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("教学歌曲");

        listview = (ListView) findViewById(R.id.ls1);
        listview1 = (XListView) findViewById(R.id.ls2);
        listview1.setXListViewListener(this);
        // Both pull gestures are enabled, so onRefresh and onLoadMore below are the only paths
        // that reload the song list apart from theme taps and visits.
        listview1.setPullLoadEnable(true);
        listview1.setPullRefreshEnable(true);
        listview1.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), false, false));

        datas=new ArrayList<>();
        adapter=new CommonAdapter<DidacticalSongInfo>(this,datas,R.layout.item_didacticalgamegame) {
            @Override
            public void convert(ViewHolder holder, DidacticalSongInfo t) {
                holder.setText(R.id.text,t.getThemename());
            }
        };
        listview.setAdapter(adapter);

        datas1=new ArrayList<>();
        adapter1=new CommonAdapter<DidacticalTwoSongInfo>(this,datas1,R.layout.item_didacticalothergamegame) {

            @Override
            public void convert(ViewHolder holder, final DidacticalTwoSongInfo t) {
                holder.setText(R.id.title,t.getTitle());
                holder.setText(R.id.liulan,"浏览:"+t.getVisitors());
                ImageView imageview= (ImageView) holder.getView(R.id.img);
                // Shows a white placeholder until the cover loads, then crops it to fill the view.
                Glide.with(context).load(t.getImg()).placeholder(R.color.white).crossFade().centerCrop().
                        into(imageview);
                //设置监听器
                RelativeLayout rr= (RelativeLayout) holder.getView(R.id.rr);
                // The click is bound to the row's container rather than through an item click
                // listener, and it carries this row's id and URL into the visit request.
                rr.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        getSongLiulan(t.getId(),t.getUrl());//请求浏览次数
                    }
                });
            }
        };
        listview1.setAdapter(adapter1);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Indexes the same list that getSongTheme handed to the adapter, so the position
                // matches the tapped row; the chosen theme also becomes the target of later
                // refresh and load-more pulls.
                themeid=datas.get(position).getThemeId();
                getSongListOnrefresh(themeid);//请求对应的主题列表
            }
        });
    }

    @Override
    protected void initView() {
        getSongTheme();//请求主题
    }

    @Override
    public void onRefresh() {
        getSongListOnrefresh(themeid);
    }

    @Override
    public void onLoadMore() {
        getSongListOnLoad(themeid);
    }

    /**
     * 请求歌曲主题表
     */
    public void getSongTheme(){
        RequestParams params=new RequestParams();
        params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
        params.add("s_id", baseApplication.getSessionId());
        params.add("gcid", BaseApplication.getCurrentChild().getGcId());
        // Only the first ten themes are requested; the theme list has no paging.
        params.add("startpage", "0");
        params.add("count", "10");

        LoadDatahandler datahandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data){

                //第一件事情：主题列表数据
                datas=JSONArray.parseArray(data.getDataContent(), DidacticalSongInfo.class);
                adapter.setDatas(datas);

                // When there are no themes or the first has no songs, the lower list and themeid
                // keep their previous values.
                if(!datas.isEmpty() && datas.get(0).getSong().size()>0){//第二件事情：对应所选主题下列表数据
                    datas1=datas.get(0).getSong();
                    adapter1.setDatas(datas1);
                    // Records the default theme so pull gestures reload the same songs that are
                    // shown.
                    themeid=datas.get(0).getThemeId();
                }
            }

            @Override
            public void onFailure(String error,final String message) {
                CommonTools.showShortToast(DidacticalSongActivity.this, message);
            }
        };

        GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler, true);
        HttpClientUtil.asyncPost("http://www.kindergarten.example:8091/rest/themeeducationsong/query/themelist", params, responseHandler);
    }

    /**
     * 通过主题下拉刷新获取歌曲列表
     */
    public void getSongListOnrefresh(String themeid){
        RequestParams params=new RequestParams();
        params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
        params.add("s_id", baseApplication.getSessionId());
        params.add("startpage", "0");
        params.add("count", "10");
        // Uses the parameter, which callers pass from the themeid field or from a tapped row.
        params.add("themeid", themeid);
        params.add("gcid", BaseApplication.getCurrentChild().getGcId());

        LoadDatahandler datahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data){
                datas1=JSONArray.parseArray(data.getDataContent(), DidacticalTwoSongInfo.class);
                adapter1.setDatas(datas1);
                // Resetting here makes the next pull-up continue at page 1 after the fresh page 0.
                pageCount=1;
                // Called in both outcomes so the pull header always closes.
                listview1.stopRefresh();
            }

            @Override
            public void onFailure(String error,final String message) {
                CommonTools.showShortToast(DidacticalSongActivity.this, message);
                listview1.stopRefresh();
            }
        };

        GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler, true);
        HttpClientUtil.asyncPost("http://www.kindergarten.example:8091/rest/themeeducationsong/query/songlist", params, responseHandler);
    }

    /**
     * 上拉加载列表
     */
    public void getSongListOnLoad(String themeid){
        RequestParams params=new RequestParams();
        params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
        params.add("s_id", baseApplication.getSessionId());
        // For example, after a refresh pageCount is 1, so this sends "1"; a success moves it to 2.
        params.add("startpage", pageCount+"");
        params.add("count", "10");
        params.add("themeid", themeid);
        params.add("gcid", BaseApplication.getCurrentChild().getGcId());

        LoadDatahandler datahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data){
                List<DidacticalTwoSongInfo> newdatas=new ArrayList<>(JSONArray.parseArray(data.getDataContent(), DidacticalTwoSongInfo.class));
                adapter1.addDatas(newdatas);
                // The counter advances only on success, so a failed pull-up retries the same page.
                pageCount++;
                listview1.stopLoadMore();
            }

            @Override
            public void onFailure(String error,final String message) {
                CommonTools.showShortToast(DidacticalSongActivity.this, message);
                // Closes the footer even on failure so another pull-up can start.
                listview1.stopLoadMore();
            }
        };

        GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler, true);
        HttpClientUtil.asyncPost("http://www.kindergarten.example:8091/rest/themeeducationsong/query/songlist", params, responseHandler);
    }

    /**
     * 播放
     * @param songid
     */
    public void getSongLiulan(final String songid,final String url){
        RequestParams params=new RequestParams();
        params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
        params.add("s_id", baseApplication.getSessionId());
        params.add("songid", songid);

        LoadDatahandler datahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data){
                // Any answer other than "1" leaves the list as it is and opens nothing.
                if("1".equals(data.getDataContent())){ //请求成功后：浏览次数加一。刷新列表

                    // Reloads the current theme so the incremented visitor count appears; the
                    // request runs asynchronously while the player opens.
                    getSongListOnrefresh(themeid);
                    String mp3=".mp3";
                    // Takes the last four characters, e.g. "song.mp3" gives ".mp3"; both checks
                    // use the same suffix.
                    String endmp3=url.substring(url.length()-4,url.length());
                    String mp4=".mp4";
                    String endmp4=url.substring(url.length()-4,url.length());
                    // The comparison is case-sensitive, so a URL ending in ".MP3" or in any other
                    // extension starts no player.
                    if(mp3.equals(endmp3)){
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        it.setDataAndType(Uri.parse(url), "audio/MP3");
                        startActivity(it);
                    }
                    else if(mp4.equals(endmp4)){
                        Intent intent = new Intent("android.intent.action.VIEW");
                        intent.setDataAndType(Uri.parse(url), "video/mp4");
                        startActivity(intent);
                    }

                }
            }

            @Override
            public void onFailure(String error,final String message) {
                CommonTools.showShortToast(DidacticalSongActivity.this, message);
            }
        };

        GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler, true);
        HttpClientUtil.asyncPost("http://www.kindergarten.example:8091/rest/themeeducationsong/save/songvisitors", params, responseHandler);
    }
}
