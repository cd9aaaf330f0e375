/*
 * Shows one game page in a WebView loaded from the "url" extra and, when the screen is created,
 * posts a visit record for the "id" extra. Both back paths load an empty URL first; onBackBtn
 * steps back through WebView history when it can and otherwise closes with RESULT_OK, while
 * onBackPressed always closes with RESULT_OK, which makes DidacticalGameGameOtherActivity refetch
 * its list.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.loopj.android.http.RequestParams;

public class DidacticalGameGameDetailActivity extends BaseActivity {
	private TextView tvTitle;
	private WebView webview;
	private String datas;
	private String gameId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pedagogicalpracticescontent);
		// datas must be read before findViewById, because that method calls loadUrl with it.
		datas = getIntent().getStringExtra("url");
		gameId = getIntent().getStringExtra("id");
		// The visit is recorded once per creation of this screen, whether or not the page itself
		// loads.
		getVistor(gameId);
		findViewById();
		initView();
	}

	public void onBackBtn(View b) {
		webview.loadUrl("");
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			setResult(RESULT_OK, new Intent());
			finish();
		}
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("游戏详情");
		webview = (WebView) findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		// JavaScript and file access are turned on for the game page, together with the built-in
		// zoom controls.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webview.loadUrl(datas);
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link is loaded in this same WebView and true is returned, so navigation
				// stays inside the screen and builds the history that canGoBack consults.
				view.loadUrl(url);
				return true;
			}
		});
	}

	@Override
	protected void initView() {

	}

	@Override
	public void onBackPressed() {
		webview.loadUrl("");
		if (webview.canGoBack()) {
			webview.goBack();
		}
		// setResult runs whether or not goBack ran, so the system back key always leaves the
		// screen with RESULT_OK.
		setResult(RESULT_OK, new Intent());
		finish();
		super.onBackPressed();
	}

	/**
	 * 记录游戏浏览量
	 */
	public void getVistor(String gameid) {
		RequestParams params = new RequestParams();
		params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
		params.add("s_id", baseApplication.getSessionId());
		// gameid carries the id extra; ouid and s_id are sent the same way as in the other
		// requests of this feature.
		params.add("gameid", gameid);

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				DidacticalGameGameDetailActivity.this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
						if ("1".equals(data.getDataContent())) {

						}
					}

					@Override
					public void onFailure(String statusCode, String content) {
						// Only a failure gives visible feedback, a short toast with the server
						// content.
						CommonTools.showShortToast(
								DidacticalGameGameDetailActivity.this, content);
					}
				}, true);

		HttpClientUtil.asyncPost("http://www.kindergarten-host.example:8091/rest/themeeducationgame/save/gamevisitors", params,
				responseHandler);
	}

}
