package com.valritia.productions.gardenworld.maa.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.SharedPreferencesConstants;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;
import com.loopj.android.http.RequestParams;

/**
 * 加载广告
 * 取幼儿园主页的广告图，保存到 ad_huayuan_01..04（图片相对路径，GardenFragment 读取）；
 * 没有的广告位清空，页面显示默认图片。
 */
public class GetAdService extends Service {

	private static final String[] AD_HUAYUAN = { SharedPreferencesConstants.AD_HUAYUAN_01,
			SharedPreferencesConstants.AD_HUAYUAN_02, SharedPreferencesConstants.AD_HUAYUAN_03,
			SharedPreferencesConstants.AD_HUAYUAN_04 };

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		String sid = intent == null ? "" : intent.getStringExtra("sid");
		LoadDatahandler datahandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				JSONArray ads = JSONArray.parseArray(data.getDataContent());
				SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
				for (int i = 0; i < AD_HUAYUAN.length; i++) {
					String img = "";
					if (ads != null && i < ads.size() && ads.getJSONObject(i).getString("img") != null) {
						img = ads.getJSONObject(i).getString("img");
					}
					sharedPreferencesUtil.setValue(AD_HUAYUAN[i], img);
				}
			}

			@Override
			public void onFailure(String error, String message) {
			}

			@Override
			public void onFinish() {
				stopSelf(startId);
			}
		};
		RequestParams params = new RequestParams();
		params.add("s_id", sid == null ? "" : sid);
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler, false);
		HttpClientUtil.asyncPost(UrlConstants.GETADHUAYUAN, params, responseHandler);
		return START_NOT_STICKY;
	}
}
