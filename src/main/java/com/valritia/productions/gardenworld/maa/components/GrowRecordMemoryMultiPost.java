/*
 * Adds a picture with a note to a growth-record album page. The base class uploads the image under
 * GROWRECORDPHOTO. onPostExecuteSuccess keeps the returned address in urlType and sends two
 * saveContent posts through updateHeadForPss: one stores the note text under textctrlid, the other
 * stores the image address under ctrlId, and both use the same ouid, pageId and mainid.
 * afterFinishUp hands these values back to the calling screen and finishes it. The context given
 * to the constructor is used both for toasts and as that Activity.
 */
package com.valritia.productions.gardenworld.maa.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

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

/***
 * 成长记忆页面，增加新节点 增加图片
 * 
 */
public class GrowRecordMemoryMultiPost extends AbstractHttpMultipartPost {

	/**
	 * Holds the uploaded image address. onPostExecuteSuccess sets it and afterFinishUp returns it
	 * as imgUrl.
	 */
	private String urlType;
	private Context addPhotoContext;

	@SuppressWarnings("static-access")
	public GrowRecordMemoryMultiPost(ArrayList<String> urlStrings,
			Map<String, String> dataMap, Context context) {
		super(urlStrings, CommonEnumConstants.FileBaseUrlEnum.GROWRECORDPHOTO);
		this.dataMap = dataMap;
		this.addPhotoContext = context;
	}

	@Override
	public void onPostExecuteSuccess(String result) {

		urlType = "";

		// 貌似是jsonArray 不是jsonObject
		if (!StringUtils.isEmpty(result)) {
			List<Object> urlList;
			try {
				urlList = JSON.parseArray(result);
			} catch (JSONException e) {
				onPostExecutefiled();
				return;
			}
			// Each pass overwrites urlType, so only the last address in the array is kept.
			for (Object url : urlList) {
				urlType = (String) url;
			}
			
			// The two posts are independent asynchronous requests, so their replies can arrive in
			// either order, and each reply shows its own toast.
			updateHeadForPss(dataMap.get("ouid"), dataMap.get("pageId"),dataMap.get("textctrlid"),dataMap.get("value"),dataMap.get("mainid"));
			updateHeadForPss(dataMap.get("ouid"), dataMap.get("pageId"),dataMap.get("ctrlId"), urlType,dataMap.get("mainid"));
			
		}

	}

	@Override
	public void afterFinishUp(String result) {
		CommonTools.showShortToast(context, "上传图片成功!");
		// addPhotoContext must be an Activity, or this cast throws ClassCastException. The calling
		// screen receives RESULT_OK with the control ids, image address, note, mainid and pageid,
		// and this screen is then finished.
		Activity activity=(Activity)addPhotoContext;
		Intent intent = new Intent();
		intent.putExtra("ctrlid", dataMap.get("ctrlId"));
		intent.putExtra("textctrlid", dataMap.get("textctrlid"));
		intent.putExtra("imgUrl", urlType);
		intent.putExtra("imgNote", dataMap.get("value"));
		intent.putExtra("mainid", dataMap.get("mainid"));
		intent.putExtra("pageid", dataMap.get("pageId"));
		activity.setResult(Activity.RESULT_OK, intent);
		activity.finish();
		
	}

	@Override
	public void onPostExecutefiled() {
		CommonTools.showShortToast(context, "上传图片失败");
	}
	

	public void updateHeadForPss(String ouId, String pageid, String ctrlid,
			 String value,String mainid) {

		RequestParams params = new RequestParams();
		params.add("ouId",ouId);
		params.add("pageId", pageid);
		params.add("ctrlId", ctrlid);
		params.add("value",value);
		params.add("mainid",mainid);
		
		
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				AppManager.getInstance().getMainActivity(), new LoadDatahandler() {
					
					@Override
					public void onSuccess(PssGenericResponse data) {
						String object = data.getDataContent();
						// The server reports success through dataContent: only "1" counts as
						// added, and any other value, including null, shows the failure toast.
						if ("1".equals(object)) {
							CommonTools.showShortToast(addPhotoContext, "添加成功");
						}else{
							CommonTools.showShortToast(addPhotoContext, "添加失败");
						}
						
					}
					
					@Override
					public void onFailure(String message, String exception) {
						CommonTools.showShortToast(addPhotoContext, "添加失败");
					}
				});
		HttpClientUtil
				.asyncPost(
						"http://www.service.example:8091/rest/albumSchool/saveContent",
						params, responseHandler);
	}

}
