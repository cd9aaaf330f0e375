/*
 * Counts elapsed playback time in one-second steps on a background thread and shows it in a
 * TextView, as elapsed and total time separated by a backslash, along with a SeekBar. MyThread
 * adds 1000 ms to currentTimes each second and posts message 17 to mHandler, which updates the
 * views on the thread that built this object. onPause stops the count but keeps currentTimes, so a
 * later startTime continues from there. onStop also resets currentTimes to 0.
 */
package com.valritia.productions.gardenworld.maa.utils;

import android.os.Handler;
import android.os.Message;
import android.widget.SeekBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;

/**
 * 计时器
 * @param tvTimer 显示时间文本控件
 * @param times 总时长
 */
public class TimerUtil {
	
	private TextView tvTimer;
	private long times;
	private SeekBar seekBar;
	private String str1;
	public static boolean hasStopThread = false;
	private Boolean flag = true;
	private long currentTimes = 0;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
	public static MyThread myThread = null;
	private volatile MyThread activeThread = null;
	public TimerUtil(TextView tvTimer, long times,SeekBar seekBar){
		this.tvTimer = tvTimer;
		this.times = times;
		this.seekBar = seekBar;
		str1 = formatDuring(times);
	}
	
	/**
	 * Worked example: 3725000 ms gives 1 h, 2 min and 5 s, and returns "01:02:05". Hours wrap
	 * every 24 h, so 25 h prints as "01:00:00".
	 */
	public static String formatDuring(long mss) {
		long hours = mss % (1000 * 60 * 60 * 24) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;
		//"HH:mm:ss"
		return (hours<10?"0"+hours:hours) + ":"
				+ (minutes<10?"0"+minutes:minutes) + ":"
				+ (seconds<10?"0"+seconds:seconds);
	}
	
	/**
	 * Each call starts a new thread and overwrites myThread; only the latest thread adds to
	 * currentTimes.
	 */
	public void startTime(){
		myThread = new MyThread();
		activeThread = myThread;
		
		setFlag(true);
		myThread.start();
		
	}
	
	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that
	 * constructs TimerUtil. That thread must have a Looper, such as the main thread, for the view
	 * updates to run.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 17:
				// Only a tick whose formatted elapsed time equals the formatted total is skipped.
				// With a 65000 ms total, the 65000 tick leaves the views showing 00:01:04.
				if (!formatDuring(currentTimes).equals(str1)) {
					tvTimer.setText(formatDuring(currentTimes) + "\\" + str1);
					seekBar.setProgress((int)currentTimes);
				}
				 
				break;

			default:
				break;
			}
			
		}
	};
	
	public void onPause(){
		setFlag(false);
		
	}
	
	public void onStop(){
		setFlag(false);
		// Resetting here means the next startTime counts again from 0.
		currentTimes = 0;
	}

	public class MyThread extends Thread{
		
		
		@Override
		public void run() {
			// The condition is checked before each step, so clearing flag or starting a newer
			// thread ends this one after its current sleep, within about a second.
			while (flag && activeThread == this) {
				currentTimes += 1000;
				mHandler.sendEmptyMessage(17);
				try {
					sleep(1000);
				} catch (InterruptedException e) {
				}
			}

		}
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public long getCurrentTimes() {
		return currentTimes;
	}

	public void setCurrentTimes(long currentTimes) {
		this.currentTimes = currentTimes;
	}
	
	/**
	 * 设置已缓冲的进度
	 * @param secondTimes
	 */
	public void setSecondSeekBar(int secondTimes){
		seekBar.setSecondaryProgress(secondTimes);
	}
}
