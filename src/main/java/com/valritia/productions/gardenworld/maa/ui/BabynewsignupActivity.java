/*
 * Collects a parent's signup for an activity, posts it to a signup service and, for paid
 * activities, starts a payment and then reports the outcome. The intent's activity type picks the
 * form: "1" is a free signup, while "2" and "3" show price and total and pay first, and "3" also
 * requires an address. onConfirm validates the form and calls request. Both server calls and the
 * payment hand their results to mHandler as Messages whose arg1 selects the branch: 1 is a submit
 * success, -1 a submit failure, 2 a payment result and 3 the end of the payment notification. The
 * trade number made in request and the signup id returned by the submit are kept in fields, so
 * later steps can reuse them.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.pay.PayResult;
import com.valritia.productions.gardenworld.maa.pay.SignupPayUtil;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.PhoneUtil;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class BabynewsignupActivity extends BaseActivity {

	private TextView tvTitle;
	private EditText etPrice, etTotal, etparentnum, etparentname, etphone,
			etAdress, etMessage;
	private Button btnOk;
	private LinearLayout layTotal, layPrice, layAdress;
	private String activityType, activityPrice, activityid;
	/**
	 * Stays 0.0 if the price extra is missing or not a number; totals computed from it then read
	 * 0.0 while etPrice still shows the raw string.
	 */
	private float activityPricef = 0.0f;
	/**
	 * Empty for free signups; set for each paid submission in request and cleared again when a
	 * submit fails.
	 */
	private String tradeno = "";
	private String goodsdtail = "活动";
	/**
	 * Filled from the submit response in mHandler case 1; requestPaySuccess sends it, so it must
	 * run after a successful submit.
	 */
	private String signupId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babynewsignup);
		findViewById();
		initView();
	}

	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		etPrice = (EditText) findViewById(R.id.etPrice);
		etTotal = (EditText) findViewById(R.id.etTotal);
		etparentnum = (EditText) findViewById(R.id.etparentnum);
		etparentname = (EditText) findViewById(R.id.etparentname);
		etphone = (EditText) findViewById(R.id.etphone);
		etAdress = (EditText) findViewById(R.id.etAdress);
		etMessage = (EditText) findViewById(R.id.etMessage);
		btnOk = (Button) findViewById(R.id.btnOk);
		layTotal = (LinearLayout) findViewById(R.id.layTotal);
		layPrice = (LinearLayout) findViewById(R.id.layPrice);
		layAdress = (LinearLayout) findViewById(R.id.layAdress);
	}

	protected void initView() {
		// The phone field is prefilled only when the stored user number has exactly 11 characters.
		String USER_NO = new SharedPreferencesUtil(getApplicationContext())
				.getValue("user_no", "");
		if (USER_NO.length() == 11) {
			etphone.setText(USER_NO);
		}
		tvTitle.setText("填写报名单");
		etparentname.setText(baseApplication.getUsernickname());
		activityType = getIntent().getStringExtra("activity_type");
		activityid = getIntent().getStringExtra("activity_id");
		activityPrice = getIntent().getStringExtra("activity_price");
		try {
			// Parse failures are swallowed, including a null extra, so activityPricef keeps its
			// default.
			activityPricef = Float.parseFloat(activityPrice);
		} catch (Exception e) {
		}
		// A type other than "1", "2" or "3" leaves the layout's default visibility and button
		// text.
		if (activityType.equals("1")) {
			layTotal.setVisibility(View.GONE);
			layPrice.setVisibility(View.GONE);
			btnOk.setText("提交报名");
		} else if (activityType.equals("2") || activityType.equals("3")) {
			if (activityType.equals("3")) {
				layAdress.setVisibility(View.VISIBLE);
			}
			layTotal.setVisibility(View.VISIBLE);
			layPrice.setVisibility(View.VISIBLE);
			etPrice.setText(activityPrice);
			etTotal.setText(activityPrice);
			etparentnum.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// 按参加人数重新计算总价
					String num = etparentnum.getText().toString();
					// An empty count leaves the total unchanged; for example, price 25.5 and count
					// "3" gives "76.5", and a non-numeric or too-large count gives "0".
					if (!StringUtils.isEmpty(num)) {
						int numint;
						try {
							numint = Integer.parseInt(num);
							etTotal.setText(activityPricef * numint + "");
						} catch (NumberFormatException e) {
							etTotal.setText("0");
						}
					}
				}
			});
			btnOk.setText("立即支付");
		}
	}

	public void onConfirm(View v) {
		// The checks run in order and only the first failure is shown; emptiness is checked before
		// the mobile-number format, and the address is required only for type "3".
		if (StringUtils.isEmpty(etparentname.getText().toString())) {
			CommonTools.showShortToast(this, "请填写联系家长姓名");
		} else if (StringUtils.isEmpty(etparentnum.getText().toString())) {
			CommonTools.showShortToast(this, "请填写参加人数");
		} else if (StringUtils.isEmpty(etphone.getText().toString())) {
			CommonTools.showShortToast(this, "请填写联系方式");
		} else if ("3".equals(activityType)
				&& StringUtils.isEmpty(etAdress.getText().toString())) {
			CommonTools.showShortToast(this, "请填写收货地址");
		} else if (!PhoneUtil.isMobileNO(etphone.getText().toString())) {
			CommonTools.showShortToast(this, "请填写正确的联系方式");
		} else {
			request();
		}
	}

	public void onBackBtn(View v) {
		finish();
	}

	public void request() {
		// Each paid submission gets a fresh trade number, and free signups send the empty one.
		if (activityType.equals("2") || activityType.equals("3")) {
			tradeno = getOutTradeNo();
		}
		LoadDatahandler datahandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				msg.arg1 = 1;
				msg.obj = data.getDataContent();// 返回的数据
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String error, String message) {
				Message msg = new Message();
				msg.arg1 = -1;
				msg.obj = message;
				mHandler.sendMessage(msg);
			}

		};
		RequestParams params = new RequestParams();
		params.add("sid", baseApplication.getSessionId());
		params.add("mainid", activityid);
		params.add("childnum", "");
		params.add("childname", "");
		params.add("parentnum", etparentnum.getText().toString().trim());
		params.add("parentname", etparentname.getText().toString().trim());
		params.add("phone", etphone.getText().toString());
		String amtStr = "0";
		// If the total field is empty, the amount sent is "0".
		if (!StringUtils.isEmpty(etTotal.getText().toString())) {
			amtStr = etTotal.getText().toString();
		}
		params.add("amt", amtStr);
		params.add("tradeno", tradeno);
		params.add("message", etMessage.getText().toString());
		params.add("addr", etAdress.getText().toString());
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, datahandler, true);
		HttpClientUtil
				.asyncPost("http://www.signup-service.example:8091/rest/pubactivity/update/submit1",
						params, responseHandler);
	}

	/**
	 * 支付成功通知
	 */
	public void requestPaySuccess() {
		// Success and failure both post arg1 3, so the user sees the payment-success toast and the
		// screen closes whatever the notification returns.
		LoadDatahandler datahandler = new LoadDatahandler() {

			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				msg.arg1 = 3;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String error, String message) {
				Message msg = new Message();
				msg.arg1 = 3;
				mHandler.sendMessage(msg);
			}

		};
		RequestParams params = new RequestParams();
		params.add("sid", baseApplication.getSessionId());
		params.add("signupid", signupId);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, datahandler, true);
		HttpClientUtil
				.asyncPost("http://www.signup-service.example:8091/rest/pubactivity/update/pay",
						params, responseHandler);
	}

	/**
	 * 生成商户订单号
	 */
	public String getOutTradeNo() {
		// Appends Random.nextInt to the 10-digit MMddHHmmss stamp and keeps 15 characters; with
		// nextInt -123456789 the key is the stamp followed by "-1234", so the sign can appear in
		// it.
		SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss",
				Locale.getDefault());
		Date date = new Date();
		String key = format.format(date);

		Random r = new Random();
		key += r.nextInt();
		key = key.substring(0, 15);
		return key;
	}

	/**
	 * 处理报名请求结果和支付结果
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// Any content that is non-null, non-empty and not "0" counts as success; anything
				// else is read as already signed up, and the screen closes without setting a
				// result.
				if (activityType.equals("1")) {
					if (msg.obj != null
							&& !StringUtils.isEmpty(msg.obj.toString())
							&& !msg.obj.toString().equals("0")) {
						CommonTools.showShortToast(BabynewsignupActivity.this,
								"报名成功");
						setResult(RESULT_OK, new Intent());
						finish();
					} else {
						CommonTools.showShortToast(BabynewsignupActivity.this,
								"该活动您已经报名，请在'我的'中查询");
						finish();
					}

				} else if (activityType.equals("2")
						|| activityType.equals("3")) {
					if (msg.obj != null
							&& !StringUtils.isEmpty(msg.obj.toString())
							&& !msg.obj.toString().equals("0")) {
						// Saved before paying so that requestPaySuccess can report this signup.
						signupId = msg.obj.toString();
						// The same trade number sent with the submit is passed to the payment,
						// along with etTotal as the amount and mHandler for its reply.
						SignupPayUtil signupPayUtil = new SignupPayUtil(
								BabynewsignupActivity.this, tradeno, goodsdtail, etTotal
										.getText().toString().trim(), mHandler,
								baseApplication, etparentnum.getText()
										.toString().trim(), 2);
						signupPayUtil.pay();
					} else {
						CommonTools.showShortToast(BabynewsignupActivity.this,
								"该活动您已经报名，请在'我的'中查询");
						finish();
					}

				}
				break;
			case -1:
				// Shows the failure message string from the submit callback and keeps the screen
				// open so the user can retry.
				tradeno = "";
				CommonTools.showShortToast(BabynewsignupActivity.this,
						(String) msg.obj);
				break;
			case 2: {
				// Only "9000" goes on to notify the server; "8000" (pending) and any other status
				// just show a toast and leave the screen open.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					requestPaySuccess();
				} else {
					// “8000”代表还在等待支付结果确认
				if (TextUtils.equals(resultStatus, "8000")) {
						CommonTools.showShortToast(BabynewsignupActivity.this,"支付结果确认中");
				} else {
						// 其他值判断为支付失败
						CommonTools.showShortToast(BabynewsignupActivity.this,"支付失败");
					}
				}
				break;
			}
			case 3:
				// 通知支付成功
				CommonTools.showShortToast(BabynewsignupActivity.this,"支付成功");
				// The caller receives RESULT_OK only after a completed paid flow here, or after a
				// successful free signup in case 1.
				setResult(RESULT_OK, new Intent());
				finish();
				break;
			default:
				break;
			}

		}

	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the activity and the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

}
