package com.valritia.productions.gardenworld.maa.nohttp;

import android.content.Context;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestQueue;

/**
 * 请求队列, 单例.
 */
public class CallServer {

	private static CallServer callServer;

	/**
	 * 请求队列.
	 */
	private RequestQueue requestQueue;

	private CallServer() {
		requestQueue = NoHttp.newRequestQueue();
	}

	/**
	 * 请求队列.
	 */
	public synchronized static CallServer getRequestInstance() {
		if (callServer == null)
			callServer = new CallServer();
		return callServer;
	}

	/**
	 * 添加一个请求到请求队列.
	 * 
	 * @param context
	 *            context用来实例化dialog.
	 * @param what
	 *            用来标志请求, 回调时原样返回.
	 * @param request
	 *            请求对象.
	 * @param callback
	 *            结果回调对象.
	 * @param canCancel
	 *            未使用.
	 * @param isLoading
	 *            是否显示dialog.
	 */
	public <T> void add(Context context, int what, Request<T> request, HttpListener<T> callback, boolean canCancel,
			boolean isLoading) {
		requestQueue.add(what, request, new HttpResponseListener<T>(context, request, callback, canCancel, isLoading));
	}

}
