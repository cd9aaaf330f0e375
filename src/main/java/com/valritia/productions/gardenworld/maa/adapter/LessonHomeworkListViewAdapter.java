/*
 * Binds a list of homework entries to rows showing sender, date, subject, text, an optional audio
 * icon and zero, one or several images, and plays one entry's audio at a time. getView fills a
 * recycled row through ViewHolder and attaches ListViewButtonOnClickListener to the single image
 * and the audio icon. A click on the icon runs startAudio or stopAudio, which share the
 * mediaPlayer, animationThread and the static audioPlayingLock flag. animationWidget and
 * AnimationThread cycle the icon through three bitmaps while audio plays, and stopAudio puts the
 * icon back to its resting frame.
 */
package com.valritia.productions.gardenworld.maa.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.LessonHomeworkEntity;
import com.valritia.productions.gardenworld.maa.ui.LessonHomeworkActivity;
import com.valritia.productions.gardenworld.maa.ui.ShowImageViewOne;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 课后作业列表适配器（图文、音频）
 */
public class LessonHomeworkListViewAdapter extends BaseAdapter {
	private Context context;
	private int layoutResId;
	/**
	 * Animation frame counter shared by AnimationThread and the animation handler, guarded by
	 * synchronizing on this adapter; it runs 1, 2, 3 and is reset to 1 after frame 3 is shown.
	 */
	private int counting;
	private AnimationThread animationThread = null;
	/**
	 * True means nothing is playing. It is static, so every instance of this adapter sees the same
	 * value, while mediaPlayer stays per instance.
	 */
	private static boolean audioPlayingLock = true; // 播放权限锁
	private MediaPlayer mediaPlayer;
	private LessonHomeworkActivity activity;
	private List<LessonHomeworkEntity> listViewData = new ArrayList<LessonHomeworkEntity>();
	/**
	 * List position of the entry whose audio was last started or toggled; -1 until the first audio
	 * click.
	 */
	private int oldPosition = -1;

	// 下载图片
	private int width, height;
	protected ImageLoader imageLoader;
	private DisplayImageOptions contentOptions;
	private Handler mHandler;
	/**
	 * The three icon frames are decoded once in the constructor and reused by every row and every
	 * animation.
	 */
	final Bitmap voiceBitmap;
	final Bitmap voiceBitmap1;
	final Bitmap voiceBitmap2;

