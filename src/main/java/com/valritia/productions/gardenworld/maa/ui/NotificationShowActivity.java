/*
 * Shows the details of one notification: its sender, title, content and send time, its images in a
 * grid, and an optional mp3 voice clip that plays with a looping three-frame icon animation. With
 * flag 1 the data comes straight from intent extras. With flag 2 it comes from a server request
 * whose response is posted to the main-thread Handler with arg1 4 and parsed into a
 * NotificationEntity. Both paths fill the shared list res, which ResourceAdapter displays, and
 * urlAudio; startAudio, stopAudio and killAndIntentActivity share mediaPlayer, playermusic and
 * animationThread. A stored ad image can fetch activity data, which comes back with arg1 5 and
 * opens a detail screen.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.CommonEnumConstants;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.Child;
import com.valritia.productions.gardenworld.maa.entity.NotificationEntity;
import com.valritia.productions.gardenworld.maa.image.ImageUtils;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideGridView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Screen for one notification; setContentView, findViewById and initView must run in that order,
 * because initView dereferences the bound views and finishes by calling afterGetIntent.
 */
public class NotificationShowActivity extends BaseActivity {
    /**
     * Main-thread handler; arg1 values 1 to 3 are animation frames, 4 is a notification detail
     * response, 5 is ad activity data, and any other value falls to the default branch and is
     * ignored.
     */
    private Handler mHandler;
    private TextView tvSender, tvTitle, tvEnd, tvContent, tv_time, parent;
    private ImageView imgAudio, ivAd;
    private LinearLayout layAudio;
    /**
     * The three voice icon frames, decoded once in initView; voiceBitmap is the idle frame that
     * stopAudio and frame 3 restore.
     */
    private Bitmap voiceBitmap, voiceBitmap1, voiceBitmap2;
    private MediaPlayer mediaPlayer;
    private AnimationThread animationThread = null;
    /**
     * Frame index from 1 to 3, written by AnimationThread on a background thread and reset to 1 by
     * the handler and by animationWidget, hence volatile.
     */
    private volatile int counting;
    /**
     * Relative path of the mp3 attachment; when several entries end in .mp3 the last one seen
     * wins, and UrlConstants.DOWNLOAD_IMG is prefixed only at play time.
     */
    String urlAudio = "";
    /**
     * True from startAudio until stopAudio releases a player; while it is set, taps on the audio
     * row show a toast instead of starting a second player.
     */
    private boolean playermusic = false;
    private ResourceAdapter resAdapter;
    /**
     * Relative paths of the non-audio attachments shown by the grid; ResourceAdapter prefixes
     * UrlConstants.DOWNLOAD_IMG both when loading a cell and when opening the viewer.
     */
    private ArrayList<String> res;
    private UnSlideGridView unGridView;

