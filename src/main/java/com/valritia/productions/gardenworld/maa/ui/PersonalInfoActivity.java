/*
 * Edits the user's nickname, email and sex, and shows the account number. If the launching intent
 * has no data string, the fields are filled from the intent extras; otherwise a session query is
 * posted and the fields are filled from the returned map. Every field starts disabled. openEdit
 * enables all of them except the account number, and only after the data has arrived or the query
 * has failed. onConfirm validates the fields with checkData and posts the changes; the reply goes
 * through mHandler, which on success stores the new nickname and leaves through backUp(true).
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.Map;

/**
 * 修改或完善个人信息
 */
public class PersonalInfoActivity extends BaseActivity {
	private static final String TAG = "PersonalInfoActivity";
	private EditText no, nickname, mail;
	private RadioButton man, women;
	private TextView tvTitle;

	/**
	 * Captured when the form is submitted, so the handler can store it in the application once the
	 * server accepts the change.
	 */
	private String newNickname;

	/**
	 * Data string of the launching intent. It picks both where the initial data comes from and how
	 * backUp reports the result.
	 */
	private String isFromIntergral;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, getString(R.string.log_activity_init));
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_personalinfo);
		findViewById();
		Log.i(TAG, getString(R.string.log_activity_end));
		Intent intent = getIntent();
		// Must be read before initView, which branches on it.
		isFromIntergral = intent.getDataString();
		initView();
	}

	// 绑定控件id
	@Override
	protected void findViewById() {
		no = (EditText) findViewById(R.id.no);
		nickname = (EditText) findViewById(R.id.nickname);
		mail = (EditText) findViewById(R.id.mail);
		man = (RadioButton) findViewById(R.id.sex_m);
		women = (RadioButton) findViewById(R.id.sex_w);

		tvTitle = (TextView) findViewById(R.id.tvTitle);

		// All inputs start read-only so nothing is typed before the initial values arrive.
		no.setEnabled(false);
		nickname.setEnabled(false);
		mail.setEnabled(false);
		man.setEnabled(false);
		women.setEnabled(false);
	}

	// 初始化view
	@Override
	protected void initView() {
		tvTitle.setText("编辑资料");

		// Extras path: the extras "no", "nickname", "mail" and "sex" fill the form; no network
		// call is made.
		if (StringUtils.isEmpty(isFromIntergral)) {
			no.setText(getIntent().getStringExtra("no"));
			nickname.setText(getIntent().getStringExtra("nickname"));
			mail.setText(getIntent().getStringExtra("mail"));
			// The sex extra is compared with the Chinese values "女" and "男"; any other value
			// leaves both radio buttons unchecked and shows a toast.
			if (getIntent().getStringExtra("sex").equals("女")) {
				women.setChecked(true);
			} else if (getIntent().getStringExtra("sex").equals("男")) {
				man.setChecked(true);
			} else {
				CommonTools.showShortToast(PersonalInfoActivity.this,
						"性别数据出现问题！");
			}
			openEdit();
		} else {
			LoadDatahandler datahandler = new LoadDatahandler() {

				@Override
				public void onSuccess(PssGenericResponse data) {
					Map<String, Object> map = (Map<String, Object>) data
							.getConcreteDataObject();
					// 初始数据
					if (!StringUtils.isEmpty(CommonTools.getStringByMap(map,
							"appnum"))) {
						no.setText(CommonTools.getStringByMap(map, "appnum"));
					} else {
						no.setText(CommonTools.getStringByMap(map, "NO"));
					}
					nickname
							.setText(CommonTools.getStringByMap(map, "NICKNAME"));
					mail.setText(CommonTools.getStringByMap(map, "MAIL"));

					// The server reports sex as "FEMALE" or "MALE", unlike the Chinese values used
					// by the extras path.
					if (CommonTools.getStringByMap(map, "SEX").equals("FEMALE")) {
						women.setChecked(true);
					} else if (CommonTools.getStringByMap(map, "SEX").equals(
							"MALE")) {
						man.setChecked(true);
					} else {
						CommonTools.showShortToast(PersonalInfoActivity.this,
								"性别数据出现问题！");
					}
					openEdit();
				}

				@Override
				public void onFailure(String error, String message) {
					CommonTools.showShortToast(PersonalInfoActivity.this,
							"获取个人信息失败！");
					// The fields are enabled even when the query fails, so the user can still fill
					// them in.
					openEdit();
				}
			};

			final RequestParams params = new RequestParams();
			params.add("sid", baseApplication.getSessionId());
			GenericResponseHandler responseHandler = new GenericResponseHandler(
					PersonalInfoActivity.this, datahandler);

			HttpClientUtil.asyncPost("http://www.server.example:8091/rest/session/query", params,
					responseHandler);
		}

	}

	/**
	 * Receives results posted by onConfirm's callbacks: arg1 == 1 marks a save result, arg2 == 1
	 * means success and arg2 == 0 failure, with the server message in obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				if (msg.arg2 == 1) {
					CommonTools.showShortToast(PersonalInfoActivity.this, "修改成功");
					baseApplication.setUsernickname(newNickname);
					backUp(true);
				} else {
					// A failure with an empty server message falls back to a generic error text.
					if (StringUtils.isEmpty(msg.obj.toString())) {
						CommonTools.showShortToast(PersonalInfoActivity.this,
								"错误，修改个人信息失败！");
					} else {
						CommonTools.showShortToast(PersonalInfoActivity.this,
								msg.obj.toString());
					}
				}
			}
		}
	};

	/** 确认修改 */
	public void onConfirm(View v) {
		// Collects one "、label" entry per invalid field; substring(1) later drops the leading
		// separator. Example: if the nickname and email fail, "、昵称、邮箱" becomes "昵称、邮箱信息有错".
		StringBuffer strError = new StringBuffer();
		// 判断用户输入合法性
		boolean confirm = true;
		// checkData returns "" for valid input. Index 0 checks the account, 4 the nickname and 2
		// the email, and each check runs twice: once to test and once for the error text.
		if (!checkData(0, no.getText().toString().trim()).equals("")) {
			no.setError(dialogError(checkData(0, no.getText().toString().trim())));
			strError.append("、账号");
			confirm = false;
		}
		if (!checkData(4, nickname.getText().toString().trim()).equals("")) {
			nickname.setError(dialogError(checkData(4, nickname.getText().toString()
					.trim())));
			strError.append("、昵称");
			confirm = false;
		}
		if (!checkData(2, mail.getText().toString().trim()).equals("")) {
			mail.setError(dialogError(checkData(2, mail.getText().toString()
					.trim())));
			strError.append("、邮箱");
			confirm = false;
		}
		// 输出错误信息
		if (confirm == true) {
			newNickname = nickname.getText().toString().trim();
			// 实例化Handler类处理结果
			LoadDatahandler datahandler = new LoadDatahandler() {

				@Override
				public void onSuccess(PssGenericResponse data) {
					Message msg = new Message();
					msg.arg1 = 1;// 通知
					msg.arg2 = 1;
					mHandler.sendMessage(msg);
				}

				@Override
				public void onFailure(String error, String message) {
					Message msg = new Message();
					msg.arg1 = 1;// 通知
					msg.arg2 = 0;
					msg.obj = message;
					mHandler.sendMessage(msg);
				}
			};

			// 设置参数
			final RequestParams params = new RequestParams();
			// The session query has the key "sid", and this save request carries it too alongside
			// the form values.
			params.add("no", no.getText().toString().trim());
			params.add("sid", baseApplication.getSessionId());
			// The name, qq and img fields are always sent as empty strings.
			params.add("name", "");

			params.add("nickname", nickname.getText().toString().trim());
			// Sex is sent as "1" for man and "0" for women. If neither is checked, a toast is
			// shown, but the request is still posted without a sex parameter.
			if (man.isChecked()) {
				params.add("sex", "1");
			} else if (women.isChecked()) {
				params.add("sex", "0");
			} else {
				CommonTools.showShortToast(this,"性别选择出错，请检查数据");
			}
			// 提交网络请求
			params.add("qq", "");
			params.add("mail", mail.getText().toString().trim());
			params.add("img", "");
			GenericResponseHandler responseHandler = new GenericResponseHandler(
					this, datahandler);

			HttpClientUtil.asyncPost("http://www.server.example:8091/rest/session/set2", params,
					responseHandler);
		} else {
			CommonTools.showShortToast(this,
					strError.substring(1, strError.length()) + "信息有错");
		}
	}

	/** 检查用户输入合法性 */
	public String checkData(int index, String str) {
		// Returns "" when the input passes and an error message otherwise; an index without a case
		// also returns "".
		String errorStr = "";
		switch (index) {
			case 0:
				// The account is required, and the whole string must match a negated character
				// class repeated with +, so one excluded punctuation character anywhere rejects
				// it.
				if (StringUtils.isEmpty(str)) {
					errorStr = "账号不许为空！";
				} else if (!str
						.matches("[^`~\\-\\_\\!\\\\@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]+")) {
					errorStr = "非法字符！";
				}
				break;
			case 1:
				// Same character rule as case 0, but an empty value is accepted.
				if (!StringUtils.isEmpty(str)
						&& !str.matches("[^`~\\-\\_\\!\\\\@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]+")) {
					errorStr = "非法字符！";
				}
				break;
			case 2:
				if (!StringUtils.isEmpty(str)) {
					if (!str.matches("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$")) {
						errorStr = "邮箱格式不正确user@mail.example";
					}
				}
				break;
			case 3:
				if (!StringUtils.isEmpty(str)) {
					// Only the length is checked here: anything of 11 or more characters passes.
					if (str.length() < 11) {
						errorStr = "请输入正确的手机号";
					}
				}
				break;
			case 4:
				if (StringUtils.isEmpty(str)) {
					errorStr = "昵称不许为空！";
				} else if (!str
						.matches("[^`~\\-\\_\\!\\\\@#$%^&*()+=|{}':;',\\[\\].<>/?~\uff01@#\uffe5%\u2026\u2026&*\uff08\uff09\u2014\u2014+|{}\u3010\u3011\u2018\uff1b\uff1a\u201d\u201c\u2019\u3002\uff0c\u3001\uff1f]+")) {
					errorStr = "非法字符！";
				}
				break;
			default:
		}
		return errorStr;
	}

	/* 自定义Dialog大小的文字格式 */
	public SpannableStringBuilder dialogError(String str) {
		int ecolor = getResources().getColor(R.color.black);// whatever color you want
		ForegroundColorSpan fgcspan = new ForegroundColorSpan(ecolor);
		SpannableStringBuilder ssbuilder = new SpannableStringBuilder(str);
		// Colours the whole message black; flag 0 gives the span the default behaviour.
		ssbuilder.setSpan(fgcspan, 0, str.length(), 0);
		return ssbuilder;
	}

	/** 返回个人中心 */
	public void onBackBtn(View v) {
		backUp(false);
	}

	/** 监听硬件返回按键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				backUp(false);
				break;
			default:
				break;
		}
		// backUp runs first, and then the key event still goes on to the superclass handler.
		return super.onKeyDown(keyCode, event);
	}

	/** 接受返回结果 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A non-OK result is only logged; no result is acted on.
		if (resultCode != RESULT_OK) {
			Log.e(TAG, "ActivityResult resultCode error");
		}
	}

	/** 启用文本框 */
	public void openEdit() {
		// The account field is left out on purpose, so it stays read-only.
		nickname.setEnabled(true);
		mail.setEnabled(true);
		man.setEnabled(true);
		women.setEnabled(true);
	}

	/**
	 * 在修改个人信息时，onBackBtn和硬件返回键都需要调用此函数
	 * 
	 * @param isSuccess
	 *            true:修改成功
	 */
	public void backUp(boolean isSuccess) {
		// With a data string present, the result is always RESULT_OK with an empty intent,
		// whatever isSuccess says. Otherwise isSuccess picks OK or CANCELED, the original intent
		// is returned and AppManager removes the activity.
		if (isFromIntergral != null) {
			Intent data = new Intent();
			setResult(RESULT_OK, data);
			finish();
		} else {
			if (isSuccess == true) {
				setResult(RESULT_OK, getIntent());
			} else {
				setResult(RESULT_CANCELED, getIntent());
			}
			AppManager.getInstance().killActivity(PersonalInfoActivity.this);
		}
	}
}
