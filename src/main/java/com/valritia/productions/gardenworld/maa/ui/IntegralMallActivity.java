/*
 * Opens the points mall page in a WebView after fetching the user's point total. onCreate binds
 * the views, then initView sets up the WebView clients and a Handler before starting the query,
 * because the success callback posts to that Handler. getIntergrals posts the session id and
 * today's date. On success the response map travels as message 1 to the Handler, which builds the
 * page address from stored credentials and the total and loads it. Back navigation walks the
 * WebView history before leaving the screen.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Map;

public class IntegralMallActivity extends BaseActivity {
	private WebView webview;
	private ProgressBar myProgressBar;
	private TextView tvTitle;
	private SharedPreferencesUtil sharedPreferencesUtil;
	private Handler handler;
	/**
	 * Formats the query date as a four-digit year, month and day joined by hyphens.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_integralmall);
		findViewById();
		initView();
	}
	
	/**
	 * Steps back one page while the WebView has history, and closes the screen only when none is
	 * left.
	 */
	public void onBackBtn(View view){
		if (webview.canGoBack())
			webview.goBack();
		else
			finish();
		
	}
	
	@Override
	protected void findViewById() {
		webview = (WebView) findViewById(R.id.webview);
		myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("积分商城");
	}

	@Override
	protected void initView() {
		sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
		webview.setWebViewClient(new WebViewClient() { 
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) { 	
                webview.getSettings().setJavaScriptEnabled(true);
                view.loadUrl(url);
                return false; 
            } 
        }); 
		webview.setWebChromeClient(new WebChromeClient(){
			 @Override 
			    public void onProgressChanged(WebView view, int newProgress) { 
			        super.onProgressChanged(view, newProgress); 
			        myProgressBar.setProgress(newProgress);//设置进度值 
			        // The bar hides once loading reaches 100 and is not made visible again for
			        // later pages.
			        if(newProgress == 100){
			        	myProgressBar.setVisibility(View.GONE);//不显示进度条 
			        }
			    } 
		});
		// Created on the main thread during onCreate, so the page load in case 1 runs there
		// whichever thread delivered the response.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch(msg.what){
				
				case 1:
					Map<String, Object> dataMap = (Map<String, Object>) msg.obj;
					// The user number and password come from shared preferences, with a fixed
					// fallback when they are absent, and the point total comes from the response
					// map.
					webview.loadUrl("http://shop.points-mall.example/mobile/exchange.php?usr="+ sharedPreferencesUtil.getValue("user_no", "0000")+ "&pwd="+ sharedPreferencesUtil.getValue("user_pass", "0000")+ "&point="+dataMap.get("totalIntergral").toString());
					break;
				}
			}
		};
		getIntergrals();
	}
	
	private void getIntergrals(){
		LoadDatahandler loadHandler = new LoadDatahandler(){

			@Override
			public void onSuccess(PssGenericResponse data) {
				// The response data is cast to a map and passed on unread; the handler reads
				// totalIntergral from it.
				Map<String, Object> dataMap = (Map<String, Object>) data.getConcreteDataObject();
				Message message = new Message();
				message.what = 1;
				message.obj = dataMap;
				handler.sendMessage(message);
				
			}
			@Override
			public void onFailure(String Error, String message) {

				// A failure only toasts the server message, and the WebView is left without a
				// page.
				CommonTools.showShortToast(IntegralMallActivity.this, message);
			}
			
		};
		RequestParams params = new RequestParams();
		// The query carries the session id and the current date as strings.
		params.add("s_id", this.baseApplication.getSessionId());
		params.add("date", dateFormat.format(System.currentTimeMillis()));
		GenericResponseHandler responseHandler = new GenericResponseHandler(this,loadHandler,true);
		HttpClientUtil.asyncPost("http://www.points-mall.example:8091/rest/intergral/query/intergrals",params, responseHandler);
	}
	
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			// Returning true consumes the key, so the activity stays open while history remains.
			if (webview.canGoBack()) {
				webview.goBack(); //goBack()表示返回webView的上一页面   
				return true; 
			}
			// With no history left the screen finishes, and the event still passes to the
			// superclass.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
