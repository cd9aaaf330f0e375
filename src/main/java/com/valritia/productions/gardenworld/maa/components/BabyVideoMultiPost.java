/*
 * Publishes a short video in two stages. First the base class uploads the files under the
 * PSSACTIVITYMAIN category. Then onPostExecuteSuccess splits the reply into a video address and a
 * thumbnail address and passes them, with s_id, mainid and content from dataMap, to
 * sendCircleinfoToHttp. When the save succeeds, the caller's Handler receives a message with what
 * = 1; every other outcome only shows a toast.
 */
package com.valritia.productions.gardenworld.maa.components;

import android.os.Handler;
import android.os.Message;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.common.AbstractHttpMultipartPost;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.CommonEnumConstants;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Map;

/**
 * 上传服务器 上传入参：视频上传地址、相应缩图地址、s_id、content、mainid
 **/

public class BabyVideoMultiPost extends AbstractHttpMultipartPost {
	private String imgurl, videourl;
	private Handler handler;
	/**
	 * Holds the form values that onPostExecuteSuccess reads; it is set once, in the constructor.
	 */
	private Map<String, String> dataMap;

	@SuppressWarnings("static-access")
	public BabyVideoMultiPost(ArrayList<String> urlStrings, Map<String, String> dataMap, Handler mHandler) {
		super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.PSSACTIVITYMAIN);
		this.dataMap = dataMap;
		handler = mHandler;
	}

	@Override
	public void onPostExecuteSuccess(String result) {

		// The reply is handled as plain text rather than parsed as JSON: the brackets are removed
		// and the rest is split on commas. Entry order therefore matters: the first entry becomes
		// the video path and the second the thumbnail. For ["v.mp4","t.jpg"] the two parts are
		// "v.mp4" and "t.jpg", each still inside its quote characters.
		String[] newstr = result.replace("[", "").replace("]", "").split(",");
		StringBuilder build = new StringBuilder(newstr[0]);
		build.insert(1, "");
		System.out.println(build.toString());
		StringBuilder build1 = new StringBuilder(newstr[1]);
		build1.insert(1, "");
		System.out.println(build1.toString());

		sendCircleinfoToHttp(dataMap.get("s_id"), dataMap.get("mainid"),
				dataMap.get("content"), build.toString(), build1.toString());
	}

	@Override
	public void afterFinishUp(String result) {
	}

	@Override
	public void onPostExecutefiled() {
		CommonTools.showShortToast(context, "上传视频出错");

	}

	public void sendCircleinfoToHttp(String s_id, String mainid,
			String content, String videourl, String imgurl) {
		RequestParams params = new RequestParams();
		// This endpoint takes the session id as "sid" and a type fixed to "video". The video
		// address goes in path and the thumbnail in videoimg.
		params.add("sid", s_id);
		params.add("mainid", mainid);
		params.add("type", "video");
		params.add("path", videourl);
		params.add("videoimg", imgurl);
		params.add("content", content);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				AppManager.getInstance().getMainActivity(),
				new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						CommonTools.showShortToast(context, "短片发布成功");
						// The handler passed to the constructor receives what = 1 so the calling
						// screen can react to a saved video.
						Message msg = new Message();
						msg.what = 1;
					    handler.sendMessage(msg);
					}

					@Override
					public void onFailure(String message, String exception) {
						CommonTools.showShortToast(context, "短片发布失败");
					}
				}, true);
		HttpClientUtil
				.asyncPost(
						"http://www.service.example:8091/rest/pubactivity/save/share2",
						params, responseHandler);
	}

}
