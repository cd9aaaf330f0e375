/*
 * Shows the push notification settings: a master on/off switch plus voice and vibration toggles.
 * Each setting is stored as the string "true" or "false", both on the application object and in
 * shared preferences under notification, notificatevoice and notificateshake. initView reads the
 * current values from BaseApplication and paints the switch and indicators to match. Every change
 * goes through selectState, whose type argument picks the master switch (1), voice (2) or
 * vibration (3). While the master switch is off, the voice and vibration indicators are hidden and
 * their toggles do nothing.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;

/**
 * 系统设置页面
 * 推送设置（默认：推送默认是开,可以选择关闭、开启。默认声音、震动）
 *
 */
public class SysSettingActivity extends BaseActivity {

	private TextView tvTitle;

	// push 设置
	private CheckBox cbNotification;
	private ImageView ivVoice;
	private ImageView ivShake;
	private TextView tvNotificateWay;
	private TextView tvVoice;
	private TextView tvShake;

	private SharedPreferencesUtil sharedPreferencesUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_syssetting);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {

		tvTitle = (TextView) findViewById(R.id.tvTitle);

		cbNotification = (CheckBox) findViewById(R.id.cbNotification);
		ivVoice = (ImageView) findViewById(R.id.ivVoice);
		ivShake = (ImageView) findViewById(R.id.ivShake);
		tvNotificateWay = (TextView) findViewById(R.id.tvNotificateWay);
		tvVoice = (TextView) findViewById(R.id.tvVoice);
		tvShake = (TextView) findViewById(R.id.tvShake);
	}

	@Override
	protected void initView() {

		tvTitle.setText("系统设置");
		sharedPreferencesUtil = new SharedPreferencesUtil(
				getApplicationContext());

		// Only an explicit "false" turns notifications off; an empty or any other value falls
		// through to the enabled branch.
		if (!StringUtils.isEmpty(BaseApplication.getInstance().getNotification()) && BaseApplication.getInstance().getNotification().equals("false")) {
			cbNotification.setChecked(false);
			cbNotification.setBackgroundResource(R.drawable.ckclose2);
			ColorStateList disabledColor = getBaseContext().getResources().getColorStateList(R.color.gainsboro);
			tvNotificateWay.setTextColor(disabledColor);
			tvVoice.setTextColor(disabledColor);
			tvShake.setTextColor(disabledColor);
			ivVoice.setVisibility(View.INVISIBLE);
			ivShake.setVisibility(View.INVISIBLE);

		} else {
			cbNotification.setChecked(true);
			cbNotification.setBackgroundResource(R.drawable.ckopen2);

			// Voice and vibration default to on when the application has no stored value. Only the
			// exact string "true" shows an indicator.
			String notificatevoice = "true";
			String notificateshake = "true";

			if (!StringUtils.isEmpty(BaseApplication.getInstance().getNotifcatevoice() )){
				notificatevoice = BaseApplication.getInstance().getNotifcatevoice();
			}
			if (!StringUtils.isEmpty(BaseApplication.getInstance().getNotificateshake() )){
				notificateshake = BaseApplication.getInstance().getNotificateshake();
			}

			if (notificatevoice.equals("true")) {
				ivVoice.setVisibility(View.VISIBLE);
			} else {
				ivVoice.setVisibility(View.INVISIBLE);
			}

			if (notificateshake.equals("true")) {
				ivShake.setVisibility(View.VISIBLE);
			} else {
				ivShake.setVisibility(View.INVISIBLE);
			}

		}

		// The listener is attached after the initial setChecked calls, so painting the saved state
		// does not write the settings back.
		cbNotification
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
												 boolean isChecked) {
						selectState(1);
					}
				});


	}

	// 点击声音 + 图标
	public void selectVoice(View v) {
		selectState(2);
	}

	// 点击震动 + 图标
	public void selectShake(View v) {
		selectState(3);
	}

	public void selectState(int type) {
		switch (type) {
		case 1:

			// Checked restores black text, shows both indicators and saves "true". Unchecked greys
			// out the text, hides the indicators and saves "false". Switching back on shows both
			// indicators whatever the stored voice and vibration values are.
			if (cbNotification.isChecked()) {
				Resources resource = this.getBaseContext().getResources();
				ColorStateList csl = resource.getColorStateList(R.color.black);
				cbNotification.setBackgroundResource(R.drawable.ckopen2);
				tvNotificateWay.setTextColor(csl);
				tvVoice.setTextColor(csl);
				tvShake.setTextColor(csl);
				ivVoice.setVisibility(View.VISIBLE);
				ivShake.setVisibility(View.VISIBLE);

				baseApplication.setNotification("true");
				sharedPreferencesUtil.setValue("notification", "true");

			} else {
				Resources resource = this.getBaseContext().getResources();
				ColorStateList csl = resource.getColorStateList(R.color.gainsboro);
				cbNotification.setBackgroundResource(R.drawable.ckclose2);
				tvNotificateWay.setTextColor(csl);
				tvVoice.setTextColor(csl);
				tvShake.setTextColor(csl);
				ivVoice.setVisibility(View.INVISIBLE);
				ivShake.setVisibility(View.INVISIBLE);

				baseApplication.setNotification("false");
				sharedPreferencesUtil.setValue("notification", "false");
			}
			break;
		case 2:

			if (cbNotification.isChecked()) {
				// The indicator's visibility is the current state: visible means on, so a tap
				// flips it and saves the opposite value. isShown also requires the view's
				// ancestors to be visible.
				if (ivVoice.isShown()) {
					ivVoice.setVisibility(View.INVISIBLE);// 默认声音 选用on 或者off

					baseApplication.setNotifcatevoice("false");
					sharedPreferencesUtil.setValue("notificatevoice", "false");
				} else {
					ivVoice.setVisibility(View.VISIBLE);// 默认声音 选用on 或者off

					baseApplication.setNotifcatevoice("true");
					sharedPreferencesUtil.setValue("notificatevoice", "true");
				}
			} else {
				// With notifications off this toggle is ignored and nothing is saved.
				return;
			}
			break;
		case 3:

			// Same flip as the voice toggle, applied to vibration and saved under notificateshake.
			if (cbNotification.isChecked()) {
				if (ivShake.isShown()) {
					ivShake.setVisibility(View.INVISIBLE);// 默认震动 选用on 或者off

					baseApplication.setNotificateshake("false");
					sharedPreferencesUtil.setValue("notificateshake", "false");
				} else {
					ivShake.setVisibility(View.VISIBLE);// 默认震动 选用on 或者off

					baseApplication.setNotificateshake("true");
					sharedPreferencesUtil.setValue("notificateshake", "true");
				}
			} else {
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Closes this screen through the app's activity manager. The settings were already saved as
	 * each control changed.
	 */
	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(SysSettingActivity.this);
	}


}
