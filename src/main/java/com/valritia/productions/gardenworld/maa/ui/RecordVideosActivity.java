/*
 * Runs a video capture screen with a 60-second limit that writes the take to a UUID-named .mp4
 * under Constants.RECORDPATH, chosen once per activity instance. The record button starts
 * MovieRecorder with that path. A one-shot Timer posts the automatic stop to mHandler at MAXTIME,
 * and a second Timer ticks every second to pulse the button and count the remaining milliseconds
 * down in tvTime. Stopping shows play, delete and confirm controls gated by isExistRecord, and
 * delete removes the file and restores the record layout.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.CommonEnumConstants.DateFormatEnum;
import com.valritia.productions.gardenworld.maa.common.MessageDialog;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.DateFormatUtil;
import com.valritia.productions.gardenworld.maa.utils.MoviePlayer;
import com.valritia.productions.gardenworld.maa.utils.MovieRecorder;

import java.io.File;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

/**  
 * 视频发布
 * @ClassName RecordVideosActivity   
 * 
 */
public class RecordVideosActivity extends BaseActivity {
	private ImageView ivStartRecord;
	private ImageView ivPlayer;
	private ImageView ivDelete;
	private ImageView ivBackground;
	private Button btnOk;
	private SurfaceView surfaceView;
	private TextView tvTime;
	private MovieRecorder mRecorder;
	private MoviePlayer mPlayer;
	private SurfaceHolder surfaceHolder;
	/**
	 * timer holds the one-shot stop and timer2 the one-second tick. onDestroy cancels both, so
	 * they are never left null.
	 */
	private Timer timer = new Timer();
	private Timer timer2 = new Timer();
	private TimerTask task;
	private TimerTask task2;
	private boolean isExistRecord = false;
	private int index = 1;
	/**
	 * MAXTIME is 60,000 ms. total holds the remaining time in milliseconds; it stays 0 until
	 * startRecord sets it.
	 */
	private final int MAXTIME = 1000*60*1;//最长录制时间60秒
	private long total;