    /**
     * 定义日期格式
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_show);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        unGridView = (UnSlideGridView) findViewById(R.id.gvMuchimg);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvSender = (TextView) findViewById(R.id.tvSender);
        tvContent = (TextView) findViewById(R.id.tvContent);
        layAudio = (LinearLayout) findViewById(R.id.layAudio);
        imgAudio = (ImageView) findViewById(R.id.imgAudio);
        tv_time = (TextView) findViewById(R.id.tv_time);
        parent = (TextView) findViewById(R.id.parent);
        tvEnd = (TextView) findViewById(R.id.tvEnd);
        ivAd = (ImageView) findViewById(R.id.ivAd);
    }

    @Override
    protected void initView() {
        tvTitle.setText("通知详情");
        // Greeting label built from the name of BaseApplication's current child plus a parent
        // suffix.
        parent.setText(BaseApplication.getCurrentChild().getName() + "家长:");
        voiceBitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.audio_voice);
        voiceBitmap1 = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.audio_voice1);
        voiceBitmap2 = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.audio_voice2);
        // The list and the adapter are created before the handler and afterGetIntent, because both
        // of those append to res and call notifyDataSetChanged.
        res = new ArrayList<String>();
        resAdapter = new ResourceAdapter();
        unGridView.setAdapter(resAdapter);

        // init handler in main thread
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.arg1) {
                    case 1:
                        imgAudio.setImageBitmap(voiceBitmap1);
                        break;
                    case 2:
                        imgAudio.setImageBitmap(voiceBitmap2);
                        break;
                    // Frame 3 shows the idle icon, so one cycle is frame1, frame2, idle, at 500 ms
                    // per step; counting is also forced back to 1 here.
                    case 3:
                        imgAudio.setImageBitmap(voiceBitmap);
                        counting = 1;
                        break;
                    case 4:
                        // initData returns null when the payload is null or an empty JSON object,
                        // which the server sends for a notification that does not exist; the
                        // screen then shows a toast and closes.
                        NotificationEntity entity = initData(msg.obj);
                        if (entity == null) {
                            CommonTools.showShortToast(NotificationShowActivity.this, "请求数据失败");
                            killAndIntentActivity();
                            return;
                        }
                        tvSender.setText(entity.getTitle());
                        tvContent.setText(entity.getContent());
                        // getNotificationDate holds epoch milliseconds taken from the response's
                        // SENTTIME field.
                        String sendTime = DateFormatUtil.formatDate(new Date(entity.getNotificationDate()),
                                CommonEnumConstants.DateFormatEnum.CHINA_TIME);
                        tvTitle.setText(entity.getSender() + "发");
                        // Unlike the flag 1 path, this path puts the child's name line before the
                        // send time.
                        tvEnd.setText("给" + entity.getChildName() + "小朋友\n"
                                + sendTime);
                        if (entity.getRes() != null) {
                            for (String url : entity.getRes()) {
                                // Attachments are sorted by their last four characters: for
                                // example a path ending in voice.mp3 becomes urlAudio, and one
                                // ending in .jpg is added to res.
                                if (url.substring(url.length() - 4, url.length()).equals(".mp3")) {
                                    urlAudio = url;
                                } else {
                                    res.add(url);
                                }
                            }
                            // The audio row is shown only when an mp3 was found; its tap listener
                            // reads urlAudio when tapped, not when the listener is attached.
                            if (!StringUtils.isEmpty(urlAudio)) {
                                layAudio.setVisibility(View.VISIBLE);
                                layAudio.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (!playermusic) {
                                            startAudio(NotificationShowActivity.this, UrlConstants.DOWNLOAD_IMG
                                                    + urlAudio, false);
                                        } else {
                                            CommonTools
                                                    .showShortToast(NotificationShowActivity.this, "录音播放中...");
                                        }
                                    }
                                });
                            } else {
                                layAudio.setVisibility(View.GONE);
                            }
                        }
                        // Refreshes the grid even when no attachments were parsed.
                        resAdapter.notifyDataSetChanged();

                        /*** 修改通知是否已读状态 **/
                        if (!StringUtils.isEmpty(entity.getSendSign())) {
                            if (entity.getSendSign().equals("0")
                                    || entity.getSendSign().equals("1")) {
                                getHttpRquestForUpdate(entity.getMainId(),
                                        entity.getChildId(), "" + entity.getId());
                            }
                        }

                        break;

                    case 5:

