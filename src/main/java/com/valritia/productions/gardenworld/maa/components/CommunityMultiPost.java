/*
 * Publishes a community post. After the base class uploads the files under the COMMUNITY category,
 * onPostExecuteSuccess tags each returned address as mp3, mp4 or img by its extension. It joins
 * the tagged addresses with commas and passes them, with s_id, content and cateid from dataMap, to
 * sendCircleinfoToHttp. That method posts the entry asynchronously and reports each outcome with a
 * toast.
 */
package com.valritia.productions.gardenworld.maa.components;

import com.alibaba.fastjson.JSON;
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
 * 上传图片、音频、视频：img、mp3、mp4
 * */
public class CommunityMultiPost extends AbstractHttpMultipartPost {

	public CommunityMultiPost(ArrayList<String> urlStrings,Map<String, String> dataMap) {
		super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.COMMUNITY);
		this.dataMap = dataMap;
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
					// The type is the last dot-separated segment, matched exactly: "v/3.mp4"
					// becomes "mp4:v/3.mp4", while "p/4.png" or an address without a dot becomes
					// img.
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

		// Each entry was added with a leading comma, so substring(1) removes only the first one.
		// With no usable address, the post still goes out with an empty url, as a text-only entry.
		if(!StringUtils.isEmpty(urls)&& urls.length() > 2){
			sendCircleinfoToHttp(dataMap.get("s_id"),dataMap.get("child_id"),
					dataMap.get("content"),urls.substring(1, urls.length()),dataMap.get("cateid"));
		}else{
			sendCircleinfoToHttp(dataMap.get("s_id"),dataMap.get("child_id"),
					dataMap.get("content"),"",dataMap.get("cateid"));
		}
	}
	@Override
	public void afterFinishUp(String result) {

	}
	@Override
	public void onPostExecutefiled() {
		CommonTools.showShortToast(context, "发帖失败");
	}

	public void sendCircleinfoToHttp(String s_id, String childid,String content,String urls,String cateid) {
		RequestParams params = new RequestParams();
		params.add("s_id",s_id);
		params.add("content", content);
		// The joined "type:address" list is sent in the url field; an empty string means no
		// attachments.
		params.add("url", urls);
		params.add("cateid",cateid);
		
		GenericResponseHandler responseHandler = new GenericResponseHandler(AppManager.getInstance().getMainActivity(), 
				new LoadDatahandler() {
			
					@Override
					public void onSuccess(PssGenericResponse data) {
						CommonTools.showShortToast(context, "发帖成功");
					}
					@Override
					public void onFailure(String message, String exception) {
						CommonTools.showShortToast(context, "发帖失败");
					}
		}, false);
		HttpClientUtil.asyncPost("http://www.service.example:8091/rest/community/save/title", params, responseHandler);

	}

}
