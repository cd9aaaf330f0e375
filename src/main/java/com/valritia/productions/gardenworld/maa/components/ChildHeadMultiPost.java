/*
 * Replaces a child's head picture. The base class uploads the image under the HEAD category.
 * onPostExecuteSuccess takes the stored address from the JSON array reply, and updateHeadForPss
 * posts it with s_id, ou_id and child_id from dataMap. The caller learns the result through
 * mHandler by arg1: 2, with the new address in obj, on success; 3 on an upload failure, an
 * unreadable reply or a failed update.
 */
package com.valritia.productions.gardenworld.maa.components;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 上传服务器 上传入参：sid、img、child_id、ou_id
 **/

public class ChildHeadMultiPost extends AbstractHttpMultipartPost {

	private Handler mHandler;

	@SuppressWarnings("static-access")
	public ChildHeadMultiPost(ArrayList<String> urlStrings, Map<String, String> dataMap,
			Handler mHandler) {
		super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.HEAD);
		this.dataMap = dataMap;
		this.mHandler = mHandler;
	}

	@Override
	public void onPostExecuteSuccess(String result) {

		String urls = "";

		// 貌似是jsonArray 不是jsonObject
		if (!StringUtils.isEmpty(result)) {
			List<Object> urlList;
			try {
				urlList = JSON.parseArray(result);
			} catch (JSONException e) {
				onPostExecutefiled();
				return;
			}
			// Each pass overwrites urls, so only the last address is kept: ["h/1.jpg","h/2.jpg"]
			// sends "h/2.jpg". An empty array sends an empty img value.
			for (Object url : urlList) {
				urls = (String) url;
			}
			updateHeadForPss(dataMap.get("s_id")
					, urls, dataMap.get("ou_id"),
					dataMap.get("child_id"));
		}
	}

	@Override
	public void afterFinishUp(String result) {
	}

	@Override
	public void onPostExecutefiled() {
		Message msg = new Message();
		msg.arg1 = 3;
		mHandler.sendMessage(msg);
	}

	public void updateHeadForPss(String s_id, final String urls, String ou_id,
			String child_id) {
		LoadDatahandler datahandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				msg.arg1 = 2;
				// urls is final so this callback can capture it, and the caller receives the same
				// address that was saved.
				msg.obj = urls;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String message, String exception) {
				Message msg = new Message();
				msg.arg1 = 3;
				mHandler.sendMessage(msg);
			}
		};

		RequestParams params = new RequestParams();
		params.add("sid", s_id);
		params.add("img", urls);
		params.add("child_id", child_id);
		params.add("ou_id", ou_id);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				AppManager.getInstance().getMainActivity(), datahandler, true);
		HttpClientUtil
				.asyncPost(
						"http://www.service.example:8091/rest/session/update/childhead",
						params, responseHandler);
	}
}
