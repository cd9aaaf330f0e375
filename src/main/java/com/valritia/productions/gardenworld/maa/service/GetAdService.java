/*
 * Fetches three ad lists in parallel, one for each slot group. Each entry's image path is written
 * into fixed shared-preference keys, and for the notice slot its mainid is also written into a
 * link key. Slots with no server entry are cleared. Each request's onFinish lowers the running
 * count, and the service stops itself when the count reaches zero. Every request sends the sid
 * extra as the session id.
 */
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
 * 取各广告位的广告图（图片相对路径）保存到对应的偏好设置：
 * 主广告位 ad_main_01..04（学校主页轮播 ViewPagerAdapter02 读取），
 * 幼儿园广告位 ad_huayuan_01..04（GardenFragment 读取），
 * 教学播报广告位 ad_notice_01 及其活动 ad_link_notice_01（NotificationShowActivity 读取）；
 * 没有的广告位清空，页面显示默认图片。三个请求都结束后服务停止。
 */
public class GetAdService extends Service {

	private static final String[] AD_MAIN = { SharedPreferencesConstants.AD_MAIN_01,
			SharedPreferencesConstants.AD_MAIN_02, SharedPreferencesConstants.AD_MAIN_03,
			SharedPreferencesConstants.AD_MAIN_04 };
	private static final String[] AD_HUAYUAN = { SharedPreferencesConstants.AD_HUAYUAN_01,
			SharedPreferencesConstants.AD_HUAYUAN_02, SharedPreferencesConstants.AD_HUAYUAN_03,
			SharedPreferencesConstants.AD_HUAYUAN_04 };
	private static final String[] AD_NOTICE = { SharedPreferencesConstants.AD_NOTICE_01 };
	private static final String[] AD_LINK_NOTICE = { SharedPreferencesConstants.AD_LINK_NOTICE_01 };

	// 未结束的请求数
	private int running = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent gives an empty sid; a missing extra gives null, which loadAd replaces with
		// an empty string.
		String sid = intent == null ? "" : intent.getStringExtra("sid");
		// Adds three before any request is posted; a second start adds three more, so the service
		// stops only once every request from every start has finished.
		running += 3;
		loadAd(UrlConstants.GETMAAADMAIN, sid, AD_MAIN, null, startId);
		loadAd(UrlConstants.GETADHUAYUAN, sid, AD_HUAYUAN, null, startId);
		loadAd(UrlConstants.GETMAAADNOTICE, sid, AD_NOTICE, AD_LINK_NOTICE, startId);
		return START_NOT_STICKY;
	}

	/**
	 * 取一个广告位的广告 [{img, mainid}]，第i条存入imgKeys[i]，有linkKeys时其活动id存入linkKeys[i]
	 */
	private void loadAd(String url, String sid, final String[] imgKeys, final String[] linkKeys, final int startId) {
		LoadDatahandler datahandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				JSONArray ads = JSONArray.parseArray(data.getDataContent());
				SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
				// Loops over the slot keys rather than the server entries, so extra entries are
				// ignored and unmatched slots are set to empty; e.g. two ads for the four main
				// slots fill 01 and 02 and clear 03 and 04.
				for (int i = 0; i < imgKeys.length; i++) {
					String img = "";
					String link = "";
					if (ads != null && i < ads.size()) {
						img = ads.getJSONObject(i).getString("img") == null ? "" : ads.getJSONObject(i).getString("img");
						link = ads.getJSONObject(i).getString("mainid") == null ? "" : ads.getJSONObject(i).getString("mainid");
					}
					sharedPreferencesUtil.setValue(imgKeys[i], img);
					if (linkKeys != null) {
						sharedPreferencesUtil.setValue(linkKeys[i], link);
					}
				}
			}

			@Override
			public void onFailure(String error, String message) {
			}

			@Override
			public void onFinish() {
				running--;
				if (running == 0) {
					// stopSelf(startId) stops the service only if startId is the most recent
					// start, so a newer start keeps it running.
					stopSelf(startId);
				}
			}
		};
		RequestParams params = new RequestParams();
		params.add("s_id", sid == null ? "" : sid);
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler, false);
		HttpClientUtil.asyncPost(url, params, responseHandler);
	}
}
