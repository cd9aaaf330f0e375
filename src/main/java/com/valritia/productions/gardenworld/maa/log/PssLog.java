/*
 * Sends a log string to the backend's log endpoint in a fire-and-forget post. The text goes in the
 * "data" parameter. The application instance serves as the context, so the method can run with no
 * activity at hand. Both callbacks are empty, so neither success nor failure has any effect, and
 * the caller gets no result.
 */
package com.valritia.productions.gardenworld.maa.log;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.loopj.android.http.RequestParams;

public class PssLog {
	public static void requstAddLog(String log) {
		RequestParams params = new RequestParams();
		params.add("data", log);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				BaseApplication.getInstance(), new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {

					}

					@Override
					public void onFailure(String errtype, String msg) {
					}
				}, false);
		// The endpoint address is split across two literals joined with +, which form a single
		// URL.
		HttpClientUtil.asyncPost("http://www.backend.example:8091/rest"
				+ "/logdebug/add/unsid", params, responseHandler);
	}
}
