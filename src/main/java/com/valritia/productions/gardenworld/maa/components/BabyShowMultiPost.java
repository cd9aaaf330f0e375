/*
 * Runs after the base class finishes the BABYSHOW file upload. onPostExecuteSuccess reads the
 * upload reply as a JSON array of stored file addresses and tags each address by its extension. It
 * joins the tagged addresses and passes them, with s_id, weight, height, content and isOpen from
 * dataMap, to sendCircleinfoToHttp. That method makes the second, asynchronous post that records
 * the baby entry, and each of its outcomes ends in a toast. A reply that is not a JSON array goes
 * to onPostExecutefiled, and no entry is posted.
 */
package com.valritia.productions.gardenworld.maa.components;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 上传图片、音频后发布宝宝信息
 * */
public class BabyShowMultiPost extends AbstractHttpMultipartPost {

	public BabyShowMultiPost(ArrayList<String> urlStrings, Map<String, String> dataMap) {
		super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.BABYSHOW);
		this.dataMap = dataMap;
	}

	@Override
	public void onPostExecuteSuccess(String result) {
		String urls = "";

		// 貌似是jsonArray 不是jsonObject
		if (!StringUtils.isEmpty(result)) {
			List<Object> urlList;
			try {
				// A JSONException here ends the method, so an unreadable reply never leads to the
				// second post.
				urlList = JSON.parseArray(result);
			} catch (JSONException e) {
				onPostExecutefiled();
				return;
			}
			for (Object url : urlList) {
				if (!StringUtils.isEmpty(url.toString())) {
					// The type is the text after the last dot, and the match is case-sensitive.
					// "a/1.jpg" gives "jpg" and becomes "img:a/1.jpg", and "b/2.mp3" becomes
					// "mp3:b/2.mp3". An address with no dot, or one ending in ".MP3", is also
					// tagged img.
					String[] resSplit = url.toString().split("[.]");
					String resType_ = resSplit[resSplit.length - 1];

					if (resType_.equals("mp3")) {// 音频
						urls += ",mp3:"+url.toString();
					}else {
						urls += ",img:"+url.toString();
					}
				}
			}
		}

		// Each entry is added with a leading comma, so substring(1) drops only the first one:
		// ",img:a/1.jpg,mp3:b/2.mp3" is sent as "img:a/1.jpg,mp3:b/2.mp3". When the reply is empty
		// or holds no usable address, the entry is still posted, with an empty res.
		if(!StringUtils.isEmpty(urls)&& urls.length() > 2){
			sendCircleinfoToHttp(dataMap.get("s_id"), dataMap.get("weight"),
					dataMap.get("height"), dataMap.get("content"),
					urls.substring(1, urls.length()),dataMap.get("isOpen"));
		}else {
			sendCircleinfoToHttp(dataMap.get("s_id"), dataMap.get("weight"),
					dataMap.get("height"), dataMap.get("content"),
					"",dataMap.get("isOpen"));
		}
	}
	@Override
	public void afterFinishUp(String result) {
	}
	@Override
	public void onPostExecutefiled() {
		CommonTools.showShortToast(context, "失败，未能发布成功！");
	}

	
	public void sendCircleinfoToHttp(String s_id, String weight,
			String height, String content, String urls,String isOpen) {
		RequestParams params = new RequestParams();
		params.add("s_id", s_id);
		params.add("content", content);
		params.add("weight", weight);
		params.add("height", height);
		params.add("isOpen",isOpen);
		
		// res = 类型:地址，逗号分隔
		params.add("res", urls);
		
		GenericResponseHandler responseHandler = new GenericResponseHandler(AppManager.getInstance().getMainActivity(), 
				new LoadDatahandler() {
			
					@Override
					public void onSuccess(PssGenericResponse data) {
						CommonTools.showShortToast(context, "发布成功");
					}
					@Override
					public void onFailure(String message, String exception) {
						CommonTools.showShortToast(context, "失败，未能发布成功！");
					}
		}, false);
		HttpClientUtil.asyncPost("http://www.service.example:8091/rest/add/babyinfo", params, responseHandler);
	}
	
}
