/*
 * Test screen with four status views for sending a request and showing how it ended. onStart calls
 * requestPssForLabel, which passes session and business parameters to a GenericResponseHandler
 * whose failure callback writes into the views. request(int) builds a FastJsonRequest, choosing
 * the HTTP method by index, and queues it through CallServer with this activity as listener, so
 * onSucceed and onFailed fill in the results. The latest request is kept in mRequest so that
 * onClose and onDestroy can cancel it.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.nohttp.CallServer;
import com.valritia.productions.gardenworld.maa.nohttp.FastJsonRequest;
import com.valritia.productions.gardenworld.maa.nohttp.HttpListener;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.loopj.android.http.RequestParams;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;

import java.util.HashMap;
import java.util.Map;

public class TestResquestActivity extends BaseActivity implements HttpListener<PssGenericResponse> {
	private TextView tvState;
	private TextView tvSuccess;
	private TextView tvFail;
	private TextView tvResult;
	/**
	 * Set by request(int); null until then, which is why both cancel sites check it first.
	 */
	private Request<PssGenericResponse> mRequest;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testrequest);
		findViewById();
		initView();
	}
	
	@Override
	protected void findViewById() {
		tvState = (TextView) this.findViewById(R.id.tvState);
		tvSuccess = (TextView) this.findViewById(R.id.tvSuccess);
		tvFail = (TextView) this.findViewById(R.id.tvFail);
		tvResult = (TextView) this.findViewById(R.id.tvResult);
	}

	@Override
	protected void initView() {
		
	}
	
	@SuppressWarnings("unchecked")
	public void onStart(View v) {
		requestPssForLabel();
	}
	
	public void onClose(View v) {
		if (mRequest != null) {
			mRequest.cancel(true);
		}
		// Resets every view to the waiting text, whether or not a request was cancelled.
		tvState.setText("等待请求...");
		tvSuccess.setText("");
		tvFail.setText("");
		tvResult.setText("");
		flag = false;
	}
	
	public void onBackBtn(View v) {
		TestResquestActivity.this.finish();
	}
	
	 private static final int POST = 1;
	 private static final int PUT = 2;
	 private static final int HEAD = 3;
	 private static final int DELETE = 4;
	 private static final int OPTIONS = 5;
	 private static final int TRACE = 6;
	 private static final int PATCH = 7;
	
	private void request(int index) {
		// Any index outside the constants below, such as 0, keeps GET.
		RequestMethod method = RequestMethod.GET;
		switch (index) {
			case POST:
			    method = RequestMethod.POST;
			    break;
            case PUT:
                method = RequestMethod.PUT;
                break;
            case HEAD:
                method = RequestMethod.HEAD;
                break;
            case DELETE:
                method = RequestMethod.DELETE;
                break;
            case OPTIONS:
                method = RequestMethod.OPTIONS;
                break;
            case TRACE:
                method = RequestMethod.TRACE;
                break;
            case PATCH:
                method = RequestMethod.PATCH;
                break;
		}
        
        String url = "http://www.gardenworld.example:8091/rest/appfunc/get/bychildid2";
        mRequest = new FastJsonRequest(url, method);
        
        Map<String, String> jsonParams= new HashMap<String, String>();	// 参数集合
		jsonParams.put("s_id",baseApplication.getSessionId());
		// Reads the static currentChild, which must already be set; a null there throws
		// NullPointerException.
		jsonParams.put("nursery_id", BaseApplication.currentChild.getNurseryId());
        
		mRequest.add(jsonParams);
		// what 0 is the id that onSucceed and onFailed receive for this request.
		CallServer.getRequestInstance().add(this, 0, mRequest, this, true, true);
	}

	private boolean flag = false;

	@Override
	public void onSucceed(int what, com.yolanda.nohttp.Response<PssGenericResponse> response) {
		PssGenericResponse result = response.get();
		tvSuccess.setText("请求成功");
		tvState.setText("请求结束");
		// Shows the response object's text rather than the parsed result read just above.
		tvResult.setText(response.toString());
		flag = false;
	}

	@Override
	public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
		tvState.setText("请求结束");
		tvFail.setText("请求失败");
		flag = false;
	}
	
	// 网络请求
		public void requestPssForLabel() {
			RequestParams params = new RequestParams();	// 参数集合
			params.add("s_id",baseApplication.getSessionId());
			params.add("busid", "1");
			new GenericResponseHandler(this, new LoadDatahandler() {
				@Override
				public void onSuccess(PssGenericResponse t) {
					// The success path leaves the views unchanged; only a failure updates them.
					t.getConcreteDataObject();
				}
				@Override
				public void onFailure(String error, String message) {
					tvState.setText("请求结束");
					// Prefers the trimmed server message and falls back to the error string when
					// it is null.
					tvFail.setText(message != null ? message.trim() : error);
				}
			}, true);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Cancels any pending request so its callbacks do not reach the views after the
			// activity is gone.
			if (mRequest != null) {
		            mRequest.cancel(true);
		    }
		}

		
		Handler mHandler=new Handler(){
			public void handleMessage(Message msg) {	
				switch (msg.arg1) {
				    default:
					    break;
				}
			};
		};
}
