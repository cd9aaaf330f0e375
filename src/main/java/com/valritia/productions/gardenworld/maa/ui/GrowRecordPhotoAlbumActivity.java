/*
 * Shows a growth-archive web page, loaded from the "url" intent extra, inside a JavaScript-enabled
 * WebView. It swaps to an error image when there is no network or the page fails to load, and
 * tapping that image reruns the same check and load. A second path, getHttpResponse, posts a paged
 * request for album images. It hands the outcome to mHandler as a Message whose arg1 selects the
 * branch: 1 for no data, 3 for a JSON array to group by date and -1 for other errors. The network
 * callbacks reach the UI only through that handler.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.Base64Util;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 成长档案网页展示
 * 
 */
public class GrowRecordPhotoAlbumActivity extends BaseActivity {

	private Bitmap bpDefaultHead;
	private TextView tvTitle;
	private WebView webView;
	private ImageView ivError;
	private String url;
	/**
	 * Sent as the datecount field of every album request.
	 */
	private String datecount = "1";
	private int pagenum = 0;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				CommonTools.showShortToast(GrowRecordPhotoAlbumActivity.this,
						"无返回数据");
				break;
			case 3:
				JSONArray jsonArray = (JSONArray) msg.obj;
				initData(jsonArray);
				break;
			case -1:
				CommonTools.showShortToast(GrowRecordPhotoAlbumActivity.this,
						"请求错误，请重试");

				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_grow_record_photo_album);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		webView = (WebView) findViewById(R.id.webView);
		ivError = (ImageView) findViewById(R.id.ivError);
	}

	@Override
	protected void initView() {
		url = getIntent().getStringExtra("url");
		tvTitle.setText("成长档案");
		bpDefaultHead = BitmapFactory.decodeResource(getResources(),
				R.drawable.defaulting);
		ivError.setOnClickListener(new ClickListener());
		loadUI();
	}

	/**
	 * Chooses between the WebView and the no-network image; it runs at start and again from the
	 * error image's click.
	 */
	private void loadUI() {
		if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
			webView.setVisibility(View.GONE);
			ivError.setVisibility(View.VISIBLE);
			ivError.setImageResource(R.drawable.nowlan);
		} else {
			webView.setVisibility(View.VISIBLE);
			ivError.setVisibility(View.GONE);
			loadWebview();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void loadWebview() {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// A progress dialog is shown for every update below 100 and dismissed at 100.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress == 100) {
					dismissProgressDialog();
				} else {
					showProgressDialog("页面加载中...");
				}
			}
		});
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every link inside this WebView and returns true, so navigation stays in
				// the activity instead of opening an external browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A load error hides the page and shows the refresh image, whose tap goes back
				// through loadUI.
				webView.setVisibility(View.GONE);
				ivError.setVisibility(View.VISIBLE);
				ivError.setImageResource(R.drawable.refresh);
			}

		});
	}

	/**
	 * The pagenum parameter shadows the field of the same name, so the argument's value is what
	 * gets sent.
	 */
	public void getHttpResponse(String pagenum) {
		if (!NetworkUtils
				.isNetworkAvailable(getApplicationContext()))  {
			Message msg = new Message();
			msg.arg1 = 2;
			mHandler.sendMessage(msg);
		} else {
			RequestParams params = new RequestParams();
			params.add("ouid", Base64Util.encode(baseApplication.currentChild.getNkId()));
			params.add("datecount", datecount);
			params.add("pagenum", pagenum);
			params.add("stuid", baseApplication.currentChild.getId());
			GenericResponseHandler responseHandler = new GenericResponseHandler(
					this, new LoadDatahandler() {

						@Override
						public void onSuccess(PssGenericResponse data) {
							JSONArray jsonArray = (JSONArray) data
									.getConcreteDataObject();
							// A null array and an empty array both count as no data.
							if (jsonArray == null || jsonArray.size() == 0) {
								Message msg = new Message();
								msg.arg1 = 1;
								mHandler.sendMessage(msg);

							} else {
								Message msg = new Message();
								msg.arg1 = 3;
								msg.obj = jsonArray;
								mHandler.sendMessage(msg);
							}
						}

						@Override
						public void onFailure(String error_desc,
								String error_code) {
							Message msg = new Message();
							// This error code is reported the same way as an empty result; every
							// other failure shows the retry message.
							if (error_desc.equals("E-6505")) {
								msg.arg1 = 1;
							} else {
								msg.arg1 = -1;
							}
							mHandler.sendMessage(msg);
						}

					});
			HttpClientUtil.asyncPost(
					"http://api.example:8091/rest/albumSchool/contentimg", params,
					responseHandler);
		}
	}

	/**
	 * Groups entries by crdate into maps that hold a date and a list of photo maps, and only
	 * adjacent entries with equal dates share a group. Example: dates A, A, B, A give groups of 2,
	 * 1 and 1 photos.
	 */
	private void initData(JSONArray jsonArray) {

		HashMap<String, Object> maps = null;
		List<HashMap<String, Object>> list = null;
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject job = (JSONObject) jsonArray.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			String date = job.get("crdate").toString();
			if (maps != null && maps.get("date").equals(date)) {
				map.put("photo", job.get("img").toString());
				list.add(map);
			} else {
				list = new ArrayList<HashMap<String, Object>>();
				map.put("photo", job.get("img").toString());
				list.add(map);
				maps = new HashMap<String, Object>();
				maps.put("date", job.get("crdate"));
				maps.put("photos", list);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles the decoded default image once, skipping a bitmap that is null or already
		// recycled.
		if (bpDefaultHead != null && !bpDefaultHead.isRecycled()) {
			bpDefaultHead.recycle();
			bpDefaultHead = null;
		}
	}

	/**
	 * Handles taps on the error image by retrying loadUI.
	 */
	class ClickListener implements android.view.View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ivError:
				loadUI();
				break;
			default:
				break;
			}
		}
	}

	public void onBackBtn(View v) {
		this.finish();
	}
}
