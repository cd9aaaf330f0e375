package com.valritia.productions.gardenworld.maa.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.valritia.productions.gardenworld.maa.entity.VideoInfo;

import java.util.List;

/**
 * 本地视频
 */
public class VideoListUtil {

	/**
	 * 在子线程中扫描本地 mp4 视频填入 list，完成后发送 what = 1、obj = list 的消息
	 */
	public static void getVideoList(final Context context, final List<VideoInfo> list,
			final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Cursor cursor = context.getContentResolver().query(
						MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA },
						MediaStore.Video.Media.MIME_TYPE + "=?", new String[] { "video/mp4" },
						MediaStore.Video.Media.DATE_MODIFIED + " desc");
				// The query gives no cursor when there is no media provider; the list then stays
				// empty.
				if (cursor != null) {
					while (cursor.moveToNext()) {
						VideoInfo info = new VideoInfo();
						info.setDisplayName(cursor.getString(0));
						info.setPath(cursor.getString(1));
						list.add(info);
					}
					cursor.close();
				}
				Message msg = new Message();
				msg.what = 1;
				msg.obj = list;
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 视频缩略图，取不到时为 null
	 */
	public static Bitmap getVideoThumbnail(String path) {
		return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
	}
}
