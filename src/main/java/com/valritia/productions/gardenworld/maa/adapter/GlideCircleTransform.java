/*
 * Glide bitmap transformation that crops each decoded image to a circle through
 * ImageTool.transformCircle.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.valritia.productions.gardenworld.maa.image.ImageTool;

/**
 * Glide圆形图片（头像）
 */
public class GlideCircleTransform extends BitmapTransformation {
	public GlideCircleTransform(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		// The pool and the target size go unused; the result is whatever ImageTool returns for the
		// whole source bitmap.
		return ImageTool.transformCircle(toTransform);
	}

	@Override
	public String getId() {
		// The class name serves as the cache key, so every instance counts as the same
		// transformation.
		return getClass().getName();
	}
}