                        // msg.obj is the response content as a JSON string; only the first element
                        // of its content array is used, and a null, missing or empty array does
                        // nothing.
                        JSONArray contentArray = msg.obj == null ? null
                                : JSONObject.parseObject(msg.obj.toString()).getJSONArray("content");
                        if (contentArray != null && !contentArray.isEmpty()) {
                            //解析对象
                            JSONObject jsonObject = contentArray.getJSONObject(0);

                            Intent intent = new Intent(NotificationShowActivity.this, BabysingupContentActivity.class);

                            //传送活动主要值
                            intent.putExtra("activity_id", jsonObject.getString("id"));
                            intent.putExtra("activity_title", jsonObject.getString("title"));
                            intent.putExtra("activity_url", jsonObject.getString("img"));
                            // signupnum is read as an Integer and turned into a string, so an
                            // absent value is passed as the text null.
                            intent.putExtra("activity_signup", "" + jsonObject.getInteger("signupnum"));
                            intent.putExtra("activity_type", jsonObject.getString("type"));
                            intent.putExtra("activity_daynum", jsonObject.getString("daynum"));
                            intent.putExtra("summary", jsonObject.getString("summary"));
                            intent.putExtra("visitors", jsonObject.getString("visitors"));
                            // A missing price is passed as 0.0.
                            intent.putExtra("activity_price", "" + (jsonObject.containsKey("price") ? jsonObject.getFloat("price") : 0.00f));
                            // Each date falls back to a dash placeholder when absent; when both
                            // dates are present the extra reads begin-end, each in the dateFormat
                            // pattern.
                            String strbg = "--.--.--";
                            String strend = "--.--.--";
                            if (jsonObject.containsKey("bgdate") && jsonObject.getDate("bgdate") != null) {
                                strbg = dateFormat.format(jsonObject.getDate("bgdate"));
                            }
                            if (jsonObject.containsKey("enddate") && jsonObject.getDate("enddate") != null) {
                                strend = dateFormat.format(jsonObject.getDate("enddate"));
                            }
                            intent.putExtra("activity_date", strbg + "-" + strend);
                            startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // The ad image path is read from shared preferences; when it is empty, no ad is shown and
        // no click listener is set.
        SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(this);
        String adUrl = sharedPreferencesUtil.getValue("ad_notice_01", "");
        if (!StringUtils.isEmpty(adUrl)) {
            imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + adUrl,
                    ivAd,
                    headOptions,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String loadingUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String loadingUri, View view,
                                                    FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String loadingUri, View view,
                                                      Bitmap bitmap) {
                            // Scales the loaded bitmap with the inherited width field so the ad
                            // fills the screen width.
                            ivAd.setImageBitmap(ImageUtils
                                    .resizeImageByWidth(bitmap, width));
                        }

                        @Override
                        public void onLoadingCancelled(String loadingUri, View view) {

                        }
                    });

            // The stored link value is sent as the mainid parameter of adLinkRequest, and the
            // click does nothing when the value is empty.
            final String adLink = sharedPreferencesUtil.getValue("ad_link_notice_01", "");
            if (!StringUtils.isEmpty(adLink)) {
                ivAd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        adLinkRequest(adLink);
                    }
                });
            }
        }

        // Runs last, so the handler, res and resAdapter that afterGetIntent uses already exist.
        afterGetIntent();
    }

    /**
     * 获得上一个activity跳转时传递的消息，并根据flag判断进入通知方式
     */
    public void afterGetIntent() {
        // A missing flag yields -1, which closes the screen; 1 means the data arrived in extras,
        // and 2 means the screen was opened from a system notification and must fetch the details.
        int flag = getIntent().getIntExtra("flag", -1);
        switch (flag) {
            case -1:

                killAndIntentActivity();
                break;
            case 1:

                tvSender.setText(getIntent().getExtras().getString("title"));
                tvContent.setText(getIntent().getExtras().getString("content"));

                String sendTime = DateFormatUtil.formatDate(new Date(getIntent()
                                .getExtras().getLong("notification_date")),
                        CommonEnumConstants.DateFormatEnum.CHINA_TIME);
                // Here tvEnd shows only the send time, and the sender name goes to tv_time.
                tvEnd.setText(sendTime);
                tv_time.setText(getIntent().getExtras().getString("sender"));

                if (getIntent().getExtras().containsKey("res")) {//判断是否有语音或者视频的内容

                    List<String> resList = getIntent().getExtras().getStringArrayList("res");
                    if (resList != null) {
                        for (String url : resList
                                ) {
                            // Null or empty attachment entries are skipped before the
                            // four-character suffix check.
                            if (url == null || "".equals(url)) {
                                continue;
                            }
                            if (url.substring(url.length() - 4, url.length()).equals(".mp3")) {
                                urlAudio = url;
                            } else {
                                res.add(url);
                            }
                        }
                    }
                    if (!StringUtils.isEmpty(urlAudio)) {
                        layAudio.setVisibility(View.VISIBLE);
                        layAudio.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (!playermusic) {
                                    startAudio(
                                            NotificationShowActivity.this,
                                            UrlConstants.DOWNLOAD_IMG
                                                    + urlAudio, false);
                                } else {
                                    CommonTools
                                            .showShortToast(NotificationShowActivity.this, "录音播放中...");
                                }
                            }
                        });
                    } else {
                        layAudio.setVisibility(View.GONE);
                    }
                    resAdapter.notifyDataSetChanged();
                }

                // Same read-state rule as the network path: only send_sign 0 or 1 sends the
                // update, using the main_id, child_id and notifice_id extras.
                String sendSign = getIntent().getExtras().getString("send_sign");
                if (!StringUtils.isEmpty(sendSign)) {
                    if (sendSign.equals("0") || sendSign.equals("1")) {
                        getHttpRquestForUpdate(getIntent().getExtras()
                                        .getString("main_id"),
                                getIntent().getExtras().getString("child_id"),
                                getIntent().getExtras().getString("notifice_id"));
                    }
                }
                break;
            case 2:

                // The integer id of the system notification to dismiss; -1 means none was passed.
                int notificationid = getIntent().getIntExtra("notificationid", -1);

                if (notificationid != -1) {
                    NotificationManager notificationManager = (NotificationManager) this
                            .getSystemService(NOTIFICATION_SERVICE);
                    notificationManager.cancel(notificationid);
                }
                // Without a session id the details cannot be fetched, so the splash screen is
                // started and this one finishes.
                if (StringUtils.isEmpty(baseApplication.getSessionId())) {
                    Intent intent = new Intent(this, SplashActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // The string extras notification_id and refmessage become the detail_id and
                    // family_id request parameters; the result comes back through the handler with
                    // arg1 4.
                    getHttpRquestForFind(
                            getIntent().getStringExtra("notification_id"),
                            getIntent().getStringExtra("refmessage"));
                }

                break;
        }
    }

    /**
     * 返回按钮
     *
     * @param v
     */
    public void onBackBtn(View v) {
        // Hooked to the back button in the layout; it takes the same path as the hardware back
        // key.
        killAndIntentActivity();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed so that the player is released before the activity is closed; other
        // keys return false without being passed to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            killAndIntentActivity();
            return true;
        }
        return false;
    }

    /**
     * 开始音频播放
     *
     * @param context            上下文
     * @param audioPathString    音频路径
     * @param isLocalResouce     是否为本地音频
     */
    public void startAudio(Context context, String audioPathString,
                           boolean isLocalResouce) {

        // The busy flag and the animation start before the source is even set; every failure
        // branch below calls stopAudio to undo both.
        playermusic = true;
        animationWidget();
        mediaPlayer = new MediaPlayer();
        try {
            // Both callers in this class pass false, so playback always goes through the network
            // branch and needs connectivity.
            if (isLocalResouce) {
                mediaPlayer.setDataSource(audioPathString);
                mediaPlayer.prepareAsync();
            } else {
                if (NetworkUtils.isNetworkAvailable(context)) {
                    mediaPlayer.setDataSource(context,
                            Uri.parse(audioPathString));
                    // prepareAsync returns at once; playback begins only when the prepared
                    // listener fires.
                    mediaPlayer.prepareAsync();
                } else {
                    // With no network the toast is shown and stopAudio clears the player that was
                    // just created, the flag and the animation.
                    CommonTools.showShortToast(context, "未打开网络链接");
                    stopAudio(imgAudio);
                    return;
                }
            }
            mediaPlayer
                    .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        // 重写onPrepare方法，当音频文件加载完成后将调用该方法
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // 音频文件加载完成后，开始播放
                            mediaPlayer.start();
                        }
                    });

            mediaPlayer
                    .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // When the clip ends normally, the player is released and the icon
                            // reset, which lets the next tap play it again.
                            stopAudio(imgAudio);

                        }
                    });

            mediaPlayer
                    .setOnErrorListener(new MediaPlayer.OnErrorListener() {

                        @Override
                        public boolean onError(MediaPlayer mp, int what,
                                               int extra) {
                            stopAudio(imgAudio);
                            // Returning false tells MediaPlayer the error was not handled, which
                            // also leads it to call the completion listener; stopAudio checks each
                            // field for null, so a second call only resets the icon again.
                            return false;
                        }
                    });

        } catch (IllegalArgumentException e) {
            stopAudio(imgAudio);

        } catch (SecurityException e) {
            stopAudio(imgAudio);

        } catch (IllegalStateException e) {
            stopAudio(imgAudio);

        } catch (IOException e) {
            stopAudio(imgAudio);

        }
    }

    /**
     * 停止音频播放
     *
     * @param imgAudio control playing audio resources id
     */
    public void stopAudio(ImageView imgAudio) {

        // The player is reset before release, and playermusic is cleared only when a player
        // existed.
        if (mediaPlayer != null) {
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            playermusic = false;
        }
        if (animationThread != null) {
            // The thread leaves its loop after its current 500 ms sleep; the field is cleared so
            // the next startAudio creates a new one.
            animationThread.setRunning(false);
            animationThread = null;
        }
        if (imgAudio != null) {
            imgAudio.setImageBitmap(voiceBitmap);
        }
    }

    /**
     * 循环发送消息以显示播放动画的线程
     */
    class AnimationThread extends Thread {
        private volatile boolean running = true;

        public AnimationThread() {
        }

        @Override
        public void run() {
            // Loops until setRunning(false); each pass posts the current frame and then advances
            // it.
            while (running) {
                Message msg = new Message();
                msg.arg1 = counting;
                mHandler.sendMessage(msg);
                // Wraps after 3: the sequence is 1, 2, 3, 1, 2, and so on.
                counting = counting >= 3 ? 1 : counting + 1;
                try {
                    sleep(500); // 间隔500ms

                } catch (InterruptedException e) {
                    // An interrupt is only logged; the loop continues unless running has been
                    // cleared.
                    Log.e("MessageDialog", e.getMessage());
                }
            }
        }

        public void setRunning(boolean running) {
            this.running = running;
        }
    }

    /**
     * 循环播放动画
     */
    public void animationWidget() {
        // Starts each playback on frame 1; it is called only from startAudio.
        counting = 1;
        animationThread = new AnimationThread();
        animationThread.start();
    }

    /**
     * 释放播放器并关闭activity
     */
    public void killAndIntentActivity() {
        // Unlike stopAudio, this stops the player before resetting and releasing it.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (animationThread != null) {
            animationThread.setRunning(false);
        }
        // The original intent is returned as the result with RESULT_OK; closing itself is left to
        // AppManager.getInstance().killActivity.
        setResult(RESULT_OK, getIntent());
        AppManager.getInstance().killActivity(this);
    }

    /**
     * 通知服务器家长已读该通知
     */
    public void getHttpRquestForUpdate(String mainId, String childId,
                                       String notificeid) {
        // Read-state update with session id, child id, notification detail id and main id; both
        // callbacks are empty, so the response is ignored.
        RequestParams params = new RequestParams();
        params.add("sid", baseApplication.getSessionId());
        params.add("child_id", childId);
        params.add("detail_id", notificeid);
        params.add("main_id", mainId);
        GenericResponseHandler responseHandler = new GenericResponseHandler(
                this,
                new LoadDatahandler() {

                    @Override
                    public void onSuccess(PssGenericResponse data) {
                    }

                    @Override
                    public void onFailure(String error, String message) {
                    }
                }, false);
        HttpClientUtil.asyncPost("http://www.server.example:8091/rest/notification/updatestate2", params,
                responseHandler);
    }

    /**
     * 向服务器请求通知详情
     */
    public void getHttpRquestForFind(String notificateId, String refmessage) {
        RequestParams params = new RequestParams();
        // This endpoint takes the session id under the key s_id, not sid as in the update request.
        params.add("s_id", baseApplication.getSessionId());
        params.add("detail_id", notificateId);
        params.add("family_id", refmessage);
        GenericResponseHandler responseHandler = new GenericResponseHandler(
                this,
                new LoadDatahandler() {

                    @Override
                    public void onSuccess(PssGenericResponse data) {

                        // The response content is passed to the main thread with arg1 4, where
                        // initData parses it and the views are filled.
                        Message msg = new Message();
                        msg.arg1 = 4;
                        msg.obj = data.getDataContent();
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(String error, String message) {

                        Message msg = new Message();
                        // arg1 -1 matches no case and is ignored by the handler; the toast is the
                        // only visible effect.
                        msg.arg1 = -1;
                        mHandler.sendMessage(msg);
                        CommonTools.showShortToast(NotificationShowActivity.this, "请求数据失败");

                    }
                }, false);
        HttpClientUtil.asyncPost("http://www.server.example:8091/rest/notification/findnoticebyid2", params,
                responseHandler);
    }

    /**
     * Linear search of the application's child list for the first child whose id matches; when
     * none matches it returns a fixed not-found text.
     */
    public String childNameById(String childId) {
        String childName = "no find this child's name";
        for (int i = 0; i < baseApplication.getChildList().size(); i++) {
            if (childId.equals(((Child) baseApplication.getChildList().get(i)).getId())) {
                childName = ((Child) baseApplication.getChildList().get(i)).getName();
                break;
            }
        }

        return childName;
    }

    /**
     * Maps the detail response, whose keys are upper case, into a NotificationEntity; the child
     * name comes from the local child list rather than from the response.
     */
    private NotificationEntity initData(Object obj) {

        if (obj != null) {
            JSONObject jsonObject = JSONObject.parseObject(obj.toString());
            // An empty object means the notification does not exist, and null lets the handler
            // close the screen.
            if (jsonObject.size() == 0) {// 查看一条不存在的通知时返回为空
                return null;
            }
            NotificationEntity entity = new NotificationEntity();
            entity.setId(jsonObject.getString("ID"));
            entity.setContent(jsonObject.getString("CONTENT"));
            entity.setChildId(jsonObject.getString("CHILD_ID"));
            entity.setReceiver(jsonObject.getString("RECEIVER"));
            entity.setSender(jsonObject.getString("SENDER"));
            entity.setChildName(childNameById(entity.getChildId()));
            entity.setImType(jsonObject.getString("IMTYPE"));
            entity.setReceivername(jsonObject.getString("RECEIVERNAME"));
            entity.setMainId(jsonObject.getString("MAIN_ID"));
            // Server send state is mapped to a code: UNSEND becomes 0, SENDING becomes 1, and
            // every other value becomes 2.
            if (jsonObject.getString("SENDSIGN").equals("UNSEND")) {
                entity.setSendSign("0");
            } else if (jsonObject.getString("SENDSIGN").equals("SENDING")) {
                entity.setSendSign("1");
            } else {
                entity.setSendSign("2");
            }
            entity.setNotificationDate(jsonObject.getDate("SENTTIME").getTime());
            entity.setTitle(jsonObject.getString("SUBJECT"));
            // res is an array of objects, and only each object's file field is kept, as a relative
            // path.
            if (jsonObject.containsKey("res")) {
                ArrayList<String> res = new ArrayList<String>();
                JSONArray jsonArray = jsonObject.getJSONArray("res");
                for (int j = 0; j < jsonArray.size(); j++) {
                    res.add(jsonArray.getJSONObject(j).getString("file"));
                }
                entity.setRes(res);
            }

            return entity;
        }

        return null;
    }

    /**
     * 点击广告跳转
     */
    public void adLinkRequest(String mainid) {
        // The stored ad link is sent as mainid; on success the content is posted with arg1 5 and
        // the handler opens the activity detail screen.
        RequestParams params = new RequestParams();
        params.add("mainid", mainid);
        GenericResponseHandler responseHandler = new GenericResponseHandler(
                this,
                new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse data) {

                        Message msg = new Message();
                        msg.arg1 = 5;
                        msg.obj = data.getDataContent();
                        mHandler.sendMessage(msg);

                    }

                    @Override
                    public void onFailure(String error, String message) {
                        CommonTools.showShortToast(NotificationShowActivity.this, "广告数据获取失败，请重新进入");

                    }
                }, false);
        HttpClientUtil.asyncPost("http://www.server.example:8091/rest/pubactivity/query/activitymain", params,
                responseHandler);
    }

    /**
     * Grid adapter over res; getItem is not used and returns null, and item ids are the positions.
     */
    private class ResourceAdapter extends BaseAdapter {
        public int getCount() {
            return res == null ? 0 : res.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewItemHolder viewItemHolder;
            // The holder pattern is used: the cell is inflated and sized only when there is no
            // view to recycle; for example, a width of 1080 gives 360 by 270 pixel images.
            if (convertView == null) {
                convertView = View.inflate(NotificationShowActivity.this,
                        R.layout.notification_listview_item, null);
                viewItemHolder = new ViewItemHolder();

                viewItemHolder.ivMain = (ImageView) convertView
                        .findViewById(R.id.ivMain);

                LinearLayout.LayoutParams paramsItemImg = new LinearLayout.LayoutParams(
                        width / 3, width / 4);
                viewItemHolder.ivMain.setLayoutParams(paramsItemImg);
                convertView.setTag(viewItemHolder);
            } else {
                viewItemHolder = (ViewItemHolder) convertView.getTag();

            }
            // The listener is attached on every call because a recycled cell may now show a
            // different position.
            viewItemHolder.ivMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds full URLs for all grid images and passes the clicked position as
                    // index, so the viewer opens on the image that was tapped and can page through
                    // the rest.
                    ArrayList<String> lsUrl = new ArrayList<String>();
                    for (String urlItem : res
                            ) {
                        lsUrl.add(UrlConstants.DOWNLOAD_IMG
                                + urlItem);
                    }
                    Intent intent = new Intent(NotificationShowActivity.this,
                            ShowImageViewOne.class);
                    intent.putExtra("index", position);
                    Bundle bundle = new Bundle();
                    try {
                        bundle.putStringArrayList("lsUrl", lsUrl);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } catch (IndexOutOfBoundsException e) {

                    } catch (NullPointerException e) {

                    }
                }
            });
            // The image is loaded with the inherited image loader and display options into the
            // cell's image view.
            imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG
                            + res.get(position),
                    viewItemHolder.ivMain, options);


            return convertView;
        }

        class ViewItemHolder {
            ImageView ivMain;
        }
    }
}
