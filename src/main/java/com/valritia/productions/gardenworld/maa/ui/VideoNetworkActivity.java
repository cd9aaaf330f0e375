/*
 * Plays a network video in a SurfaceView with a MediaPlayer, a seek bar kept in step by TimerUtil,
 * and the option to go on to the next episode fetched from a server query. initView reads the
 * intent extras and either sets the "url" extra as the data source or, for the "yqfc" tag, asks
 * the server for the first episode (handler code 4). prepareAsync leads to onPrepared, which
 * starts playback and the timer. Completion, errors and the next button reset the player and
 * request the following episode, which arrives as handler code 1. Network callbacks and the seek
 * thread post to mHandler so player and view work stays on the main thread. Every exit goes
 * through destroyMediaPlayer, which returns a flag and message to the caller.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.common.io.input.SqlConds;
import com.valritia.productions.gardenworld.maa.common.io.input.SqlQuery;
import com.valritia.productions.gardenworld.maa.common.io.input.SqlSorts;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.utils.TimerUtil;
import com.loopj.android.http.RequestParams;

import java.io.IOException;

/**
 * Title:VideoNetworkActivity.java
 * 详细描述:网络视频播放类
 */

public class VideoNetworkActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
        MediaPlayer.OnBufferingUpdateListener {

    /** 视频播放器 */
    public static MediaPlayer mediaPlayer;

    /** 视频url地址 */
    private String urlString;

    /** 进度条 */
    public static ProgressBar progressBar1;

    /** 视频显示视图 */
    private SurfaceView svPlayer;

    /** surface */
    private SurfaceHolder surfaceHolder;

    /**
     * Created in onCreate, acquired in onResume and released in onPause, so the screen stays on
     * only while the activity is in the foreground.
     */
    private PowerManager.WakeLock mWakeLock = null;

    /** 进度条 */
    private SeekBar seekBar;

    /** 视频信息 */
    private String infoId;

    /** 时间控件 */
    private TimerUtil timerUtil;

    /** 判断拖动是否结束 */
    private boolean overSeekto = true;

    /** 拖动到哪里 */
    private int seekTotime = 0;

    /** 控制条显示 */
    private LinearLayout layControl;

    /** 开始or停止 */
    private ImageView ivStart;

    /** 下一集 */
    private ImageView ivNext;

    /** 临时图片 */
    private ImageView ivAd;

    /** 标题 */
    private TextView tvTitle;

    /** 第几集 */
    private int number;

    /** 总时间显示视图 */
    private TextView tvTotalTime;

    /**
     * The order matters: the window feature is requested before the layout is set, and views are
     * looked up before initView uses them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts requestWindowFeature before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_video_inter_network);
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen bright, and ON_AFTER_RELEASE lets it stay on briefly
        // after release; the class name serves as the lock tag.
        mWakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.FULL_WAKE_LOCK,
                this.getClass().getCanonicalName());
        // Must run before initView, which dereferences every view field assigned here.
        findViewById();
        initView();
    }

    /** 播放窗口置前 */
    @Override
    protected void onResume() {
        super.onResume();
        final String TAG = "yqfc";
        Log.v(TAG, "onResume");
        // The isHeld check keeps a resume from acquiring the lock a second time, because a
        // reference-counted lock would then need two releases.
        if ((mWakeLock != null) && (!mWakeLock.isHeld())) {
            mWakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the acquire in onResume.
        if (mWakeLock != null) {
            mWakeLock.release();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the player's native resources when the activity goes away.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    protected void findViewById() {
        svPlayer = (SurfaceView) this.findViewById(R.id.svPlayer);
        progressBar1 = (ProgressBar) this.findViewById(R.id.progressBar1);
        tvTotalTime = (TextView) this.findViewById(R.id.tvTotalTime);
        seekBar = (SeekBar) this.findViewById(R.id.seekBar);
        layControl = (LinearLayout) this.findViewById(R.id.layControl);
        ivStart = (ImageView) this.findViewById(R.id.ivStart);
        ivNext = (ImageView) this.findViewById(R.id.ivNext);
        ivAd = (ImageView) this.findViewById(R.id.ivAd);
        tvTitle = (TextView) this.findViewById(R.id.tvTitle);
    }

    @Override
    protected void initView() {
        // Starting state: controls hidden, placeholder image and spinner shown until onPrepared
        // swaps them.
        layControl.setVisibility(View.GONE);
        ivAd.setVisibility(View.VISIBLE);
        tvTitle.setText(getIntent().getStringExtra("name"));
        progressBar1.setVisibility(View.VISIBLE);
        infoId = getIntent().getStringExtra("infoId");
        // The episode counter defaults to -1 without the extra. onPrepared increments it and
        // requestPssForSets asks for page number + 1, so a default of -1 becomes 0 after preparing
        // and requests page 1.
        number = getIntent().getIntExtra("number", -1);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // The seek runs only when the thumb is released, and only if no earlier seek is still
            // pending (overSeekto stays false until onSeekComplete).
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if ((mediaPlayer != null) && (overSeekto)) {
                    seekTotime = seekBar.getProgress();
                    overSeekto = false;
                    // The spinner stays visible until onSeekComplete hides it.
                    progressBar1.setVisibility(View.VISIBLE);
                    mediaPlayerPause();
                    // The timer is stopped so it does not move the seek bar while the jump is in
                    // progress.
                    timerUtil.onStop();
                    // The wait happens off the main thread and the seek itself is posted back as
                    // handler code 2.
                    new Thread() {

                        @Override
                        public void run() {
                            // 等待计时线程结束后再跳转
                            while (TimerUtil.myThread.isAlive()) {
                            }
                            Message msg = new Message();
                            msg.arg1 = 2;
                            mHandler.sendMessage(msg);
                        }
                    }.start();
                }
                else {
                    // Reached when the player is null or the previous seek has not completed yet.
                    CommonTools.showShortToast(VideoNetworkActivity.this, "正在缓冲，请稍后...");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }
        });

        // Listeners are registered before any data source is set, so the prepared, info, error and
        // completion callbacks all reach this activity.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(VideoNetworkActivity.this);
        mediaPlayer.setOnErrorListener(VideoNetworkActivity.this);
        mediaPlayer.setOnInfoListener(VideoNetworkActivity.this);
        mediaPlayer.setOnPreparedListener(VideoNetworkActivity.this);
        mediaPlayer.setOnSeekCompleteListener(VideoNetworkActivity.this);
        mediaPlayer.setOnVideoSizeChangedListener(VideoNetworkActivity.this);
        mediaPlayer.setOnBufferingUpdateListener(VideoNetworkActivity.this);
        // Video frames appear only after surfaceCreated attaches the holder as the player's
        // display.
        surfaceHolder = svPlayer.getHolder();
        surfaceHolder.addCallback(VideoNetworkActivity.this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // 设置URL路径
        urlString = getIntent().getStringExtra("url");
        // setDataSource and prepareAsync can throw the exceptions caught below, and each ends the
        // activity with the failure flag "0".
        try {
            // 标记为yqfc时没有下一集，需要另外处理
            if (!StringUtils.isEmpty(getIntent().getStringExtra("tag"))
                    && getIntent().getStringExtra("tag").equals("yqfc")) {
                ivNext.setEnabled(false);
                ivNext.setImageResource(R.drawable.cyberplayer_next_play_disable);
                getVideoUrl();
            }
            else {
                // A null or empty url ends the activity at once with the missing-resource message.
                if (!StringUtils.isEmpty(urlString)) {
                    mediaPlayer.setDataSource(VideoNetworkActivity.this, Uri.parse(urlString));
                    try {
                        // Returns at once; playback continues in onPrepared when the stream is
                        // ready.
                        mediaPlayer.prepareAsync();
                    } catch (IllegalStateException e) {
                        destroyMediaPlayer(mediaPlayer, "0", "视频播放失败!");
                    }
                }
                else {
                    destroyMediaPlayer(VideoNetworkActivity.mediaPlayer, "0", "资源已经不存在！");
                }
            }
        } catch (IllegalArgumentException e) {
            destroyMediaPlayer(VideoNetworkActivity.mediaPlayer, "0", "视频播放失败!");
        } catch (SecurityException e) {
            destroyMediaPlayer(VideoNetworkActivity.mediaPlayer, "0", "视频播放失败!");
        } catch (IllegalStateException e) {
            destroyMediaPlayer(VideoNetworkActivity.mediaPlayer, "0", "视频播放失败!");
        } catch (IOException e) {
            destroyMediaPlayer(VideoNetworkActivity.mediaPlayer, "0", "视频播放失败!");
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches the new surface as the player's output.
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        final String TAG = "yqfc";
        Log.v(TAG, "surfaceChanged");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    /** 视频加载完成 */
    @Override
    public void onPrepared(MediaPlayer mp) {

        // Duration is in milliseconds, so seek bar progress and seekTotime are in milliseconds
        // too.
        seekBar.setMax(mp.getDuration());
        // A new TimerUtil is created for each prepared source, replacing the one from any previous
        // episode.
        timerUtil = new TimerUtil(tvTotalTime, mp.getDuration(), seekBar);
        timerUtil.startTime();
        progressBar1.setVisibility(View.GONE);
        mp.start();
        Message msg = new Message();
        msg.arg1 = 3;
        // Handler code 3 hides the controls and title 10000 ms (10 s) after playback starts.
        mHandler.sendMessageDelayed(msg, 10000);
        ivAd.setVisibility(View.GONE);
        // Advancing the counter here means a completion or next press requests the episode after
        // the one now playing.
        number++;
        layControl.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);
        svPlayer.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // These info codes end playback and return a message to the caller. Video track lagging and
        // metadata updates are ignored and playback continues.
        switch (what) {
        case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
            destroyMediaPlayer(mediaPlayer, "0", "音频和视频数据不正确交错!");
            break;
        case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
            destroyMediaPlayer(mediaPlayer, "0", "媒体不能定位(这是一个在线流)!");
            break;
        case MediaPlayer.MEDIA_INFO_UNKNOWN:
            destroyMediaPlayer(mediaPlayer, "0", "播放视频不存在!");
            break;
        case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:

            break;
        case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
            Log.v(TAG, "onInfo metadata update");
            break;

        default:
            break;
        }
        // Returning false reports the info as not handled.
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        final String TAG = "yqfc";
        Log.v(TAG, "onError");
        // Returning false makes MediaPlayer call onCompletion afterwards, so an error either
        // finishes a tagged video or moves on to the next episode.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A tagged single video has no next episode, so completion finishes with flag "1".
        // Otherwise the player is reset and the next episode is requested.
        if (!StringUtils.isEmpty(getIntent().getStringExtra("tag"))
                && getIntent().getStringExtra("tag").equals("yqfc")) {
            destroyMediaPlayer(mediaPlayer, "1", "播放结束");
        }
        else {
            progressBar1.setVisibility(View.VISIBLE);
            layControl.setVisibility(View.GONE);
            if (mediaPlayer != null) {
                // Pause, stop and reset bring the player back to the idle state, where handler
                // code 1 can call setDataSource again.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            if (timerUtil != null) {
                timerUtil.onStop();
            }
            ivAd.setVisibility(View.VISIBLE);
            // Uses the counter already advanced in onPrepared, e.g. number 3 requests page 4.
            requestPssForSets(number);
        }
    }

    /** 缓存区 */
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (timerUtil != null) {
            // Turns the buffered percentage into milliseconds for the secondary progress. For
            // example, a 600000 ms duration at 25 percent gives 150000. Multiplying before
            // dividing keeps integer division from losing precision.
            timerUtil.setSecondSeekBar(mp.getDuration() * percent / 100);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Ends the seek started by onStopTrackingTouch: hides the spinner, resumes playback and
        // the timer, and reopens the seek guard.
        progressBar1.setVisibility(View.GONE);
        mediaPlayerStart();
        timerUtil.startTime();
        overSeekto = true;
    }

    private final String TAG = "yqfc";

    /**
     * Created without an explicit Looper, so it runs on the thread that builds the activity. It
     * dispatches on arg1: 1 is the next-episode result, 2 runs a pending seek, 3 hides the
     * controls and 4 is the first-episode result.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.arg1 == 1) {
                // For code 1, obj holds either the response content from onSuccess or the error
                // string forwarded by onFailure.
                Object object = msg.obj;// 错误代码或返回数据
                if (object == null) {
                    destroyMediaPlayer(VideoNetworkActivity.mediaPlayer, "0", "视频播放失败!");
                    return;
                }
                // Compares against the error code that onFailure forwards unchanged.
                if (object.equals("E-4100")) {
                    destroyMediaPlayer(VideoNetworkActivity.mediaPlayer, "0", "已经是最后一集");
                    return;
                }
                object.toString();
                if (object == null) {
                    return;
                }
                // Expects a "StoryInfoEpisode" array whose first entry has a "name" and a
                // "storyResources" array. Only the first resource's "file" is used as the next
                // URL.
                JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
                JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("StoryInfoEpisode"));
                JSONArray jsonReloscral = JSONArray.parseArray(jsonArray.getJSONObject(0).getString("storyResources"));
                tvTitle.setText(jsonArray.getJSONObject(0).getString("name"));
                urlString = jsonReloscral.getJSONObject(0).getString("file");
                // A result with no file URL is treated like running out of episodes.
                if (StringUtils.isEmpty(urlString)) {
                    destroyMediaPlayer(VideoNetworkActivity.mediaPlayer, "0", "已经是最后一集");
                    return;
                }

                try {
                    // This works only on a player reset by onCompletion or onNext; otherwise
                    // IllegalStateException is caught and the activity ends.
                    VideoNetworkActivity.mediaPlayer.setDataSource(VideoNetworkActivity.this, Uri.parse(urlString));

                } catch (IllegalArgumentException e1) {
                    destroyMediaPlayer(VideoNetworkActivity.mediaPlayer, "0", "视频播放失败!");
                    return;
                } catch (SecurityException e1) {
                    destroyMediaPlayer(VideoNetworkActivity.mediaPlayer, "0", "视频播放失败!");
                    return;
                } catch (IllegalStateException e1) {
                    destroyMediaPlayer(VideoNetworkActivity.mediaPlayer, "0", "视频播放失败!");
                    return;
                } catch (IOException e1) {
                    destroyMediaPlayer(VideoNetworkActivity.mediaPlayer, "0", "视频播放失败!");
                    return;
                }
                try {
                    VideoNetworkActivity.mediaPlayer.prepareAsync();
                } catch (IllegalStateException e) {
                    destroyMediaPlayer(VideoNetworkActivity.mediaPlayer, "0", "视频播放失败!");
                }

            }
            if (msg.arg1 == 2) {
                // seekTotime holds the seek bar progress in milliseconds. The timer is set first
                // so the displayed time matches the target before the player jumps.
                timerUtil.setCurrentTimes(seekTotime);
                mediaPlayer.seekTo((int) timerUtil.getCurrentTimes());
            }
            if (msg.arg1 == 3) {
                // Sent 10 s after onPrepared or after a tap in onScreen.
                layControl.setVisibility(View.GONE);
                tvTitle.setVisibility(View.GONE);
            }
            if (msg.arg1 == 4) {
                // For code 4, obj is the response content from getVideoUrl.
                Object object = msg.obj;
                if (object != null) {
                    JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
                    JSONArray jsonArray = JSONArray.parseArray(jsonObject.getString("StoryInfoEpisode"));
                    // Each "file" overwrites urlString, so the last resource of the last entry
                    // wins. If there are no entries, urlString keeps the value of the "url" extra.
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONArray jsonReloscral = JSONArray.parseArray(jsonArray.getJSONObject(i).getString(
                                "storyResources"));
                        for (int j = 0; j < jsonReloscral.size(); j++) {
                            urlString = jsonReloscral.getJSONObject(j).getString("file");
                        }
                    }
                }
                // An empty URL at this point ends the activity with the missing-resource message.
                if (!StringUtils.isEmpty(urlString)) {
                    try {
                        VideoNetworkActivity.mediaPlayer.setDataSource(VideoNetworkActivity.this, Uri.parse(urlString));
                        VideoNetworkActivity.mediaPlayer.prepareAsync();
                    } catch (IllegalArgumentException e) {
                        destroyMediaPlayer(VideoNetworkActivity.mediaPlayer, "0", "视频播放失败!");
                    } catch (SecurityException e) {
                        destroyMediaPlayer(VideoNetworkActivity.mediaPlayer, "0", "视频播放失败!");
                    } catch (IllegalStateException e) {
                        destroyMediaPlayer(VideoNetworkActivity.mediaPlayer, "0", "视频播放失败!");
                    } catch (IOException e) {
                        destroyMediaPlayer(VideoNetworkActivity.mediaPlayer, "0", "视频播放失败!");
                    }
                }
                else {
                    destroyMediaPlayer(VideoNetworkActivity.mediaPlayer, "0", "资源已经不存在！");
                }
            }

        };
    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            destroyMediaPlayer(mediaPlayer, "1", "");
            break;

        default:
            break;
        }
        return super.onKeyUp(keyCode, event);
    }

    /**
     * Takes a View, as a click handler does. It toggles play and pause: pausing calls
     * timerUtil.onPause so the shown time holds, and resuming restarts the timer. The icon is also
     * set by mediaPlayerStart and mediaPlayerPause.
     */
    public void onStart(View v) {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                ivStart.setImageResource(R.drawable.cyberplayer_play_media_pressed);
                mediaPlayerPause();
                timerUtil.onPause();
            }
            else {
                ivStart.setImageResource(R.drawable.cyberplayer_stop_media_pressed);
                mediaPlayerStart();
                timerUtil.startTime();
            }
        }
    }

    /**
     * Same reset-and-request sequence as a non-tagged completion: the player returns to idle, the
     * timer stops and the episode after number is requested.
     */
    public void onNext(View v) {
        progressBar1.setVisibility(View.VISIBLE);
        layControl.setVisibility(View.GONE);
        mediaPlayer.stop();
        mediaPlayer.reset();

        timerUtil.onStop();
        ivAd.setVisibility(View.VISIBLE);
        requestPssForSets(number);
    }

    /**
     * 视频播放器销毁
     * 
     * @param mp 需要销毁的视频播放句柄
     * @param flag 标识，传回调用页面，判断播放是否成功或者其他
     * @param message 传回调用如面的信息
     */
    public void destroyMediaPlayer(MediaPlayer mp, String flag, String message) {
        // Stop, reset and release run in that order. After release this player cannot be used
        // again, and the activity finishes right after.
        mp.stop();
        mp.reset();
        mp.release();
        if (timerUtil != null) {
            timerUtil.onStop();
        }
        // Returns the launching intent, so the caller gets its original extras plus "flag" and
        // "message".
        Intent intent = getIntent();
        Bundle bundle = new Bundle();
        bundle.putString("flag", flag);
        bundle.putString("message", message);
        intent.putExtras(bundle);
        // RESULT_OK is set in every case; the caller tells outcomes apart by flag, "0" after
        // failures and "1" after a normal end or back.
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * query story info list
     */
    public void requestPssForSets(int pagenum) {
        // Without a network only a toast is shown. The player stays reset, with the spinner and
        // placeholder visible.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");
            return;
        }
        SqlQuery sqlquery = new SqlQuery();
        sqlquery.setTable("StoryInfoEpisode");
        // Passes pagenum + 1 as the page, e.g. 3 becomes 4. Rows are filtered by infoId and
        // ordered by number ascending.
        sqlquery.setPager(pagenum + 1, 1);
        SqlConds sqlConds = new SqlConds();
        sqlConds.add("info_id", infoId);
        sqlquery.addCond(sqlConds);
        SqlSorts sqlSorts = new SqlSorts();
        sqlSorts.add("number", "asc");
        sqlquery.addOrder(sqlSorts);
        RequestParams params = new RequestParams();
        params.add("searchcontent", sqlquery.toJsonString());
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {
                Message msg = new Message();
                msg.arg1 = 1;
                // The response content goes to the main thread as handler code 1.
                msg.obj = data.getDataContent();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error, String message) {
                // "E-4100" is forwarded as handler code 1, where it means there are no more
                // episodes. Any other failure ends playback with a failure message.
                if (error.equals("E-4100")) {
                    Message msg = new Message();
                    msg.arg1 = 1;
                    msg.obj = error;
                    mHandler.sendMessage(msg);
                }
                else {
                    // Failures other than the forwarded code finish the activity directly from the
                    // callback.
                    destroyMediaPlayer(VideoNetworkActivity.mediaPlayer, "0", "视频播放失败!");
                }
            }
        }, false);
        // The response handler is built with this activity and routes the outcome to the
        // LoadDatahandler above.
        HttpClientUtil.asyncPost("http://www.story-server.example:8091/rest/story/query/storyinfoepisode", params,
                responseHandler);
    }

    /**
     * 视频开始播放
     */
    public void mediaPlayerStart() {
        // The null check makes these helpers do nothing when no player exists.
        if (mediaPlayer != null) {
            ivStart.setImageResource(R.drawable.cyberplayer_stop_media_pressed);
            mediaPlayer.start();
        }
    }

    /**
     * 视频暂停
     */
    public void mediaPlayerPause() {
        if (mediaPlayer != null) {
            ivStart.setImageResource(R.drawable.cyberplayer_play_media_pressed);
            mediaPlayer.pause();
        }
    }

    /**
     * A tap only acts while the controls are hidden: it shows them with the title and queues
     * another code 3 hide after 10 s.
     */
    public void onScreen(View v) {
        if (!layControl.isShown()) {
            layControl.setVisibility(View.VISIBLE);
            tvTitle.setVisibility(View.VISIBLE);
            Message msg = new Message();
            msg.arg1 = 3;
            mHandler.sendMessageDelayed(msg, 10000);
        }

    }

    /**
     * query story info list
     */
    public void getVideoUrl() {
        // Same query as requestPssForSets but fixed at page 1, so it asks for the lowest-numbered
        // entry for infoId, with no network check first. Success posts handler code 4, and any
        // failure ends the activity with the missing-resource message.
        SqlQuery sqlquery = new SqlQuery();
        sqlquery.setTable("StoryInfoEpisode");
        sqlquery.setPager(1, 1);
        SqlConds sqlConds = new SqlConds();
        sqlConds.add("info_id", infoId);
        sqlquery.addCond(sqlConds);
        SqlSorts sqlSorts = new SqlSorts();
        sqlSorts.add("number", "asc");
        sqlquery.addOrder(sqlSorts);
        RequestParams params = new RequestParams();
        params.add("searchcontent", sqlquery.toJsonString());
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {
                Message msg = new Message();
                msg.arg1 = 4;
                msg.obj = data.getDataContent();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error, String message) {
                destroyMediaPlayer(VideoNetworkActivity.mediaPlayer, "0", "资源已经不存在！");
            }
        }, false);
        HttpClientUtil.asyncPost("http://www.story-server.example:8091/rest/story/query/storyinfoepisode", params,
                responseHandler);
    }
}
