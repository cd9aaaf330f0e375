/*
 * Static bitmap helpers: crop to a circle, round the corners, decode a file at a reduced sample
 * size, and save a video frame as a JPEG. Decoding takes two passes, first reading only the bounds
 * and then choosing a power-of-two sample size from them, so a large file is decoded at reduced
 * resolution.
 */
package com.valritia.productions.gardenworld.maa.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.valritia.productions.gardenworld.maa.config.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * 图片处理工具类
 */
public class ImageTool {

	/**
	 * 圆形图片：取中间的正方形
	 */
	public static Bitmap transformCircle(Bitmap source) {
		int size = Math.min(source.getWidth(), source.getHeight());
		// The offsets center the square: a 400x300 source gives size 300, x 50 and y 0.
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;
		Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);
		Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		// The shader paints the squared pixels, so drawing a circle of radius size/2 at the center
		// clips them to a disc, and the corners stay transparent.
		paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		float r = size / 2f;
		canvas.drawCircle(r, r, r, paint);
		return result;
	}

	/**
	 * 圆角图片，返回新的 Bitmap(调用者可以回收原图)
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, pixels, pixels, paint);
		// SRC_IN keeps the bitmap only where the rounded rectangle was drawn, so the mask must be
		// drawn before the mode is set.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 按要求的宽高采样解码本地图片(参数是文件路径)
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// This first pass only fills outWidth and outHeight and returns no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 按 reqWidth x reqHeight 采样解码，再居中裁剪缩放为 outWidth x outHeight
	 */
	public static Bitmap decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight,
			int outWidth, int outHeight) {
		Bitmap bitmap = decodeSampledBitmapFromResource(path, reqWidth, reqHeight);
		if (bitmap == null) {
			return null;
		}
		// OPTIONS_RECYCLE_INPUT frees the sampled bitmap once the crop is made.
		return ThumbnailUtils.extractThumbnail(bitmap, outWidth, outHeight,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}

	/**
	 * The largest power of two that keeps both sides at least the requested size.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int halfHeight = height / 2;
			final int halfWidth = width / 2;
			// Example: 4000x3000 asked for 1000x750 gives halves of 2000 and 1500; sizes 1 and 2
			// both pass, so the loop stops at 4.
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	/**
	 * 取视频的一帧保存为 jpg(拍照目录下)，返回图片路径；失败返回 null
	 */
	public static String getVideoThumbnail(String videoPath, Context context) {
		// Returns null before any folder or file is created when no frame can be read.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
		if (bitmap == null) {
			return null;
		}
		File dir = new File(Constants.CAMERAIMG);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// A random UUID name stops repeated calls from overwriting earlier thumbnails.
		File file = new File(dir, UUID.randomUUID().toString() + ".jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (IOException e) {
			return null;
		} finally {
			if (out != null) {
				try {
					// A second close after the one in try is allowed, and any error it raises is
					// dropped.
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
		return file.getAbsolutePath();
	}
}
