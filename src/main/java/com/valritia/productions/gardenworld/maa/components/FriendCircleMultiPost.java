/*
 * Publishes a circle message after the base class uploads the photos, audio or video under the
 * CIRLEEXCHANGE category. onPostExecuteSuccess tags each returned address as mp3, mp4 or img by
 * its extension and joins them with commas. sendCircleinfoToHttp sends that list with s_id,
 * child_id and content from dataMap, plus the name, gc_id and ou_id of the current child. Success
 * is reported to the caller's Handler with what = 2, and failures show a toast.
 */
package com.valritia.productions.gardenworld.maa.components;

import android.os.Handler;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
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
 * 上传照片、视频、音频: img、mp3、mp4
 * */
public class FriendCircleMultiPost extends AbstractHttpMultipartPost {
	private Handler handler;

	public FriendCircleMultiPost(ArrayList<String> urlStrings,Map<String, String> dataMap,
			Handler handler) {
		super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.CIRLEEXCHANGE);
		this.dataMap = dataMap;
		this.handler = handler;
	}

	@Override
	public void onPostExecuteSuccess(String result) {
		
		String urls = "";
		
		// 貌似是jsonArray 不是jsonObject
		if (!StringUtils.isEmpty(result)) {
			List<Object> urlList = null;
			try{
				urlList= JSON.parseArray(result);
			}catch(Exception ex){
				CommonTools.showShortToast(context, "失败，上传图片返回地址错误！");
				return;
			}
			
			for (Object url : urlList) {
				if (!StringUtils.isEmpty(url.toString())) {
					// The type is matched exactly on the last dot segment: "c/5.mp3" gives
					// "mp3:c/5.mp3", "c/6.mp4" gives "mp4:c/6.mp4", and everything else, including
					// addresses without a dot, is tagged img.
					String[] resSplit = url.toString().split("[.]");
					String resType_ = resSplit[resSplit.length - 1];
					
					if (resType_.equals("mp3")) {// 音频
						urls += ",mp3:"+url.toString();
					} else if (resType_.equals("mp4")) {// 视频
						urls += ",mp4:"+url.toString();
					}else {
						urls += ",img:"+url.toString();
					}
				}
			}
		}

		// substring(1) drops the leading comma of the first entry. With no usable address, the
		// message is still posted, with an empty urls value.
		if(!StringUtils.isEmpty(urls)&& urls.length() > 2){
			sendCircleinfoToHttp(dataMap.get("s_id"),dataMap.get("child_id"),dataMap.get("content"),urls.substring(1, urls.length()));
		}else{
			sendCircleinfoToHttp(dataMap.get("s_id"),dataMap.get("child_id"),dataMap.get("content"),"");
		}
	}
	@Override
	public void afterFinishUp(String result) {

	}
	@Override
	public void onPostExecutefiled() {
		CommonTools.showShortToast(context,"失败，您的说说未能发布成功！");
	}


	public void sendCircleinfoToHttp(String s_id, String childid,final String content,String urls) {
		RequestParams params = new RequestParams();
		params.add("s_id", s_id);
		params.add("child_id", childid);
		// The child name, gc_id and ou_id come from BaseApplication.getCurrentChild(), so a
		// current child must be set before this runs. child_id, by contrast, comes from the
		// childid argument.
		params.add("child_name", BaseApplication.getCurrentChild().getName());
		params.add("gc_id", BaseApplication.getCurrentChild().getGcId());
		params.add("ou_id", BaseApplication.getCurrentChild().getNurseryId());
		params.add("content", content);
		params.add("urls", urls);
		
		GenericResponseHandler responseHandler = new GenericResponseHandler(AppManager.getInstance().getMainActivity(),
				new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						// No toast is shown on success; the caller's handler receives what = 2 and
						// reacts to it.
						Message msg = new Message();
						msg.what = 2;
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(String message, String exception) {
						CommonTools.showShortToast(context,"失败，您的说说未能发布成功！");
					}
				}, false);
		HttpClientUtil.asyncPost("http://www.service.example:8091/rest/circle/create/exchange4", params, responseHandler);
	}

}
