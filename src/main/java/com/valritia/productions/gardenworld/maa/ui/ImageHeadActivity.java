/*
 * Lets the user pick a new avatar from images on the device, either for the signed-in user or,
 * when the "flag" extra is non-empty, for a child named by the child_id and ou_id extras. initView
 * shows the current avatar as a circle, fills a grid with local image paths and wires the OK
 * button. A grid tap goes through mHandler as arg1 1, which sets newHeadPath and previews it. OK
 * uploads that file with the session id through HeadMultiPost or ChildHeadMultiPost, and both are
 * given mHandler. In mHandler, arg1 2 stores the result on the user or child and returns the path,
 * and arg1 3 reports failure.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.components.ChildHeadMultiPost;
import com.valritia.productions.gardenworld.maa.components.HeadMultiPost;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.ImgCheckModel;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.image.ImageUtils;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

public class ImageHeadActivity extends BaseActivity {

	private GridView headgrally;
	private ArrayList<String> locallist;
	/**
	 * Media query result from ImageUtils; locallist is derived from it, and the grid and the
	 * handler both index locallist by position.
	 */
	private HashMap<Integer, ImgCheckModel> mediaImage;
	/**
	 * newHeadPath is set by the arg1 1 branch of mHandler and is the path that gets uploaded and
	 * returned to the caller.
	 */
	private String newHeadPath, oldHeadPath;
	/**
	 * A non-empty flag selects child mode; childId and ouId are read only in that mode and are
	 * sent with the child upload.
	 */
	private String ouId, childId, flag;
	private Button btnOk;
	private ImageView ivNewHead, ivOldHead;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagehead);
		findViewById();
		initView();
	}

	// 返回上一页
	public void onBackBtn(View v) {

		AppManager.getInstance().killActivity(ImageHeadActivity.this);
	}

	// 初始化组件
	@Override
	protected void findViewById() {
		headgrally = (GridView) findViewById(R.id.gridView1);
		ivNewHead = (ImageView) findViewById(R.id.ivNewHead);
		ivOldHead = (ImageView) findViewById(R.id.ivOldHead);
		btnOk = (Button) findViewById(R.id.btnOk);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

	}

	// 初始化数据
	@Override
	protected void initView() {
		flag = getIntent().getStringExtra("flag");
		// In child mode the old avatar comes from the child_img extra; otherwise it comes from the
		// user image held by baseApplication. Both are appended to UrlConstants.DOWNLOAD_IMG.
		if (!StringUtils.isEmpty(flag)) {
			childId = getIntent().getStringExtra("child_id");
			ouId = getIntent().getStringExtra("ou_id");
			imageLoader.displayImage(
					UrlConstants.DOWNLOAD_IMG
							+ getIntent().getStringExtra("child_img"),
					ivOldHead, new ImageLoadingListener() {
						// Start, failure and cancel all show the default head, so the old-avatar
						// slot is never blank; only a completed load replaces it with a circular
						// crop.
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							ivOldHead.setImageResource(R.drawable.defult_head);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							ivOldHead.setImageResource(R.drawable.defult_head);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							ivOldHead.setImageBitmap(ImageTool
									.transformCircle(loadedImage));
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							ivOldHead.setImageResource(R.drawable.defult_head);
						}
					});
		} else {
			imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG
					+ baseApplication.getUserImg(), ivOldHead,
					new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							ivOldHead.setImageResource(R.drawable.defult_head);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							ivOldHead.setImageResource(R.drawable.defult_head);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							ivOldHead.setImageBitmap(ImageTool
									.transformCircle(loadedImage));
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							ivOldHead.setImageResource(R.drawable.defult_head);
						}
					});
		}

		tvTitle.setText("本地图片");

		// The grid is filled from the device's media images; a null locallist gives the adapter a
		// count of 0.
		mediaImage = ImageUtils.getMediaImage(this);
		locallist = ImageUtils.toListStringImagePath(mediaImage);

		headgrally.setAdapter(new MyGridViewAdapter());
		// Both false flags keep the loader running while the grid scrolls and flings.
		headgrally.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), false, false));

		ivNewHead.setImageResource(R.drawable.defult_head);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks count only while the button is on screen; OnPhotoClick makes it visible
				// and enabled on a grid tap.
				if (btnOk.isShown()) {
					// Two guards come before the upload: no selection yet, or a selection equal to
					// oldHeadPath, which is compared only when oldHeadPath is non-empty. Either
					// guard shows a toast and sends nothing.
					if (StringUtils.isEmpty(newHeadPath)) {
						CommonTools.showShortToast(ImageHeadActivity.this,
								"亲，请先选择一个头像");
					} else if (!StringUtils.isEmpty(oldHeadPath)
							&& newHeadPath.equals(oldHeadPath)) {
						CommonTools.showShortToast(ImageHeadActivity.this,
								"亲，你目前就是这个头像");
					} else {
						// The progress dialog stays up until mHandler gets a result: arg1 3
						// dismisses it, and arg1 2 closes the activity.
						showProgressDialog();
						HashMap<String, String> dataMap = new HashMap<String, String>();
						ArrayList<String> resLists = new ArrayList<String>();
						dataMap.put("s_id", baseApplication.getSessionId());
						// A single-file list, so only the chosen image is uploaded, with the
						// session id sent as s_id.
						resLists.add(newHeadPath);
						if (StringUtils.isEmpty(flag)) {
							HeadMultiPost post = new HeadMultiPost(resLists,
									dataMap, mHandler);
							// Each click builds its own cached thread pool to run the task; the
							// empty String array is the task's varargs parameter.
							post.executeOnExecutor(
									Executors.newCachedThreadPool(), new String[0]);
						} else {
							// Child mode adds child_id and ou_id, so the upload goes through
							// ChildHeadMultiPost with the child's identifiers instead of
							// HeadMultiPost.
							dataMap.put("child_id", childId);
							dataMap.put("ou_id", ouId);
							ChildHeadMultiPost post = new ChildHeadMultiPost(
									resLists, dataMap, mHandler);
							post.executeOnExecutor(
									Executors.newCachedThreadPool(), new String[0]);
						}

					}
				}
			}
		});
	}

	/**
	 * Grid adapter over locallist: it shows each entry through Universal Image Loader and turns
	 * taps into arg1 1 messages carrying the position.
	 */
	class MyGridViewAdapter extends BaseAdapter {

		int index = -1;

		List<View> holderlist = new ArrayList<View>();

		ImageLoader imageLoader;
		DisplayImageOptions options;

		public MyGridViewAdapter() {
			// Initializes the global ImageLoader singleton with the default configuration; the
			// options show a placeholder while loading and cache in memory and on disk.
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(ImageHeadActivity.this));
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.defaulting)
					.cacheInMemory(true).cacheOnDisk(true)
					.considerExifParams(true)
					.bitmapConfig(Bitmap.Config.ARGB_8888).build();
		}

		@Override
		public int getCount() {
			return locallist == null ? 0 : locallist.size();
		}

		@Override
		public Object getItem(int position) {
			return locallist == null ? null : locallist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setIndex(int i) {
			index = i;
		}

		class OnPhotoClick implements View.OnClickListener {
			int position;

			public OnPhotoClick(int position) {
				this.position = position;
			}

			@Override
			public void onClick(View v) {
				if (!btnOk.isShown()) {
					btnOk.setVisibility(View.VISIBLE);
					btnOk.setEnabled(true);
				}
				// The position is handed to mHandler rather than handled here; the decode and
				// preview then run in handleMessage.
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = position;
				mHandler.sendMessage(msg);
			}

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ImageHeadActivity.this)
						.inflate(R.layout.imgsitem, parent, false);
				holder = new Holder();
				holder.imageView = ((ImageView) convertView
						.findViewById(R.id.imageView1));
				holder.checkBox = ((CheckBox) convertView
						.findViewById(R.id.checkBox1));
				convertView.setTag(holder);
				// The checkbox from the item layout is hidden because this screen picks a single
				// image.
				holder.checkBox.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// Any exception while binding a cell is printed and swallowed, leaving the cell as it
			// was inflated or recycled.
			try {
				// The listener is set again on every bind, reused views included, so a recycled
				// cell reports its current position rather than the one it was created for.
				convertView.setOnClickListener(new OnPhotoClick(position));
				imageLoader.displayImage(locallist.get(position),
						holder.imageView, options);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return convertView;
		}

		class Holder {
			ImageView imageView;
			CheckBox checkBox;
		}

	}

	/**
	 * Created in a field initializer, so it is bound to the thread that builds the activity. arg1
	 * picks the action: 1 is a grid pick, 2 an upload success and 3 an upload failure.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// 显示本地图片选择的头像
			if (msg.arg1 == 1) {
				// Keeps the segment after the first ':' of the list entry, so each entry must
				// contain one; for example "a:b" and "a:b:c" both give "b".
				newHeadPath = locallist.get((Integer) msg.obj).split(":")[1];
				// Decodes at about a third of the height field in each dimension, then scales to a
				// square a quarter of width. With height 1920 and width 1080 the decode target is
				// 640 and the preview is 270×270 before the circle crop.
				Bitmap bitmap = ImageTool.decodeSampledBitmapFromResource(
						newHeadPath, height / 3, height / 3);
				bitmap = Bitmap.createScaledBitmap(bitmap, width / 4,
						width / 4, true);
				bitmap = ImageTool.transformCircle(bitmap);
				ivNewHead.setImageBitmap(bitmap);
			}

			// 选择本地图片作为头像设置
			if (msg.arg1 == 2) {

				if (StringUtils.isEmpty(flag)) {
					// obj is cast to String here; it becomes the stored user image, or the child's
					// image when flag is set.
					baseApplication.setUserImg((String) msg.obj);
				} else {
					baseApplication.getChild(childId).setChildImg(
							(String) msg.obj);
				}
				// The caller gets the local path of the picked file under "img", not the value
				// carried in obj.
				Intent intent = getIntent();
				intent.putExtra("img", newHeadPath);
				setResult(RESULT_OK, intent);
				AppManager.getInstance().killActivity(ImageHeadActivity.this);
			}

			if (msg.arg1 == 3) {
				// Only this branch dismisses the progress dialog; the screen stays open so the
				// user can try again.
				dismissProgressDialog();
				CommonTools.showShortToast(ImageHeadActivity.this, "头像设置失败，请稍后重试！");
			}
		}
	};
}
