package com.valritia.productions.gardenworld.maa.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.valritia.productions.gardenworld.maa.config.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载朋友圈视频到录像目录
 */
public class VideoDownLoadUtil {

	private Context context;
	private String videoUrl;

	// what 1: 下载完成(obj 为文件路径)，0: 下载失败
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				CommonTools.showShortToast(context, "视频已保存到" + msg.obj);
			} else {
				CommonTools.showShortToast(context, "视频下载失败");
			}
		}
	};

	public VideoDownLoadUtil(Context context, String videoUrl) {
		this.context = context;
		this.videoUrl = videoUrl;
	}

	/**
	 * 在子线程中下载，文件名取地址最后一段
	 */
	public void startDownLoad() {
		CommonTools.showShortToast(context, "开始下载视频");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					File dir = new File(Constants.RECORDPATH);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File file = new File(dir, videoUrl.substring(videoUrl.lastIndexOf("/") + 1));
					HttpURLConnection conn = (HttpURLConnection) new URL(videoUrl).openConnection();
					try {
						InputStream is = conn.getInputStream();
						try {
							OutputStream os = new FileOutputStream(file, false);
							try {
								byte[] buffer = new byte[1024];
								int readSize;
								while ((readSize = is.read(buffer)) != -1) {
									os.write(buffer, 0, readSize);
								}
							} finally {
								os.close();
							}
						} finally {
							is.close();
						}
					} finally {
						conn.disconnect();
					}
					msg.what = 1;
					msg.obj = file.getAbsolutePath();
				} catch (Exception e) {
					msg.what = 0;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
}