	/**
	 * arg1 1 ends the take. arg1 2 is a tick whose arg2 parity picks a fade-out (even) or a
	 * fade-in (odd) of the record button.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				//停止录制
				stopRecord();
				break;
			case 2:
				if (msg.arg2 % 2 == 0) {
					// 渐变
					AlphaAnimation alphaAnimation = new AlphaAnimation(1f, .1f);
					alphaAnimation.setDuration(1000);
					ivStartRecord.startAnimation(alphaAnimation);
				} else {
					AlphaAnimation alphaAnimation = new AlphaAnimation(.1f, 1f);
					alphaAnimation.setDuration(1000);
					ivStartRecord.startAnimation(alphaAnimation);
				}
				// 倒计时
				if (total > 0) {
					total -= 1000;
					tvTime.setText(DateFormatUtil.formatDate(new Date(total), DateFormatEnum.MMSS_TIME));
				}
				break;
			}
		}

	};

	SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {

		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			surfaceHolder = holder;
		}

		public void surfaceCreated(SurfaceHolder holder) {
			surfaceHolder = holder;

		}

		// mRecorder is kept here so that onDestroy can still release it if the surface was
		// destroyed first.
		public void surfaceDestroyed(SurfaceHolder holder) {
			surfaceHolder = null;
		}
	};

	/**
	 * Builds a fresh Timer and TimerTask for the stop (1) or the tick (2) without scheduling them;
	 * other values do nothing. A TimerTask can be scheduled only once, so each take needs new
	 * ones.
	 */
	public void createTask(int arg1) {
		switch (arg1) {
		case 1:
			timer = new Timer();
			task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.arg1 = 1;
					mHandler.sendMessage(message);
				}
			};
			break;
		case 2:
			timer2 = new Timer();
			task2 = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.arg1 = 2;
					// arg2 is copied into the message before index++ runs on the timer thread, so
					// each message keeps its own tick number.
					message.arg2 = index;
					mHandler.sendMessage(message);
					index++;
				}
			};
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_recordvideo);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		ivStartRecord = (ImageView) findViewById(R.id.ivStartRecord);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
		tvTime = (TextView) findViewById(R.id.tvTime);
		ivPlayer = (ImageView) findViewById(R.id.ivPlayer);
		ivDelete = (ImageView) findViewById(R.id.ivDelete);
		btnOk = (Button) findViewById(R.id.btnOk);
		ivBackground = (ImageView) findViewById(R.id.ivBackground);
		
	}
	private String createVideoUrl = "";
	@Override
	protected void initView() {
		// total is still 0 here, so the counter first shows the formatted zero time.
		tvTime.setText(DateFormatUtil.formatDate(new Date(total), DateFormatEnum.MMSS_TIME));
		this.index = 1;
		// This single path is used by startRecording, play and delete, so a new take after
		// deletion writes to the same file.
		createVideoUrl = Constants.RECORDPATH+"/"+UUID.randomUUID().toString()+".mp4";
		ivStartRecord.setOnClickListener(mRecordingClick);
		surfaceHolder = surfaceView.getHolder();
		surfaceHolder.addCallback(surfaceHolderCallback);
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mPlayer = new MoviePlayer(null);
		mRecorder = new MovieRecorder();
		createTask(1);
		createTask(2);
		refreshViewByRecordingState();

	}


	@Override
	protected void onDestroy() {
		timer.cancel();
		timer2.cancel();
		// Queued stop or tick messages are dropped so that none reach stopRecord or the views
		// after destruction.
		mHandler.removeCallbacksAndMessages(null);
		if (mRecorder != null) {
			mRecorder.release();
		}
		if (mPlayer != null) {
			mPlayer.release();
		}
		super.onDestroy();
	}

	View.OnClickListener mRecordingClick = new View.OnClickListener() {
		public void onClick(View view) {
			if (mRecorder.isRecording || isExistRecord) {
				stopRecord();
			} else {
				startRecord();
			}
		}
	};
	private long startTime = 0;

	/**
	 * 开始录制
	 */
	public void startRecord() {
		try {
			mRecorder.startRecording(surfaceView, width, height,createVideoUrl);
			
		} catch (Exception e) {
			// On failure a toast is shown and the screen stays as it was, ready for another press.
			CommonTools.showShortToast(RecordVideosActivity.this, "录像启动失败");
			return;
		}
		// The countdown is reset before scheduling, so the stop delay below is always the full
		// MAXTIME.
		total = MAXTIME;
		tvTime.setText(DateFormatUtil.formatDate(new Date(total), DateFormatEnum.MMSS_TIME));
		// 隐藏组件
		hintView();
		startTime = System.currentTimeMillis();
		createTask(1);
		// The stop fires once after total ms, 60,000. A manual stop before then cancels it through
		// showView.
		timer.schedule(task, total);
		createTask(2);
		// Ticks start at once and repeat every 1000 ms.
		timer2.schedule(task2, 0, 1000);
		mRecorder.isRecording = true;

	}

	/**
	 * 结束录制
	 */
	public void stopRecord() {
		// A stop within 2000 ms of startTime returns before anything changes, so the recording,
		// its timers and the record button carry on. The file is not marked as existing.
		if (System.currentTimeMillis() - startTime < 2000) {
			return;
		}
		// showView cancels both timers and hides the record button. Setting isExistRecord then
		// enables play, delete and ok.
		showView();
		ivPlayer.setVisibility(View.VISIBLE);
		mRecorder.stopRecording();
		mRecorder.isRecording = false;
		refreshViewByRecordingState();
		timer.cancel();
		timer2.cancel();
		index = 1;
		isExistRecord = true;
		tvTime.setTextColor(this.getResources().getColor(R.color.red));
		tvTime.setText("确定");
	}

	// 隐藏
	private void hintView() {
		tvTime.setVisibility(View.VISIBLE);
		ivBackground.setVisibility(View.GONE);
		btnOk.setVisibility(View.GONE);
		ivDelete.setVisibility(View.GONE);
		ivPlayer.setVisibility(View.GONE);
	}

	// 显示
	private void showView() {
		timer.cancel();
		timer2.cancel();
		tvTime.setVisibility(View.GONE);
		ivStartRecord.setVisibility(View.GONE);
		ivStartRecord.clearAnimation();
		ivBackground.setVisibility(View.VISIBLE);
		btnOk.setVisibility(View.VISIBLE);
		ivDelete.setVisibility(View.VISIBLE);
		ivPlayer.setVisibility(View.VISIBLE);
	}

	protected void refreshViewByRecordingState() {
		if (mRecorder.isRecording) {
			mRecorder.isRecording = true;
		} else {
			mRecorder.isRecording = false;
		}
	}

	/**
	 * 播放
	 * 
	 * @param v
	 */
	public void onPlayer(View v) {
		if (!isExistRecord) {
			CommonTools.showShortToast(this, "不存在录制视频");
		} else {
			ivBackground.setVisibility(View.GONE);// 隐藏背景图片
			mPlayer.stop();
			// Playback reads the same UUID path the recorder was given.
			mPlayer.play(createVideoUrl, surfaceView, width);
		}

	}

	/**
	 * 删除
	 * 
	 * @param v
	 */
	public void onDelete(View v) {
		if (!isExistRecord) {
			CommonTools.showShortToast(this, "不存在录制视频");
		} else {
			mPlayer.stop();
			MessageDialog.confirmDialog(this, "删除", "确定删除此视频吗？", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					File filerec = new File(createVideoUrl);
					if (filerec.exists()) {
						filerec.delete();
					}
					tvTime.setTextColor(RecordVideosActivity.this.getResources().getColor(R.color.white));
					ivStartRecord.setImageResource(R.drawable.record_video);
					// After confirmation the counter goes back to the full 60,000 ms, and the
					// layout returns to its pre-record state.
					total = MAXTIME;//重置
					tvTime.setText(DateFormatUtil.formatDate(new Date(total), DateFormatEnum.MMSS_TIME));
					isExistRecord = false;
					// 组件属性恢复
					tvTime.setVisibility(View.VISIBLE);
					ivStartRecord.setVisibility(View.VISIBLE);
					ivBackground.setVisibility(View.VISIBLE);
					btnOk.setVisibility(View.GONE);
					ivDelete.setVisibility(View.GONE);
					ivPlayer.setVisibility(View.GONE);
					MessageDialog.dialogDel.dismiss();
				}
			});

		}

	}

	/**
	 * 确定
	 * 
	 * @param v
	 */
	public void onOk(View v) {
		if (!isExistRecord) {
			CommonTools.showShortToast(this, "不存在录制视频");
		} else {
			mPlayer.stop();
			// RESULT_OK carries no Intent data, so createVideoUrl is not returned to the caller.
			setResult(RESULT_OK, null);
			finish();
		}

	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void onBack(View v) {
		// Unlike stopRecord, there is no two-second guard here. Back always stops the recorder,
		// cancels both timers and stops playback before finishing with RESULT_CANCELED.
		mRecorder.stopRecording();
		mRecorder.isRecording = false;
		refreshViewByRecordingState();
		timer.cancel();
		timer2.cancel();
		mPlayer.stop();
		setResult(RESULT_CANCELED, null);
		finish();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is handled on release with the same steps as onBack, and the event is still
		// passed to the superclass afterwards.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			mRecorder.stopRecording();
			mRecorder.isRecording = false;
			refreshViewByRecordingState();
			timer.cancel();
			timer2.cancel();
			mPlayer.stop();
			setResult(RESULT_CANCELED, null);
			finish();
			break;

		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}
}