	/**
	 * width and height are read once from the activity, so image sizes in rows are fixed for the
	 * life of the adapter.
	 */
	public LessonHomeworkListViewAdapter(Context context, int layoutResId,
			LessonHomeworkActivity activity, BaseApplication app,
			Handler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
		this.layoutResId = layoutResId;
		this.activity = activity;
		this.width = activity.getWidth();
		this.height = activity.getHeight();
		this.imageLoader = activity.getImageLoader();
		// 显示图片的配置
		contentOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaulting).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		this.voiceBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.audio_voice);
		this.voiceBitmap1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.audio_voice1);
		this.voiceBitmap2 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.audio_voice2);

	}

	/**
	 * override methods start
	 */

	public int getCount() {
		return listViewData.size();
	}

	/**
	 * Throws IndexOutOfBoundsException for a position outside the list, as List.get does.
	 */
	public Object getItem(int position) {
		return listViewData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * 增加model
	 * 
	 * @param lessonHomeworkEntity
	 */
	public void addModel(LessonHomeworkEntity lessonHomeworkEntity) {
		// Only appends; the caller must call notifyDataSetChanged for the list view to show the
		// new entry.
		this.listViewData.add(lessonHomeworkEntity);
	}

	/**
	 * 获取数据源
	 * 
	 * @return
	 */
	public List<LessonHomeworkEntity> getListViewData() {
		// Returns the live backing list, so changes made by the caller change what the adapter
		// shows.
		return listViewData;
	}

	/**
	 * Inflates and caches the child views only when no recycled row is passed in; otherwise it
	 * reuses the ViewHolder stored in the view's tag and overwrites every field, so nothing from
	 * the previous entry survives.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewItemHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutResId,
					null);
			viewItemHolder = new ViewHolder();
			viewItemHolder.gvMuchimg = (UnSlideGridView) convertView
					.findViewById(R.id.gvMuchimg);
			viewItemHolder.imgSingle = (ImageView) convertView
					.findViewById(R.id.imgSingle);
			viewItemHolder.tvSender = (TextView) convertView
					.findViewById(R.id.tvSender);
			viewItemHolder.tvDate = (TextView) convertView
					.findViewById(R.id.tvDate);
			viewItemHolder.tvContent = (TextView) convertView
					.findViewById(R.id.tvContent);
			viewItemHolder.ivAudio = (ImageView) convertView
					.findViewById(R.id.ivAudio);
			viewItemHolder.tvSubject = (TextView) convertView
					.findViewById(R.id.tvSubject);
			convertView.setTag(viewItemHolder);
		} else {
			viewItemHolder = (ViewHolder) convertView.getTag();
		}
		LessonHomeworkEntity lessonHomeworkEntity = listViewData.get(position);
		viewItemHolder.tvSender.setText(lessonHomeworkEntity.getEmpName()
				+ "\t\t" + lessonHomeworkEntity.getGcName());
		viewItemHolder.tvDate.setText(lessonHomeworkEntity.getHomework_date());
		viewItemHolder.tvSubject.setText(lessonHomeworkEntity
				.getHomework_subject());
		viewItemHolder.tvContent.setText(lessonHomeworkEntity
				.getHomework_content());
		// The audio icon is shown only for a non-null, non-empty audio path; a hidden icon cannot
		// be clicked.
		if (lessonHomeworkEntity.getAudio() != null
				&& !"".equals(lessonHomeworkEntity.getAudio())) {
			viewItemHolder.ivAudio.setVisibility(View.VISIBLE);
		} else {
			viewItemHolder.ivAudio.setVisibility(View.GONE);
		}
		// 设置图片，如果只有一张就设置为单图，其他设置为多图
		if (!StringUtils.isEmpty(lessonHomeworkEntity.getUrl())) {
			// The url field is a comma-separated list; one item selects the single-image layout,
			// more select the grid. For example "a.jpg,b.jpg" gives two grid cells.
			final String[] imgs = lessonHomeworkEntity.getUrl().split(",");
			if (imgs.length == 1) {
				// 单图
				viewItemHolder.imgSingle.setVisibility(View.VISIBLE);
				viewItemHolder.gvMuchimg.setVisibility(View.GONE);
				// Starts as a square of half the screen width and is resized in onLoadingComplete
				// once the real bitmap shape is known.
				LinearLayout.LayoutParams paramsImgSingle = new LinearLayout.LayoutParams(
						width / 2, width / 2);
				viewItemHolder.imgSingle.setLayoutParams(paramsImgSingle);
				final ViewHolder holder1 = viewItemHolder;
				// The single image is loaded with the DOWNLOAD_VIDEO prefix, while grid images use
				// DOWNLOAD_IMG.
				imageLoader.displayImage(UrlConstants.DOWNLOAD_VIDEO
						+ lessonHomeworkEntity.getUrl(),
						viewItemHolder.imgSingle, contentOptions,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								int bitWidth = loadedImage.getWidth();
								int bitHeight = loadedImage.getHeight();
								// With width 1080, a portrait bitmap gets 540 by 864 (1080/5*4,
								// integer division), a landscape bitmap gets 972 by 540, and a
								// square one keeps 540 by 540.
								if (bitWidth < bitHeight) {
									LinearLayout.LayoutParams paramsImgSingle = new LinearLayout.LayoutParams(
											width / 2, width / 5 * 4);
									holder1.imgSingle
											.setLayoutParams(paramsImgSingle);
									holder1.imgSingle.setImageBitmap(loadedImage);
								} else if (bitWidth > bitHeight) {
									LinearLayout.LayoutParams paramsImgSingleWide = new LinearLayout.LayoutParams(
											width * 9 / 10, width / 2);
									holder1.imgSingle
											.setLayoutParams(paramsImgSingleWide);
									holder1.imgSingle.setImageBitmap(loadedImage);
								} else {
									holder1.imgSingle.setImageBitmap(loadedImage);
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});
			} else {
				// 多图
				viewItemHolder.imgSingle.setVisibility(View.GONE);
				viewItemHolder.gvMuchimg.setVisibility(View.VISIBLE);
				// A new grid adapter is built on every bind and captures this row's imgs array, so
				// a recycled row never shows the previous entry's images.
				viewItemHolder.gvMuchimg.setAdapter(new BaseAdapter() {
					class Holder {
						ImageView imgContentItem;
						int position;
					}

					@Override
					public View getView(final int itemPosition, View convertView, ViewGroup parent) {
						final Holder holder;
						if (convertView == null) {
							convertView = LayoutInflater.from(activity)
									.inflate(
											R.layout.friendcircle_cotent_much_img,
											parent, false);
							holder = new Holder();
							holder.imgContentItem = (ImageView) convertView
									.findViewById(R.id.imageView1);
							// Each grid cell is a third of the screen width wide and a quarter
							// high, for example 360 by 270 at width 1080.
							FrameLayout.LayoutParams paramsItemImg = new FrameLayout.LayoutParams(
									width / 3, width / 4);
							holder.imgContentItem.setLayoutParams(paramsItemImg);
							// The listener is attached once per inflated cell and reads
							// holder.position when clicked, so it opens the viewer at the cell's
							// current index even after the cell is recycled.
							holder.imgContentItem
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											Intent intent = new Intent(context,
													ShowImageViewOne.class);
											intent.putExtra("index",
													holder.position);
											Bundle bundle = new Bundle();
											ArrayList<String> lsUrl = new ArrayList<String>();
											try {
												// Passes every image of the entry with the
												// DOWNLOAD_IMG prefix, so the viewer can page
												// through all of them starting at the clicked index.
												for (int i = 0; i < imgs.length; i++) {
													lsUrl.add(UrlConstants.DOWNLOAD_IMG
															+ imgs[i]);
												}
												bundle.putStringArrayList(
														"lsUrl", lsUrl);
												intent.putExtras(bundle);
												context.startActivity(intent);
											} catch (IndexOutOfBoundsException e) {
												CommonTools
														.showShortToast(context,
																"图片加载错误001，请刷新");
											} catch (NullPointerException e) {
												CommonTools
														.showShortToast(context,
																"图片加载错误002，请刷新");
											}
										}
									});
							convertView.setTag(holder);
						} else {
							holder = (Holder) convertView.getTag();
						}
						// Updated on every bind, because a recycled cell keeps its old holder and
						// listener.
						holder.position = itemPosition;
						// An index past the end of imgs or a loader exception is swallowed, which
						// leaves the cell with its previous or loading image.
						try {
							final Holder holder2 = holder;
							imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG
									+ imgs[itemPosition],
									holder.imgContentItem, contentOptions,
									new ImageLoadingListener() {
										@Override
										public void onLoadingStarted(
												String imageUri, View view) {
										}

										@Override
										public void onLoadingFailed(
												String imageUri, View view,
												FailReason failReason) {
										}

										@Override
										public void onLoadingComplete(
												String imageUri, View view,
												Bitmap loadedImage) {
											holder2.imgContentItem
													.setImageBitmap(loadedImage);
										}

										@Override
										public void onLoadingCancelled(
												String imageUri, View view) {
										}
									});
						} catch (Exception e) {

						}
						return convertView;
					}

					@Override
					public long getItemId(int arg0) {
						return 0;
					}

					@Override
					public Object getItem(int arg0) {
						return null;
					}

					@Override
					public int getCount() {
						// The grid has exactly as many cells as comma-separated URLs.
						return imgs.length;
					}
				});
			}
		} else {
			// With no url, both image views are hidden, so rows reused from image entries do not
			// keep stale pictures.
			viewItemHolder.imgSingle.setVisibility(View.GONE);
			viewItemHolder.gvMuchimg.setVisibility(View.GONE);
		}

		// 为单个图片设置点击事件
		viewItemHolder.imgSingle
				.setOnClickListener(new ListViewButtonOnClickListener(position,
						convertView));
		// 为音频设置点击事件
		viewItemHolder.ivAudio
				.setOnClickListener(new ListViewButtonOnClickListener(position,
						convertView));
		// Both click listeners are replaced on every bind, so they always point at the current
		// position and the current row view.
		return convertView;
	}

	class ListViewButtonOnClickListener implements View.OnClickListener {
		private final int position;
		private View currentView;
		private LessonHomeworkEntity lessonHomeworkEntity;

		public ListViewButtonOnClickListener(int position, View currentView) {
			super();
			this.position = position;
			this.currentView = currentView;
			// The entry is fetched once, when getView binds the row; a later change to the list
			// does not change what this listener plays or shows.
			this.lessonHomeworkEntity = listViewData.get(position);
		}

		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.ivAudio:
				ImageView imgAudio = (ImageView) currentView
						.findViewById(R.id.ivAudio);
				// With nothing playing, a click starts this entry. While audio plays, the current
				// playback is stopped first; the entry is restarted only if the click came from a
				// different position. Clicking the same row again therefore works as a stop
				// toggle, and clicking row 2 while row 1 plays switches playback to row 2.
				if (audioPlayingLock) {
					startAudio(context, UrlConstants.DOWNLOAD_VIDEO
							+ lessonHomeworkEntity.getAudio(), imgAudio, false);
					oldPosition = position;
				} else {
					stopAudio(imgAudio);
					if (oldPosition != position) {
						startAudio(context, UrlConstants.DOWNLOAD_VIDEO
								+ lessonHomeworkEntity.getAudio(), imgAudio,
								false);
					}
					oldPosition = position;
				}
				break;
			case R.id.imgSingle:
				// Opens the viewer on a one-item list at index 0, using the same DOWNLOAD_VIDEO
				// prefix as the thumbnail.
				Intent intent = new Intent(context, ShowImageViewOne.class);
				intent.putExtra("index", 0);
				Bundle bundle = new Bundle();
				ArrayList<String> lsUrl = new ArrayList<String>();
				try {
					lsUrl.add(UrlConstants.DOWNLOAD_VIDEO
							+ lessonHomeworkEntity.getUrl());
					bundle.putStringArrayList("lsUrl", lsUrl);
					intent.putExtras(bundle);
					context.startActivity(intent);
				} catch (IndexOutOfBoundsException e) {
					CommonTools.showShortToast(context, "图片加载错误001，请刷新");
				} catch (NullPointerException e) {
					CommonTools.showShortToast(context, "图片加载错误002，请刷新");
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * viewholder
	 * 
	 */
	private class ViewHolder {
		TextView tvSender, tvDate, tvContent, tvSubject;
		ImageView imgSingle, ivAudio;
		UnSlideGridView gvMuchimg;
	}

	/**
	 * 启动播放
	 * 
	 * @param context
	 * @param audioPathString
	 *            音频播放地址或者全路径
	 * @param imgAudio
	 *            音频播放时的动画的imageview
	 * @param isLocal
	 *            是否是本地存储的音频
	 */
	public void startAudio(Context context, String audioPathString,
			final ImageView imgAudio, boolean isLocal) {
		// The lock is cleared and the animation started before any data source is set, so each
		// early return below goes through stopAudio to undo both and restore the icon.
		audioPlayingLock = false;
		animationWidget(imgAudio);
		mediaPlayer = new MediaPlayer();
		if (isLocal) {
			// 如果播放本地文件 什么都不用做，直接播放
			try {
				mediaPlayer.setDataSource(audioPathString);
				mediaPlayer.prepareAsync();
			} catch (IllegalArgumentException | SecurityException
					| IllegalStateException | IOException e) {
				stopAudio(imgAudio);
				return;
			}
		} else {
			try {
				// For remote audio, a missing network shows a toast and aborts before the player
				// touches the URL.
				if (!NetworkUtils.isNetworkAvailable(BaseApplication
						.getInstance())) {
					CommonTools.showShortToast(context, "未打开网络链接");
					stopAudio(imgAudio);
					return;
				}
				mediaPlayer.setDataSource(context, Uri.parse(audioPathString));
				mediaPlayer.prepareAsync();// 准备异步
			} catch (IllegalArgumentException | SecurityException
					| IllegalStateException | IOException e) {
				stopAudio(imgAudio);
				return;
			}
		}
		// Playback begins only in onPrepared, after prepareAsync finishes off the calling thread;
		// completion and errors both end in stopAudio.
		try {
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							mediaPlayer.start();
						}
					});
			// 停止播放时
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							stopAudio(imgAudio);
						}
					});
			mediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							stopAudio(imgAudio);
							// Returning false from onError makes MediaPlayer also call
							// onCompletion, so stopAudio can run twice; the second call finds
							// mediaPlayer already null and only resets the icon again.
							return false;
						}
					});
		} catch (IllegalArgumentException | SecurityException
				| IllegalStateException e) {
			stopAudio(imgAudio);
		}
	}

	/**
	 * 音频播放动画
	 * 
	 * @param imgView
	 */
	public void animationWidget(final ImageView imgView) {
		// The no-argument Handler binds to the calling thread's looper, so this must be called on
		// the UI thread (here it comes from a click) for the bitmap updates to run there.
		counting = 1;
		// //////////////////////////启用音频播放过程中的动画 开始
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// arg1 picks the frame: 1 and 2 show the animated bitmaps and 3 shows the resting
				// bitmap; any other value changes nothing.
				switch (msg.arg1) {
				case 1:
					imgView.setImageBitmap(voiceBitmap1);
					break;
				case 2:
					imgView.setImageBitmap(voiceBitmap2);
					break;
				case 3:
					imgView.setImageBitmap(voiceBitmap);
					break;
				}
				// Resetting the counter after frame 3 makes the thread's next message start the
				// cycle at 1 again.
				if (msg.arg1 == 3) {
					synchronized (LessonHomeworkListViewAdapter.this) {
						counting = 1;
					}
				}
			}
		};

		// Only the latest thread is kept in animationThread; stopAudio stops it through its
		// running flag.
		animationThread = new AnimationThread(handler);
		animationThread.start();
		// //////////////////////////启用音频播放过程中的动画 停止
	}

	/**
	 * 停止音频播放
	 * 
	 * @param imgAudio
	 *            ：动画设置显示到的imageview控件
	 */
	public void stopAudio(ImageView imgAudio) {
		// reset then release frees the player, and setting the field to null makes repeated calls
		// harmless.
		if (mediaPlayer != null) {
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (animationThread != null) {
			animationThread.setRunning(false);
			animationThread = null;
		}
		// Re-opens the lock so the next audio click starts playback instead of stopping it.
		audioPlayingLock = true;
		if (imgAudio != null) {
			imgAudio.setImageBitmap(voiceBitmap);
		}
	}

	/**
	 * Posts the current frame number to the handler every 500 ms until running is cleared;
	 * stopping is cooperative, so at most one more message can arrive after setRunning(false).
	 */
	class AnimationThread extends Thread {
		private Handler handler;
		private volatile boolean running = true;

		public AnimationThread(Handler handler) {
			this.handler = handler;
		}

		@Override
		public void run() {
			// running is volatile, so a false value written by stopAudio on another thread is seen
			// on the next loop check.
			while (running) {
				Message msg = new Message();
				synchronized (LessonHomeworkListViewAdapter.this) {
					msg.arg1 = counting;
					handler.sendMessage(msg);
					counting++;
				}
				try {
					// An interrupt only logs and the loop continues; the thread ends only through
					// setRunning(false).
					sleep(500L);
				} catch (InterruptedException ex) {
					Log.e("MessageDialog", ex.getMessage());
				}
			}
		}

		public void setRunning(boolean running) {
			this.running = running;
		}
	}

	/**
	 * 清空数据
	 */
	public void clear() {
		// Only empties the list; the caller must notify the list view.
		listViewData.clear();
	}

	/**
	 * 静态方法-清除换行符，转成全角，去掉空白，把空格转成全角
	 * 
	 * @param src
	 * @return
	 */
	public static String ToDBC(String src) {
		// Turns line breaks into the full-width two-character mark "＼ｎ", deletes all ASCII spaces,
		// and shifts printable ASCII to full-width forms. For example "a b\r\nc" becomes "ab\nc"
		// after the first three steps, then "ａｂ＼ｎｃ". A null src throws NullPointerException.
		src = src.replace("\r\n", "\n");
		src = src.replace("\n", "＼ｎ");
		src = src.replace(" ", "");
		src = src.replace("  ", "");
		char[] c = src.toCharArray();
		for (int i = 0; i < c.length; i++) {
			// 12288 is the ideographic (full-width) space character.
			if (c[i] == 32) {
				c[i] = (char) 12288;
				continue;
			}
			// Printable ASCII characters (33 to 126) move into the full-width block by adding
			// 65248. For example, 'A' (65) becomes 65313, which is 'Ａ'.
			if (c[i] > 32 && c[i] < 127)
				c[i] = (char) (c[i] + 65248);
		}
		return new String(c);
	}
}
