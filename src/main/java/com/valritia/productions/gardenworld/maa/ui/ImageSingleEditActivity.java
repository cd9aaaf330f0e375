/*
 * Shows one image, taken from the imgMainUrl extra, in a DragImageView and returns a boolean
 * result under the isCanle extra. onCreate sets up the static loader and options before
 * findViewById and initView, which use them. A global-layout listener gives the view the usable
 * screen size. confirm returns the checkbox state, the back key returns a cancel, and an empty URL
 * returns isCanle true at once.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.image.ImageUtils;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.DragImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageSingleEditActivity extends BaseActivity {

	private DragImageView imgMain;
	private CheckBox chBox;
	private int state_height;

	/**
	 * Static, so all instances share them; each onCreate reassigns both.
	 */
	private static ImageLoader imageLoader;
	private static DisplayImageOptions options;

	private String imgMainUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagesingle_edit);
		imgMainUrl = getIntent().getStringExtra("imgMainUrl");

		// Must run before initView, which displays the image through this loader and these
		// options.
		imageLoader = ImageLoader.getInstance();
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaulting)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		imgMain = (DragImageView) findViewById(R.id.imgMain);
		imgMain.setmActivity(this);
		ViewTreeObserver viewTreeObserver = imgMain.getViewTreeObserver();
		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// state_height is reset to 0 at the end of the block, so this check always
						// passes and the size is recomputed on every layout pass.
						if (state_height == 0) {
							// 获取状况栏高度
							Rect frame = new Rect();
							getWindow().getDecorView()
									.getWindowVisibleDisplayFrame(frame);
							// The top of the visible frame is taken as the status bar height;
							// subtracting it from height gives the usable height, for example 1920
							// − 72 = 1848.
							state_height = frame.top;
							imgMain.setScreen_H(height - state_height);
							imgMain.setScreen_W(width);
							state_height = 0;
						}
					}
				});
		chBox = (CheckBox) findViewById(R.id.cBox);
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void initView() {
		// With no URL the screen shows a toast, returns RESULT_OK with isCanle true and finishes
		// without loading anything.
		if (StringUtils.isEmpty(imgMainUrl)) {
			CommonTools.showShortToast(this, "错误图片,已经删除此图片");
			Intent intent = getIntent();
			Bundle bundle = new Bundle();
			bundle.putBoolean("isCanle", true);// 放入返回值
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
		} else {
			imageLoader.displayImage(imgMainUrl, imgMain, options,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// The loaded bitmap is passed with width to
							// ImageUtils.resizeImageByWidth, and the result is set directly on the
							// view.
							loadedImage = ImageUtils.resizeImageByWidth(
									loadedImage, width);
							imgMain.setImageBitmap(loadedImage);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});
		}
	}

	// 确定删除照片
	public void confirm(View v) {
		isDelImage();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Releasing the back key returns RESULT_CANCELED with no data, so the caller gets no
			// isCanle value.
			setResult(Activity.RESULT_CANCELED, null);
			finish();
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	// 标记状况是否改变
	public void isDelImage() {
		Intent intent = getIntent();
		Bundle bundle = new Bundle();
		// isCanle is the inverse of the checkbox: checked gives false and unchecked gives true.
		bundle.putBoolean("isCanle", !chBox.isChecked());// 放入返回值
		intent.putExtras(bundle);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
}
