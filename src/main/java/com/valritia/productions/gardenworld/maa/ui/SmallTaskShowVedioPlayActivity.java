/*
 * Streams one fixed remote video onto a SurfaceView that spans the full screen width and 40% of
 * its height, with a play/pause button, a seek bar and a percentage label. The MediaPlayer is
 * built in surfaceCreated and prepared asynchronously, and prepared stays false until onPrepared,
 * which blocks pause, seek and stop before then. Once a second a Timer task posts what 1 to
 * handleProgress, which moves the seek bar and label on the UI thread; flag stops those updates
 * while the user drags the bar. onPause saves the position, and the next onPrepared seeks back to
 * it.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.entity.SmallTaskShowNewEntity;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class SmallTaskShowVedioPlayActivity extends BaseActivity implements
		SurfaceHolder.Callback {
	private ImageView pause;
	private SeekBar seekbar;
	private TextView textView1;
	private MediaPlayer player;
	private SurfaceView surfaceView;
	private SurfaceHolder holder;
	private int position;
	private Timer timer;
	private TimerTask task;
	private Handler handleProgress;
	private SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
	private int duration;
	/**
	 * Set to false while the user drags the seek bar so the timer does not move the thumb under
	 * their finger.
	 */
	private boolean flag = true;
	/** true once the player has prepared; start, stop and seek are not allowed before. */
	private boolean prepared;
	private LinearLayout ll;
	private ImageView screen;
	private FrameLayout frameLayout1;
	private SmallTaskShowNewEntity data;
    private  int mWidth;
	private  int mHeight;
	private int width;
	private int height;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.smalltaskshownew_vedioplay);
		findViewById();
		// Has to run before initView, because initView sizes the video frame from mWidth and
		// mHeight.
		getHeightAndWidth();
		initView();
	}

	@Override
	protected void findViewById() {
		frameLayout1=(FrameLayout) findViewById(R.id.frameLayout1);
		pause = (ImageView) findViewById(R.id.pause);
		textView1 = (TextView) findViewById(R.id.text);
		screen=(ImageView) findViewById(R.id.screen);
		ll = (LinearLayout) findViewById(R.id.ll);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
	
	}

	@Override
	protected void initView() {
		pause.setImageResource(R.drawable.pause);
		screen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!prepared) {
					return;
				}
				if (player.isPlaying()) {
					pause.setImageResource(R.drawable.play18);
					player.pause();
				} else {
					pause.setImageResource(R.drawable.pause);
					player.start();
				}
			}
		});
		seekbar.setOnSeekBarChangeListener(new mySeekBar());
		surfaceView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the video shows or hides the control bar ll.
				if (ll.getVisibility() == View.VISIBLE) {
					ll.setVisibility(View.GONE);
				} else {
					ll.setVisibility(View.VISIBLE);
				}
			}
		});

		holder = surfaceView.getHolder();
		holder.addCallback(this);
		//设置大小
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
				mWidth, mHeight);
		frameLayout1.setLayoutParams(params);
	}
	public void getHeightAndWidth(){
		WindowManager wm=(WindowManager)SmallTaskShowVedioPlayActivity.this.getSystemService(this.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();         
		wm.getDefaultDisplay().getMetrics(outMetrics);
		mWidth=outMetrics.widthPixels;
		// For example, a 1920 px tall screen gives a video frame of (int)(1920 * 0.4) = 768 px.
		mHeight=(int) (outMetrics.heightPixels*0.4);
        width=outMetrics.widthPixels;
        height=outMetrics.heightPixels;
		
		
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	    
		String path2 = "http://gslb.miaopai.com/stream/oxX3t3Vm5XPHKUeTS-zbXA__.mp4";
		// If the surface is created again, the old timer is cancelled and the old player released
		// before a new one is made, and prepared is reset.
		if (timer != null) {
			timer.cancel();
		}
		if (player != null) {
			player.release();
		}
		prepared = false;
		player = new MediaPlayer();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setDisplay(this.holder);
		try {
			player.setDataSource(path2);
			player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					prepared = true;
					mp.start();
					// Starts playback and then returns to the saved position, which is 0 on the
					// first run.
					mp.seekTo(position);
				}
			});
			player.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(SmallTaskShowVedioPlayActivity.this, "播放视频出错了！",
					Toast.LENGTH_SHORT).show();
			return;
		}

        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				// The buffered percentage, from 0 to 100, is written directly into the secondary
				// progress.
				seekbar.setSecondaryProgress(percent);
			}
		});
        
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's thread, so it only sends a message and leaves all view
				// changes to handleProgress.
				if (player.isPlaying() && flag) {
					Message msg = new Message();
					msg.what = 1;
					handleProgress.sendMessage(msg);
				}
			}
		};
		timer.schedule(task, 1000, 1000);
		handleProgress = new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					position = player.getCurrentPosition();
					duration = player.getDuration();
					if (duration > 0) {
						//seek bar 显示进度
						int pos=seekbar.getMax() * position / duration;
						seekbar.setProgress(pos);
						textView1.setText(String.valueOf(pos)+"%");
					}
					break;
				default:
					break;
				}
			}
		};
		
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(SmallTaskShowVedioPlayActivity.this, "播放视频出错了！",
						Toast.LENGTH_SHORT).show();
				// Returning true marks the error as handled, so MediaPlayer does not go on to call
				// the completion listener.
				return true;
			}
		});
		
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// At the end of playback only the icon changes back to play; the position is not
				// reset.
				pause.setImageResource(R.drawable.play18);
			}
		});
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	@Override
	protected void onPause() {
		super.onPause();
		// The position is saved while the player is playing, and stop is called only after
		// prepare, because stopping a player that is not prepared is not allowed.
		if (player.isPlaying()) {
			position = player.getCurrentPosition();
		}
		if (prepared) {
			player.stop();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// stop the progress timer before the player is released
		if (timer != null) {
			timer.cancel();
		}
		if (player.isPlaying()) {
			player.stop();
		}
		player.release();
	}

	private class mySeekBar implements SeekBar.OnSeekBarChangeListener {
		@Override
		public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
			// Dragging is tracked by onStartTrackingTouch and onStopTrackingTouch.
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			// Pauses the timer's progress updates until the drag ends.
			flag = false;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// A drag made before prepare is ignored, but flag is still restored so updates start
			// again.
			if (!prepared) {
				flag = true;
				return;
			}
			int progress = seekBar.getProgress();
			int time = player.getDuration();
			int max = seekBar.getMax();
			flag = true;
			// The long cast stops the product from overflowing an int; for example, progress 700,
			// duration 3600000 ms and max 1000 give 2520000000, and dividing by 1000 gives 2520000
			// ms.
			player.seekTo((int) ((long) progress * time / max));
		}
	}
}
