package com.valritia.productions.gardenworld.maa.utils;

import android.os.Environment;

import com.valritia.productions.gardenworld.maa.BaseApplication;

import java.io.File;

/**
 * 更新包文件
 */
public class FileUtil {

	/** 更新包：外部存储/gw_maa/<appName>.apk */
	public static File updateFile;

	/**
	 * 创建下载目录并设置 updateFile
	 */
	public static void createFile(String appName) {
		File updateDir = new File(Environment.getExternalStorageDirectory(), BaseApplication.downloadDir);
		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}
		updateFile = new File(updateDir, appName + ".apk");
	}
}
