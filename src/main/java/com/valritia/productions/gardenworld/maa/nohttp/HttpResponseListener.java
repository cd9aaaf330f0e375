/*
 * Adapts NoHttp's OnResponseListener to the app's HttpListener callback, optionally wrapping the
 * request in a loading dialog. When isLoading is set and a context is given, the dialog is built
 * up front, shown in onStart and dismissed in onFinish. Success and failure events pass straight
 * to the callback, and every failure's message is logged first.
 */
package com.valritia.productions.gardenworld.maa.nohttp;

import android.content.Context;

import com.valritia.productions.gardenworld.maa.dialog.FlippingLoadingDialog;
import com.yolanda.nohttp.Logger;
import com.yolanda.nohttp.OnResponseListener;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.Response;
import com.yolanda.nohttp.error.ClientError;
import com.yolanda.nohttp.error.NetworkError;
import com.yolanda.nohttp.error.NotFoundCacheError;
import com.yolanda.nohttp.error.ServerError;
import com.yolanda.nohttp.error.TimeoutError;
import com.yolanda.nohttp.error.URLError;
import com.yolanda.nohttp.error.UnKnownHostError;

/**
 * <p>
 * HTTP的Response监听.
 * </p>
 */
public class HttpResponseListener<T> implements OnResponseListener<T> {
	/**
	 * Request.
	 */
	private Request<?> mRequest;

	/**
	 * 弹窗接口.
	 */
	private FlippingLoadingDialog mLoadingDialog = null;

	/**
	 * 结果回调.
	 */
	private HttpListener<T> callback;

	/**
	 * @param request
	 *            请求对象.
	 * @param httpCallback
	 *            回调函数.
	 * @param canCancel
	 *            未使用.
	 * @param isLoading
	 *            是否显示dialog.
	 */
	public HttpResponseListener(Context context, Request<?> request, HttpListener<T> httpCallback, boolean canCancel,
			boolean isLoading) {
		this.mRequest = request;
		// Without a context no dialog exists, so the null checks in onStart and onFinish make both
		// no-ops even when isLoading is true.
		if (context != null && isLoading) {
			mLoadingDialog = new FlippingLoadingDialog(context, "数据处理中.\t.\t.");
		}
		this.callback = httpCallback;
		this.isLoading = isLoading;
	}

	/**
	 * 开始请求, 这里显示一个dialog.
	 */
	@Override
	public void onStart(int what) {
		// The isShowing guard keeps a repeated onStart from showing the same dialog twice.
		if (isLoading && mLoadingDialog != null && !mLoadingDialog.isShowing())
			mLoadingDialog.show();
	}

	/**
	 * 结束请求, 这里关闭dialog.
	 */
	@Override
	public void onFinish(int what) {
		if (isLoading && mLoadingDialog != null && mLoadingDialog.isShowing())
			mLoadingDialog.dismiss();
	}

	/**
	 * 成功回调.
	 */
	@Override
	public void onSucceed(int what, Response<T> response) {
		if (callback != null) {
			callback.onSucceed(what, response);
		}
	}

	/**
	 * 失败回调.
	 */
	@Override
	public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
		// 这里的异常错误信息一般不需要告诉用户.
		if (exception instanceof ClientError) {// 客户端错误，请检查请求体。
		} else if (exception instanceof ServerError) {// 服务器错误
		} else if (exception instanceof NetworkError) {// 网络不好
		} else if (exception instanceof TimeoutError) {// 请求超时，网络不好或者服务器不稳定
		} else if (exception instanceof UnKnownHostError) {// 找不到服务器
		} else if (exception instanceof URLError) {// URL是错的
		} else if (exception instanceof NotFoundCacheError) {

		} else {
		}
		// Logged for every error type, since the branches above do nothing.
		Logger.e("错误：" + exception.getMessage());
		// With no callback, the failure is only logged.
		if (callback != null) {
			callback.onFailed(what, url, tag, exception, responseCode, networkMillis);
		}
	}

	/**
	 * Fixed at construction and read by onStart and onFinish.
	 */
	private boolean isLoading;
}
