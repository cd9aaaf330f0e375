/*
 * Callback base for weather loads, shaped like LoadDatahandler except that success receives the
 * reply as a map of JSON keys to values.
 */
package com.valritia.productions.gardenworld.maa.common;

import java.util.Map;

public abstract class WeatherLoadDatahandler {
	public void onStart() {
	}
	
	public void onLoadCaches(String content) {
	}

	public abstract void onFailure(String error_no, String error_msg);

	public abstract void onSuccess(Map<String, Object> data);

	public void onFinish() {
	}
}
