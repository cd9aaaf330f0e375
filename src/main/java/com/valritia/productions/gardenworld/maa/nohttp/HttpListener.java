package com.valritia.productions.gardenworld.maa.nohttp;

import com.yolanda.nohttp.Response;

/**
 * HTTP回调.
 */
public interface HttpListener<T> {

	/**
	 * 请求成功.
	 * 
	 * @param what
	 *            what.
	 * @param response
	 *            response.
	 */
	void onSucceed(int what, Response<T> response);

	/**
	 * 请求失败.
	 * 
	 * @param what
	 *            what.
	 * @param url
	 *            url.
	 * @param tag
	 *            tag.
	 * @param exception
	 *            exception.
	 * @param responseCode
	 *            responseCode.
	 * @param networkMillis
	 *            networkMillis.
	 */
	void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis);

}
