/*
 * Plays one audio track from a URL passed in the launching Intent, shows a circular cover image
 * that spins while playing, and records a view of the song on the server. initView reads the
 * extras, builds the MediaPlayer and a main-thread Handler, then starts a one-second Timer whose
 * task posts message 1 to that Handler. Each message refreshes the seek bar and the time labels
 * from the player. The seek bar listener only records a target position while the thumb moves, and
 * seeks when the drag ends. Both back paths cancel the timer; onDestroy also drops queued
 * messages, then stops and releases the player.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.GlideCircleTransform;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 教学故事详情页面
 *
 */
public class DidacticalSongOtherDetailActivity extends BaseActivity {
	private TextView tvTitle; // 标题
	private ImageView image;
	private TextView tv_max, tv_min;
	private Animation rote;
	private SeekBar seekbar;
	private ImageView pause;
	private SimpleDateFormat format = new SimpleDateFormat("mm:ss");
	private TimerTask task;
	private Timer timer;
	private Handler handler;
	private MediaPlayer media;
	/**
	 * Target playback position in milliseconds, worked out in onProgressChanged and handed to
	 * seekTo when a drag ends.
	 */
	private int position;
	private String url;
	private String songid;
	private String imageurl;
	/**
	 * Holds a selector ("song" or "story") rather than display text; any other value leaves the
	 * title view as the layout set it.
	 */
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitivity_didacticalsongotherdetail);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		image = (ImageView) findViewById(R.id.image);
		tv_max = (TextView) findViewById(R.id.tv_maxx);
		tv_min = (TextView) findViewById(R.id.tv_min);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		seekbar.setOnSeekBarChangeListener(new mySeekBar());
		pause = (ImageView) findViewById(R.id.pause);

	}

	/**
	 * 后退按钮
	 *
	 * @param view
	 */
	public void onBackBtn(View view) {
		image.clearAnimation();
		if (timer!=null) {
			timer.cancel();
		}
		// The caller gets RESULT_OK with an empty Intent, so it learns the screen closed but
		// receives no data.
		setResult(RESULT_OK, new Intent());
		DidacticalSongOtherDetailActivity.this.finish();
	}

	@Override
	protected void initView() {

		songid =getIntent().getStringExtra("songid");
		url =getIntent().getStringExtra("url");
		title =getIntent().getStringExtra("title");
		imageurl=getIntent().getStringExtra("image");
		media = new MediaPlayer();
		if("song".equals(title)){
			tvTitle.setText("教学歌曲详情");
		}else if("story".equals(title)){
			tvTitle.setText("教学故事详情");
		}
		// The cover is cropped to a circle, and a transparent placeholder shows until the load
		// finishes.
		Glide.with(DidacticalSongOtherDetailActivity.this).load(imageurl).placeholder(R.color.transparent).crossFade() .transform(new GlideCircleTransform(this)).into(image);

		rote = AnimationUtils.loadAnimation(this, R.drawable.songrote);
		rote.setInterpolator(new LinearInterpolator());
		// The rotation is attached here; the pause button later stops it with clearAnimation and
		// restarts it with startAnimation.
		image.setAnimation(rote);
		 // Built on the main thread, so messages sent from the Timer's background thread are
		 // handled on the UI thread, where the views may be changed.
		 handler = new Handler(){
			public void handleMessage(Message msg) {
				if(msg.what==1){
					int position = media.getCurrentPosition();
					int time = media.getDuration();
					int max = seekbar.getMax();
					if (time > 0) {
						// Example: position 30000 ms, duration 120000 ms, max 100 gives
						// 30000*100/120000 = 25. The time > 0 check skips the division while the
						// duration is not yet known.
						seekbar.setProgress(position*max/time);
					}
					tv_min.setText(getPositonTime(position));
					tv_max.setText(getTime());
				}
			};
		};//播放
		play();
		//定时器:循环
		timer =new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what=1;
				handler.sendMessage(msg);
			}
		};
		// The first tick fires at once (delay 0), then one follows every 1000 ms.
		timer.schedule(task, 0, 1000);
		//监听点击事件，暂停或继续播放
		pause.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The player state decides the action, and the icon switches to the action the
				// next tap will take.
				if(media.isPlaying()){

					//暂停
					pause.setImageResource(R.drawable.play18);
					media.pause();
					image.clearAnimation();
				}else{
					pause.setImageResource(R.drawable.pause18);
					media.start();
					image.startAnimation(rote);
				}
			}
		});
		getSongLiulan(songid);

	}

	//播放
	public void play(){
		try {
			// If this line or prepareAsync throws, the catch only prints the trace, and the
			// listeners after it are never set.
			media.setDataSource(url);
			media.prepareAsync();
			// The listener does nothing, so the player is first started by the pause button's
			// click handler.
			media.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
				}
			});
			// The network check only shows a toast; preparation has already been requested and
			// goes on.
			if(!NetworkUtils.isNetworkAvailable(DidacticalSongOtherDetailActivity.this)){
				CommonTools.showShortToast(this, "请检查网络链接");
			}

			media.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					// Returning false makes MediaPlayer call the completion listener, so the cover
					// stops spinning and the play icon returns after an error as well.
					return false;
				}
			});
			media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					image.clearAnimation();
					pause.setImageResource(R.drawable.play18);
				}
			});
			media.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
					// percent runs 0–100 and is used as the secondary progress as is, so it
					// matches the primary scale when the bar's max is 100.
					seekbar.setSecondaryProgress(percent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Order matters: cancel the timer so no new ticks arrive, drop any queued message 1 so the
		// Handler never reads a released player, then stop and release.
		if (timer!=null) {
			timer.cancel();
		}
		handler.removeMessages(1);
		if(media!=null){
			image.clearAnimation();
			media.stop();
			media.release();
		}
		super.onDestroy();
	}

	/**
	 * 添加教学歌曲浏览数
	 */
	public void getSongLiulan(String songid) {

		RequestParams rp = new RequestParams();
		// Sends the current child's nursery id, the session id and the song id.
		rp.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
		rp.add("s_id", baseApplication.getSessionId());
		rp.add("songid", songid);

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				// Neither a "1" result nor a failure changes the screen, so the view count is sent
				// without feedback.
				if( "1".equals(data.getDataContent())){

				}
			}

			@Override
			public void onFailure(String code, String msg) {
			}
		}, true);
		HttpClientUtil.asyncPost("http://api.example:8091/rest/themeeducationsong/save/songvisitors", rp,
				responseHandler);
	}

	@Override
	public void onBackPressed() {
		// Does the same as onBackBtn, so the hardware back key and the on-screen button close the
		// screen in the same way.
		image.clearAnimation();
		if (timer!=null) {
			timer.cancel();
		}
		setResult(RESULT_OK, new Intent());
		DidacticalSongOtherDetailActivity.this.finish();

	}

	//进度条监听
	private class mySeekBar implements SeekBar.OnSeekBarChangeListener {
		//当数值发生变化时，会调用的事件。
		@Override
		public void onProgressChanged(SeekBar bar, int pos, boolean fromUser) {
			// Example: pos 50 of max 100 gives d = 0.5; with a 200000 ms track, position becomes
			// 100000. This also runs when the Handler sets the progress, so position keeps
			// following playback, but only the end of a drag seeks.
			double d = pos /((double) seekbar.getMax());
			position = (int) (media.getDuration()*d);
		}

		//当开始拖动滚动条时，会调用的事件
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		//当停止拖动滚动条时，会调用的事件
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			//将进度条的位置赋给播放器
			media.seekTo(position);
		}

	}
	/**
	 * Formats the player's total duration for the right-hand label.
	 */
	private String getTime() {
		int musicTime = media.getDuration();
		return formatDuration(musicTime);
	}

	private String getPositonTime(int position) {
		return formatDuration(position);
	}

	private static String formatDuration(int ms) {
		// Negative input, such as a duration that is not yet known, is clamped to 0 and shows
		// "00:00". Example: 125000 ms is 125 s, which gives "02:05". Minutes are not capped, so
		// 3725000 ms shows "62:05".
		int totalSeconds = Math.max(ms, 0) / 1000;
		return String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60);
	}
}
