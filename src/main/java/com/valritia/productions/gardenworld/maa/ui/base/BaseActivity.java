package com.valritia.productions.gardenworld.maa.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.dialog.FlippingLoadingDialog;
import com.valritia.productions.gardenworld.maa.ui.LoginActivity;
import com.valritia.productions.gardenworld.maa.ui.PersonInfoActivity;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;

/**
 * Activity 基类
 * onCreate 只准备公共字段(baseApplication、imageLoader、图片配置、屏幕宽高)并登记到 AppManager。
 * 子类在 setContentView 之后自己调用 findViewById() 和 initView()，这里不调用。
 */
public abstract class BaseActivity extends Activity {

	protected BaseApplication baseApplication;
	protected ImageLoader imageLoader;
	// 内容图片配置
	protected DisplayImageOptions options;
	// 头像图片配置
	protected DisplayImageOptions headOptions;
	// 屏幕宽高(像素)
	protected int width;
	protected int height;

	private FlippingLoadingDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseApplication = (BaseApplication) getApplication();
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defaulting)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		headOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.defult_head)
				.showImageForEmptyUri(R.drawable.defult_head)
				.showImageOnFail(R.drawable.defult_head)
				.cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels; // 屏幕宽度（像素）
		height = metric.heightPixels; // 屏幕高度（像素）
		Constants.SCREEN_DENSITY = metric.density;
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Finished screens leave the stack, so killTopActivity always reaches the visible one.
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Returns a plain View, as on the platform versions this code was written for. With the
	 * generic form, calls such as showAtLocation(findViewById(id), ...) are ambiguous.
	 */
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	/**
	 * 查找控件，子类在 setContentView 之后调用
	 */
	protected abstract void findViewById();

	/**
	 * 初始化控件与数据，子类在 findViewById() 之后调用
	 */
	protected abstract void initView();

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * 刷新选项卡：只有当前选项卡处于选中状态
	 */
	public void updateTab(TabHost tabHost) {
		TabWidget tabWidget = tabHost.getTabWidget();
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).setSelected(i == tabHost.getCurrentTab());
		}
	}

	public void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	/**
	 * extras 可以为 null
	 */
	public void openActivity(Class<?> cls, Bundle extras) {
		Intent intent = new Intent(this, cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		startActivity(intent);
	}

	public void showProgressDialog() {
		showProgressDialog("数据处理中.	.	.");
	}

	/**
	 * Does nothing while a dialog is already showing, so repeated calls do not stack dialogs.
	 */
	public void showProgressDialog(String message) {
		if (progressDialog != null && progressDialog.isShowing()) {
			return;
		}
		progressDialog = new FlippingLoadingDialog(this, message);
		progressDialog.show();
	}

	/**
	 * Safe to call when no dialog is showing.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 用户已登陆：有 sessionId
	 */
	public boolean isLogin() {
		return !StringUtils.isEmpty(baseApplication.getSessionId());
	}

	/**
	 * 个人信息：已登陆进入个人信息，否则进入登陆
	 */
	public void onPersonalButtonClick(View v) {
		if (isLogin()) {
			openActivity(PersonInfoActivity.class);
		} else {
			openActivity(LoginActivity.class);
		}
	}
}
