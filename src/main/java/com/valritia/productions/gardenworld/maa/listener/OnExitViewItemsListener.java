/*
 * Handles the two buttons of an ExitView dialog. The cancel button only dismisses the dialog. The
 * exit button dismisses it, then posts a logout request with the current session id. Only on a
 * successful reply does it clear the stored login flag, empty the session id, mark the application
 * logged out, show a toast and open LoginActivity. Clicks from any other view id do nothing.
 */
package com.valritia.productions.gardenworld.maa.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.LoginActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.ExitView;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;
import com.loopj.android.http.RequestParams;

public class OnExitViewItemsListener implements View.OnClickListener {
	private BaseApplication baseApplication;
	private Context context;
	private ExitView exitView;

	public OnExitViewItemsListener(BaseApplication baseApplication,Context context, ExitView exitView) {
		this.baseApplication = baseApplication;
		this.context = context;
		this.exitView = exitView;
	}

	@Override
	public void onClick(View v) {
		int mId = v.getId();
		switch (mId) {
		case R.id.btn_exit:
			exitView.dismiss();
			// Declared final so the anonymous success callback below can use it after this method
			// returns.
			final SharedPreferencesUtil sharedPreferencesUtil=new SharedPreferencesUtil(context);
			LoadDatahandler datahandler=new LoadDatahandler() {
				@Override
				public void onSuccess(PssGenericResponse data) {
					// The persisted flag and the in-memory session state are both reset, so a
					// later launch and the running app agree that no user is logged in.
					sharedPreferencesUtil.setValue("user_islogin",false);
					baseApplication.setSessionId("");
					baseApplication.setIsLogin(false);
					CommonTools.showShortToast(context, "退出登录成功");
					Intent intent = new Intent(context,LoginActivity.class);
					context.startActivity(intent);
				}
				@Override
				public void onFailure(String errtype, String msg) {
				}
			};
			RequestParams params = new RequestParams();
			// The session id is read here, before the success callback empties it, so the request
			// carries the id being ended.
			params.add("s_id",baseApplication.getSessionId());
			// This uses the two-argument handler constructor, unlike the other requests, which
			// pass a third false argument.
			GenericResponseHandler responseHandler = new GenericResponseHandler(context, datahandler);
			HttpClientUtil.asyncPost("http://www.backend.example:8091/rest/session/logout/maa", params, responseHandler);
			break;
		case R.id.btn_cancel:
			exitView.dismiss();
			break;

		default:
			break;
		}
	}
}
