/*
 * Drives a two-step password reset. The first confirm tap checks the phone number and posts it to
 * the reset endpoint. The reply's "apart" seconds and "accid" then reveal the reset fields and
 * start a one-second countdown that gates the resend button. A second tap checks the code and the
 * matching new passwords, then posts them with accid to the check endpoint. Network callbacks and
 * timer ticks all reach mHandler as Messages tagged by arg1 (1 code sent, 2 tick, 3 check result,
 * -1 failure with arg2 naming the request), so every UI change happens in handleMessage.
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

import com.alibaba.fastjson.JSONObject;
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

public class BackPasswordActivity extends BaseActivity {
	private LinearLayout layresetpwd;
	private EditText etphone;
	private EditText etverification;
	private EditText etnewpwd;
	private EditText etchecknewpwd;
	private Button btnagain;
	private Button btnconfirm;
	private TextView tvresult;
	private TextView tvTitle;

	/**
	 * Account id from the send-code reply, or "" when the reply lacks it; it is set before
	 * confirmflag becomes 2, so the check request always follows an assignment.
	 */
	private String accid;

	/**
	 * Seconds left before a resend is allowed; -1 until the first countdown, so the resend button
	 * ignores taps until a countdown has ended at exactly 0.
	 */
	private int totaltime = -1;
	private Timer timer;
	/**
	 * 1 makes the confirm button request a code, 2 makes it submit the code and new password; it
	 * moves to 2 after a code reply carrying "apart", and back to 1 when the check reply is "-1".
	 */
	private int confirmflag = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_backpassword);

		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		layresetpwd = (LinearLayout) findViewById(R.id.layresetpwd);
		etphone = (EditText) findViewById(R.id.etphone);
		etverification = (EditText) findViewById(R.id.etverification);
		etnewpwd = (EditText) findViewById(R.id.etnewpwd);
		etchecknewpwd = (EditText) findViewById(R.id.etchecknewpwd);
		btnagain = (Button) findViewById(R.id.btnagain);
		btnconfirm = (Button) findViewById(R.id.btnconfirm);
		tvresult = (TextView) findViewById(R.id.tvresult);
		tvTitle = (TextView) findViewById(R.id.tvTitle);

	}

	@Override
	protected void initView() {
		tvTitle.setText("重置密码");
		confirmflag = 1;
		btnconfirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (confirmflag) {
				case 1:
					if (StringUtils.isEmpty(etphone.getText().toString()))
						CommonTools.showShortToast(BackPasswordActivity.this,
								"请输入手机号");
					else if (!PhoneUtil.isMobileNO(etphone.getText().toString()))
						CommonTools.showShortToast(BackPasswordActivity.this,
								"请输入正确的手机号");
					else
						requestgetsms();
					break;
				case 2:
					if (StringUtils.isEmpty(etverification.getText().toString()))
						CommonTools.showShortToast(BackPasswordActivity.this,
								"请输入验证码");
					else if (StringUtils.isEmpty(etnewpwd.getText().toString()))
						CommonTools.showShortToast(BackPasswordActivity.this,
								"请输入新密码");
					else if (StringUtils.isEmpty(etchecknewpwd.getText().toString()))
						CommonTools.showShortToast(BackPasswordActivity.this,
								"请输入再次输入密码");
					else if (!etnewpwd.getText().toString().equals(etchecknewpwd.getText().toString()))
						CommonTools.showShortToast(BackPasswordActivity.this,
								"两次输入的密码不一致，请重新输入");
					else
						requestchecksms();
					break;

				}
			}
		});

		btnagain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored while counting down or before any countdown (-1); unlike the
				// first request, only emptiness is checked here, not the mobile-number format.
				if (totaltime == 0) {
					if (StringUtils.isEmpty(etphone.getText().toString()))
						CommonTools.showShortToast(BackPasswordActivity.this,
								"请输入手机号");
					else {
						// Grey background marks the button as waiting; the tick branch restores
						// the normal background when the countdown reaches 0.
						btnagain.setBackgroundResource(R.drawable.hs_login_btn_bg_gray);
						requestgetsms();
					}
				}
			}
		});

	}

	public void requestgetsms() {
		LoadDatahandler datahandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				// arg1 1 routes to the code-sent branch, which parses obj (the response's data
				// content) as JSON.
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = data.getDataContent();
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String error, String message) {
				Message msg = new Message();
				msg.arg1 = -1;
				// arg2 1 marks a failed send-code request, so the handler falls back to the F001
				// code-request text when no message came back.
				msg.arg2 = 1;
				msg.obj = message;
				mHandler.sendMessage(msg);
			}

		};

		RequestParams params = new RequestParams();
		params.add("phone", etphone.getText().toString());
		GenericResponseHandler responseHandler = new GenericResponseHandler(this,
				datahandler);
		HttpClientUtil.asyncPost("http://api.service.example:8091/rest/session/resetpwd",
				params, responseHandler);
	}

	public void requestchecksms() {
		LoadDatahandler datahandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				msg.arg1 = 3;
				msg.obj = data.getDataContent();
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String error, String message) {
				Message msg = new Message();
				msg.arg1 = -1;
				// arg2 2 marks a failed check request, selecting the verification-code fallback
				// text.
				msg.arg2 = 2;
				msg.obj = message;
				mHandler.sendMessage(msg);
			}

		};

		RequestParams params = new RequestParams();
		params.add("acc_id", accid);
		params.add("captchas", etverification.getText().toString());
		params.add("newpwd", etnewpwd.getText().toString());
		GenericResponseHandler responseHandler = new GenericResponseHandler(this,
				datahandler,true);
		HttpClientUtil.asyncPost("http://api.service.example:8091/rest/session/checksmstosetpwd",
				params, responseHandler);
	}

	/**
	 * Default Handler binds to the looper of the thread that builds the activity, so Timer ticks
	 * and HTTP callbacks are all applied to views on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				if (msg.obj != null) {
					JSONObject jsonObject = JSONObject.parseObject(msg.obj
							.toString());
					// A reply without a non-empty "apart" counts as failure (F003) and leaves the
					// form in step 1.
					if (jsonObject.containsKey("apart")
							&& !StringUtils.isEmpty(jsonObject
									.getString("apart"))) {
						accid = jsonObject.containsKey("accid")
								&& !StringUtils.isEmpty(jsonObject
										.getString("accid")) ? jsonObject
								.getString("accid") : "";
						String str_msg = jsonObject.containsKey("msg")
								&& !StringUtils.isEmpty(jsonObject
										.getString("msg")) ? jsonObject
								.getString("msg") : "";
						layresetpwd.setVisibility(View.VISIBLE);
						initControl();
						btnconfirm.setText("验证修改");
						confirmflag = 2;
						tvresult.setText(str_msg);

						// E.g. "apart" = "60" gives totaltime 60; the task runs with no delay, so
						// the button shows "59s…" at once.
						totaltime = Integer.parseInt(jsonObject
								.getString("apart"));
						// Cancelling any earlier timer keeps a resend from leaving two timers both
						// decrementing totaltime.
						if (timer != null)
							timer.cancel();
						timer = new Timer();
						TimerTask task = new TimerTask() {
							@Override
							public void run() {
								Message message = new Message();
								message.arg1 = 2;
								// Handler's own sendMessage, called from the Timer thread to queue
								// a tick for the handler's thread.
								sendMessage(message);
							}
						};
						timer.schedule(task, 0, 1000);
					} else
						CommonTools.showShortToast(BackPasswordActivity.this,
								"获取验证码失败F003");
				} else
					CommonTools.showShortToast(BackPasswordActivity.this,
							"获取验证码失败F002");
				break;
			case 2:
				// Tracing 60: tick 1 gives 59, and tick 60 gives 0, which cancels the timer and
				// re-enables resend. The reset to 0 matters because the resend listener tests for
				// exactly 0.
				totaltime -= 1;
				if (totaltime <= 0 && timer != null) {
					timer.cancel();
					totaltime = 0;
					btnagain.setBackgroundResource(R.drawable.hs_login_btn_bg);
					btnagain.setText("获取验证码");
				} else
					btnagain.setText(totaltime + "s后重新获取");
				break;
			case 3:
				// Data "1" means reset done, "-1" means no code request is pending, and anything
				// else, null included, is treated as a wrong code.
				if(msg.obj != null && msg.obj.toString().equals("1")){
					CommonTools.showShortToast(BackPasswordActivity.this,
							"重置成功");
					if (timer != null)
						timer.cancel();
					
					finish();
				}else if(msg.obj != null && msg.obj.toString().equals("-1")){
					CommonTools.showShortToast(BackPasswordActivity.this,
							"未提交验证码申请");
					// Returns the form to step 1: fields hidden, and confirm requests a fresh
					// code.
					layresetpwd.setVisibility(View.GONE);
					btnconfirm.setText("重置申请");
					tvresult.setText("如果没有预留手机号则无法重置密码");
					confirmflag = 1;
					
					if (timer != null)
						timer.cancel();
				}else{
					CommonTools.showShortToast(BackPasswordActivity.this,
							"验证码错误，请重新输入");
				}
				break;
			case -1:
				// Shows the server's message when present, otherwise a fallback chosen by which
				// request failed.
				switch (msg.arg2) {
				case 1:
					if (msg.obj == null)
						CommonTools.showShortToast(BackPasswordActivity.this,
								"获取验证码失败F001");
					else
						CommonTools.showShortToast(BackPasswordActivity.this,
								msg.obj.toString());
					break;
				case 2:
					if (msg.obj == null)
						CommonTools.showShortToast(BackPasswordActivity.this,
								"验证码错误F001");
					else
						CommonTools.showShortToast(BackPasswordActivity.this,
								msg.obj.toString());
					break;
				}

				break;
			}
		}

	};

	public void initControl() {
		// Clears earlier entries each time a new code is issued, so stale input isn't submitted
		// with the new code.
		etverification.setText(null);
		etverification.setHint("验证码");
		etnewpwd.setText(null);
		etnewpwd.setHint("请输入新密码");
		etchecknewpwd.setText(null);
		etchecknewpwd.setHint("请再次输入新密码");
	}

	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Stops ticks and drops queued messages so nothing already posted updates views after the
		// activity is destroyed.
		if (timer != null)
			timer.cancel();
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
