/*
 * Shows a paged, pull-to-refresh feed of growth-diary entries: a profile row with avatar, nickname
 * and background, then one row per entry. Entries are loaded from the server into the shared
 * JSONArray `data`; a Handler receives each response, appends or replaces entries, advances
 * `currentPage` and releases the list's refresh and load-more spinners. `flag` lets only one
 * refresh or load-more run at a time. The feed is built only when the fragment first becomes
 * visible, and tapping an entry opens a detail screen with its fields.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.MessageDialog;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.DiaryResource;
import com.valritia.productions.gardenworld.maa.entity.ImgInfo;
import com.valritia.productions.gardenworld.maa.fragment.base.BaseFragment;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.DailyBabyShowActivity;
import com.valritia.productions.gardenworld.maa.ui.PersonInfoActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.UiThread;

/**
 * Acts as its own pull listener: onRefresh and onLoadMore both go through the `flag` gate before
 * sending a request.
 */
public class FragmentThree extends BaseFragment implements XListView.IXListViewListener{

    private XListView lvGrowup;
    private GrowupAdapter growupAdapter;
    private LinearLayout llNotLogin;

    /**
     * Formats only the date part; combined with dateFormat2 it truncates a timestamp to midnight
     * when building the relative day labels.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Starts false and is set true only in onLoad, so pulls made before the first response
     * arrives, or while a request is still pending, send nothing.
     */
    private boolean flag = false;
    /**
     * Filled only when a delete icon is tapped, with that entry's resources parsed as ImgInfo; the
     * confirm dialog then deletes by the first element's info id.
     */
    private List<ImgInfo> datas;
    /**
     * The next page number to ask for. It is reset to 0 on refresh and incremented after each
     * successful response, whether or not that page held any rows.
     */
    private int currentPage = 0;
    /**
     * Holds every loaded entry in display order. Adapter row k (k ≥ 1) shows element k-1, because
     * row 0 is the profile row.
     */
    private JSONArray data = null;
    /**
     * Set after the first initView call so that later visibility changes do not rebuild the list.
     */
    private boolean isInit = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout id must be set before the base class inflates it in super.onCreateView.
        setContentViewId(R.layout.lay3);
        return super.onCreateView(inflater,container,savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void findViewById(View view) {
        lvGrowup = (XListView)view.findViewById(R.id.lvGrowup);
        llNotLogin = (LinearLayout)view.findViewById(R.id.llNotLogin);
    }

    /**
     * Runs once, when the fragment first becomes visible. It replaces `data` with an empty array
     * and creates a fresh adapter, then asks for page 0.
     */
    @Override
    protected void initView() {
        lvGrowup.setVisibility(View.VISIBLE);
        llNotLogin.setVisibility(View.GONE);
        data = new JSONArray();
        growupAdapter = new GrowupAdapter();
        lvGrowup.setAdapter(growupAdapter);
        lvGrowup.setXListViewListener(this);
        lvGrowup.setPullLoadEnable(true);
        lvGrowup.setPullRefreshEnable(true);
        // Stops image loading during fling (the last flag is false) and keeps it going during slow
        // scroll (the middle flag is false).
        lvGrowup.setOnScrollListener(new PauseOnScrollListener(imageLoader, false, false));
        lvGrowup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Click positions are offset by two from `data`, so position p opens entry p-2,
                // and positions 0 and 1 do nothing.
                if (position >= 2) {
                    JSONObject item = data.getJSONObject(position - 2);
                    Intent intent = new Intent(getActivity(), DailyBabyShowActivity.class);
                    DiaryResource resource = null;
                    // The resource is put in the intent only when the entry has a non-null
                    // diaryResources array; otherwise the extra is null.
                    if (item.containsKey("diaryResources") && item.getJSONArray("diaryResources") != null) {
                        resource = new DiaryResource();
                        resource.setValue(item.getJSONArray("diaryResources").toString());
                    }
                    intent.putExtra("resource", resource);
                    intent.putExtra("name", item.getString("parentName"));
                    // The detail screen receives the day as a full date-time string, not the
                    // relative label shown in the list.
                    intent.putExtra("day", dateFormat2.format(item.getDate("day")));
                    intent.putExtra("img", item.getString("parentImg"));
                    intent.putExtra("content", item.getString("content"));
                    intent.putExtra("commentTimes", item.getInteger("commentTimes"));
                    intent.putExtra("praiseTimes", item.getInteger("praiseTimes"));
                    intent.putExtra("id", item.getString("id"));
                    intent.putExtra("isOpen", item.getIntValue("isOpen"));
                    startActivity(intent);
                }
            }
        });
        // Requests the first 15 entries. The response reaches mHandler with arg2 = 0, which clears
        // `data` first.
        requestDiaryinfo(0, 15);
        deleteDot();
    }

    /**
     * Handler() binds to the looper of the thread that creates the fragment. The network callbacks
     * post here, so list and view changes run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A success is marked by arg1 = 1 and a failure by arg1 = -1. Both end in onLoad, so
            // the spinners always stop and `flag` is re-armed.
            if (msg.arg1 == 1) {
                // arg2 holds the requested page number. Page 0 means refresh, so the old rows are
                // cleared before the new ones are added; later pages append.
                if (msg.arg2 == 0) {
                    data.clear();
                    growupAdapter.notifyDataSetChanged();
                }
                initData(msg.obj);
                currentPage++;
                onLoad();
            }
            if (msg.arg1 == -1) {
                onLoad();
            }
        }
    };

    /**
     * A null payload shows a toast and adds nothing, but the caller still increments currentPage
     * afterwards.
     */
    public void initData(Object obj) {
        if (obj == null) {
            CommonTools.showShortToast(getActivity(), "没有查到数据");
            return;
        }
        // Parses the payload text as a JSON array and appends its objects in server order. For
        // example, 15 loaded plus 15 new gives 30 entries and 31 rows.
        data.addAll(JSONArray.parseArray(obj.toString()));
        growupAdapter.notifyDataSetChanged();
    }

    /**
     * @param pagenum
     * @param count   宝宝日志查询
     */
    public void requestDiaryinfo(final int pagenum, int count) {

        RequestParams params = new RequestParams();
        params.add("pagenum", pagenum + "");
        params.add("count", count + "");
        params.add("s_id", baseApplication.getSessionId());

        // The final false is passed to every GenericResponseHandler in this class; what it
        // controls is decided inside that handler.
        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse dataObj) {
                Message msg = new Message();
                msg.arg1 = 1;
                // `pagenum` is final so the callback can hand it back through arg2. This lets the
                // handler tell a refresh (0) from a later page.
                msg.arg2 = pagenum;
                msg.obj = dataObj.getDataContent();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String status, String message) {
                Message msg = new Message();
                msg.arg1 = -1;
                mHandler.sendMessage(msg);
            }
        }, false);
        HttpClientUtil.asyncPost("http://api.example:8091/rest/query/diaryinfo/day", params, responseHandler);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onRefresh() {
        // Clearing `flag` first stops a second pull from sending a duplicate request before this
        // one's response calls onLoad.
        if (flag) {
            flag = false;
            refreshListViewInBackground();
        }
    }

    @UiThread
    void refreshListViewInBackground() {
        // Resetting the page to 0 makes the response clear and replace the list rather than add a
        // duplicate first page.
        currentPage = 0;
        requestDiaryinfo(0, 15);
    }

    @Override
    public void onLoadMore() {
        if (flag) {
            flag = false;
            loadMoreInBackground();
        }
    }

    @UiThread
    void loadMoreInBackground() {
        // Asks for the page after the last successful one. After the first load currentPage is 1,
        // so this requests page 1 with count 15.
        requestDiaryinfo(currentPage, 15);
    }

    /**
     * Called after every response, success or failure. It re-arms `flag` and closes both the
     * header and footer spinners.
     */
    private void onLoad() {
        flag = true;
        lvGrowup.stopRefresh();
        lvGrowup.stopLoadMore();
        lvGrowup.setRefreshTime("刚刚");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility callbacks can repeat, so `isInit` limits the build and the first request to
        // the first time the fragment is shown.
        if (isVisibleToUser && !isInit) {
            initView();
            isInit = true;
        }
    }

    /**
     * Row 0 is the profile row and row k shows entry k-1. Rows that start a new calendar day show
     * the start-day marker; later rows on the same day show the center marker.
     */
    class GrowupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // An empty feed shows no rows at all, not even the profile row. Fifteen entries give
            // sixteen rows.
            return data.size() == 0 ? 0 : data.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Row views are recycled: a new view is inflated and its children cached in a Holder
            // tag only when convertView is null.
            Holder holder = null;
            if (convertView == null) {
                holder = new Holder();
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listview_babygrowup, parent, false);
                holder.ll_firstbabygrowup = (LinearLayout) convertView.findViewById(R.id.ll_firstbabygrowup);
                holder.ivBackground = (ImageView) convertView.findViewById(R.id.ivBackground);
                holder.ivUserHead = (ImageView) convertView.findViewById(R.id.ivHead);
                holder.ll_startDay = (LinearLayout) convertView.findViewById(R.id.ll_startDay);
                holder.ll_centerDay = (LinearLayout)convertView.findViewById(R.id.ll_centerDay);
                holder.tvComment = (TextView) convertView.findViewById(R.id.tvComment);
                holder.tvCreateDate = (TextView) convertView.findViewById(R.id.tvCreateDate);
                holder.ivPhoto = (ImageView) convertView.findViewById(R.id.ivPhoto);
                holder.tvWeight = (TextView) convertView.findViewById(R.id.tvWeight);
                holder.tvHeight = (TextView) convertView.findViewById(R.id.tvHeight);
                holder.delete_img = (ImageView) convertView.findViewById(R.id.delete_img);
                holder.layLock = (LinearLayout) convertView.findViewById(R.id.layLock);
                // The photo is made a square with each side half of `width`, and this is set only
                // once, when the row view is created.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 2, width / 2);
                holder.ivPhoto.setLayoutParams(params);
                holder.tvNickname = (TextView) convertView.findViewById(R.id.tvNickname);
                holder.ivSex = (ImageView) convertView.findViewById(R.id.ivSex);

                holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_item);

                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The listener is replaced on every bind, so a recycled view deletes the entry at its
            // current position rather than the one it first showed.
            holder.delete_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Reads the tapped entry's diaryResources when the icon is tapped, so the
                    // confirm callback works on the entry as it stands at that moment.
                    JSONArray arr = data.getJSONObject(position - 1).getJSONArray("diaryResources");
                    datas = JSONArray.parseArray(arr.toString(), ImgInfo.class);
                    MessageDialog.confirmDialog(getActivity(), "删除确认", "确认删除这条吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (position >= 0) {
                                // Deletes by the first resource's info id. Success triggers a full
                                // refresh from page 0 instead of removing the row in place.
                                deleteimg(datas.get(0).getInfoId(), position - 1);
                            }
                            if (MessageDialog.dialogDel.isShowing()) {
                                MessageDialog.dialogDel.dismiss();
                            }
                        }
                    });
                }
            });

            //第一条
            if (position == 0) {
                // The profile row hides every entry section and returns early, so none of the
                // entry logic below runs for it.
                holder.ll_firstbabygrowup.setVisibility(View.VISIBLE);
                holder.ll_startDay.setVisibility(View.GONE);
                holder.ll_centerDay.setVisibility(View.GONE);
                holder.tvCreateDate.setVisibility(View.GONE);
                holder.ll_item.setVisibility(View.GONE);

                // Only an app background code that getAppbgId recognises changes the background;
                // an unknown code leaves the layout's own background.
                if (!StringUtils.isEmpty(baseApplication.getAppBg())) {
                    int resid = getAppbgId(baseApplication.getAppBg());
                    if (resid != -1) {
                        holder.ivBackground.setBackgroundResource(resid);
                    }
                }
                if (StringUtils.isEmpty(baseApplication.getUsernickname())) {
                    holder.tvNickname.setText("暂未设置昵称");
                } else {
                    holder.tvNickname.setText(baseApplication.getUsernickname());
                }
                holder.ivUserHead.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
                        startActivity(intent);
                    }
                });

                // Loads the user's avatar through the circle transform, with the default head as a
                // placeholder until it arrives.
                Glide.with(getActivity()).load(UrlConstants.DOWNLOAD_IMG + baseApplication.getUserImg()).
                        transform(new GlideCircleTransform(getActivity())).
                        placeholder(R.drawable.defult_head).crossFade().into(holder.ivUserHead);

                return convertView;

            } else {
                holder.ll_firstbabygrowup.setVisibility(View.GONE);
                // Row 1 is always the first entry, so it always begins a day. For rows after it,
                // the comparison further down decides between the two markers.
                if (position == 1) {
                    holder.ll_centerDay.setVisibility(View.GONE);
                    holder.ll_startDay.setVisibility(View.VISIBLE);
                }else{
                    holder.ll_centerDay.setVisibility(View.VISIBLE);
                    holder.ll_startDay.setVisibility(View.GONE);
                }

                holder.tvCreateDate.setVisibility(View.VISIBLE);
                holder.ll_item.setVisibility(View.VISIBLE);
                JSONObject itemJson = data.getJSONObject(position - 1);

                // An entry with isOpen equal to 0 shows the lock overlay; any other value hides
                // it.
                if (itemJson.getInteger("isOpen") == 0) {
                    holder.layLock.setVisibility(View.VISIBLE);
                } else {
                    holder.layLock.setVisibility(View.GONE);
                }


                // Weight and height are cut down to whole numbers, not rounded: 3.7 shows as "3".
                // A missing or null value shows "00".
                if (itemJson.containsKey("weight") && itemJson.getFloat("weight") != null) {
                    float weight = itemJson.getFloat("weight");
                    holder.tvWeight.setText("" + (int) weight);
                } else {
                    holder.tvWeight.setText("00");
                }

                if (itemJson.containsKey("height") && itemJson.getFloat("height") != null) {
                    float height = itemJson.getFloat("height");
                    holder.tvHeight.setText("" + (int) height);
                } else {
                    holder.tvHeight.setText("00");
                }


                holder.tvComment.setText(itemJson.getString("content"));

                String defaultImgUrl = itemJson.getString("defaultImg");

                Glide.with(getActivity()).load(UrlConstants.DOWNLOAD_IMG + defaultImgUrl).
                        placeholder(R.color.gainsboro).crossFade().into(holder.ivPhoto);

                // Formats the entry day as "yyyy-MM-dd HH:mm:ss". The first 10 characters are the
                // date, and characters 11 to 15 are the hours and minutes.
                String day = dateFormat2.format(itemJson.getDate("day"));
                // Compares the date part with the previous entry. A match shows the center marker,
                // which groups consecutive entries of one calendar day under a single start
                // marker.
                if (position > 1) {
                    JSONObject lastItem = data.getJSONObject(position - 2);
                    String lastDay = dateFormat2.format(lastItem.getDate("day"));
                    if (day.substring(0, 10).equals(lastDay.substring(0, 10))) {
                        holder.ll_startDay.setVisibility(View.GONE);
                        holder.ll_centerDay.setVisibility(View.VISIBLE);
                    } else {
                        holder.ll_startDay.setVisibility(View.VISIBLE);
                        holder.ll_centerDay.setVisibility(View.GONE);
                    }
                }
                if (!StringUtils.isEmpty(day)) {
                    Calendar calendar = Calendar.getInstance();
                    try {
                        // Round-trips the string to get just its date part so that it can be
                        // compared with the labels built below.
                        String date = dateFormat.format(dateFormat2.parse(day));
                        // Formatting and re-parsing the current time truncates it to local
                        // midnight. Stepping the calendar back one day at a time then gives today,
                        // yesterday and the day before.
                        calendar.setTime(dateFormat.parse(dateFormat.format(System.currentTimeMillis())));
                        String time = day.substring(11, 16);
                        String today = dateFormat.format(calendar.getTime());
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        String yesterday = dateFormat.format(calendar.getTime());
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        String theDayBeforeYesterday = dateFormat.format(calendar.getTime());
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        // Recent entries get a relative word plus HH:mm. Anything older than the
                        // day before yesterday shows the full timestamp string.
                        if (date.equals(today)) {
                            holder.tvCreateDate.setText("今天 " + time);
                        } else if (date.equals(yesterday)) {
                            holder.tvCreateDate.setText("昨天 " + time);
                        } else if (date.equals(theDayBeforeYesterday)) {
                            holder.tvCreateDate.setText("前天 " + time);
                        } else {
                            holder.tvCreateDate.setText(day);
                        }
                    } catch (Exception e) {
                        holder.tvCreateDate.setText("不详 --:--");
                    }
                } else {
                    holder.tvCreateDate.setText("不详 --:--");
                }
            }
            return convertView;
        }

        /**
         * Caches a row's child views so that rebinding a recycled view skips the findViewById
         * lookups.
         */
        class Holder {

            LinearLayout ll_firstbabygrowup;
            LinearLayout ll_startDay;
            LinearLayout ll_centerDay;
            LinearLayout ll_item;

            ImageView ivBackground;
            ImageView ivUserHead;
            TextView tvComment;
            TextView tvCreateDate;
            ImageView ivPhoto;
            TextView tvWeight;
            TextView tvHeight;
            ImageView delete_img;
            LinearLayout layLock;
            TextView tvNickname;
            ImageView ivSex;
            TextView tvCommentTimes;
            TextView tvPraiseTimes;
        }
    }

    //删除成长日记图片
    public void deleteimg(String infoId, final int position) {
        // Sends the resource's info id and the session id. The `position` argument is not included
        // in the request.
        RequestParams params = new RequestParams();
        params.add("infoid", infoId);
        params.add("sid", baseApplication.getSessionId());

        GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse dataObj) {
                CommonTools.showShortToast(getActivity(), "删除图片成功");
                // Reloads from page 0, so the list reflects the server's state after the delete.
                refreshListViewInBackground();
            }

            @Override
            public void onFailure(String status, String message) {
                CommonTools.showShortToast(getActivity(), message);
            }
        }, false);
        HttpClientUtil.asyncPost("http://api.example:8091/rest/diary/delete/info", params, responseHandler);
    }

    /**
     * Glide transformation that hands each decoded bitmap to ImageTool.transformCircle and ignores
     * the requested output size.
     */
    public class GlideCircleTransform extends BitmapTransformation {

        public GlideCircleTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // Returns whatever transformCircle produces; the pool and target dimensions are not
            // used here.
            return ImageTool.transformCircle(toTransform);
        }

        @Override
        public String getId() {
            // Glide uses this id to key transformed results. Using the class name means all
            // instances share one cache identity.
            return getClass().getName();
        }
    }
    /**
     * 背景设置
     * @param appBg
     * @return
     */
    public int getAppbgId(String appBg) {
        // Maps the background code to a drawable: "1" gives gx_001 and so on up to "5", and any
        // other string returns -1. The caller checks for an empty value before calling, and treats
        // -1 as "leave unchanged".
        int bgId = -1;
        if (appBg.equals("1")) {
            bgId = R.drawable.gx_001;
        }
        if (appBg.equals("2")) {
            bgId = R.drawable.gx_002;
        }
        if (appBg.equals("3")) {
            bgId = R.drawable.gx_003;
        }
        if (appBg.equals("4")) {
            bgId = R.drawable.gx_004;
        }
        if (appBg.equals("5")) {
            bgId = R.drawable.gx_005;
        }
        return bgId;
    }

    /**
     * 以 tag 为 stx 请求评论查询接口，成功结果不做处理
     */
    public void deleteDot(){
        // The success callback is empty, so the request has an effect only on the server; only a
        // failure is shown, as a toast.
        LoadDatahandler loadHandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse dataObj) {
            }
            @Override
            public void onFailure(String status, String messageStr) {
                CommonTools.showShortToast(getActivity(), messageStr);
            }
        };
        RequestParams params = new RequestParams();
        params.add("sid",baseApplication.getSessionId());
        // Sent with the session id. It is called once, at the end of initView, right after the
        // first diary request.
        params.add("tag", "stx");
        GenericResponseHandler responseHandler=new GenericResponseHandler(getActivity(), loadHandler, false);
        HttpClientUtil.asyncPost("http://api.example:8091/rest/story/query/comment", params, responseHandler);
    }

}
