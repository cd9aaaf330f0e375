package com.valritia.productions.gardenworld.maa.config;

import android.os.Environment;

/**
 * 本地存储目录与屏幕参数
 */
public class Constants {
	/** 应用在外部存储上的根目录 */
	private static final String ROOT = Environment.getExternalStorageDirectory().getPath() + "/gw_maa/";

	/** 相机拍照目录(以/结尾) */
	public static String CAMERAIMG = ROOT + "camera/";
	/** 压缩图片目录 */
	public static String COMPRESSIMG = ROOT + "compress";
	/** 保存的大图目录 */
	public static String OTHERIMG = ROOT + "image";
	/** 图片缓存目录 */
	public static String BASE_IMAGE_CACHE = ROOT + "cache";
	/** 录音目录(以/结尾) */
	public static String AUDIOPATH = ROOT + "audio/";
	/** 录像目录 */
	public static String RECORDPATH = ROOT + "record";

	/** 屏幕密度 */
	public static float SCREEN_DENSITY = 1.0f;
}
