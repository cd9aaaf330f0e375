/*
 * Runs a single-take video capture screen with a 40-second limit. The record button starts
 * MovieRecorder on the SurfaceView, and two java.util.Timer jobs post messages to mHandler: one
 * calls stopRecord when the limit runs out, and one ticks every second to pulse the button and
 * count tvTime down. Stopping swaps the recording controls for play, delete and confirm controls,
 * and isExistRecord gates those three actions. Playback and deletion both use the fixed file
 * record.mp4 under Constants.RECORDPATH.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.MessageDialog;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.MoviePlayer;
import com.valritia.productions.gardenworld.maa.utils.MovieRecorder;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**  
 * 视频发布
 * @ClassName RecordVideoActivity   
 * 
 */
public class RecordVideoActivity extends BaseActivity {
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
	 * timer carries the automatic stop and timer2 the one-second tick. onDestroy cancels both
	 * without a null check, so createTask always replaces them with new instances rather than
	 * clearing them.
	 */
	private Timer timer = new Timer();
	private Timer timer2 = new Timer();
	private TimerTask task;
	private TimerTask task2;
	private boolean isExistRecord = false;
	/**
	 * index counts ticks. Its parity picks the fade direction in mHandler, and stopRecord sets it
	 * back to 1.
	 */
	private int index = 1;
	/**
	 * total is the number of seconds left, shown in tvTime. Each tick lowers it by one down to 0,
	 * and startRecord reads it as the auto-stop delay.
	 */
	private int total = 40;
	/**
	 * isMediaplay turns false only when startRecord fails. After that stopRecord does nothing, and
	 * onBack and onBackPressed finish without touching the recorder, timers or player.
	 */
	private boolean isMediaplay = true;

	/**
	 * The handler is bound to the looper of the thread that creates the activity, the main thread,
	 * so timer threads reach the views through it. arg1 1 means stop, and arg1 2 is a tick whose
	 * arg2 holds the tick number.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				stopRecord();// 停止录制
				break;
			case 2:
				// Even ticks fade the button out and odd ticks fade it back in, each over the 1000
				// ms tick period. Since index starts at 1, the first tick fades in.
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
					total--;
					tvTime.setText("" + total);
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

		// Only the holder is cleared here, so onDestroy still releases mRecorder.
		public void surfaceDestroyed(SurfaceHolder holder) {
			surfaceHolder = null;
		}
	};

	/**
	 * Prepares an unscheduled Timer and TimerTask for slot 1 (stop) or slot 2 (tick); other values
	 * do nothing. The old Timer is cancelled first, which drops its pending tasks, and then
	 * replaced, because neither a cancelled Timer nor an already scheduled TimerTask can be
	 * scheduled again.
	 */
	public void createTask(int arg1) {
		switch (arg1) {
		case 1:
			timer.cancel();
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
			timer2.cancel();
			timer2 = new Timer();
			task2 = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					message.arg1 = 2;
					// arg2 is copied into the message before index++ runs on the timer thread, so
					// the handler sees the tick number as it was when sent.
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

	@Override
	protected void initView() {
		// Nothing records here. The tasks built below stay unscheduled until a button press
		// reaches startRecord, which rebuilds them.
		this.index = 1;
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
		// Both timers are cancelled before the recorder and player are released, so no new stop or
		// tick message is produced after release.
		timer.cancel();
		timer2.cancel();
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
			// While a take is running, or once one exists, a press goes to stopRecord; otherwise
			// it starts a take.
			if (mRecorder.isRecording || isExistRecord) {
				stopRecord();
			} else {
				startRecord();
			}
		}
	};
	/**
	 * startTime stays 0 until the first start, so the two-second guards never block before
	 * anything was recorded.
	 */
	private long startTime = 0;

	/**
	 * 开始录制
	 */
	public void startRecord() {
		try {
			mRecorder.startRecording(surfaceView, width, height);
		} catch (Exception e) {
			// On failure the activity closes, and isMediaplay is cleared so that later stop or
			// back calls skip the recorder.
			CommonTools.showLongToast(RecordVideoActivity.this, "录像启动失败请开启应用录制和录音权限！");
			isMediaplay = false;
			finish();
			return;
		}
		hintView();
		startTime = System.currentTimeMillis();
		createTask(1);
		// The stop delay reads total before the reset two lines below, which gives 40 s on the
		// first start and after onDelete. The repeat period is 10,000,000 ms, and stopRecord
		// cancels the timer after the first run.
		timer.schedule(task, total * 1000, 10000 * 1000);
		createTask(2);
		total = 40;
		tvTime.setText("" + total);
		timer2.schedule(task2, 0, 1000);
		mRecorder.isRecording = true;

	}

	/**
	 * 结束录制
	 */
	public void stopRecord() {
		if (isMediaplay) {
			
			// A stop within 2000 ms of startTime returns here, before any timer is cancelled, so
			// the recording goes on.
			if (System.currentTimeMillis() - startTime < 2000) {
				return;
			}
			// showView cancels both timers and clears the button animation before the recorder
			// stops. Resetting index means the next take starts on a fade-in.
			showView();
			ivPlayer.setVisibility(View.VISIBLE);
			mRecorder.stopRecording();
			mRecorder.isRecording = false;
			refreshViewByRecordingState();
			timer.cancel();
			timer2.cancel();
			index = 1;
			// From here on, play, delete and ok act on the take, and a button press goes to
			// stopRecord again.
			isExistRecord = true;
			tvTime.setTextColor(this.getResources().getColor(R.color.red));
			tvTime.setText("确定");
		}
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
			// Any running playback is stopped first. Then the fixed record.mp4 path is played, the
			// same file that onDelete removes.
			mPlayer.play(Constants.RECORDPATH + "/record.mp4", surfaceView, width);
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
			// Deletion runs only after the user confirms. The listener then returns the screen to
			// its pre-record layout, puts 40 back on the counter and closes the dialog through
			// MessageDialog.dialogDel.
			MessageDialog.confirmDialog(this, "删除", "确定删除此视频吗？", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					File filerec = new File(Constants.RECORDPATH + "/record.mp4");
					if (filerec.exists()) {
						filerec.delete();
					}
					tvTime.setTextColor(RecordVideoActivity.this.getResources().getColor(R.color.white));
					ivStartRecord.setImageResource(R.drawable.record_video);
					total = 40; // 重置
					tvTime.setText("" + total);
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
			// RESULT_OK carries no Intent data, so this result does not pass a path back to the
			// caller.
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
		if (isMediaplay) {
			// This is the same two-second guard as stopRecord: a back press right after starting
			// is ignored, and the activity stays open.
			if (System.currentTimeMillis() - startTime < 2000) {
				return;
			}
			mRecorder.stopRecording();
			mRecorder.isRecording = false;
			refreshViewByRecordingState();
			timer.cancel();
			timer2.cancel();
			mPlayer.stop();
		}
		setResult(RESULT_CANCELED, null);
		finish();
	}
	@Override
	public void onBackPressed() {
		// The hardware back key follows the same steps as onBack.
		if (isMediaplay) {
			if (System.currentTimeMillis() - startTime < 2000) {
				return;
			}
			mRecorder.stopRecording();
			mRecorder.isRecording = false;
			refreshViewByRecordingState();
			timer.cancel();
			timer2.cancel();
			mPlayer.stop();
		}
		setResult(RESULT_CANCELED, null);
		finish();
	}
}
