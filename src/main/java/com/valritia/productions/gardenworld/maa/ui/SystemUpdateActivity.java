/*
 * Shows an update prompt built from the launching intent's extras, records whether future update
 * prompts are wanted, and on confirm downloads the package file on a background thread. The
 * download reports its progress to the main-thread handler as messages whose arg1 selects the
 * action: bar maximum, bytes so far, percent label, install, or failure. A finished download is
 * installed only if its package name and signature set equal the running app's. The state field is
 * shared by the click handler, the worker thread and the handler; while it is 0 both buttons are
 * ignored.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.FileUtil;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class SystemUpdateActivity extends BaseActivity implements View.OnClickListener {
	public static final String URL = "down_url";
	private String version;
	private String content;
	private String app_name;
	private String down_url;
	private String updateTime;
	private CheckBox cbNowarn;
	private TextView tvVersion;
	private TextView tvDate;
	private TextView tvContent;
	private TextView tvProgress;
	private ProgressBar pbUpdate;
	private Button btnCancel;
	private Button btnConfirm;
	/**
	 * Only onClick, the worker thread and the handler change this; the buttons test it for 0 to
	 * block closing or restarting during a download.
	 */
	private int state = -2;// -2:提示点亮,-1下载失败,0正在下载,1下载完成
	/**
	 * 超时时间, 10秒
	 */
	private static final int TIMEOUT = 10 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_update);
		// Must run before initView, which writes the intent's values into these views.
		this.findViewById();
		this.initView();
	}

	/**
	 * 初始化布局
	 */
	@Override
	protected void findViewById() {
		tvVersion = (TextView) this.findViewById(R.id.tvVersion);
		tvDate = (TextView) this.findViewById(R.id.tvDate);
		tvContent = (TextView) this.findViewById(R.id.tvContent);
		tvProgress = (TextView) this.findViewById(R.id.tvProgress);
		pbUpdate = (ProgressBar) this.findViewById(R.id.pbUpdate);
		cbNowarn = (CheckBox) this.findViewById(R.id.cbNowarn);
		btnCancel = (Button) this.findViewById(R.id.btnCancel);
		btnConfirm = (Button) this.findViewById(R.id.btnConfirm);
	}

	/**
	 * 设置布局值
	 */
	@Override
	protected void initView() {
		state = -2;
		content = getIntent().getStringExtra("content");
		app_name = getIntent().getStringExtra("app_name");
		down_url = getIntent().getStringExtra("down_url");
		version = getIntent().getStringExtra("version");
		updateTime = getIntent().getStringExtra("updateTime");
		tvVersion.setText(version);
		tvDate.setText(updateTime);
		tvContent.setText(content);
		FileUtil.createFile(app_name);
		this.initEvents();
	}

	/**
	 * 添加事件
	 */
	protected void initEvents() {
		cbNowarn.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		btnConfirm.setOnClickListener(this);
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.cbNowarn) {
			// The preference is rewritten on every click: checked stores "0" and unchecked stores
			// "1".
			if (cbNowarn.isChecked()) {
				new SharedPreferencesUtil(getApplicationContext()).setValue("is_warn_update", "0");
			} else {
				new SharedPreferencesUtil(getApplicationContext()).setValue("is_warn_update", "1");
			}
		} else if (vId == R.id.btnCancel) {
			// Closing is allowed before a download and after a failure (-1), never while one runs.
			if (this.state != 0)
				finish();
		} else if (vId == R.id.btnConfirm) {
			if (this.state != 0) {
				// Set here on the UI thread before the worker starts, so a quick second tap cannot
				// start a second download.
				this.state = 0;
				this.createThread();
			}
		}
	}

	/**
	 * 创建线程下载更新文件
	 */
	public void createThread() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				state = 0;
				try {
					long fileSize = downloadUpdateFile(down_url, FileUtil.updateFile.toString());
					// A zero-byte body counts as failure, the same as any exception thrown by the
					// download or the check.
					if (fileSize > 0) {
						Message msg = new Message();
						// Code 4 leads to installApp and code 5 to the failure label; views are
						// only touched on the handler's thread.
						msg.arg1 = hasMatchingSignature(FileUtil.updateFile.toString()) ? 4 : 5;
						handler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.arg1 = 5;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.arg1 = 5;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 校验安装包的包名与签名是否与当前应用一致
	 */
	private boolean hasMatchingSignature(String archivePath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
			// An archive that cannot be parsed or carries no signatures is rejected before the
			// installed app is queried.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Sets make the comparison ignore order, so the same certificates in another order
			// match, while an extra or missing one fails.
			return getPackageName().equals(archive.packageName)
					&& new HashSet<Signature>(Arrays.asList(archive.signatures))
							.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 下载文件
	 * 
	 * @param down_url
	 * @param file
	 * @return
	 * @throws Exception
	 */
	public long downloadUpdateFile(String down_url, String file) throws Exception {
		int downLoadFileSize = 0;
		int temp = 5;
		int progress = 0;
		URL url = new URL(down_url);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// Read before the response code; it is -1 when the server sends no length.
		int fileSize = conn.getContentLength();
		InputStream is = null;
		OutputStream os = null;
		try {
			// Only 404 is checked here; other error codes make getInputStream throw, which also
			// ends in failure.
			if (conn.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			is = conn.getInputStream();
			// The false flag truncates any earlier file instead of appending to it.
			os = new FileOutputStream(file, false);
			byte[] buffer = new byte[1024];
			int readSize = 0;
			// 发送消息
			Message msg = new Message();
			msg.arg1 = 1;
			msg.obj = fileSize;
			handler.sendMessage(msg);
			while ((readSize = (is.read(buffer))) != -1) {
				os.write(buffer, 0, readSize);
				downLoadFileSize = downLoadFileSize + readSize;
				// 发送消息
				Message msg1 = new Message();
				msg1.arg1 = 2;
				msg1.obj = downLoadFileSize;
				handler.sendMessage(msg1);
				// Throttles the label to steps of temp (5) points, using 100L so the product
				// cannot overflow int. With fileSize 1000, the first chunk always shows "5%"; at
				// 80 bytes 8 - 5 = 3 < 5 is skipped; at 100 bytes 10 - 5 = 5 is not less than 5,
				// so "10%" is shown.
				if (progress != 0 && ((downLoadFileSize * 100L / fileSize - temp) < progress)) {
					continue;
				}
				progress = progress + temp;
				// 发送消息
				Message msg2 = new Message();
				msg2.arg1 = 3;
				msg2.obj = progress + "%";
				handler.sendMessage(msg2);
			}
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			// Nested finally closes the output even if closing the input throws.
			try {
				if (is != null) {
					is.close();
				}
			} finally {
				if (os != null) {
					os.close();
				}
			}
		}
		return downLoadFileSize;
	}

	/**
	 * 更新UI
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				pbUpdate.setMax((Integer) msg.obj);
				break;
			case 2:
				pbUpdate.setProgress((Integer) msg.obj);
				break;
			case 3:
				if (msg.obj != null) {
					tvProgress.setText((String) msg.obj);
				}
				break;
			case 4:
				// Set before installApp, which then starts the installer and finishes this
				// activity.
				state = 1;
				installApp();
				break;
			case 5:
				state = -1;
				// A failure keeps the screen open in red, and state -1 lets the user retry or
				// close.
				tvProgress.setTextColor(getResources().getColor(R.color.red));
				tvProgress.setText("更新失败");
				break;
			}
		}
	};

	/**
	 * 安装应用
	 */
	public void installApp() {
		Uri uri = Uri.fromFile(FileUtil.updateFile);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	/** 重写返回键事件 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press returns false without calling the superclass, so the default back
		// handling is not started here; repeated events fall through to super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
