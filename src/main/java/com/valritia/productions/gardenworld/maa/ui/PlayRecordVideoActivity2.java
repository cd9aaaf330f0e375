/*
 * Plays the video whose address arrives as the "url" intent extra, and shows a loading spinner
 * whenever playback is not running. A Timer posts a message once a second to mHandler, so isplay
 * checks the player on the main thread. Finishing playback or tapping the layout cancels the timer
 * and closes the screen. If there is no url, the video is never started but the timer still runs.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 观看视频
 */
public class PlayRecordVideoActivity2 extends BaseActivity{
	private VideoView videoview;
	private ProgressBar progressBar;
	private String mUrl;
	/**
	 * Created on the main thread, so timer ticks posted here run isplay where views may be
	 * changed.
	 */
	private Handler mHandler;
	TimerTask task;
	Timer timer;
	private RelativeLayout rlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playrecordvideo2);
		findViewById();
		initView();
	}

	protected void findViewById() {
		videoview = (VideoView) findViewById(R.id.video1);
		progressBar = (ProgressBar) findViewById(R.id.progresss);
		rlayout = (RelativeLayout) findViewById(R.id.rlayout);
	}

	protected void initView() {
		mUrl = getIntent().getStringExtra("url");
		if (mUrl != null) {
			videoview.setVideoURI(Uri.parse(mUrl));
			videoview.start();
			videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer arg0) {
					if (timer != null) {
						timer.cancel();
					}
					finish();
				}
			});
			videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
					CommonTools.showShortToast(PlayRecordVideoActivity2.this, "视频暂时没法播放");
					// Returning true marks the error as handled, so VideoView does no further
					// error handling of its own and the screen stays open with the toast shown.
					return true;
				}
			});
		}
		mHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 1) {
					isplay();
				}
			}
		};
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		};
		// Starts at once and repeats every 1000 ms until it is cancelled.
		timer.schedule(task, 0, 1000);
		rlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (timer != null) {
					timer.cancel();
				}
				finish();
			}
		});

	}

	// 根据播放状态显示或隐藏加载进度
	public void isplay() {
		// While the video is buffering or has not started, isPlaying is false and the spinner is
		// shown.
		if (videoview.isPlaying()) {
			progressBar.setVisibility(View.GONE);
		} else {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		// The timer is cancelled and queued ticks are removed, so isplay cannot run after the
		// views are gone.
		if (timer != null) {
			timer.cancel();
		}
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
