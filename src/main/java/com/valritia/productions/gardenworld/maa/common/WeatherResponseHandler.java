/*
 * Adapts the HTTP library's callbacks to a WeatherLoadDatahandler: start and finish are passed on
 * after the base class runs, and a 200 body is parsed as a JSON object into a map.
 */
package com.valritia.productions.gardenworld.maa.common;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Map;

import org.apache.http.Header;

public class WeatherResponseHandler extends AsyncHttpResponseHandler{

	private static final String Tag = "WeatherResponseHandler";
	
	private WeatherLoadDatahandler mHandler;
	
	public WeatherResponseHandler (WeatherLoadDatahandler mHandler) {
		this.mHandler = mHandler;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		mHandler.onStart();
	}
	
	@Override
	public void onFailure(Throwable error, String content) {
		Log.e(Tag, error.getMessage() + "\n" + content);

		// Every transport failure is reported with the fixed code 404, whatever actually went
		// wrong.
		mHandler.onFailure("404", "\u83b7\u53d6\u6570\u636e\u5931\u8d25\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
	}

	@Override
	public void onFinish() {
		super.onFinish();
		mHandler.onFinish();
	}

	@Override
	public void onSuccess(int rCode, Header[] headers, String response) {
		// Only 200 is handled; any other success code reaches neither onSuccess nor onFailure of
		// the callback, only onFinish.
		switch (rCode) {
		case 200:
			try {
				// A body that is not a JSON object, such as an array or malformed text, throws and
				// is reported as data error.
				Map<String, Object> data = JSON.parseObject(response);
				
				mHandler.onSuccess(data);
			} catch (Exception e) {
				Log.e(Tag, "错误信息->"+e.getMessage());
				mHandler.onFailure("data error", e.getMessage());
			}
			break;
		}
	}

	public void onFailure(String error_no, String error_msg) {
		mHandler.onFailure(error_no, error_msg);
	}
	
}
