/*
 * Records microphone audio into one shared static MediaRecorder, so only one recording exists at a
 * time. startMediaRecorder stops any running recording, has Mediarecorder build and prepare a
 * recorder that writes MPEG-4/AAC to a new UUID-named file under AUDIOPATH, and then starts it.
 * stopMediaRecorder releases the recorder and returns the file path together with the elapsed
 * milliseconds.
 */
package com.valritia.productions.gardenworld.maa.common;

import android.media.MediaRecorder;

import com.valritia.productions.gardenworld.maa.config.Constants;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.UUID;

public class AudioManager {
	
	protected static MediaRecorder recorder = null; //MediaRecorder对象
	private static long startRecTime = 0, endRecTime = 0;//开始录音时间、结束录音时间
	public static String audioPathString;
	
	/**
	 * Clears the previous path and times, creates and configures a recorder only if none exists,
	 * and points it at a new file before calling prepare.
	 */
	public static void Mediarecorder() throws IOException{
		audioPathString = "";
		startRecTime = 0;
		endRecTime = 0;
		if(recorder == null){
			recorder = new MediaRecorder(); //创建MediaRecorder对象
			/* ②setAudioSource/setVedioSource*/    
	        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//设置麦克风    
	        /* ②设置输出文件的格式：THREE_GPP/MPEG-4/RAW_AMR/Default 
	         * THREE_GPP(3gp格式 ，H263视频/ARM音频编码)、MPEG_4(.mp4) AMR_NB(.amr) */          
	        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);//设置MPEG-4格式  
	        /* ②设置音频文件的编码AAC/AMR_NB/AMR_MB/Default */    
	        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);//设置音频编码    
		}
		File fileAudio = new File(Constants.AUDIOPATH); //录制的文件路径
		String generate = UUID.randomUUID().toString();
		if(!fileAudio.exists()){
			fileAudio.mkdirs();
		}
		// The file gets an .mp3 name, and the multipart upload sends .mp3 paths without
		// compressing them.
		recorder.setOutputFile(Constants.AUDIOPATH + generate + ".mp3");
		recorder.prepare();
		audioPathString = Constants.AUDIOPATH + generate + ".mp3";
	}
	
	/**
	 * 开始录制
	 * @throws IOException
	 */
	public static void startMediaRecorder() throws IOException{
		//如果已有录音对象，先停止
		if(recorder != null){
			// This releases the old recorder and nulls it, so Mediarecorder then builds a fresh
			// one.
			stopMediaRecorder();
		}
		Mediarecorder();
		recorder.start();
		startRecTime = System.currentTimeMillis();
	}

	public static HashMap<String, String> stopMediaRecorder() {
		if (recorder != null) {
			try {
				recorder.stop();
			} finally {
				endRecTime = System.currentTimeMillis();
				recorder.reset();
				recorder.release();
				recorder = null;
			}
		}
		HashMap<String, String> resoultMap = new HashMap<String, String>();
		resoultMap.put("path", audioPathString);
		// Start 1000 ms and stop 4500 ms give "3500". A call with no active recorder returns the
		// last stored values.
		resoultMap.put("time", String.valueOf(endRecTime - startRecTime));
		return resoultMap;
	}
}
