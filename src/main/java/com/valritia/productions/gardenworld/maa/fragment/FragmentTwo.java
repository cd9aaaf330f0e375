/*
 * Shows a paged feed of entries in a pull-to-refresh list, grouping them into rows of one, then
 * two, then up to three entries. initView wires the list and posts a request for page 0 with 15
 * entries. Each callback posts a Message to mHandler, which stops the indicators and, on success,
 * passes the JSON content to initData and advances currentPage. initData appends to datas, and
 * StarBabyAdapter maps each row index to one of three sub-layouts, loading images with Glide and
 * opening StartBabyMoreActivity with the tapped entry's accId. flag lets a pull gesture start a
 * request only after the previous response arrives.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.fragment.base.BaseFragment;
import com.valritia.productions.gardenworld.maa.ui.StartBabyMoreActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.annotations.UiThread;

/**
 * Implements the list's refresh and load-more callbacks itself, and is set up lazily the first
 * time it becomes visible rather than in onCreateView.
 */
public class FragmentTwo extends BaseFragment implements XListView.IXListViewListener {

    private XListView lvStarbaby;
    /**
     * Rows of entries: index 0 holds one map, index 1 up to two, and every later index up to
     * three. Each map is one entry built by initMap. Null until initView runs.
     */
    private ArrayList<ArrayList<HashMap<String, String>>> datas = null;
    /**
     * Screen density from the display metrics, used to turn the 45 by 50 image size into pixels;
     * zero until initView sets it.
     */
    private float scale = 0f;
    /**
     * Set after the first initView call, so later visibility changes do not rebuild the adapter or
     * fetch again.
     */
    private boolean isInit = false;
    private StarBabyAdapter starBabyAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets the layout resource id, then lets the base class create and return the view.
        setContentViewId(R.layout.lay2);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void findViewById(View view) {
        // Looked up here so initView can attach the adapter and listeners to it.
        lvStarbaby = (XListView) view.findViewById(R.id.lvStarbaby);
    }

