/*
 * Shows a pull-to-refresh grid of video entries fetched for one s_id with tag "2", and opens a
 * player when an entry is tapped. A pull-down, or a return from the player, fetches page 0 again
 * and replaces what the grid holds. A pull-up fetches the page counted by pageCount and adds it to
 * the end. Both fetches post s_id, tag, startpage and count to one endpoint. Their LoadDatahandler
 * callbacks refresh the adapter, end the pull indicator and reset or advance pageCount. A tap
 * finds its entry by position in datas.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maa.adapter.GlideCircleTransform;
import com.valritia.productions.gardenworld.maa.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.SmallTaskShowNewEntity;
import com.valritia.productions.gardenworld.maa.ui.exo.SmallPlayerActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.widgets.PullToRefreshBase;
import com.valritia.productions.gardenworld.maa.widgets.PullToRefreshGridView;
import com.loopj.android.http.RequestParams;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered on the grid as its refresh listener, so the grid's top and bottom pulls call the two
 * onPull methods.
 */
public class SmallTaskShowMyFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<GridView> {

    private final String TAG = "222222";
    private View view;
    private PullToRefreshGridView pulltorefreshgridview;
    private CommonAdapter<SmallTaskShowNewEntity> adapter;
    private List<SmallTaskShowNewEntity> datas;
    private String count;
    private String startpage;
    private String tag;
    private String s_id;
    private TextView redHeadNumber;


    private int redHeadNum = 0;

    /**
     * Puts s_id into the argument bundle, where onCreateView reads it back by the "s_id" key.
     * Without this factory getArguments() in onCreateView returns null.
     */
    public static SmallTaskShowMyFragment getInstance(String s_id) {
        SmallTaskShowMyFragment sf = new SmallTaskShowMyFragment();
        Bundle bundle = new Bundle();
        bundle.putString("s_id", s_id);
        sf.setArguments(bundle);
        return sf;
    }

    /**
     * Holds the next page to fetch on a pull-up. A successful page-0 refresh sets it to 1, and
     * each successful load-more adds one: a refresh then three pull-ups send startpage 0, 1, 2, 3.
     * It stays put when a load fails, so the same page is requested again.
     */
    private int pageCount = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        s_id = getArguments().getString("s_id");
        return inflater.inflate(R.layout.fragment_smalltaskshowmy, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pulltorefreshgridview = (PullToRefreshGridView) view.findViewById(R.id.pulltorefreshgridview);
        // BOTH turns on pulling at both ends, sending top pulls to onPullDownToRefresh and bottom
        // pulls to onPullUpToRefresh.
        pulltorefreshgridview.setMode(PullToRefreshBase.Mode.BOTH);
        pulltorefreshgridview.setOnRefreshListener(this);
        // Fires the initial page-0 request, whose reply arrives later in the callback of
        // getSmallTaskShowMyRefresh.
        getSmallTaskShowMyRefresh(s_id);

        datas = new ArrayList<>();
        // Each grid cell uses item_smalltaskshow_new. It shows the cover from getImg, and a round
        // avatar built from the DOWNLOAD_IMG prefix plus getAccimg through GlideCircleTransform.
        // It also shows the account name, the content and the like count.
        adapter = new CommonAdapter<SmallTaskShowNewEntity>(getActivity(), datas, R.layout.item_smalltaskshow_new) {
            @Override
            public void convert(ViewHolder holder, SmallTaskShowNewEntity smallTaskShowNewEntity) {
                ImageView imageview = (ImageView) holder.getView(R.id.imagehead);
                Glide.with(context)
                        .load(smallTaskShowNewEntity.getImg())
                        .placeholder(R.color.white)
                        .into(imageview);

                ImageView iv_top = (ImageView) holder.getView(R.id.iv_top);
                Glide.with(context).load(UrlConstants.DOWNLOAD_IMG + smallTaskShowNewEntity.getAccimg()).placeholder(R.drawable.name).crossFade().transform(new GlideCircleTransform(context)).into(iv_top);
                holder.setText(R.id.taskName, smallTaskShowNewEntity.getAccountname());
                holder.setText(R.id.smallContent, smallTaskShowNewEntity.getContent());
                // Concatenating with "" converts the like count to a string for the text view.
                holder.setText(R.id.smallLikes, smallTaskShowNewEntity.getLikes()+"");
            }
        };
        pulltorefreshgridview.setAdapter(adapter);
        initView();
    }

