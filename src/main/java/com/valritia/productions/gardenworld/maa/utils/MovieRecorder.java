/*
 * Drives camera video recording with MediaRecorder. Each startRecording overload opens the default
 * camera, sets up an MPEG-4, H.264/AAC recorder at 640x480 with a 90-degree orientation hint,
 * resizes the preview SurfaceView and starts writing to a file. While it records, a Timer counts
 * elapsed seconds into timeSize. The first overload turns on continuous-picture focus when
 * supported, starts the camera preview and writes to record.mp4 under Constants.RECORDPATH. The
 * second skips those camera steps and writes to the path it is given. The mediarecorder, camera
 * and timer fields carry state from start to stopRecording, which frees all three.
 */
package com.valritia.productions.gardenworld.maa.utils;

import android.hardware.Camera;
import android.media.MediaRecorder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.valritia.productions.gardenworld.maa.config.Constants;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class MovieRecorder {

	public MediaRecorder mediarecorder;// 录制视频的类
	/**
	 * Set to true only after mediarecorder.start() has returned.
	 */
	public boolean isRecording;
	private Camera camera;
	/**
	 * Seconds counted by the timer. The first tick fires immediately, so after 3 full seconds the
	 * value is about 4.
	 */
	int timeSize = 0;
	Timer timer;

	public void startRecording(SurfaceView surfaceView, int width, int length) throws Exception {
		try {
			mediarecorder = new MediaRecorder();
			mediarecorder.reset();
			// Camera.open() opens the first back-facing camera and returns null when there is
			// none. In that case setCamera is skipped and the recorder is set up without an
			// explicit camera.
			camera = Camera.open();// 初始化相机
			if (camera != null) {
				Camera.Parameters objParam = camera.getParameters();
				if (objParam.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					objParam.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);//对焦模式
				}
				camera.setParameters(objParam);//对焦模式
				camera.startPreview();//camera预览开启
				camera.setDisplayOrientation(90);
				// The camera must be unlocked before setCamera so that MediaRecorder can take
				// control of it.
				camera.unlock();// unlock camera
				mediarecorder.setCamera(camera);
			}

			// MediaRecorder requires this order: sources, then output format, then encoders and
			// size settings, then output file, then prepare and start. Calling these out of order
			// throws IllegalStateException.
			mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 从麦克风采集声音数据
			mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 从照相机采集图像数据
			mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// 保存格式
			mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 音频格式
			mediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);// 视频格式
			mediarecorder.setOrientationHint(90);
			// The height keeps the 3:4 of the portrait video: width 720 gives 960, 1080 gives 1440.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width*320/240);
			surfaceView.setLayoutParams(params);
			mediarecorder.setVideoSize(640, 480);//手机自带视频录制最小值，设置之前必须调用setVideoEncoder
			mediarecorder.setVideoEncodingBitRate(1 * 1024 * 1024);// 1M  设置比特率

			mediarecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());// 指定Surface

			// Any existing record.mp4 is deleted before the recorder is pointed at that same path.
			File filerec = new File(Constants.RECORDPATH + "/record.mp4");
			if (filerec.exists()) {
				filerec.delete();
			}
			newFileName();
			mediarecorder.setOutputFile(Constants.RECORDPATH + "/record.mp4");// 文件保存路径
			// 准备、开始

			mediarecorder.prepare();
			mediarecorder.start();
			isRecording = true;
			timeSize=0;
			// A new Timer is created on each start and ticks once per second. stopRecording
			// cancels it.
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timeSize++;
				}
			}, 0, 1000);
		} catch (Exception e) {
			if (mediarecorder != null) {
				mediarecorder.release();
				mediarecorder = null;
			}
			if (camera != null) {
				camera.release();
				camera = null;
			}
			throw e;
		}
	}
	public void startRecording(SurfaceView surfaceView, int width, int length, String file) throws Exception {
		try {
			mediarecorder = new MediaRecorder();
			mediarecorder.reset();
			camera = Camera.open();// 初始化相机
			if (camera != null) {
				camera.setDisplayOrientation(90);
				camera.unlock();// unlock camera
				mediarecorder.setCamera(camera);
			}

			mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);// 从麦克风采集声音数据
			mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);// 从照相机采集图像数据
			mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);// 保存格式
			mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);// 音频格式
			mediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);// 视频格式
			mediarecorder.setOrientationHint(90);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width*320/240);
			surfaceView.setLayoutParams(params);
			mediarecorder.setVideoSize(640, 480);//手机自带视频录制最小值，设置之前必须调用setVideoEncoder
			mediarecorder.setVideoEncodingBitRate(1 * 1024 * 1024);// 1M  设置比特率

			mediarecorder.setPreviewDisplay(surfaceView.getHolder().getSurface());// 指定Surface

			// Same flow as the first overload, except that the output path comes from file and any
			// existing file at that path is removed first.
			File filerec = new File(file);
			if (filerec.exists()) {
				filerec.delete();
			}
			newFileName(file);
			mediarecorder.setOutputFile(file);// 文件保存路径
			// 准备、开始

			mediarecorder.prepare();
			mediarecorder.start();
			isRecording = true;
			timeSize=0;
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timeSize++;
				}
			}, 0, 1000);
		} catch (Exception e) {
			if (mediarecorder != null) {
				mediarecorder.release();
				mediarecorder = null;
			}
			if (camera != null) {
				camera.release();
				camera = null;
			}
			throw e;
		}
	}

	public void stopRecording() {
		if (mediarecorder != null) {
			try {
				// stop() can throw, for example when it is called very soon after start. The
				// finally block still releases the recorder, cancels the timer and releases the
				// camera.
				mediarecorder.stop();
			} finally {
				mediarecorder.release();
				mediarecorder = null;
				timer.cancel();
				if (camera!=null) {
					camera.release();
				}
			}
		}
	}

	public void newFileName() {
		try {
			// Asks File.createTempFile for a temp file, using the recording path plus "/record" as
			// prefix and ".mp4" as suffix. The returned File is discarded and any IOException is
			// ignored.
			File.createTempFile(Constants.RECORDPATH + "/record", ".mp4");
		} catch (IOException e) {
		}
	}
	public void newFileName(String file) {
		try {
			// The last four characters are cut off as the extension, e.g. "/x/clip.mp4" becomes
			// the prefix "/x/clip". A path shorter than four characters throws
			// StringIndexOutOfBoundsException, which is not caught here and reaches the catch
			// block in startRecording.
			File.createTempFile(file.substring(0,file.length()-4), ".mp4");
		} catch (IOException e) {
		}
	}

	/**
	 * This does the same teardown as stopRecording.
	 */
	public void release() {
		stopRecording();
	}
}
