/*
 * Registers the device for message push: the task builds a form of session id, device token, OS
 * version, IPv4 and fixed type fields and hands it to HttpClientUtil.asyncPost. The background
 * step only queues the request. The server's reply arrives later through GenericResponseHandler,
 * so the task's own Boolean result is always null and says nothing about the outcome.
 */
package com.valritia.productions.gardenworld.maa.common;

import android.os.AsyncTask;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

public class SaveMsgPushinfoPost extends AsyncTask<String, Integer, Boolean>{

	private String cidString;
	private String sessionId;
	
	public SaveMsgPushinfoPost(String cidString,String sessionId) {
		this.cidString = cidString;
		this.sessionId = sessionId;
	}
	
	@Override
	protected Boolean doInBackground(String... params) {
		// 保存消息推送信息
		savePushInfo();
		return null;
	}
	
	/**
	 * 保存消息推送信息
	 */
	public  void savePushInfo(){
		
		// 获取查询条件
		RequestParams params = new RequestParams();
		params.add("s_id", sessionId);
		// 设备token
		params.add("device_token", StringUtils.isEmpty(cidString)?"":cidString);
		
		// 启用状态
		params.add("enable", "0");
		
		// 设备类型
		params.add("dev_type", "1");
		
		//设备操作系统
		params.add("devos_ver", StringUtils.isEmpty(BaseApplication.getInstance().getDevosver())?"":BaseApplication.getInstance().getDevosver());	
		
		// 设备ip信息
		params.add("ip4", StringUtils.isEmpty(BaseApplication.getInstance().getIp4())?"":BaseApplication.getInstance().getIp4());	

		params.add("ip6", "");
		
		// 账号类型
		params.add("acc_type", "maa");	
		
		params.add("device_id", "");	
		
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				AppManager.getInstance().getMainActivity(),
				new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						data.getConcreteDataObject().equals("1");
					}
					
					@Override
					public void onFailure(String error_no, String error_msg) {

					}
				}, false);
		HttpClientUtil.asyncPost("http://www.server.example:8091/rest/messagepush/devicesinfo", params, responseHandler);
	
	}
	
}
