/*
 * Shows a fixed web page in a WebView, with its address shown in a text view above it. Links load
 * inside the same WebView, and the back key steps back through the WebView's history before it
 * leaves the activity.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;

/**
 * 帮助详情
 * @Title: HelpActivity.java 
 */
public class HelpActivity extends BaseActivity {
	private ImageView imageView;
	private WebView website;
	private TextView url;
	private String urls="http://www.baidu.com";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		// 返回按钮
		imageView = (ImageView) findViewById(R.id.imageView1);
		// Sizes the back icon as a square of width/13; for example, a width of 1080 gives 83
		// pixels.
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(
				width / 13, width / 13);
		imageView.setLayoutParams(imgParams);
		website = (WebView) findViewById(R.id.websitexml);
		website.getSettings().setJavaScriptEnabled(true);
		url = (TextView) findViewById(R.id.urlxml);
		url.setText(urls);
		website.loadUrl(urls);
		// Returning true after loadUrl keeps every followed link inside this WebView.
		website.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	protected void initView() {

	}


	// 实现点击返回页面停在当前的页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Only when there is no earlier page does the back key fall through to close the
			// activity.
			if (website.canGoBack()) {
				website.goBack();// goBack()表示返回WebView的上一页面
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// 上一页，退出键
	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(HelpActivity.this);
	}
}
