/*
 * Shows the user's notifications as a paged list with pull-to-refresh and load-more, opens a
 * detail screen for an entry, and offers a delete mode where entries are ticked and then removed
 * on the server. Each page request goes through getHttpRequest, whose callbacks post a Message to
 * mHandler. The handler turns the JSON into NotificationEntity objects with initData, replaces or
 * extends msgDatas, and redraws the adapter. The text on btnOk is the delete-mode state: DELETE
 * means browsing and CANCEL means ticking, and both the click handlers and initData read it.
 * deleteMsgs holds the ticked entries; the batch delete sends them, and its success branch removes
 * the same rows locally.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.MessageDialog;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.Child;
import com.valritia.productions.gardenworld.maa.entity.NotificationEntity;
import com.valritia.productions.gardenworld.maa.fragment.MsgFragment;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView.IXListViewListener;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.androidannotations.annotations.UiThread;

public class MsgActivity extends BaseActivity implements IXListViewListener {

    public static final String TAG = MsgFragment.class.getSimpleName();


    private TextView tvTitle;

    private Button btnOk;
    /**
     * Page size sent as "count" on every list request; load-more asks for page currentPage + 1 of
     * this many rows.
     */
    private static final int COUNT = 10;// 每页的数据
    /**
     * The adapter holds this same list object, so any change here shows only after
     * catergorAdapter.notifyDataSetChanged() is called.
     */
    List<NotificationEntity> msgDatas = new ArrayList<NotificationEntity>();

    private XListView msg_listview;
    CatergorAdapter catergorAdapter;
    private LayoutInflater layoutInflater;
    /**
     * Zero-based index of the last page requested. mHandler treats a success while this is 0 as a
     * refresh and clears the list first, and on failure steps it back by one.
     */
    private int currentPage = 0;// 第一页
    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS");

    /**
     * True from the start of getHttpRequest until its success or failure callback runs; refresh
     * and load-more do nothing while it is set, so two page requests never overlap.
     */
    private boolean flag; // 做一个标记 防止多次请求数据



    private LinearLayout layChoice, layDelete, layAllselect;
    private ImageView ivAllselect;
    /**
     * The code decides the mode by comparing btnOk's text with these labels, so the literal that
     * mHandler sets after a batch delete must stay equal to DELETE.
     */
    private final String DELETE = "删除", CANCEL = "取消";


    /**
     * Ticked notifications, keyed by notification id with the child id as value; ticking an id
     * that is already present leaves one entry.
     */
    private HashMap<String, String> deleteMsgs = new HashMap<String, String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_msg);
        // Views must be bound before initView, which uses them and sends the first page request.
        findViewById();
        initView();

    }

    @Override
    protected void findViewById() {
        msg_listview = (XListView) findViewById(R.id.msg_listview);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnOk = (Button) findViewById(R.id.btnOk);

        layChoice = (LinearLayout) findViewById(R.id.layChoice);
        layDelete = (LinearLayout) findViewById(R.id.layDelete);
        layAllselect = (LinearLayout) findViewById(R.id.layAllselect);
        ivAllselect = (ImageView) findViewById(R.id.ivAllselect);
        // The tag stores the drawable id currently shown, so the select-all handler can read the
        // checkbox state back from the view itself.
        ivAllselect.setTag(R.drawable.checkbox_nor);
    }

    @Override
    protected void initView() {
        btnOk.setText(DELETE);

        msgDatas.clear();
        // The adapter keeps a reference to msgDatas, not a copy, so later clear/addAll/remove
        // calls on msgDatas change what it draws.
        catergorAdapter = new CatergorAdapter(msgDatas);


        msg_listview.setAdapter(catergorAdapter);

        tvTitle.setText("通知");
        msg_listview.setXListViewListener(this);
        msg_listview.setPullLoadEnable(true);
        msg_listview.setPullRefreshEnable(true);
        msg_listview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each lookup uses position - 1, so a clicked position of 1 reads msgDatas[0]. In
                // delete mode a click toggles the tick; otherwise it opens the detail screen.
                if (msgDatas.get(position - 1).isDel()) {//选中删除状态
                    // An entry without an id cannot be stored in deleteMsgs, so the click only
                    // shows an "invalid notification" toast.
                    if (StringUtils.isEmpty(msgDatas.get(position - 1).getId())) {
                        CommonTools.showShortToast(MsgActivity.this,
                                "无效通知");
                    } else {
                        // Toggle: if the id is already ticked, untick it and drop it from the map;
                        // otherwise tick it and store the id together with its child id.
                        if (deleteMsgs.containsKey(msgDatas.get(position - 1).getId())) {
                            msgDatas.get(position - 1).setSelect(false);
                            deleteMsgs.remove(msgDatas.get(position - 1).getId());
                        } else {
                            msgDatas.get(position - 1).setSelect(true);
                            deleteMsgs.put(msgDatas.get(position - 1).getId(), msgDatas.get(position - 1).getChildId());
                        }
                        catergorAdapter.notifyDataSetChanged();
                    }
                } else {
                    // 跳转到通知详情页面
                    Intent intent = new Intent(MsgActivity.this,
                            NotificationShowActivity.class);
                    // Passes every field the detail screen shows, plus the list index as
                    // "position", so onActivityResult can mark that same row as read; request code
                    // 1 matches the case handled there.
                    Bundle bundle = new Bundle();
                    bundle.putString("child_name",
                            msgDatas.get(position - 1).getChildName());
                    bundle.putString("title", msgDatas.get(position - 1)
                            .getTitle());
                    bundle.putString("content", msgDatas.get(position - 1)
                            .getContent());
                    bundle.putString("notifice_id",
                            msgDatas.get(position - 1).getId());
                    bundle.putString("send_sign",
                            msgDatas.get(position - 1).getSendSign());
                    bundle.putLong("notification_date", msgDatas
                            .get(position - 1).getNotificationDate());
                    bundle.putString("child_id",
                            msgDatas.get(position - 1).getChildId());
                    bundle.putString("sender",
                            msgDatas.get(position - 1).getSender());
                    bundle.putString("main_id",
                            msgDatas.get(position - 1).getMainId());
                    bundle.putStringArrayList("res",
                            msgDatas.get(position - 1).getRes());

                    intent.putExtras(bundle);
                    intent.putExtra("flag", 1);
                    intent.putExtra("position", position - 1);
                    startActivityForResult(intent, 1);
                }

            }
        });
        // Page 0 so the first response goes through mHandler's refresh branch and fills the empty
        // list.
        currentPage = 0;

        getHttpRequest("" + currentPage, "" + COUNT);
        btnOk.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The button's text picks the action: DELETE enters tick mode and CANCEL leaves
                // it. Any other text shows a toast asking the user to reopen the screen.
                if (btnOk.getText().toString().equals(DELETE)) {
                    // With no rows loaded, entering delete mode is ignored, so the choice bar
                    // never appears over an empty list.
                    if (msgDatas == null || msgDatas.size() == 0) {
                        return;
                    } else {
                        btnOk.setText(CANCEL);
                        // The select-all checkbox starts unchecked each time the mode is entered.
                        ivAllselect.setImageResource(R.drawable.checkbox_nor);
                        ivAllselect.setTag(R.drawable.checkbox_nor);
                        layChoice.setVisibility(View.VISIBLE);
                        // Rows already loaded get their checkbox shown here; rows loaded later get
                        // the same setting from initData.
                        for (int i = 0; i < msgDatas.size(); i++) {
                            msgDatas.get(i).setDel(true);
                        }
                        catergorAdapter.notifyDataSetChanged();
                    }
                } else if (btnOk.getText().toString().equals(CANCEL)) {
                    btnOk.setText(DELETE);
                    layChoice.setVisibility(View.GONE);
                    // Leaving the mode drops every tick, both in the map and on each entity, so
                    // re-entering starts with nothing selected.
                    deleteMsgs.clear();
                    for (int i = 0; i < msgDatas.size(); i++) {
                        msgDatas.get(i).setDel(false);
                        msgDatas.get(i).setSelect(false);
                    }
                    catergorAdapter.notifyDataSetChanged();

                } else {
                    CommonTools.showShortToast(MsgActivity.this,
                            "抱歉，请退出后重进页面");
                }
            }
        });

        layDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // With nothing ticked it shows a toast asking the user to pick notifications, and
                // no dialog opens.
                if (deleteMsgs.size() == 0) {
                    CommonTools.showShortToast(MsgActivity.this,
                            "请选择删除的通知");
                } else {
                    MessageDialog.confirmDialog(MsgActivity.this, "删除确认",
                            "确认删除这条通知吗？", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Both arrays are filled in one pass over the map, so index i
                                    // in childIds and noticeIds refers to the same notification;
                                    // for example {n1→c1, n2→c2} gives ["c1","c2"] and ["n1","n2"]
                                    // in the map's iteration order.
                                    JSONArray childIds = new JSONArray();
                                    JSONArray noticeIds = new JSONArray();
                                    Set<Map.Entry<String, String>> sets = deleteMsgs.entrySet();
                                    for (Map.Entry<String, String> entry : sets) {
                                        childIds.add(entry.getValue());
                                        noticeIds.add(entry.getKey());
                                    }
                                    // Rows are removed locally only when the server reports
                                    // success (mHandler case 4); on failure the ticks and the mode
                                    // stay as they are.
                                    getHttpRquestForDelete(childIds, noticeIds);
                                    if (MessageDialog.dialogDel.isShowing()) {
                                        MessageDialog.dialogDel.dismiss();
                                    }
                                }
                            });
                }
            }
        });

        layAllselect.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Unchecked means select all. The map is cleared first and then refilled from
                // every loaded row, so it matches the list exactly: 10 rows give 10 entries, or
                // fewer if ids repeat.
                if ((Integer) ivAllselect.getTag() == R.drawable.checkbox_nor) {
                    deleteMsgs.clear();
                    ivAllselect.setImageResource(R.drawable.checkbox_checked);
                    ivAllselect.setTag(R.drawable.checkbox_checked);
                    for (int i = 0; i < msgDatas.size(); i++) {
                        msgDatas.get(i).setSelect(true);
                        deleteMsgs.put(msgDatas.get(i).getId(),
                                msgDatas.get(i).getChildId());
                    }
                    catergorAdapter.notifyDataSetChanged();

                } else if ((Integer) ivAllselect.getTag() == R.drawable.checkbox_checked) {
                    ivAllselect.setImageResource(R.drawable.checkbox_nor);
                    ivAllselect.setTag(R.drawable.checkbox_nor);
                    for (int i = 0; i < msgDatas.size(); i++) {
                        msgDatas.get(i).setSelect(false);
                    }
                    deleteMsgs.clear();
                    catergorAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Sets flag and resets the select-all checkbox to unchecked, because rows that arrive are
     * unticked. Sends an async POST for one page; the callbacks forward to mHandler with arg1 1
     * (data) or 2 (failure) and then clear flag.
     */
    private void getHttpRequest(String startpage, String count) {
        flag = true;
        ivAllselect.setImageResource(R.drawable.checkbox_nor);
        ivAllselect.setTag(R.drawable.checkbox_nor);
        // Sends the application's session id with the page index and page size, all as strings.
        RequestParams params = new RequestParams();
        params.add("sid", baseApplication.getSessionId());
        params.add("startpage", startpage); // 加载的页数
        params.add("count", count); // 分页的条数

        GenericResponseHandler responseHandler = new GenericResponseHandler(
                this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                Message msg = new Message();
                msg.arg1 = 1;
                // Only the data content travels in the message; initData parses its toString() as
                // a JSON array.
                msg.obj = data.getDataContent();
                mHandler.sendMessage(msg);
                // Cleared after the message is queued, so the next refresh or load-more is
                // accepted once this page's result is on its way to mHandler.
                flag = false;
            }

            @Override
            public void onFailure(String error, String message) {
                Message msg = new Message();
                msg.arg1 = 2;
                // No payload: the handler only rolls back currentPage and stops the list's loading
                // indicators.
                mHandler.sendMessage(msg);
                flag = false;
            }

        }, true);

        HttpClientUtil.asyncPost(
                "http://server.example:8091/rest/notification/get/maa2",
                params, responseHandler);

    }

    @Override
    public void onRefresh() {
        refreshListViewInBackground();

    }

    @UiThread
    void refreshListViewInBackground() {
        // Skipped while a request is pending; otherwise it restarts at page 0, so the handler
        // replaces the list instead of appending to it.
        if (!flag) {
            currentPage = 0;
            getHttpRequest("" + currentPage, "" + COUNT); // 第一页，每页数据COUNT，每次刷新清空
        }
    }

    @Override
    public void onLoadMore() {
        loadMoreInBackground();

    }

    @UiThread
    void loadMoreInBackground() {
        if (!flag) {
            // The page advances before the request is sent. If the request fails, mHandler case 2
            // steps it back, so after page 2 fails currentPage is 1 and the next load-more asks
            // for page 2 again.
            currentPage = currentPage + 1;// 下一页
            getHttpRequest("" + currentPage, "" + COUNT); // 第几页，每页数据10
        }
    }

    /**
     * Stops both the refresh and the load-more indicators, and mHandler calls it after success and
     * failure alike; the refresh time label is set to "just now".
     */
    private void onLoad() {
        msg_listview.stopRefresh();
        msg_listview.stopLoadMore();
        msg_listview.setRefreshTime("刚刚");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                // Only a RESULT_OK return marks a row read; if the "position" extra is missing it
                // defaults to -1, and the range check below rejects it.
                if (resultCode == RESULT_OK) {
                    int position = data.getIntExtra("position", -1);
                    // The list may have changed while the detail screen was open, so the index is
                    // checked against the current size; for example, position 5 with 3 rows is
                    // ignored.
                    if (position >= 0 && msgDatas != null
                            && msgDatas.size() != 0 && msgDatas.size() - 1 >= position) {
                        // "2" is the read code, which getView draws in gray with the read label.
                        msgDatas.get(position).setSendSign("2");
                        catergorAdapter.notifyDataSetChanged();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Draws one row per NotificationEntity. The delete checkbox follows the entity's del and
     * select flags, the icon follows its IM type, and the colours and state label follow its send
     * sign.
     */
    private class CatergorAdapter extends BaseAdapter {
        List<NotificationEntity> appdatas;

        public CatergorAdapter(List<NotificationEntity> datas) {
            this.appdatas = datas;
        }

        @Override
        public int getCount() {
            return appdatas.size();
        }

        @Override
        public Object getItem(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh holder is made on every call, but for a recycled row it is replaced by the
            // one stored in the view's tag, so findViewById runs only for newly inflated rows.
            ViewHolder holder = new ViewHolder();
            layoutInflater = LayoutInflater.from(MsgActivity.this);
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        R.layout.activity_msg_item, null);
                holder.tvState = (TextView) convertView.findViewById(R.id.tvState);
                holder.title = (TextView) convertView.findViewById(R.id.msgitem_title);
                holder.content = (TextView) convertView.findViewById(R.id.msgitem_content);
                holder.time = (TextView) convertView.findViewById(R.id.msgitem_time);
                holder.imgTitle = (ImageView) convertView.findViewById(R.id.imgTitle);
                holder.tvSender = (TextView) convertView.findViewById(R.id.tvSender);

                holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The checkbox appears only in delete mode, and its image follows the select flag.
            if (appdatas.get(position).isDel()) {//显示可以删除
                holder.ivDelete.setVisibility(View.VISIBLE);
                if (appdatas.get(position).isSelect()) {//选中删除
                    holder.ivDelete
                            .setImageResource(R.drawable.checkbox_checked);
                } else {
                    holder.ivDelete
                            .setImageResource(R.drawable.checkbox_nor);
                }
            } else {
                holder.ivDelete.setVisibility(View.GONE);
            }

            String imgname = appdatas.get(position).getImType();
            // "kq" has its own icon; "tz" and any other type share the xx_tz icon.
            if (imgname.equals("tz")) {
                holder.imgTitle.setImageResource(R.drawable.xx_tz);
            } else if (imgname.equals("kq")) {
                holder.imgTitle.setImageResource(R.drawable.xx_kq);
            } else {
                holder.imgTitle.setImageResource(R.drawable.xx_tz);
            }

            // Send sign "2" is read: gray text and the read label. "0" and "1" count as unread:
            // red state label, black text and a blue sender.
            if (appdatas.get(position).getSendSign().equals("2")) {
                // 已读消息，文字显示为灰色
                holder.tvState.setTextColor(getResources().getColor(R.color.gray));
                holder.title.setTextColor(getResources().getColor(R.color.gray));
                holder.content.setTextColor(getResources().getColor(R.color.gray));
                holder.time.setTextColor(getResources().getColor(R.color.gray));
                holder.tvSender.setTextColor(getResources().getColor(R.color.gray));

                holder.tvState.setText("(已读)");
            } else {
                // 未读消息
                holder.tvState.setTextColor(getResources().getColor(R.color.red));

                holder.title.setTextColor(getResources().getColor(R.color.black));
                holder.content.setTextColor(getResources().getColor(R.color.black));
                holder.time.setTextColor(getResources().getColor(R.color.black));
                holder.tvSender.setTextColor(getResources().getColor(R.color.blue_02));

                holder.tvState.setText("(未读)");

            }

            holder.title.setText(appdatas.get(position).getTitle());

            // The sender is shown with a leading dash.
            holder.tvSender.setText("-" + appdatas.get(position).getSender());
            holder.content.setText(appdatas.get(position).getContent());

            // The timestamp is stored as epoch milliseconds and is formatted with the CHINA_TIME
            // pattern.
            holder.time.setText(DateFormatUtil.formatDate(new Date(appdatas
                .get(position).getNotificationDate()),
                CommonEnumConstants.DateFormatEnum.CHINA_TIME));
            return convertView;
        }

        class ViewHolder {
            TextView title, content, time, tvSender, tvState;
            ImageView imgTitle;

            ImageView ivDelete;

        }
    }

    /**
     * Maps each JSON object in the response array to a NotificationEntity, keeping the server's
     * order; it returns null when obj is null.
     */
    private List<NotificationEntity> initData(Object obj) {
        if (obj != null) {

            JSONArray ja = JSONArray.parseArray(obj.toString());

            List<NotificationEntity> adapterlist = new ArrayList<NotificationEntity>();
            for (int i = 0; i < ja.size(); i++) {
                JSONObject jsObject = ja.getJSONObject(i);
                NotificationEntity etna = new NotificationEntity();
                etna.setId(jsObject.getString("ID"));
                etna.setContent(jsObject.getString("CONTENT"));
                etna.setChildId(jsObject.getString("CHILD_ID"));
                etna.setReceiver(jsObject.getString("RECEIVER"));
                etna.setSender(jsObject.getString("SENDER"));
                etna.setImType(jsObject.getString("IMTYPE"));
                etna.setReceivername(jsObject.getString("RECEIVERNAME"));

                // 根据宝宝ID获取到该宝宝的姓名信息
                String childid = jsObject.getString("CHILD_ID"); // 宝宝ID
                // 根据宝宝ID查姓名
                String childName = childNameById(childid);

                etna.setChildName(childName);

                etna.setMainId(jsObject.getString("MAIN_ID"));

                // New rows follow the current mode, so a page loaded during delete mode also shows
                // checkboxes; all of them start unticked.
                if (btnOk.getText().toString().equals(DELETE)) {
                    etna.setDel(false);
                } else if (btnOk.getText().toString().equals(CANCEL)) {
                    etna.setDel(true);
                } else {
                    CommonTools.showShortToast(MsgActivity.this,
                            "抱歉，请退出后重进页面");
                }
                etna.setSelect(false);


                // Maps the server status to a local code: "UNSEND"→"0", "SENDING"→"1", and
                // anything else→"2", so any other status displays as read.
                if (jsObject.getString("SENDSIGN").equals("UNSEND")) {
                    etna.setSendSign("0");
                } else if (jsObject.getString("SENDSIGN").equals("SENDING")) {
                    etna.setSendSign("1");
                } else {
                    etna.setSendSign("2");
                }

                // SENTTIME is read as a Date and stored as milliseconds for the adapter and the
                // detail screen.
                etna.setNotificationDate(jsObject.getDate("SENTTIME")
                        .getTime());

                etna.setTitle(jsObject.getString("SUBJECT"));

                // The "res" array is optional; each element's "file" string is collected. When the
                // key is absent, setRes is never called for the entity.
                if (jsObject.containsKey("res")) {
                    ArrayList<String> res = new ArrayList<String>();
                    JSONArray array = jsObject.getJSONArray("res");
                    for (int k = 0; k < array.size(); k++) {
                        res.add(array.getJSONObject(k).getString("file"));
                    }
                    etna.setRes(res);
                }
                adapterlist.add(etna);
            }
            return adapterlist;
        } else {
            return null;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.arg1) {
                case 1:

                    // Page 0 means a refresh, so both the rows and the ticks are cleared;
                    // otherwise old ticks could point at rows that no longer exist.
                    if (currentPage == 0) { // 当前是第一页，则为刷新(下拉刷新)，需要清空数据
                        msgDatas.clear();
                        deleteMsgs.clear();
                    }
                    // Page 0 fills the now-empty list, and later pages append after the rows
                    // already loaded.
                    msgDatas.addAll(initData(msg.obj)); // 第一次加载或者上拉加载
                    catergorAdapter.notifyDataSetChanged();
                    onLoad();
                    break;
                case 2:

                    // Failure steps back the page counter but never below 0, so the next load-more
                    // retries the page that failed.
                    if (currentPage > 0) { // 当页数大于0，才去让当页数减1
                        currentPage--;
                    }

                    onLoad();
                    break;

                case 3:
                    int delIndex = (Integer) msg.obj;
                    msgDatas.remove(delIndex);
                    catergorAdapter.notifyDataSetChanged();
                    CommonTools.showShortToast(MsgActivity.this, "删除成功");
                    break;

                case 4:
                    // The count is taken before the map is cleared, for use in the toast.
                    int deleteCount = deleteMsgs.size();
                    List<NotificationEntity> delLocationDatas = new ArrayList<NotificationEntity>();

                    // A single pass collects the ticked rows and turns off delete mode on every
                    // row. The rows are removed afterwards with removeAll, because removing inside
                    // an index loop would skip the row that follows each removal.
                    for (int i = 0; i < msgDatas.size(); i++) {
                        if (deleteMsgs.containsKey(msgDatas.get(i).getId())) {
                            delLocationDatas.add(msgDatas.get(i));
                        }
                        msgDatas.get(i).setDel(false);
                    }

                    msgDatas.removeAll(delLocationDatas);
                    catergorAdapter.notifyDataSetChanged();
                    deleteMsgs.clear();

                    // Back to browse mode; this literal must equal DELETE for the button's next
                    // click to enter delete mode.
                    btnOk.setText("删除");
                    layChoice.setVisibility(View.GONE);
                    CommonTools.showShortToast(MsgActivity.this, "成功删除"
                            + deleteCount + "条数据");
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Searches the application's child list in order and returns the first matching child's name,
     * or "未知名" (unknown name) when no id matches.
     */
    private String childNameById(String chilid) {
        String childname = "未知名";
        for (int j = 0; j < baseApplication.getChildList().size(); j++) {

            if (chilid.equals(((Child) baseApplication.getChildList().get(j)).getId())) {
                childname = ((Child) baseApplication.getChildList().get(j)).getName();
                break;
            }
        }
        return childname;
    }

    /**
     * Sends one batch delete with the child ids and notification ids as JSON array strings, and a
     * null array is sent as an empty string. Success posts arg1 4 to mHandler, which drops the
     * rows; failure only shows a toast.
     */
    public void getHttpRquestForDelete(JSONArray childIds, JSONArray notificeids) {
        RequestParams params = new RequestParams();
        params.add("s_id", baseApplication.getSessionId());
        params.add("child_ids", childIds == null ? "" : childIds.toString());
        params.add("detail_ids", notificeids == null ? "" : notificeids.toString());

        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {
                Message msg = new Message();
                msg.arg1 = 4;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(MsgActivity.this, "删除失败");

            }
        }, true);
        HttpClientUtil.asyncPost(
                "http://server.example:8091/rest/notification/delete/bymainids", params,
                responseHandler);
    }


    public void onBackBtn(View v) {
        // Closes this screen through AppManager and not by calling finish() directly.
        AppManager.getInstance().killActivity(this);
    }
}
