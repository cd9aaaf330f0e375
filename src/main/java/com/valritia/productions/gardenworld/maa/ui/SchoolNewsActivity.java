/*
 * Shows a paged list of campus activity items for the current child's nursery and plays an item's
 * video when it is tapped. The first load, each refresh and each load-more all go through
 * getHttpRequest, which posts the nursery id, page number and page size. The reply comes back
 * through mHandler with arg1 2 on success or 3 on failure. The flag field blocks a new request
 * while one is in flight and is cleared only in onLoad, which both handled results reach.
 * currentPage is reset to 1 by refresh and the first load, and it advances only after a non-null
 * result.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.SchoolsignupAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;

import org.androidannotations.annotations.UiThread;

public class SchoolNewsActivity extends BaseActivity implements XListView.IXListViewListener {
    private XListView listView;
    private SchoolsignupAdapter adapter;
    private TextView tvTitle;
    /**
     * Next page to request; when it is 1, the list is emptied as the response arrives.
     */
    private int currentPage = 1;
    /**
     * True while a request is outstanding; set in getHttpRequest and cleared in onLoad.
     */
    private boolean flag;
    /**
     * Page size sent as count, so each request asks for one item.
     */
    private final int COUNT = 1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payprint);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        listView = (XListView) findViewById(R.id.listView);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    @Override
    protected void initView() {
        tvTitle.setText("校园活动");
        adapter = new SchoolsignupAdapter(this, imageLoader, options);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Adapter indexes are one behind list positions here, so tapping position 1 opens
                // item 0; the item's video field must hold a URI string for the player.
                JSONObject jsonObject = adapter.getDatas().getJSONObject(position - 1);
                // The player gets the video URI as data, plus an mp4 extension hint and the view
                // action string.
                Intent intent = PlayerActivity.newIntent(SchoolNewsActivity.this)
                        .setData(Uri.parse(jsonObject.getString("video")))
                        .putExtra("extension", "mp4")
                        .setAction("com.google.android.exoplayer.demo.action.VIEW");
                startActivity(intent);
            }

        });
        currentPage = 1;
        getHttpRequest(currentPage + "", COUNT + "");
    }

    @Override
    public void onRefresh() {
        refreshListViewInBackground();
    }

    @UiThread
    void refreshListViewInBackground() {
        // Ignored while a request is outstanding, so repeated pulls don't stack requests.
        if (!flag) {
            currentPage = 1;
            getHttpRequest(currentPage + "", COUNT + "");
        }
    }

    @Override
    public void onLoadMore() {
        loadMoreInBackground();
    }

    @UiThread
    void loadMoreInBackground() {
        if (!flag) {
            // Requests currentPage, which the previous success already advanced; for example,
            // after page 1 loads, currentPage is 2.
            getHttpRequest(currentPage + "", COUNT + "");
        }
    }

    /**
     * Runs after every success or failure message; without it flag would stay true and refresh and
     * load-more would both do nothing.
     */
    private void onLoad() {
        flag = false;
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setRefreshTime("刚刚");
    }

    private void getHttpRequest(String startpage, String count) {
        // Set before posting, so pull gestures that arrive during the request are dropped.
        flag = true;
        RequestParams param = new RequestParams();
        param.add("ou_id", BaseApplication.getCurrentChild().getNurseryId());
        param.add("startpage", startpage);
        param.add("count", count);
        // Both callbacks forward to mHandler instead of touching views; on success, obj carries
        // the raw data content string.
        GenericResponseHandler generalHandler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                Message msg = new Message();
                msg.arg1 = 2;
                msg.obj = data.getDataContent();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error, String msg) {
                Message msg1 = new Message();
                msg1.arg1 = 3;
                mHandler.sendMessage(msg1);
            }

        }, true);
        HttpClientUtil.asyncPost("http://www.kindergarten.example:8091/rest/news/query/titlelist", param, generalHandler);
    }

    private Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 2:
                    // Clearing only on page 1 means a refresh starts from an empty list, while
                    // later pages leave the existing data in place before setDatas.
                    if (currentPage == 1) {
                        adapter.getDatas().clear();
                    }
                    // A null payload leaves currentPage unchanged, so the next load-more asks for
                    // the same page again.
                    if (msg.obj != null) {
                        JSONArray jsonArray = JSONArray.parseArray(msg.obj.toString());
                        adapter.setDatas(jsonArray);
                        adapter.notifyDataSetChanged();
                        currentPage++;
                    }
                    onLoad();
                    break;
                case 3:
                    onLoad();
                    break;

                default:
                    break;
            }
        }
    };

    public void onBackBtn(View v) {
        AppManager.getInstance().killActivity(this);
    }
}
