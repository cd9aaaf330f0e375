/*
 * Hosts the online store in a WebView with JavaScript enabled. It first loads a login page whose
 * query carries the saved user number and password from shared preferences. A Chrome client shows
 * a progress dialog until loading reaches 100, and a WebView client keeps followed links inside
 * this view. The back key walks the WebView history before closing the activity. initView also
 * sends a session request tagged "zxsc"; its success result is ignored and a failure shows the
 * server's message.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;
import com.loopj.android.http.RequestParams;

/**
 * 在线商城
 */
@SuppressLint("SetJavaScriptEnabled")
public class StoreActivity extends BaseActivity {
	private WebView webView;
	private TextView tvTitle;
	SharedPreferencesUtil sharedPreferencesUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView adds content; Android throws
		// if it comes after.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_store);
		sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("在线商城");
		webView = (WebView) findViewById(R.id.webView);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// 加入webViewChrome用于获取网页加载进度
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Any update below 100 shows the dialog again, so it stays up across multi-step
				// loads until one reaches 100.
				if (newProgress == 100) {
					// 当前进度为100%
					dismissProgressDialog();
				} else {
					// 加载中 显示进度
					showProgressDialog("页面加载中...");
				}
			}
		});
	}

	@Override
	protected void initView() {
		// 默认加载页面
		webView.loadUrl("http://shop.app.example/mobile/index.php?act=act_login&usr="
				+ Uri.encode(sharedPreferencesUtil.getValue("user_no", "")) + "&pwd="
				+ Uri.encode(sharedPreferencesUtil.getValue("user_pass", "")));
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps every followed link in this
				// WebView instead of passing it to another app.
				view.loadUrl(url);
				return true;
			}
		});

		deleteDott();
	}

	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {
			// Back goes through page history first; the activity closes only when there is none
			// left.
			if (webView.canGoBack()) {// 返回键退回
				webView.goBack();
				return true;
			}
			// After closing, the key event still goes on to the default handling below.
			AppManager.getInstance().killActivity(this);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void deleteDott() {
		LoadDatahandler loadHandler = new LoadDatahandler() {
			@Override
			public void onFailure(String returnCode, String messageStr) {
				CommonTools.showShortToast(StoreActivity.this, messageStr);
			}

			@Override
			public void onSuccess(PssGenericResponse data) {
			}
		};
		RequestParams params = new RequestParams();
		// Sends the session id from the base application together with the fixed tag.
		params.add("sid", baseApplication.getSessionId());
		params.add("tag", "zxsc");
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, loadHandler, false);
		HttpClientUtil.asyncPost("http://www.app.example:8091/rest/story/query/comment", params,
				responseHandler);
	}
}
