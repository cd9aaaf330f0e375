/*
 * Shows a paged list of story entries, ten per request, with pull-down refresh and pull-up
 * loading. A refresh asks for page 0 and replaces the list, while loading more asks for the page
 * in pageCount and appends to it. Tapping an entry opens DidacticalSongOtherDetailActivity with
 * its id, url and image, and the list is refreshed again when that screen returns RESULT_OK for
 * request code 1000.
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

//教学范画其他
public class DidacticalPictureOtherActivity extends BaseActivity implements
        XListView.IXListViewListener {
    private TextView tvTitle;
    private XListView listview;
    /**
     * The next page to request when loading more; it is reset to 1 by each successful refresh and
     * goes up by one after each successful load.
     */
    private int pageCount = 1;
    /**
     * Replaced by each refresh, while loading more appends through the adapter, so this field
     * holds only the refreshed page; the click handler reads it.
     */
    private List<DidacticalTwoSongInfo> datas;
    private CommonAdapter<DidacticalTwoSongInfo> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_didacticalsongother);
        findViewById();
        initView();
    }

    public void onBackBtn(View view) {
        finish();
    }

    @Override
    protected void findViewById() {
        // The activity itself receives the list's onRefresh and onLoadMore callbacks.
        this.listview = (XListView) this.findViewById(R.id.listview);
        // 这是可以上拉刷新的前提设置
        this.listview.setXListViewListener(this);
        // 设置下拉和上拉Enable
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
        // Passing false for both flags means ImageLoader keeps loading while the list scrolls or
        // flings.
        listview.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), false, false));
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
    }

    @Override
    protected void initView() {
        tvTitle.setText("教学故事展示");
        // Empty until getSongListOnrefresh at the end of this method gets its first response.
        datas = new ArrayList<DidacticalTwoSongInfo>();
        adapter = new CommonAdapter<DidacticalTwoSongInfo>(this, datas,
                R.layout.item_livevideolist) {
            @Override
            public void convert(ViewHolder holder,
                                final DidacticalTwoSongInfo t) {
                // 把点赞和评论隐藏掉
                LinearLayout zan = (LinearLayout) holder.getView(R.id.ll_zan);
                LinearLayout pinglun = (LinearLayout) holder
                        .getView(R.id.ll_pinglun);
                // INVISIBLE keeps the space of the like and comment areas, so the row layout does
                // not shift.
                zan.setVisibility(View.INVISIBLE);
                pinglun.setVisibility(View.INVISIBLE);

                holder.setText(R.id.liulan, "浏览:" + t.getVisitors());
                ImageView image = holder.getView(R.id.img);
                Glide.with(DidacticalPictureOtherActivity.this)
                        .load(t.getImg()).placeholder(R.color.white).crossFade()
                        .centerCrop().into(image);
                holder.setText(R.id.name, t.getTitle());
            }
        };
        listview.setAdapter(adapter);
        // Positions are taken as one past the data index, so the first entry, at position 1, maps
        // to datas.get(0).
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(DidacticalPictureOtherActivity.this,
                        DidacticalSongOtherDetailActivity.class);
                intent.putExtra("songid", datas.get(position - 1).getId());
                intent.putExtra("url", datas.get(position - 1).getUrl());
                intent.putExtra("image", datas.get(position - 1).getImg());
                // The title extra is the fixed tag "story", the same tag the list requests send.
                intent.putExtra("title", "story");
                // The request code 1000 is matched in onActivityResult to trigger a refresh.
                startActivityForResult(intent, 1000);
            }
        });
        getSongListOnrefresh();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and results other than RESULT_OK leave the list as it is.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            // 返回后重新刷新数据
            getSongListOnrefresh();
        }
    }

    public void getSongListOnrefresh() {
        RequestParams params = new RequestParams();
        params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
        params.add("s_id", baseApplication.getSessionId());
        // A refresh always starts from page 0 and asks for 10 entries, with an empty theme id.
        params.add("startpage", "0");
        params.add("count", "10");
        params.add("themeid", "");
        params.add("gcid", BaseApplication.getCurrentChild().getGcId());
        params.add("tag", "story");
        GenericResponseHandler responseHandler = new GenericResponseHandler(this,
                new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse data) {
                        // The new list replaces the old one, so entries loaded by earlier
                        // load-more calls are dropped.
                        DidacticalPictureOtherActivity.this.datas = JSONArray
                                .parseArray(data.getDataContent(),
                                        DidacticalTwoSongInfo.class);
                        DidacticalPictureOtherActivity.this.adapter
                                .setDatas(datas);
                        DidacticalPictureOtherActivity.this.listview
                                .stopRefresh();
                        // The next load-more then asks for page 1, which follows the page 0 just
                        // loaded.
                        pageCount = 1;
                    }

                    @Override
                    public void onFailure(String error, String message) {
                        CommonTools.showShortToast(
                                DidacticalPictureOtherActivity.this, message);
                        // Both branches end the refresh, so the pull indicator stops even when the
                        // request fails.
                        DidacticalPictureOtherActivity.this.listview
                                .stopRefresh();
                    }
                }, true);
        HttpClientUtil
                .asyncPost("http://www.gardenworld.example:8091/rest/themeeducationsong/query/songlist2", params,
                        responseHandler);
    }

    // 加载更多数据
    public void getSongListOnLoad() {
        RequestParams params = new RequestParams();
        params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
        params.add("s_id", baseApplication.getSessionId());
        // Uses the current page number, e.g. right after a refresh this sends startpage 1, and a
        // success moves pageCount to 2.
        params.add("startpage", pageCount + "");
        params.add("count", "10");
        params.add("themeid", "");
        params.add("gcid", BaseApplication.getCurrentChild().getGcId());
        params.add("tag", "story");
        GenericResponseHandler responseHandler = new GenericResponseHandler(this,
                new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse data) {
                        // The parsed entries are copied into a new list before being appended to
                        // the adapter's data.
                        List<DidacticalTwoSongInfo> newdatas = new ArrayList<DidacticalTwoSongInfo>(
                                JSONArray.parseArray(data.getDataContent(),
                                        DidacticalTwoSongInfo.class));
                        adapter.addDatas(newdatas);
                        // Incremented only on success, so a failed load asks for the same page
                        // again next time.
                        pageCount += 1;
                        listview.stopLoadMore();
                    }

                    @Override
                    public void onFailure(String error, String message) {
                        CommonTools.showShortToast(
                                DidacticalPictureOtherActivity.this, message);
                        // Ends the loading indicator even when the page could not be fetched.
                        listview.stopLoadMore();
                    }
                }, true);
        HttpClientUtil
                .asyncPost("http://www.gardenworld.example:8091/rest/themeeducationsong/query/songlist2", params,
                        responseHandler);
    }

    @Override
    public void onRefresh() {
        // A pull-down always reloads from the first page.
        getSongListOnrefresh();
    }

    @Override
    public void onLoadMore() {
        // A pull-up fetches the next page and appends it to the current rows.
        getSongListOnLoad();
    }
}
