/*
 * Runs a three-step phone registration screen whose step is held in regFlag: "0" asks the server
 * to text a code to the entered phone, "1" submits that code, and "2" submits a password. Each
 * request posts asynchronously, and its success callback sends a Message whose arg1 selects a
 * branch in mHandler; that branch updates the layout and moves regFlag on, while failures write
 * the server message into tvWarn. A Timer posts arg1 2 once a second to count down the resend
 * button. When the password is accepted, the phone and password are put on the launching Intent
 * and returned with RESULT_OK.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.PhoneUtil;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 注册账号界面
 */
public class RegisterNormalActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout layCaptchas;// 验证码布局
	private LinearLayout layPwd;// 输入密码布局
	private LinearLayout layHasphone;// 已经获得手机

	private EditText etPhone;// 手机号
	private EditText etCaptchas;
	private EditText etPwd;
	private EditText etAgainPwd;

	private TextView tvWarn;
	private TextView tvPhone;
	private TextView tvUpdatephone;
	private TextView tvTitle;

	private Button btnCaptchas;// 再次获取验证码
	private Button btnRegister;

	private String strPhone;

	/**
	 * Set to "1" by handler case 1, to "2" by case 3, and back to "0" by case 4; onClick on
	 * btnRegister branches on this value.
	 */
	private String regFlag;// 获取到手机验证码为1,获取到密码为2

	private Timer timer = null;
	private TimerTask timertask = null;
	/**
	 * Counts down from TIME while the resend button is disabled; startTimer and stopTimer both
	 * reset it to TIME.
	 */
	private int captchasTime;// 验证码时间
	/**
	 * Seconds of the resend countdown; also shown in the "wait before registering again" message.
	 */
	private final int TIME = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_normal);
		// Must run before initView, which sets listeners on the views looked up here.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		layCaptchas = (LinearLayout) findViewById(R.id.layCaptchas);
		layPwd = (LinearLayout) findViewById(R.id.layPwd);
		layHasphone = (LinearLayout) findViewById(R.id.layHasphone);
		
		etPhone = (EditText) findViewById(R.id.etPhone);
		etCaptchas = (EditText) findViewById(R.id.etCaptchas);
		etPwd = (EditText) findViewById(R.id.etPwd);
		etAgainPwd = (EditText) findViewById(R.id.etAgainPwd);

		tvWarn = (TextView) findViewById(R.id.tvWarn);
		tvPhone = (TextView) findViewById(R.id.tvPhone);
		tvUpdatephone = (TextView) findViewById(R.id.tvUpdatephone);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

		btnCaptchas = (Button) findViewById(R.id.btnCaptchas);
		btnRegister = (Button) findViewById(R.id.btnRegister);
	}

	@Override
	protected void initView() {
		// 默认为为获取
		regFlag = "0"; // 获取到手机验证码为1,获取到密码为2
		btnRegister.setOnClickListener(this);
		tvUpdatephone.setOnClickListener(this);
		btnCaptchas.setOnClickListener(this);
		tvTitle.setText("注册账号");
	}

	public void onBackBtn(View v) { // 在设置回到上一层
		AppManager.getInstance().killActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRegister:
			if (regFlag.equals("0")) {// 注册获取
				// The phone is captured only in step "0"; every later request reuses strPhone, so
				// changing it requires the tvUpdatephone reset.
				strPhone = etPhone.getText().toString().trim();
				if (StringUtils.isEmpty(strPhone)) {
					CommonTools.showShortToast(this, "请输入您的手机号");
				} else {
					if (PhoneUtil.isMobileNO(etPhone.getText().toString())) {// 手机正则正确
						requestGetsms();// 获取短信接口
					} else {// 手机正则错误
						CommonTools.showShortToast(this, "请输入正确的手机号");
					}
				}
			} else if (regFlag.equals("1")) {
				
				if (StringUtils.isEmpty(etCaptchas.getText().toString().trim())) {
					CommonTools.showShortToast(this, "请填写验证码");
				} else {
					// Stopping the countdown and re-enabling resend before checking lets the user
					// request a new code if this check fails.
					stopTimer();// 停止计时
					btnCaptchas.setText("再次获取");
					btnCaptchas.setBackgroundResource(R.drawable.hs_login_btn_bg);
					btnCaptchas.setEnabled(true);
					requestChecksms();// 验证短信接口
				}
			} else if (regFlag.equals("2")) {
				if (StringUtils.isEmpty(etPwd.getText().toString().trim())) {
					CommonTools.showShortToast(this, "请输入密码");
				} else if (StringUtils.isEmpty(etAgainPwd.getText().toString().trim())) {
					CommonTools.showShortToast(this, "请输入确定密码");
				} else if (!etAgainPwd.getText().toString().trim().equals(etPwd.getText().toString().trim())) {
					CommonTools.showShortToast(this, "两次密码不一致，请检查");
				} else {
					requestUpdatepwd();
				}
			}
			break;
		case R.id.tvUpdatephone:
			// Cancels any countdown, then routes the reset through the handler (case 4) so all
			// view changes happen in one place.
			stopTimer();
			Message msg = new Message();
			msg.arg1 = 4;
			mHandler.sendMessage(msg);
			break;
		case R.id.btnCaptchas:
			// Resends to the stored strPhone, not to whatever etPhone now holds.
			requestGetsms();// 获取短信接口
			break;
		}
	}

	/**
	 * 启动计时器
	 */
	public void startTimer() {
		// The task runs on the Timer's own thread, so it only posts arg1 2 and mHandler changes
		// the button. With a 0 ms delay and a 1000 ms period, the first tick shows 300s and leaves
		// 299, tick 300 shows 1s and leaves 0, and tick 301 re-enables the button.
		captchasTime = TIME;
		btnCaptchas.setEnabled(false);// 得到验证码后,设为不可点击
		// Clears any earlier timer so two tasks never decrement captchasTime at once; it also
		// resets the count to TIME.
		stopTimer();// 先关闭,防止多次计时
		timertask = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.arg1 = 2;// 计时器
				mHandler.sendMessage(message);
			}
		};
		timer = new Timer();
		timer.schedule(timertask, 0, 1000);
	}

	/**
	 * 停止计时器
	 */
	public void stopTimer() {
		// Both references are nulled because a cancelled java.util.Timer cannot be scheduled
		// again, so startTimer always builds new ones.
		captchasTime = TIME;
		if (timertask != null) {
			timertask.cancel();
		}
		if (timer != null) {
			timer.cancel();
		}
		timertask = null;
		timer = null;
	}

	/**
	 * 获取短信接口
	 */
	public void requestGetsms() {
		RequestParams params = new RequestParams();
		params.add("phone", strPhone);

		// Success hands the server's data content to mHandler case 1. Failure writes straight to
		// tvWarn and leaves regFlag unchanged.
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				msg.arg1 = 1;// 获取短信
				msg.obj = data.getDataContent();
				mHandler.sendMessage(msg);
			}

			public void onFailure(String error, String message) {
				tvWarn.setVisibility(View.VISIBLE);
				tvWarn.setText(message);
			}
		}, true);
		HttpClientUtil.asyncPost("http://www.api.example:8091/rest/session/register/getsms", params, responseHandler);
	}

	/**
	 * 验证短信接口
	 */
	public void requestChecksms() {
		RequestParams params = new RequestParams();
		params.add("phone", strPhone);
		params.add("captchas", etCaptchas.getText().toString().trim());

		// Success hands the check result to mHandler case 3. Failure both toasts and shows the
		// message, and the user stays on the code step.
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				msg.arg1 = 3;// 匹配验证码
				msg.obj = data.getDataContent();
				mHandler.sendMessage(msg);
			}

			public void onFailure(String error, String message) {
				CommonTools.showShortToast(RegisterNormalActivity.this, message);
				tvWarn.setVisibility(View.VISIBLE);
				tvWarn.setText(message);
			}
		}, true);
		HttpClientUtil.asyncPost("http://www.api.example:8091/rest/session/register/checksms", params, responseHandler);
	}

	/**
	 * 设置密码接口
	 */
	public void requestUpdatepwd() {
		RequestParams params = new RequestParams();
		params.add("phone", strPhone);
		params.add("pwd", etPwd.getText().toString().trim());

		// Success goes to mHandler case 5, which closes the screen. Failure keeps the password
		// step open with the message shown.
		GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				msg.arg1 = 5;// 注册成功
				msg.obj = data.getDataContent();
				mHandler.sendMessage(msg);
			}

			public void onFailure(String error, String message) {
				tvWarn.setVisibility(View.VISIBLE);
				tvWarn.setText(message);
			}
		}, true);
		HttpClientUtil.asyncPost("http://www.api.example:8091/rest/session/register/updatepwd", params, responseHandler);
	}


	/**
	 * Handler:用来接收消息，来发送获取短信、注册
	 */
	private Handler mHandler = new Handler() {
		// Dispatches on arg1: 1 SMS result, 2 timer tick, 3 code check result, 4 reset to phone
		// entry, 5 registration done.
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:// 获取短信
				// A null result only toasts, and any value other than "-1" or "1" changes nothing,
				// so the step stays at "0".
				if (msg.obj == null) {
					CommonTools.showShortToast(RegisterNormalActivity.this, "注册失败，请稍后重试");
				} else if (msg.obj.equals("-1")) {// 已经提交过注册申请,需等待后重新注册
					tvWarn.setVisibility(View.VISIBLE);
					tvWarn.setText("已经提交过注册申请，请在" + TIME + "s后重新注册");
				} else if (msg.obj.equals("1")) {// 获取短信成功,请在倒计时内输入验证码
					tvWarn.setVisibility(View.VISIBLE);
					tvWarn.setText("已向" + strPhone + "发生了验证码短信，请收到后请填写在下面验证码中进行验证");
					etPhone.setVisibility(View.GONE);
					layHasphone.setVisibility(View.VISIBLE);
					layCaptchas.setVisibility(View.VISIBLE);
					btnCaptchas.setBackgroundResource(R.drawable.hs_login_btn_bg_gray);
					tvPhone.setText(strPhone);
					etCaptchas.setText(null);// 清除信息
					etCaptchas.setHint("验证码");
					// Shows the starting count before startTimer; the first tick then shows the
					// same value immediately.
					btnCaptchas.setText("再次获取\n(" + captchasTime + "s)");
					btnRegister.setText("提交验证码");
					regFlag = "1";// 获取到手机验证码为1,获取到密码为2
					startTimer();
				}
				break;
			case 2:// 计时器
				// At zero the timer is stopped before re-enabling, so no further ticks arrive.
				if (captchasTime == 0) {
					stopTimer();
					btnCaptchas.setText("再次获取");
					btnCaptchas.setBackgroundResource(R.drawable.hs_login_btn_bg);
					btnCaptchas.setEnabled(true);
				} else {
					btnCaptchas.setText("再次获取\n(" + captchasTime + "s)");
					captchasTime--;
				}
				break;
			case 3:// 匹配验证码
				// For the code check, "0" means wrong and "-1" means expired; both keep regFlag at
				// "1" so the user can resend and retry.
				if (msg.obj == null) {
					CommonTools.showShortToast(RegisterNormalActivity.this, "验证码验证失败，请稍后重试");
				} else if (msg.obj.equals("0")) {// 验证码错误
					tvWarn.setVisibility(View.VISIBLE);
					tvWarn.setText("验证码错误");
				} else if (msg.obj.equals("-1")) {// 验证码已过期
					tvWarn.setVisibility(View.VISIBLE);
					tvWarn.setText("验证码已过期请重新获取");
				} else if (msg.obj.equals("1")) {// 注册设置密码
					tvWarn.setVisibility(View.VISIBLE);
					tvWarn.setText("注册成功，请设置密码");
					// Hides the code entry and shows the two password fields, cleared, for step
					// "2".
					layCaptchas.setVisibility(View.GONE);
					layPwd.setVisibility(View.VISIBLE);
					etPwd.setText(null);// 清除信息
					etPwd.setHint("输入密码");
					etAgainPwd.setText(null);// 清除信息
					etAgainPwd.setHint("确认密码");
					btnRegister.setText("提交密码");
					regFlag = "2";// 获取到手机验证码为1,获取到密码为2
				}
				break;
			case 4: // 更新手机号
				tvWarn.setVisibility(View.GONE);
				layCaptchas.setVisibility(View.GONE);
				layPwd.setVisibility(View.GONE);
				layHasphone.setVisibility(View.GONE);
				// Shows the phone field again and hides every later step's layout, so the flow
				// restarts from "0" with an empty phone.
				etPhone.setVisibility(View.VISIBLE);
				btnRegister.setText("立即注册");
				etPhone.setText(null);
				etPhone.setHint("请输入您的手机号");
				regFlag = "0";// 普通注册按钮可点
				etPhone.setEnabled(true);
				break;
			case 5: // 注册成功 返回信息
				// Adds the extras to the Intent that started this activity and returns that same
				// Intent as the result.
				getIntent().putExtra("user_id",strPhone);
				getIntent().putExtra("password",etPwd.getText().toString().trim());
				setResult(RESULT_OK, getIntent());
				finish();
				break;

			}
		}
	};
}
