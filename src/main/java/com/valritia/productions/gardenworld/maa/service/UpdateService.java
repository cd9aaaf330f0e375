/*
 * Downloads an update package on a worker thread into FileUtil.updateFile and reports progress
 * through a main-looper handler that updates the MessageDialog views. Before installing is
 * allowed, it checks that the package name and signatures match the installed app. The worker
 * sends DOWN_PROGRESS messages while reading and then exactly one DOWN_OK or DOWN_ERROR. The
 * downloaded and forced fields are shared by the handler and the dialog's click listener.
 */
package com.valritia.productions.gardenworld.maa.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.common.MessageDialog;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/**
 * 后台下载更新包
 * 参数 "app_name"、"down_url"、"forced"、"content"。下载进度显示在 MessageDialog.confirmDialog2 的对话框中；
 * forced 为 1 时下载完成后点“安装”安装，否则下载完成后直接安装。
 */
public class UpdateService extends Service {

	private static final int TIMEOUT = 10 * 1000;
	private static final int DOWN_PROGRESS = 1;
	private static final int DOWN_OK = 2;
	private static final int DOWN_ERROR = 3;

	private int forced;
	/**
	 * Set on the main thread only when DOWN_OK arrives; until then the dialog button shows a wait
	 * toast instead of installing.
	 */
	private boolean downloaded = false;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		final String downUrl = intent.getStringExtra("down_url");
		forced = intent.getIntExtra("forced", 0);
		// Runs before the download thread starts; that thread then writes to FileUtil.updateFile.
		FileUtil.createFile(intent.getStringExtra("app_name"));

		MessageDialog.confirmDialog2(this, intent.getStringExtra("content"), forced, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (downloaded) {
					installApp();
				} else {
					CommonTools.showShortToast(UpdateService.this, "正在下载更新，请稍候");
				}
			}
		});
		MessageDialog.progressBar1.setMax(100);

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				try {
					downloadUpdateFile(downUrl, FileUtil.updateFile);
					// A completed download still counts as DOWN_ERROR when the archive's package
					// name or signature set differs from the installed app.
					msg.what = hasMatchingSignature(FileUtil.updateFile.toString()) ? DOWN_OK : DOWN_ERROR;
				} catch (Exception e) {
					msg.what = DOWN_ERROR;
				}
				handler.sendMessage(msg);
			}
		}).start();
		return START_NOT_STICKY;
	}

	/**
	 * 下载文件，进度以 DOWN_PROGRESS 发出（arg1 已下载字节，arg2 总字节）
	 */
	private void downloadUpdateFile(String downUrl, File file) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(downUrl).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		try {
			// getContentLength returns -1 when the server sends no length; arg2 then carries -1
			// and the handler skips the percentage.
			int fileSize = conn.getContentLength();
			InputStream is = conn.getInputStream();
			try {
				OutputStream os = new FileOutputStream(file, false);
				try {
					byte[] buffer = new byte[4096];
					int readSize;
					int downSize = 0;
					while ((readSize = is.read(buffer)) != -1) {
						os.write(buffer, 0, readSize);
						downSize += readSize;
						Message msg = new Message();
						msg.what = DOWN_PROGRESS;
						msg.arg1 = downSize;
						msg.arg2 = fileSize;
						handler.sendMessage(msg);
					}
				} finally {
					os.close();
				}
			} finally {
				is.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * 与 SystemUpdateActivity 相同：安装包的包名与签名须与当前应用一致
	 */
	private boolean hasMatchingSignature(String archivePath) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(archivePath, PackageManager.GET_SIGNATURES);
			// An unreadable archive, or one with no signatures, is rejected before any comparison.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Signatures are compared as sets, so their order does not matter but both sides must
			// hold the same signatures.
			return getPackageName().equals(archive.packageName)
					&& new HashSet<Signature>(Arrays.asList(archive.signatures))
							.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_PROGRESS:
				if (msg.arg2 > 0) {
					// Multiplying in long before dividing keeps large byte counts from
					// overflowing; e.g. 5242880 of 10485760 bytes gives 50.
					MessageDialog.progressBar1.setProgress((int) (msg.arg1 * 100L / msg.arg2));
				}
				MessageDialog.tvSize.setText("已下载：" + formatSize(msg.arg1) + "/" + formatSize(msg.arg2));
				break;
			case DOWN_OK:
				downloaded = true;
				MessageDialog.tvSize.setText("下载完成");
				// When forced is 1 the user must press the dialog button to install; otherwise
				// installation starts at once.
				if (forced != 1) {
					installApp();
				}
				break;
			case DOWN_ERROR:
				// Resets BaseApplication.updateState to 0, as installApp also does, before closing
				// the dialog and stopping the service.
				BaseApplication.updateState = 0;
				CommonTools.showShortToast(UpdateService.this, "更新失败");
				if (MessageDialog.dialogDel2 != null && MessageDialog.dialogDel2.isShowing()) {
					MessageDialog.dialogDel2.dismiss();
				}
				stopSelf();
				break;
			}
		}
	};

	private static String formatSize(int size) {
		// Shows a byte count in units of 1024*1024 with two decimals; e.g. 1572864 gives 1.50M.
		return String.format(Locale.US, "%.2fM", size / 1024f / 1024f);
	}

	private void installApp() {
		BaseApplication.updateState = 0;
		if (MessageDialog.dialogDel2 != null && MessageDialog.dialogDel2.isShowing()) {
			MessageDialog.dialogDel2.dismiss();
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the activity is started from a Service rather than from an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(FileUtil.updateFile), "application/vnd.android.package-archive");
		startActivity(intent);
		stopSelf();
	}
}