    /**
     * Fetches the first ten entries (startpage "0", count "10") with tag "2", the only field value
     * that differs from the hot list's request. On success the new list replaces the grid's
     * content and pageCount becomes 1 for the next pull-up.
     */
    public void getSmallTaskShowMyRefresh(String s_id) {
        RequestParams params = new RequestParams();
        params.add("s_id", s_id);
        params.add("tag", "2");
        params.add("startpage", "0");
        params.add("count", "10");

        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {

                String dataContent = data.getDataContent();
                // The JSON array from the data content is parsed into entities and copied into a
                // fresh list. That list becomes datas for click lookup and is also given to the
                // adapter.
                datas = new ArrayList<>(JSONArray.parseArray(data.getDataContent(), SmallTaskShowNewEntity.class));
                adapter.setDatas(datas);
                pulltorefreshgridview.onRefreshComplete();
                pageCount = 1;
            }

            @Override
            public void onFailure(String code, String msg) {
                // Ends the pull indicator before showing the server's message, as the success path
                // also ends it.
                pulltorefreshgridview.onRefreshComplete();
                CommonTools.showShortToast(getActivity(), msg);
            }
        }, true);
        HttpClientUtil.asyncPost("http://www.videoshow.example:8091/rest/videotape/query/info", params, responseHandler);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
        getSmallTaskShowMyRefresh(s_id);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
        getSmallTaskShowMyLoad(s_id);
    }

    /**
     * Fetches ten entries with tag "2" from the page in pageCount and appends them via addDatas
     * instead of replacing the list. The counter advances only when the fetch succeeds.
     */
    public void getSmallTaskShowMyLoad(String s_id) {
        RequestParams params = new RequestParams();
        params.add("s_id", s_id);
        params.add("tag", "2");
        params.add("startpage", pageCount + "");
        params.add("count", "10");

        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                List<SmallTaskShowNewEntity> newdatas = new ArrayList<>(JSONArray.parseArray(data.getDataContent(), SmallTaskShowNewEntity.class));
                adapter.addDatas(newdatas);
                pulltorefreshgridview.onRefreshComplete();
                pageCount++;
            }

            @Override
            public void onFailure(String code, String msg) {
                pulltorefreshgridview.onRefreshComplete();
                CommonTools.showShortToast(getActivity(), msg);
            }
        }, true);
        HttpClientUtil.asyncPost("http://www.videoshow.example:8091/rest/videotape/query/info", params, responseHandler);
    }

    /**
     * A tap starts SmallPlayerActivity with the entry's video URL as intent data, an "mp4"
     * extension extra and the VIEW action string. The tapped entity goes in the bundle under
     * "SmallTaskShowNewEntity", chosen by position from datas.
     */
    public void initView() {
        pulltorefreshgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, final int position, long id) {
                Intent intent = SmallPlayerActivity.newIntent(getActivity())
                        .setData(Uri.parse(datas.get(position).getVideo()))
                        .putExtra("extension", "mp4")
                        .setAction("com.google.android.exoplayer.demo.action.VIEW");
                Bundle bundle = new Bundle();
                // The entity must implement Serializable for this cast and bundle entry to work.
                bundle.putSerializable("SmallTaskShowNewEntity", (Serializable) datas.get(position));
                intent.putExtras(bundle);
                startActivityForResult(intent, 100);
            }
        });
    }

    /**
     * Reloads page 0 on every return from a started activity, ignoring the request and result
     * codes, so the grid shows the current first page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getSmallTaskShowMyRefresh(s_id);
    }
}
