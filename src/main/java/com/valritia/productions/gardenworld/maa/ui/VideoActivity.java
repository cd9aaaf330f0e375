/*
 * Lists the camera channels of the current child's nursery and opens an HLS player for the channel
 * the user taps. The screen first posts a payment check. Depending on the reply, it then loads the
 * channels and the expiry time, offers a payment screen, or shows a toast. Every network callback
 * posts a Message to mHandler, which routes on arg1: -1 for failure, 1 for channel data, 2 for
 * payment data. The flattened channel list in datas is shared by the adapter, the click listener
 * and filterData. Results from the player (request 1) and the payment screen (request 2) trigger a
 * recheck or a reload.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.MessageDialog;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.pay.PayActivity;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.ui.exo.PlayerHlsActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VideoActivity extends BaseActivity {

    private ListView lvVideo;
    private MainAdapter adapter;
    /**
     * Flattened channel maps, one per camera. Each is a server channel map, mutated in place to
     * also hold the display string "openTimes" and its group's "state". It stays null when no
     * child is bound, because initView then creates neither the list nor the adapter.
     */
    private List<Map<String, Object>> datas;
    /**
     * Renders the epoch-millisecond expiry value received in getHttpTime.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * ivError's background also records which failure put the error view up; onError reads it back
     * to choose how to retry.
     */
    private LinearLayout layError, layMain;
    private ImageView ivError;
    private TextView tvTitle, tvTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        lvVideo = (ListView) findViewById(R.id.lvVideo);
        layError = (LinearLayout) findViewById(R.id.layError);
        layMain = (LinearLayout) findViewById(R.id.layMain);
        ivError = (ImageView) findViewById(R.id.ivError);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTime = (TextView) findViewById(R.id.tvTime);
    }

    @Override
    protected void initView() {
        tvTitle.setText("摄像区域");
        // With no bound child, only a toast is shown: no request is sent and datas and adapter are
        // never created.
        if (baseApplication.getChildList().size() == 0) {
            CommonTools.showShortToast(this, "您还没绑定孩子!");
        } else {
            datas = new ArrayList<>();
            adapter = new MainAdapter();
            lvVideo.setAdapter(adapter);
            // Channels are not requested here; they are loaded only after the payment reply
            // reports a paid state (arg1 2, ispay 1).
            checkFuncPay();
        }
    }

    /**
     * Turns the server's groups into one flat list. Each element of datas_ is a group map holding
     * a "channel" list plus "openTimes" and "state", which are copied onto every channel in that
     * group.
     */
    @SuppressWarnings("unchecked")
    public void initDate(List<Object> datas_) {
        // Clearing first makes a reload replace the list rather than append duplicates.
        datas.clear();
        for (Object obj : datas_) {
            Map<String, Object> mapDatas = (Map<String, Object>) obj;
            List<Map<String, Object>> lsChannels = (List<Map<String, Object>>) mapDatas.get("channel");
            for (Map<String, Object> map_ : lsChannels) {
                String strOpenTimes = (String) mapDatas.get("openTimes");
                String strShow = "开放时间：";
                if (!StringUtils.isEmpty(strOpenTimes)) {
                    // Drops the first character, then splits on commas so each slot gets its own
                    // line. For example, ",08:00-09:00,15:00-16:00" becomes "08:00-09:00" and
                    // "15:00-16:00", joined with a newline after the label.
                    String[] listTimes = strOpenTimes.substring(1, strOpenTimes.length()).split(",");
                    for (int i = 0; i < listTimes.length; i++) {
                        if (i == 0) {
                            strShow += listTimes[i];
                        } else {
                            strShow += "\n" + listTimes[i];
                        }
                    }
                } else {
                    // An empty or null schedule replaces the whole label with the closed-video
                    // text.
                    strShow = "视频关闭";
                }
                map_.put("openTimes", strShow);
                // The group's state is copied so the adapter and the click listener can test each
                // channel on its own.
                map_.put("state", mapDatas.get("state"));
                datas.add(map_);
            }
        }
    }

    /**
     * Runs after each successful channel load, refreshing the rows and installing a new click
     * listener in place of any earlier one.
     */
    public void initListView() {
        adapter.notifyDataSetChanged();
        lvVideo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, Object> mapDatas = datas.get(position);
                // A channel plays only when state is "1" (inside opening hours) and online is "1".
                // Otherwise a toast explains which condition failed.
                if (mapDatas.get("state").equals("1")) {
                    if (mapDatas.containsKey("online") && mapDatas.get("online") != null && mapDatas.get("online").equals("1")) {
                        String url = (String) mapDatas.get("url");
                        String[] uris = new String[1];
                        String[] extensions = new String[1];
                        uris[0] = url;
                        extensions[0] = "m3u8";
                        // filterData must run before the intent is built, because it sets
                        // selectIndex as a side effect and also returns the playable channels
                        // passed as uri_data_extra.
                        List<Map<String, Object>> getList = filterData(datas, url);
                        Intent intent = PlayerHlsActivity.newIntent(VideoActivity.this).putExtra("uri_list", uris)
                                .putExtra("extension_list", extensions).setAction("com.google.android.exoplayer.demo.action.VIEW_LIST");
                        // filterData always builds an ArrayList, so this raw cast holds.
                        intent.putParcelableArrayListExtra("uri_data_extra", (ArrayList) getList);
                        intent.putExtra("uri_select_index", selectIndex);
                        startActivityForResult(intent, 1);
                    } else {
                        CommonTools.showShortToast(VideoActivity.this, "设备离线，请联系幼儿园");
                    }
                } else {
                    CommonTools.showShortToast(VideoActivity.this, "未到视频开放时间");
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The player can return a message. A non-empty one is shown and triggers a fresh payment
        // check; an empty one is ignored.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String msg_ = data.getStringExtra("msg");
            if (!StringUtils.isEmpty(msg_)) {
                CommonTools.showShortToast(VideoActivity.this, msg_);
                checkFuncPay();
            }
        } else if (requestCode == 1 && resultCode == PlayerHlsActivity.RESULT_SWITCH) {
            // On a switch result the player's returned intent is started again with request code
            // 1, so later results keep flowing through this method.
            startActivityForResult(data, 1);
        }
        // A successful payment (request 2) loads channels and expiry directly, without rechecking
        // payment.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            getHttpResponse();
            getHttpTime();
        }
    }

    /**
     * Posts the session, child and nursery ids. Success sends arg1 1 carrying the concrete data
     * object; failure sends -1. Without a network it shows the nowlan image, which onError answers
     * by calling this method again.
     */
    public void getHttpResponse() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            RequestParams params = new RequestParams();
            params.add("s_id", baseApplication.getSessionId());
            params.add("gc_id", BaseApplication.currentChild.getGcId());
            params.add("ouid", BaseApplication.currentChild.getNurseryId());
            GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
                @Override
                public void onSuccess(PssGenericResponse data) {
                    Message msg = new Message();
                    msg.arg1 = 1;
                    msg.obj = data.getConcreteDataObject();
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFailure(String error, String message) {
                    Message msg = new Message();
                    msg.arg1 = -1;
                    mHandler.sendMessage(msg);
                }
            });
            HttpClientUtil.asyncPost("http://www.kindergarten.example:8091/rest/session/video/channel", params, responseHandler);
        } else {
            layError.setVisibility(View.VISIBLE);
            layMain.setVisibility(View.GONE);
            ivError.setBackgroundResource(R.drawable.nowlan);
        }
    }

    /**
     * Unlike getHttpResponse, this runs without a network check. On failure the expiry text is
     * left as it was.
     */
    public void getHttpTime() {
        RequestParams params = new RequestParams();
        params.add("s_id", baseApplication.getSessionId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                data.getDataContent();
                // Reads "datecontent" as epoch milliseconds. fastjson's getLongValue yields 0 for
                // a missing key.
                long l = JSONObject.parseObject(data.getDataContent()).getLongValue("datecontent");
                tvTime.setText("到期时间：" + dateFormat.format(l));
            }

            @Override
            public void onFailure(String error, String message) {
            }
        });
        HttpClientUtil.asyncPost("http://www.kindergarten.example:8091/rest/session/video/expirationtime", params, responseHandler);
    }

    public void onBackBtn(View v) {
        AppManager.getInstance().killActivity(this);
    }

    /**
     * Written only by filterData and read when the player intent is built. If the url is not
     * found, it keeps its previous value.
     */
    private int selectIndex = 0;

    /**
     * Keeps the channels with state "1" and online "1", in order. index counts kept entries until
     * the first url match. For example, [A offline, B playable, C playable with url u] yields [B,
     * C]: index goes 0 to 1 at B, and C matches, so selectIndex becomes 1, its position in the
     * returned list.
     */
    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> filterData(List<Map<String, Object>> datas_, String url) {
        List<Map<String, Object>> retList = new ArrayList<>();
        int index = 0;
        boolean flag = false;
        for (int i = 0; i < datas_.size(); i++) {
            Map<String, Object> mapDatas = datas_.get(i);
            // online is compared as "1".equals(...) so an absent key simply excludes the channel.
            if (mapDatas.get("state").equals("1") && "1".equals(mapDatas.get("online"))) {
                retList.add(mapDatas);
                if (!flag) {
                    if (mapDatas.get("url").equals(url)) {
                        selectIndex = index;
                        flag = true;
                    }
                    index++;
                }
            }
        }
        return retList;
    }

    /**
     * Runs filterData only for its selectIndex side effect; a null or empty url shows a toast
     * instead.
     */
    private void playVideo(String url) {
        if (url == null || url.equals("")) {
            CommonTools.showShortToast(this, "没有获取到视频资源");
        } else {
            filterData(datas, url);
        }
    }

    /**
     * Identifies the failure by comparing the image's drawable constant state. refresh (a failed
     * request) reruns the payment check; nowlan (no network) reloads channels and expiry. nofind
     * matches neither branch, so a tap does nothing.
     */
    public void onError(View v) {
        if (ivError.getBackground().getCurrent().getConstantState() == getResources()
                .getDrawable(R.drawable.refresh).getConstantState()) {
            layError.setVisibility(View.GONE);
            layMain.setVisibility(View.VISIBLE);
            checkFuncPay();
        } else if (ivError.getBackground().getCurrent().getConstantState() == getResources()
                .getDrawable(R.drawable.nowlan).getConstantState()) {
            layError.setVisibility(View.GONE);
            layMain.setVisibility(View.VISIBLE);
            getHttpResponse();
            getHttpTime();
        }
    }

    /**
     * Posts the session and nursery id. Success forwards the raw data content string as arg1 2;
     * failure sends -1.
     */
    private void checkFuncPay() {
        LoadDatahandler datahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                Message message = new Message();
                message.arg1 = 2;
                message.obj = data.getDataContent();
                mHandler.sendMessage(message);
            }

            @Override
            public void onFailure(String error, String message) {
                Message msg = new Message();
                msg.arg1 = -1;
                mHandler.sendMessage(msg);
            }
        };
        RequestParams params = new RequestParams();
        params.add("s_id", baseApplication.getSessionId());
        params.add("ou_id", BaseApplication.currentChild.getNurseryId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler);
        HttpClientUtil.asyncPost("http://www.kindergarten.example:8091/rest/funcpay/payjudge3", params, responseHandler);
    }

    /**
     * Draws rows straight from datas. getItem returns null and getItemId returns 0, so click
     * handling indexes datas by position instead.
     */
    class MainAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return datas.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            // Reuses recycled rows through the Holder tag, so findViewById runs only when a row is
            // first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(VideoActivity.this).inflate(R.layout.list_item_schoolvideo, null);
                holder = new Holder();
                holder.tvChannelName = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
                holder.ivMain = (ImageView) convertView.findViewById(R.id.ivMain);
                holder.tvOnline = (TextView) convertView.findViewById(R.id.tvOnline);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            Map<String, Object> map = (Map<String, Object>) datas.get(position);
            // The highlighted background needs both open hours and online, while the online text
            // depends on online alone. An online channel outside its hours therefore shows the
            // online text over the plain background.
            if (map.get("state").equals("1") && map.containsKey("online") && map.get("online") != null && map.get("online").equals("1")) {
                holder.ivMain.setBackgroundResource(R.drawable.bjzx_bg2);
            } else {
                holder.ivMain.setBackgroundResource(R.drawable.bjzx_bg1);
            }
            if (map.containsKey("online") && map.get("online") != null && map.get("online").equals("1")) {
                holder.tvOnline.setText("在线");
            } else {
                holder.tvOnline.setText("离线");
            }
            holder.tvChannelName.setText((String) map.get("name"));
            // Shows the multi-line schedule string built in initDate.
            holder.tvDate.setText((String) map.get("openTimes"));

            return convertView;
        }

        class Holder {
            TextView tvChannelName, tvDate, tvOnline;
            ImageView ivMain;
        }
    }

    /**
     * Created during activity construction on the main thread, so the no-argument Handler binds to
     * the main looper and these view updates run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                // Every request failure lands here and shows the refresh image; onError maps that
                // image back to a new payment check.
                case -1:
                    layMain.setVisibility(View.GONE);
                    layError.setVisibility(View.VISIBLE);
                    ivError.setBackgroundResource(R.drawable.refresh);
                    break;
                case 1:
                    // A null or empty payload only shows a toast and leaves the list as it was. A
                    // list with no entries instead switches to the error view with the nofind
                    // image.
                    if (msg.obj == null || StringUtils.isEmpty(msg.obj.toString())) {
                        CommonTools.showShortToast(VideoActivity.this, "没有找到摄像头");
                    } else {
                        @SuppressWarnings("unchecked")
                        List<Object> datas = (List<Object>) msg.obj;
                        if (datas == null || datas.size() == 0) {
                            layMain.setVisibility(View.GONE);
                            layError.setVisibility(View.VISIBLE);
                            ivError.setBackgroundResource(R.drawable.nofind);
                        } else {
                            initDate(datas);
                            initListView();
                        }
                    }
                    break;
                case 2:
                    if (msg.obj == null) {
                        CommonTools.showShortToast(VideoActivity.this, "获取个人缴费信息失败，请重新进入！");
                    } else {
                        // Expects JSON with "ispay" and "amt". fastjson returns 0 for missing
                        // keys, so a reply without ispay falls into the unpaid branch.
                        final JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
                        final int flag_ = jsonObject.getIntValue("ispay");
                        final float unitprice = jsonObject.getFloatValue("amt");
                        // ispay 1 loads channels and expiry; 0 offers the payment screen priced at
                        // amt; -1 shows a toast; any other value does nothing.
                        if (flag_ == 1) {
                            getHttpResponse();
                            getHttpTime();
                        } else if (flag_ == 0) {
                            MessageDialog.confirmDialog(VideoActivity.this, "开通视频", "暂时未开通在线视频，是否立即开通", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(VideoActivity.this, PayActivity.class);
                                    intent.putExtra("goods", "班级在线视频");
                                    intent.putExtra("unitprice", "" + unitprice);
                                    // Request code 2 routes the payment result to
                                    // onActivityResult, which reloads on success. The static
                                    // dialog reference is dismissed after the payment screen
                                    // starts.
                                    startActivityForResult(intent, 2);
                                    MessageDialog.dialogDel.dismiss();
                                }
                            });
                        } else if (flag_ == -1) {
                            CommonTools.showShortToast(VideoActivity.this, "视频未缴费请联系幼儿园缴费后观看！");
                        }
                    }
                    break;
            }
        }
    };

}
