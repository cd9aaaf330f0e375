/*
 * Plays one video from the Intent's data URI in a VideoView with the standard media controls.
 * initView hides the spinner once the player is prepared or fails, and closes the screen at once
 * when no URI was passed. toPlayableUri is package-visible, and SmallPlayerActivity uses it to
 * turn a local path with no scheme into a file URI.
 */
package com.valritia.productions.gardenworld.maa.ui.exo;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;

import java.io.File;

/**
 * 视频播放
 * 视频地址在 Intent 的 data 中：网络地址、"file://" 地址或不带协议的本地路径。
 */
public class PlayerActivity extends BaseActivity {

	private VideoView videoView;
	private ProgressBar progress;

	public static Intent newIntent(Context context) {
		return new Intent(context, PlayerActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView; the platform rejects window feature requests after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.exo_player_activity);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		videoView = (VideoView) findViewById(R.id.video_view);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	protected void initView() {
		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				progress.setVisibility(View.GONE);
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				progress.setVisibility(View.GONE);
				CommonTools.showShortToast(PlayerActivity.this, "视频暂时没法播放");
				// Returning true marks the error handled, so VideoView shows no error dialog of
				// its own and no completion callback follows.
				return true;
			}
		});
		Uri uri = getIntent().getData();
		if (uri == null) {
			CommonTools.showShortToast(this, "没有获取到视频资源");
			// finish is followed by return, so setVideoURI is never reached with a null uri.
			finish();
			return;
		}
		videoView.setVideoURI(toPlayableUri(uri));
		videoView.start();
	}

	/**
	 * 本地录像的路径不带协议，按文件处理
	 */
	static Uri toPlayableUri(Uri uri) {
		// Example: "/sdcard/rec.mp4" has no scheme and becomes a file URI for that path, while an
		// http or file URI is returned as it is.
		if (uri.getScheme() == null) {
			return Uri.fromFile(new File(uri.toString()));
		}
		return uri;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing here stops playback whenever the screen leaves the foreground.
		videoView.pause();
	}

	@Override
	protected void onDestroy() {
		// The player is released before super.onDestroy, which also removes the activity from the
		// AppManager stack.
		videoView.stopPlayback();
		super.onDestroy();
	}
}
