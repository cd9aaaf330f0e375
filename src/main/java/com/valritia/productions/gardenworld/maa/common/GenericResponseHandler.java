/*
 * Wraps an async HTTP response handler for a LoadDatahandler. It shows a cancellable loading
 * dialog while the request runs and turns the server's JSON envelope into onSuccess or onFailure
 * calls with a flag and a message. On start it shows the dialog and then notifies the handler, and
 * on finish it notifies the handler and then dismisses the dialog. Only status codes 200, 401 and
 * 403 produce an outcome callback; any other code reaches the handler only through onStart and
 * onFinish.
 */
package com.valritia.productions.gardenworld.maa.common;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.dialog.FlippingLoadingDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.Map;

import org.apache.http.Header;

/**
 * 封装了请求返回统一的逻辑
 */

public class GenericResponseHandler extends AsyncHttpResponseHandler {

	private static final String Tag = "GenericResponseHandler";
	private LoadDatahandler mHandler;
	private Context context;
	private FlippingLoadingDialog mLoadingDialog = null;
	// 未设置的情况下默认显示加载层
	private boolean isLoading = true;
	
	public GenericResponseHandler(Context context,LoadDatahandler handler) {
		this.context = context;
		mHandler = handler;
	}
	
	public GenericResponseHandler(Context context,LoadDatahandler handler,boolean isLoading) {
		this.context = context;
		mHandler = handler;
		this.isLoading = isLoading;
	}
	
	@Override
	public void onStart() {
		if(isLoading){
			// Cancelling the dialog cancels all async requests through HttpClientUtil, not only
			// this one.
			DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					// 取消网络请求
					HttpClientUtil.cancelAsyncRequests(true);
				}
			};
			// If the dialog cannot be shown, the error is logged and the request still goes ahead.
			try{
				mLoadingDialog = new FlippingLoadingDialog(context, "数据处理中.	.	.");
				mLoadingDialog.setOnCancelListener(cancelListener);
				mLoadingDialog.show();
			}catch(Exception e){
				Log.e(Tag, "数据处理对话框展示失败" + "\n" + e.getMessage());
			}
		}
		super.onStart();
		mHandler.onStart();
	}

	@Override
	public void onFailure(Throwable error, String content) {
		Log.e(Tag, error.getMessage() + "\n" + content);
		// Every transport failure reaches the handler as flag "404" with a fixed message, whatever
		// the actual cause.
		mHandler.onFailure("404", "请求失败，请稍后重试");
	}

	@Override
	public void onFinish() {
		super.onFinish();
		mHandler.onFinish();
		if(isLoading){
			if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
				mLoadingDialog.dismiss();
			}
		}
	}
	
	/**
	 * 返回成功的结果
	 * 需要注意，返回的错误不一定是failure能处理的
	 */
	@Override
	public void onSuccess(int statusCode, Header[] headers, String content) {
		switch (statusCode) {
		case 401:
			try {
				onFailure("401", "没有登录");
			} catch (Exception e) {
				Log.i(Tag, "错误信息->" + e.getMessage());
			}
			break;
		case 200:
			boolean delivered = false;
			try {
				PssGenericResponse response = JSON.parseObject(content,
						PssGenericResponse.class);
				// An EXCEPTION data type means the server returned an error inside a 200 response.
				if (response.getDataType() == GenericIoDataType.EXCEPTION) {
					// 有后台错误返回的内容时：
					// 1.转换成map
					// 2.调用failure
					Map<String, Object> map = null;
					if(response.getConcreteDataObject() != null){
						map = (Map) response.getConcreteDataObject();
					}
					// When both sources exist, the parsed dataContent replaces the concrete object
					// as the map.
					if(response.getDataContent() != null){
						JSONObject jsonObject = JSONObject
								.parseObject(response.getDataContent());
						map = jsonObject;
					}
					// The server error comes in one of two key pairs, errorId/detailMsg or
					// ID/MESSAGE. Anything else passes the raw dataContent on with flag "error".
					// From here on the handler is called; an exception it throws must not call it again.
					delivered = map != null;
					// If neither source gave a map, this lookup throws; delivered is then false,
					// so the catch reports the generic "error" failure.
					if (map.containsKey("errorId")) {
						this.onFailure(map.get("errorId").toString(), map.get(
								"detailMsg").toString());
					}else if(map.containsKey("ID")){
						this.onFailure(map.get("ID").toString(), map.get(
								"MESSAGE").toString());
					}else{
						this.onFailure("error", response.getDataContent());
					}
				} else {
					// 正常返回结果，交给handler处理
					delivered = true;
					mHandler.onSuccess(response);
				}

				Log.i(Tag, "返回的内容" + content);
			} catch (Exception e) {
				// A parse or dispatch error is logged and, unless onSuccess was already called,
				// reported to the handler through onFailure.
				Log.i(Tag, "错误信息->" + e.getMessage());
				if (!delivered) {
					this.onFailure("error", "请求失败，请稍后重试");
				}
			}
			break;
		case 403:
			try {
				// A 403 is reported with flag "404" and an empty message.
				this.onFailure("404", "");
			} catch (Exception e) {
				Log.i(Tag, "错误信息->" + e.getMessage());
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Every failure path, including the server-error branches in onSuccess, reaches the handler
	 * through this method.
	 */
	public void onFailure(String flag, String msg) {
		mHandler.onFailure(flag, msg);
	}
	
}