    @Override
    protected void initView() {
        // A fresh empty list, so the first response starts the row layout at row 0.
        datas = new ArrayList<ArrayList<HashMap<String, String>>>();
        starBabyAdapter = new StarBabyAdapter();
        lvStarbaby.setAdapter(starBabyAdapter);
        lvStarbaby.setXListViewListener(this);

        lvStarbaby.setPullLoadEnable(true);
        lvStarbaby.setPullRefreshEnable(true);
        // With both flags false, image loading is not paused while the list scrolls or flings.
        lvStarbaby.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, false));
        // First page: page number 0 with 15 entries. The result arrives later through mHandler,
        // and on success currentPage becomes 1.
        requestStartBaby(0, 15);
        scale = getResources().getDisplayMetrics().density;
        // Sends the request that clears the marker each time the view is set up, which isInit
        // limits to once per fragment instance.
        deleteDot();
    }

    /**
     * Appends one page of entries to datas and refreshes the list. The string form of obj must
     * parse as a JSON array; null or an empty array returns without notifying the adapter. Rows
     * fill in order: row 0 takes exactly one entry, row 1 up to two, then each row up to three
     * before a new one opens. Seven entries into an empty list give a; b, c; d, e, f; g. A later
     * page first fills the trailing row, so eight more give g, h, i; j, k, l; m, n, o.
     */
    public void initData(Object obj) {
        if (obj == null)
            return;
        JSONArray jsonArray = JSONArray.parseArray(obj.toString());
        if (jsonArray.size() == 0)
            return;
        for (int i = 0; i < jsonArray.size(); i++) {
            ArrayList<HashMap<String, String>> rowItem = new ArrayList<HashMap<String, String>>();
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            if (datas.size() == 0) {//第一份数据
                ArrayList<HashMap<String, String>> rowItemFist = new ArrayList<HashMap<String, String>>();
                rowItemFist.add(initMap(jsonObject));
                datas.add(rowItemFist);
            } else {
                if (datas.size() == 1 || (datas.size() == 2 && datas.get(1).size() < 2)) {//第二份数据或者第二份数据条系小于2条时
                    //如果是第二条数据，直接放入，不足俩条，从第二份集合添加
                    if (datas.size() == 1) {
                        rowItem.add(initMap(jsonObject));
                        datas.add(rowItem);
                    } else {
                        datas.get(1).add(initMap(jsonObject));
                    }
                } else {
                    //从datas中取出最新数据条数
                    if (datas.get(datas.size() - 1).size() == 3 || datas.size() == 2) {
                        //从第三条开始判断取当前数据最后一条，如果数据是三条，创建新集合添加，如果datasSize等于2，说明第二份数据也满了，也要再开辟新集合
                        rowItem.add(initMap(jsonObject));
                        datas.add(rowItem);
                    } else {
                        datas.get(datas.size() - 1).add(initMap(jsonObject));
                    }
                }
            }
        }
        // Called once per page, after all of its entries are placed, not once per entry.
        starBabyAdapter.notifyDataSetChanged();
    }

    /**
     * Copies one JSON entry into a string map keyed by the names the adapter reads. A missing
     * total, height or weight becomes "0". day is formatted with dateFormat, isOpen is read as an
     * integer and stored in decimal form, and the other values are stored as getString returns
     * them.
     */
    public HashMap<String, String> initMap(JSONObject jsonObject) {
        HashMap<String, String> mapItem = new HashMap<String, String>();
        mapItem.put("accId", jsonObject.getString("accId"));
        mapItem.put("id", jsonObject.getString("id"));
        mapItem.put("total", jsonObject.getInteger("total") == null ? "0" : jsonObject.getInteger("total").toString());
        mapItem.put("day", dateFormat.format(jsonObject.getDate("day")).toString());
        mapItem.put("content", jsonObject.getString("content"));
        mapItem.put("height", jsonObject.getFloat("height") == null ? "0" : jsonObject.getFloat("height").toString());
        mapItem.put("weight", jsonObject.getFloat("weight") == null ? "0" : jsonObject.getFloat("weight").toString());
        mapItem.put("isOpen", jsonObject.getInteger("isOpen").toString());
        mapItem.put("url", jsonObject.getString("url"));
        return mapItem;
    }

    /**
     * Instance field set at construction, so it is ready before any response reaches initMap even
     * though it is declared below it.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    /**
     * Posts one page request with pagenum and count as form strings. The callbacks touch no views.
     * They wrap the outcome in a Message, arg1 1 with the response content in obj, or arg1 -1 with
     * no obj on failure, and hand it to mHandler.
     */
    public void requestStartBaby(int pagenum, int count) {// 明星宝宝
        final RequestParams params = new RequestParams();
        params.add("pagenum", "" + pagenum);
        params.add("count", "" + count);
        LoadDatahandler loadHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                Message msg = new Message();
                msg.arg1 = 1;
                msg.obj = data.getDataContent();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error, String message) {
                Message msg = new Message();
                msg.arg1 = -1;
                mHandler.sendMessage(msg);
            }
        };
        GenericResponseHandler responseHandler = new GenericResponseHandler(
                getActivity(), loadHandler, false);
        HttpClientUtil
                .asyncPost(
                        "http://api.example:8091/rest/query/startbaby",
                        params, responseHandler);
    }

    /**
     * Number of the next page to ask for on load-more. It goes up by one per successful response
     * and is reset to 0 by a refresh.
     */
    private int currentPage = 0;//当前页记录
    /**
     * Adapter over datas with one list item per row, so getCount is the row count, not the entry
     * count. The row index alone decides which of the three sub-layouts is shown.
     */
    class StarBabyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return datas.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read from datas by position, so getItem and getItemId carry no data.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // View-holder pattern: the lookups run once per inflated view and are reused through
            // the view's tag.
            Holder holder;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.listview_starbaby, parent, false);
                ImageView starFirst = (ImageView) convertView.findViewById(R.id.starFirst);
                ImageView starSecond = (ImageView) convertView.findViewById(R.id.starSecond);
                ImageView starThird = (ImageView) convertView.findViewById(R.id.starThird);
                // Size for the starFirst, starSecond and starThird images: 45 by 50
                // density-independent units, rounded to the nearest pixel, when density is at
                // least 1, else a fixed 55 by 60 pixels. At density 2.0 this is (int)90.5 = 90 by
                // (int)100.5 = 100.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(scale >= 1.0f ? (int) (45 * scale + 0.5f) : 55, scale >= 1.0f ? (int) (50 * scale + 0.5f) : 60);
                starFirst.setLayoutParams(params);
                starSecond.setLayoutParams(params);
                starThird.setLayoutParams(params);
                holder.ll_first = (LinearLayout) convertView.findViewById(R.id.ll_first);
                holder.ll_second = (LinearLayout) convertView.findViewById(R.id.ll_second);
                holder.ll_third = (LinearLayout) convertView.findViewById(R.id.ll_third);

                holder.ivFfirst = (ImageView) convertView.findViewById(R.id.ivFfirst);
                holder.ivSfirst = (ImageView) convertView.findViewById(R.id.ivSfirst);
                holder.ivSsecond = (ImageView) convertView.findViewById(R.id.ivSsecond);
                holder.ivTfirst = (ImageView) convertView.findViewById(R.id.ivTfirst);
                holder.ivTsecond = (ImageView) convertView.findViewById(R.id.ivTsecond);
                holder.ivTthird = (ImageView) convertView.findViewById(R.id.ivTthird);

                holder.tvFfirstPraise = (TextView) convertView.findViewById(R.id.tvFfirstPraise);
                holder.tvSfirstPraise = (TextView) convertView.findViewById(R.id.tvSfirstPraise);
                holder.tvSsecondPraise = (TextView) convertView.findViewById(R.id.tvSsecondPraise);
                holder.tvTfirstPraise = (TextView) convertView.findViewById(R.id.tvTfirstPraise);
                holder.tvTsecondPraise = (TextView) convertView.findViewById(R.id.tvTsecondPraise);
                holder.tvTthirdPraise = (TextView) convertView.findViewById(R.id.tvTthirdPraise);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            // initData puts exactly one entry in row 0, so this branch needs no size switch.
            if (position == 0) {//第一份点赞数据
                holder.ll_first.setVisibility(View.VISIBLE);
                holder.ll_second.setVisibility(View.GONE);
                holder.ll_third.setVisibility(View.GONE);
                Glide.with(getActivity()).load(UrlConstants.DOWNLOAD_IMG + datas.get(0).get(0).get("url")).placeholder(R.color.gainsboro).crossFade()
                        .into(holder.ivFfirst);
                holder.tvFfirstPraise.setText(datas.get(0).get(0).get("total"));
                // Full width and 13/48 of height in integer arithmetic; a height of 960 gives
                // 960*13/48 = 260 pixels.
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                        width, height * 13 / 48);
                holder.ivFfirst.setLayoutParams(params);
                holder.ivFfirst.setOnClickListener(new View.OnClickListener() {//图片点击，进入详情
                    public void onClick(View v) {
                        // The listener reads datas when tapped, not when bound, so it opens
                        // whatever entry sits in that row and slot at tap time.
                        Intent intent = new Intent(getActivity(), StartBabyMoreActivity.class);
                        intent.putExtra("accId", datas.get(0).get(0).get("accId"));
                        intent.putExtra("title", "明星宝宝");
                        startActivity(intent);
                    }
                });
            } else if (position == 1) {//第二份点赞数据
                holder.ll_first.setVisibility(View.GONE);
                holder.ll_second.setVisibility(View.VISIBLE);
                holder.ll_third.setVisibility(View.GONE);
                // Row 1 holds one or two entries, so only those two cases are handled.
                switch (datas.get(1).size()) {
                    case 1:
                        Glide.with(getActivity()).load(UrlConstants.DOWNLOAD_IMG + datas.get(1).get(0).get("url")).placeholder(R.color.gainsboro).crossFade()
                                .into(holder.ivSfirst);
                        holder.tvSfirstPraise.setText(datas.get(1).get(0).get("total"));
                        // Half the width and a quarter of the height, as height*6/24; a height of
                        // 960 gives 240.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width / 2, height * 6 / 24);
                        holder.ivSfirst.setLayoutParams(params);
                        holder.ivSfirst.setOnClickListener(new View.OnClickListener() {//图片点击，进入详情
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), StartBabyMoreActivity.class);
                                intent.putExtra("accId", datas.get(1).get(0).get("accId"));
                                intent.putExtra("title", "明星宝宝");
                                startActivity(intent);
                            }
                        });
                        break;
                    case 2:
                        Glide.with(getActivity()).load(UrlConstants.DOWNLOAD_IMG + datas.get(1).get(0).get("url")).placeholder(R.color.gainsboro).crossFade()
                                .into(holder.ivSfirst);
                        Glide.with(getActivity()).load(UrlConstants.DOWNLOAD_IMG + datas.get(1).get(1).get("url")).placeholder(R.color.gainsboro).crossFade()
                                .into(holder.ivSsecond);
                        holder.tvSfirstPraise.setText(datas.get(1).get(0).get("total"));
                        holder.tvSsecondPraise.setText(datas.get(1).get(1).get("total"));
                        params = new FrameLayout.LayoutParams(width / 2, height * 6 / 24);
                        holder.ivSfirst.setLayoutParams(params);
                        holder.ivSsecond.setLayoutParams(params);
                        holder.ivSfirst.setOnClickListener(new View.OnClickListener() {//图片点击，进入详情
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), StartBabyMoreActivity.class);
                                intent.putExtra("accId", datas.get(1).get(0).get("accId"));
                                intent.putExtra("title", "明星宝宝");
                                startActivity(intent);
                            }
                        });
                        holder.ivSsecond.setOnClickListener(new View.OnClickListener() {//图片点击，进入详情
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), StartBabyMoreActivity.class);
                                intent.putExtra("accId", datas.get(1).get(1).get("accId"));
                                intent.putExtra("title", "明星宝宝");
                                startActivity(intent);
                            }
                        });
                        break;
                }
            } else {//其余点赞数据，每行最多三条
                // Only the trailing row can be short, since initData opens a new row only when the
                // last one holds three entries.
                holder.ll_first.setVisibility(View.GONE);
                holder.ll_second.setVisibility(View.GONE);
                holder.ll_third.setVisibility(View.VISIBLE);
                // A recycled view may still show a fuller row's second and third images, labels
                // and tap targets. Clearing them first leaves the unused slots blank when this row
                // has one or two entries.
                Glide.clear(holder.ivTsecond);
                Glide.clear(holder.ivTthird);
                holder.tvTsecondPraise.setText("");
                holder.tvTthirdPraise.setText("");
                holder.ivTsecond.setOnClickListener(null);
                holder.ivTthird.setOnClickListener(null);
                switch (datas.get(position).size()) {
                    case 1:
                        Glide.with(getActivity()).load(UrlConstants.DOWNLOAD_IMG + datas.get(position).get(0).get("url")).placeholder(R.color.gainsboro).crossFade()
                                .into(holder.ivTfirst);
                        holder.tvTfirstPraise.setText(datas.get(position).get(0).get("total"));
                        // A third of the width and 5/24 of the height; a height of 960 gives 200.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width / 3, height * 5 / 24);
                        holder.ivTfirst.setLayoutParams(params);
                        holder.ivTfirst.setOnClickListener(new View.OnClickListener() {//图片点击，进入详情
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), StartBabyMoreActivity.class);
                                // position is declared final so these click listeners can capture
                                // it.
                                intent.putExtra("accId", datas.get(position).get(0).get("accId"));
                                intent.putExtra("title", "明星宝宝");
                                startActivity(intent);
                            }
                        });
                        break;
                    case 2:
                        Glide.with(getActivity()).load(UrlConstants.DOWNLOAD_IMG + datas.get(position).get(0).get("url")).placeholder(R.color.gainsboro).crossFade()
                                .into(holder.ivTfirst);
                        Glide.with(getActivity()).load(UrlConstants.DOWNLOAD_IMG + datas.get(position).get(1).get("url")).placeholder(R.color.gainsboro).crossFade()
                                .into(holder.ivTsecond);
                        params = new FrameLayout.LayoutParams(width / 3, height * 5 / 24);
                        holder.ivTfirst.setLayoutParams(params);
                        holder.ivTsecond.setLayoutParams(params);
                        holder.tvTfirstPraise.setText(datas.get(position).get(0).get("total"));
                        holder.tvTsecondPraise.setText(datas.get(position).get(1).get("total"));
                        holder.ivTfirst.setOnClickListener(new View.OnClickListener() {//图片点击，进入详情
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), StartBabyMoreActivity.class);
                                intent.putExtra("accId", datas.get(position).get(0).get("accId"));
                                intent.putExtra("title", "明星宝宝");
                                startActivity(intent);
                            }
                        });
                        holder.ivTsecond.setOnClickListener(new View.OnClickListener() {//图片点击，进入详情
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), StartBabyMoreActivity.class);
                                intent.putExtra("accId", datas.get(position).get(1).get("accId"));
                                intent.putExtra("title", "明星宝宝");
                                startActivity(intent);
                            }
                        });
                        break;
                    case 3:
                        Glide.with(getActivity()).load(UrlConstants.DOWNLOAD_IMG + datas.get(position).get(0).get("url")).placeholder(R.color.gainsboro).crossFade()
                                .into(holder.ivTfirst);
                        Glide.with(getActivity()).load(UrlConstants.DOWNLOAD_IMG + datas.get(position).get(1).get("url")).placeholder(R.color.gainsboro).crossFade()
                                .into(holder.ivTsecond);
                        Glide.with(getActivity()).load(UrlConstants.DOWNLOAD_IMG + datas.get(position).get(2).get("url")).placeholder(R.color.gainsboro).crossFade()
                                .into(holder.ivTthird);
                        params = new FrameLayout.LayoutParams(width / 3, height * 5 / 24);
                        holder.ivTfirst.setLayoutParams(params);
                        holder.ivTsecond.setLayoutParams(params);
                        holder.ivTthird.setLayoutParams(params);
                        holder.tvTfirstPraise.setText(datas.get(position).get(0).get("total"));
                        holder.tvTsecondPraise.setText(datas.get(position).get(1).get("total"));
                        holder.tvTthirdPraise.setText(datas.get(position).get(2).get("total"));
                        holder.ivTfirst.setOnClickListener(new View.OnClickListener() {//图片点击，进入详情
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), StartBabyMoreActivity.class);
                                intent.putExtra("accId", datas.get(position).get(0).get("accId"));
                                intent.putExtra("title", "明星宝宝");
                                startActivity(intent);
                            }
                        });
                        holder.ivTsecond.setOnClickListener(new View.OnClickListener() {//图片点击，进入详情
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), StartBabyMoreActivity.class);
                                intent.putExtra("accId", datas.get(position).get(1).get("accId"));
                                intent.putExtra("title", "明星宝宝");
                                startActivity(intent);
                            }
                        });
                        holder.ivTthird.setOnClickListener(new View.OnClickListener() {//图片点击，进入详情
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), StartBabyMoreActivity.class);
                                intent.putExtra("accId", datas.get(position).get(2).get("accId"));
                                intent.putExtra("title", "明星宝宝");
                                startActivity(intent);
                            }
                        });
                        break;
                }
            }
            return convertView;
        }

        class Holder {
            LinearLayout ll_first, ll_second, ll_third;
            ImageView ivFfirst, ivSfirst, ivSsecond, ivTfirst, ivTsecond, ivTthird;
            TextView tvFfirstPraise, tvSfirstPraise, tvSsecondPraise, tvTfirstPraise, tvTsecondPraise, tvTthirdPraise;
        }
    }

    @Override
    public void onRefresh() {
        // flag is false from construction until the first response, and again while a request is
        // pending, so pulls in that time start nothing.
        if (flag) {
            flag = false;
            refreshListViewInBackground();
        }
    }

    @UiThread
    void refreshListViewInBackground() {
        if (datas != null) {
            // Empties the rows and redraws before the request, so the list is blank until the new
            // page arrives and initData restarts the one, two, three layout from row 0.
            datas.clear();
            starBabyAdapter.notifyDataSetChanged();
        }
        // Reset so that after a successful refresh the next load-more asks for page 1.
        currentPage = 0;
        requestStartBaby(0, 15);
    }

    @Override
    public void onLoadMore() {
        // Same gate as onRefresh, sharing one flag, so a refresh and a load-more cannot both be
        // pending.
        if (flag) {
            flag = false;
            loadMoreInBackground();
        }
    }

    @UiThread
    void loadMoreInBackground() {
        // Asks for the page after the last successful one. A failure leaves currentPage unchanged,
        // so a retry asks for the same page.
        requestStartBaby(currentPage, 15);
    }

    /**
     * Built with the no-argument constructor, so it runs messages on the looper of the thread that
     * created the fragment. Both network callbacks reach the views only through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case -1:
                    CommonTools.showShortToast(getActivity(), "获取数据失败，请刷新！");
                    onLoad();
                    break;
                case 1:
                    // onLoad runs first, so the indicators stop and flag is re-armed before the
                    // new rows are added.
                    onLoad();
                    initData(msg.obj);
                    // Counts only successful responses, but an empty array still moves on to the
                    // next page.
                    currentPage++;
                    break;
            }
        }
    };
    /**
     * Gate for pull gestures: only onLoad sets it true, and starting a refresh or load-more sets
     * it false.
     */
    private boolean flag = false;

    /**
     * Ends both the header and footer indicators whichever gesture started the request, and sets
     * the label shown as the last refresh time.
     */
    private void onLoad() {
        flag = true;
        lvStarbaby.stopRefresh();
        lvStarbaby.stopLoadMore();
        lvStarbaby.setRefreshTime("刚刚");
    }

    /**
     * Lazy start: the first time the fragment becomes visible it builds the list and fetches page
     * 0. Hiding and showing it again does nothing more.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !isInit) {
            initView();
            isInit = true;
        }
    }

    /**
     * Request that carries the session id and the tag stx. Its success is ignored, and a failure
     * shows the server's message as a toast.
     */
    public void deleteDot() {//删除提示红点
        LoadDatahandler loadHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
            }

            @Override
            public void onFailure(String error, String messageStr) {
                CommonTools.showShortToast(getActivity(), messageStr);
            }
        };
        RequestParams params = new RequestParams();
        params.add("sid", baseApplication.getSessionId());
        params.add("tag", "stx");
        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), loadHandler, false);
        HttpClientUtil.asyncPost("http://api.example:8091/rest/story/query/comment", params, responseHandler);
    }

}
