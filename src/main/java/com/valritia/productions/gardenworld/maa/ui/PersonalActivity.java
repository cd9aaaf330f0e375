/*
 * Shows the personal-center menu: it wires each row and the exit button to this activity's single
 * click handler, which opens other screens, shows toasts or starts an update check. onCreate has
 * to run findViewById before initView, because initView uses the view fields that findViewById
 * fills. Logging out goes through an ExitView popup. Its confirm button posts the session id, and
 * only a successful reply clears the saved login flag and the application's session state before
 * the login screen opens.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.components.UpdateManager;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.ExitView;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maa.widgets.CustomScrollView;
import com.loopj.android.http.RequestParams;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {
	//声明页面控件
	private ImageView mBackgroundImageView = null;// 个人中心背景的ImageView
	private CustomScrollView mScrollView = null;// 伸缩的ScrollView
	private Intent mIntent = null;// 声明intent
	private Button mExitButton;// 退出按钮

	private RelativeLayout personalinfo;//个人信息
	private RelativeLayout childinfo;//子女信息：绑定信息
	private RelativeLayout apps;//我的应用
	private RelativeLayout changepassword;//修改密码
	private RelativeLayout setting;//设置
	private RelativeLayout feedback;//意见反馈
	private RelativeLayout update;//检查更新
	private RelativeLayout aboutus;//关于我们：软件信息
	private RelativeLayout help;//帮助中心：软件使用

	private ExitView exit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal);
		// Must stay before initView; every view field starts out null and is only assigned here.
		findViewById();
		initView();

	}

	@Override
	protected void findViewById() {
		mBackgroundImageView = (ImageView) findViewById(R.id.personal_background_image);// 获取ImageView
		mScrollView = (CustomScrollView) findViewById(R.id.personal_scrollView);// 获取CustomScrollView
		mExitButton = (Button) findViewById(R.id.personal_exit);// 获取退出按钮

		personalinfo = (RelativeLayout) findViewById(R.id.personalinfo);
		childinfo = (RelativeLayout) findViewById(R.id.childinfo);
		apps = (RelativeLayout) findViewById(R.id.apps);
		changepassword = (RelativeLayout) findViewById(R.id.changepassword);
		setting = (RelativeLayout) findViewById(R.id.setting);
		feedback = (RelativeLayout) findViewById(R.id.feedback);
		update = (RelativeLayout) findViewById(R.id.update);
		aboutus = (RelativeLayout) findViewById(R.id.aboutus);
		help = (RelativeLayout) findViewById(R.id.help);
	}

	@Override
	protected void initView() {
		// The scroll view is given the background image before any listener is registered, so both
		// fields must already be resolved.
		mScrollView.setImageView(mBackgroundImageView);
		mExitButton.setOnClickListener(this);

		personalinfo.setOnClickListener(this);
		childinfo.setOnClickListener(this);
		apps.setOnClickListener(this);
		changepassword.setOnClickListener(this);
		setting.setOnClickListener(this);
		feedback.setOnClickListener(this);
		update.setOnClickListener(this);
		aboutus.setOnClickListener(this);
		help.setOnClickListener(this);
	}

	/**
	 * Dispatches on the clicked view's id; initView registers this handler on all nine rows and
	 * the exit button, and each of those ten ids has its own branch.
	 */
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.personalinfo) {
			onPersonalButtonClick(v);
		} else if (id == R.id.childinfo) {
			// Only the child-binding row checks the login state; the other rows open or act
			// without it.
			if(!isLogin()){
				CommonTools.showShortToast(PersonalActivity.this,"请登陆后查看绑定信息");
			}else{
				openActivity(ChildListActivity.class,null);
			}
		} else if (id == R.id.apps) {
			CommonTools.showShortToast(PersonalActivity.this,"功能完善中");
		} else if (id == R.id.changepassword) {
			openActivity(ChangePasswordActivity.class, null);
		} else if (id == R.id.setting) {
			openActivity(SysSettingActivity.class, null);
		} else if (id == R.id.feedback) {
			openActivity(FeedbackActivity.class, null);
		} else if (id == R.id.update) {
			// A fresh UpdateManager is built on every tap, and the no-update message flag is set
			// before checkUpdate runs.
			UpdateManager upm = new UpdateManager(PersonalActivity.this);
			upm.setShowNoUpdateMsg(true);
			upm.checkUpdate();
		} else if (id == R.id.aboutus) {
			CommonTools.showShortToast(PersonalActivity.this,"功能完善中");
		} else if (id == R.id.help) {
			openActivity(HelpActivity.class, null);
		} else if (id == R.id.personal_exit) {
			// Kept in a field so the popup listener can dismiss the same instance later; it is
			// anchored at the bottom centre of the root layout with zero offsets.
			exit = new ExitView(PersonalActivity.this, itemsOnClick);
			exit.showAtLocation(findViewById(R.id.layout_personal),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		// Handles the popup's buttons: exit sends the logout request, cancel only closes the
		// popup.
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_exit) {
				// Declared final because the anonymous success callback below captures it.
				final SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(
						getApplicationContext());

				LoadDatahandler  datahandler = new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						// On success the persisted flag is cleared first, then the in-memory
						// session id and login state, so nothing still reports the user as logged
						// in once the login screen opens.
						sharedPreferencesUtil.setValue(
								"user_islogin",
								false);
						baseApplication.setSessionId("");
						baseApplication.setIsLogin(false);
						finish();
						CommonTools.showShortToast(PersonalActivity.this, "退出登录成功");
						openActivity(LoginActivity.class, null);
					}

					@Override
					public void onFailure(String error, String message) {
						// On failure every stored login value is left unchanged; the popup closes
						// and the user stays logged in.
						exit.dismiss();
						CommonTools.showShortToast(PersonalActivity.this, "退出登录失败");
					}
				};

				RequestParams params = new RequestParams();
				// The logout request identifies the session only by the current session id under
				// the key "s_id".
				params.add("s_id", baseApplication.getSessionId());
				GenericResponseHandler responseHandler = new GenericResponseHandler(
						PersonalActivity.this, datahandler);

				HttpClientUtil.asyncPost("http://www.server.example:8091/rest/session/logout/maa", params,
						responseHandler);
			} else if (id == R.id.btn_cancel) {
				// Cancel only dismisses the popup; no request is sent.
				exit.dismiss();
			}
		}
	};

	public void onBackBtn(View v) {
		// The title-bar back button removes this activity through AppManager rather than calling
		// finish directly.
		AppManager.getInstance().killActivity(PersonalActivity.this);
	}
}
