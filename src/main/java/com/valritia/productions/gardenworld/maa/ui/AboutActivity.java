/*
 * Fills an about screen with the nursery names of the user's bound children, the app's version
 * name, and a support phone and website fetched from the server. onCreate binds the views and then
 * runs initView, which checks the session and the child list before doing anything else.
 * getHttpRespose posts the first child's nursery id, and its callbacks send mHandler a Message
 * whose arg1 is 1 or -1. mHandler is the only place the phone and website views are filled.
 * Returning with request code 1 runs initView again.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.GlobalVariables;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.Child;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AboutActivity extends BaseActivity {

	private TextView tvTitle,tvNurseryname,tvPhone,tvVersionName,tvWeb;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar is dropped before setContentView, since Android accepts window features
		// only before the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvNurseryname = (TextView) findViewById(R.id.tvNurseryname);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvVersionName = (TextView) findViewById(R.id.tvVersionName);
		tvWeb = (TextView) findViewById(R.id.tvWeb);
	}

	@Override
	protected void initView() {
		tvTitle.setText("关于我们");
		// With no session id only a toast appears; names, version and contacts are left unset.
		if(StringUtils.isEmpty(baseApplication.getSessionId())){
			CommonTools.showShortToast(this, GlobalVariables.UNLLOGIN);
		}else{
			// Version and server lookup run only when at least one child is bound, because
			// getHttpRespose reads the first child's nursery id.
			if(baseApplication.getChildList().size() != 0){
			List<com.valritia.productions.gardenworld.maa.entity.Child> childs = baseApplication.getChildList();
			if(childs.size() == 1){
				tvNurseryname.setText(childs.get(0).getNurseryName());
			}else{
				// Keyed by nursery id so siblings in one nursery show once: children in nurseries
				// A, A and B give two lines. HashMap iteration decides the line order, not the
				// child list order.
				Map<String,String> map_ = new HashMap<String,String>();
				
				for (com.valritia.productions.gardenworld.maa.entity.Child child : childs) {
					map_.put(child.getNurseryId(), child.getNurseryName());
				}
				String nurseryNames = "";
				for (Map.Entry<String,String> entry : map_.entrySet()) {
					String value = entry.getValue().toString();
					// The first name starts the string and each later one follows a newline, so
					// there is no leading or trailing break.
					if(StringUtils.isEmpty(nurseryNames)){
						nurseryNames = value;
					}else{
					nurseryNames += "\n" + value;
					}
				}
				
				tvNurseryname.setText(nurseryNames);
			}
			
			tvVersionName.setText(getVersion());
			getHttpRespose();	
			}else{
				CommonTools.showShortToast(this, "您暂时没有绑定宝宝");
			}
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// arg1 holds the outcome set in getHttpRespose: -1 for a failed request, 1 for a
			// successful one.
			switch (msg.arg1) {
			case -1:
				tvPhone.setText("获取数据失败");
				break;
			case 1:
				// Placeholder text is shown first and replaced only when the first record of the
				// returned array has agentTel; later records are ignored.
				tvPhone.setText("暂无信息");
				if(msg.obj != null){
					JSONArray jsonArray = JSONArray.parseArray(msg.obj.toString());
					if(jsonArray.size() != 0){
						JSONObject jsonObject = jsonArray.getJSONObject(0);
						if(jsonObject.containsKey("agentTel")){
							tvPhone.setText("客服电话：\t" + jsonObject.getString("agentTel"));
						}
						if(jsonObject.containsKey("website")){
							tvWeb.setText("公司网址：\t" + jsonObject.getString("website"));
						}
					}
				}
			default:
				break;
			}
		}

	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 reloads everything on screen by running initView again.
		if (requestCode == 1) {
			initView();
		}
	}
	public void getHttpRespose(){
		RequestParams requestParams = new RequestParams();
		// Only the first child's nursery is queried, even when several nursery names are listed.
		requestParams.add("ouid", baseApplication.getChildList().get(0).getNurseryId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = data.getDataContent();
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String argStatusCode, String argReasonPhrase) {
				Message msg = new Message();
				msg.arg1 = -1;
				mHandler.sendMessage(msg);
			}
		}, true);
		HttpClientUtil.asyncPost("http://www.app-server.example:8091/rest/query/agentbyouid", requestParams, responseHandler);
	}
	
	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(this);
	}
	/**
	 * Returns the package's versionName, or an empty string if the lookup throws.
	 */
	public String getVersion() {
		String version = "";
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			version = info.versionName;
		} catch (Exception e) {
		}
		return version;
	}

}
