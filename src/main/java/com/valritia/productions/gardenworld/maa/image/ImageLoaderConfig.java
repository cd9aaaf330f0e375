/*
 * Sets up the shared ImageLoader with a three-thread pool and an unbounded disk cache in the given
 * directory.
 */
package com.valritia.productions.gardenworld.maa.image;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * ImageLoader 初始化配置
 */
public class ImageLoaderConfig {
	/**
	 * 以 cacheDir 为磁盘缓存目录初始化 ImageLoader
	 */
	public static void initImageLoader(Context context, String cacheDir) {
		File cacheFile = new File(cacheDir);
		// Creates any missing parent directories before the cache uses the folder; a folder that
		// already exists is left as it is.
		cacheFile.mkdirs();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPoolSize(3)
				.diskCache(new UnlimitedDiskCache(cacheFile))
				.build();
		ImageLoader.getInstance().init(config);
	}
}
