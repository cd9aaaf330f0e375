package com.valritia.productions.gardenworld.maa.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.entity.ImgCheckModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 图片工具类
 */
public class ImageUtils {

	/**
	 * 解码本地图片
	 */
	public static Bitmap getBitmap(String path) {
		// Returns null when the file is missing or cannot be decoded, as BitmapFactory.decodeFile
		// does.
		return BitmapFactory.decodeFile(path);
	}

	/**
	 * 按质量压缩为 jpg 写到 outPath
	 */
	public static void compressAndGenImage(Bitmap image, String outPath, int quality) throws IOException {
		// Opening the stream creates or truncates the file at outPath, and the finally block
		// closes it even if compress or flush throws.
		FileOutputStream os = new FileOutputStream(outPath);
		try {
			image.compress(Bitmap.CompressFormat.JPEG, quality, os);
			os.flush();
		} finally {
			os.close();
		}
	}

	/**
	 * 手机相册中的图片，按修改时间倒序，key 为位置 0..n-1；url 为 "file://" + 路径
	 */
	public static HashMap<Integer, ImgCheckModel> getMediaImage(Context context) {
		HashMap<Integer, ImgCheckModel> mediaImage = new HashMap<Integer, ImgCheckModel>();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " desc");
		// The query gives no cursor when there is no media provider; the map then stays empty.
		if (cursor != null) {
			int position = 0;
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);
				mediaImage.put(position++, new ImgCheckModel("file://" + path, path, false));
			}
			cursor.close();
		}
		return mediaImage;
	}

	/**
	 * 从网络保存下来的图片(大图保存目录 OTHERIMG)，形状同 getMediaImage
	 */
	public static HashMap<Integer, ImgCheckModel> getHttpImage(Context context) {
		HashMap<Integer, ImgCheckModel> httpImage = new HashMap<Integer, ImgCheckModel>();
		File[] files = new File(Constants.OTHERIMG).listFiles();
		if (files != null) {
			int position = 0;
			for (File file : files) {
				if (file.isFile()) {
					String path = file.getAbsolutePath();
					httpImage.put(position++, new ImgCheckModel("file://" + path, path, false));
				}
			}
		}
		return httpImage;
	}

	/**
	 * 按宽度等比缩放
	 */
	public static Bitmap resizeImageByWidth(Bitmap bitmap, int width) {
		// Widening to long before multiplying keeps height times width from overflowing int; e.g.
		// a 3000x4000 bitmap scaled to width 750 gives 4000*750/3000 = 1000.
		int height = (int) ((long) bitmap.getHeight() * width / bitmap.getWidth());
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 按 key 顺序取出各图片的 url
	 */
	public static ArrayList<String> toListStringImagePath(HashMap<Integer, ImgCheckModel> images) {
		ArrayList<String> list = new ArrayList<String>();
		// Assumes the keys run without gaps from 0 to size-1, which is what both map builders
		// produce.
		for (int i = 0; i < images.size(); i++) {
			list.add(images.get(i).url);
		}
		return list;
	}
}
