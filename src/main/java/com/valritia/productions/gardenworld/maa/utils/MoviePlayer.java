package com.valritia.productions.gardenworld.maa.utils;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

/**
 * 在 SurfaceView 上播放录制的视频
 */
public class MoviePlayer {

	private MediaPlayer mediaPlayer;
	// 播放结束的回调，可以为 null
	private MediaPlayer.OnCompletionListener completionListener;

	public MoviePlayer(MediaPlayer.OnCompletionListener completionListener) {
		this.completionListener = completionListener;
	}

	/**
	 * The surface gets the recorder's size: width by width*320/240.
	 */
	public void play(String path, SurfaceView surfaceView, int width) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width*320/240);
		surfaceView.setLayoutParams(params);
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDisplay(surfaceView.getHolder());
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(completionListener);
			mediaPlayer.prepare();
			mediaPlayer.start();
		} catch (IOException e) {
			Log.e("MoviePlayer", "播放失败: " + path, e);
		}
	}

	/**
	 * 停止并释放当前播放器；没有在播放时什么也不做
	 */
	public void stop() {
		if (mediaPlayer != null) {
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
			}
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	public void release() {
		stop();
	}
}
