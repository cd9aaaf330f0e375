/*
 * Callback base for data loads: subclasses must handle failure (error number, message) and success
 * (a PssGenericResponse), while the start, cache and finish hooks do nothing by default.
 */
package com.valritia.productions.gardenworld.maa.common;

import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;

/***
 * 加载数据的接口
 */
public abstract class LoadDatahandler {
	public void onStart() {
	}
	
	public void onLoadCaches(String content) {
	}

	public abstract void onFailure(String error_no, String error_msg);

	public abstract void onSuccess(PssGenericResponse data);

	public void onFinish() {
	}
}
