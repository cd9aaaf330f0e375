/*
 * Login screen: it fills the account and password from saved preferences, from registration, or
 * from a previously used account picked in a drop-down list, checks both fields and posts them
 * with the device id to the login endpoint. On success the response map is copied into the
 * application object, the global login state and the local user database, the first child becomes
 * current, and the main screen opens while the activity stack is cleared. After a failed response
 * the request is resent up to three times, counted by num, before the error is shown and login
 * state is reset. The flag extra decides whether Back ends the process or only closes this screen.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.DBManager;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.GlobalVariables;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.entity.Child;
import com.valritia.productions.gardenworld.maa.entity.UserEntity;
import com.valritia.productions.gardenworld.maa.fragment.MainActivity;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.DeviceUtil;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.utils.UserListView;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private final static String Tag = LoginActivity.class.getSimpleName();

	private EditText loginaccount;
	private EditText loginpassword;
	private CheckBox isRember;
	private Button login;
	private TextView register;
	private ImageView ivMore;
	private ImageView ivRemove; 
	private TextView find_password;
	private ImageView maaTitle;

	private UserListView userListView;
	private List<UserEntity> userList = null;
	private boolean isMore = false;
	private int flag = 0;	//启动方式 0 首次启动登陆页面 1 退出登陆时启动登陆页面
	/**
	 * Counts automatic resends after failed login responses; it is reset to 0 at each new attempt,
	 * so at most three resends follow the first request.
	 */
	private int num;

	/**
	 * Receives account choices from the drop-down list: arg1 == 1 carries the chosen UserEntity in
	 * obj, and the handler closes the list, restores the arrow icon, then refills the fields;
	 * other arg1 values are ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
				case 1:// 用户选择后进行回填
					if (userListView != null) {
						if (userListView.isShowing()) {
							isMore = false;
							Bitmap bitmapClose = BitmapFactory.decodeResource(
									getResources(),
									R.drawable.android_order_trace_info_more);
							ivMore.setImageBitmap(bitmapClose);
							userListView.dismiss();
						}
					}
					UserEntity userEntity = (UserEntity) msg.obj;

					if(!StringUtils.isEmpty(userEntity.getUserphone())) {//优先使用手机号
                        loginaccount.setText(userEntity.getUserphone());
                    } else {
                        loginaccount.setText(userEntity.getUserappnum());
                    }

                    // An empty stored password leaves whatever is already in the password field.
                    if(!StringUtils.isEmpty(userEntity.getUserpwd())) {
                        loginpassword.setText(userEntity.getUserpwd());
                    }

					// Isrember holds the text form of a boolean, written on each successful login;
					// any value other than "false" checks the box.
					if(userEntity.getIsrember().equals("false")) {
						isRember.setChecked(false);
					}else {
						isRember.setChecked(true);
					}
					break;

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pan mode shifts the window so the focused field stays above the keyboard instead of
		// resizing the layout.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		Log.i(Tag, getString(R.string.log_activity_init));

		setContentView(R.layout.activity_login);

		// Views must be bound before initView reads and wires them.
		findViewById();
		initView();

		Log.i(Tag, getString(R.string.log_activity_end));
	}

	@Override
	protected void findViewById() {
        loginaccount = (EditText) this.findViewById(R.id.loginaccount);
		loginpassword = (EditText) this.findViewById(R.id.loginpassword);
		isRember = (CheckBox) this.findViewById(R.id.isrember);
		login = (Button) this.findViewById(R.id.login);

		register = (TextView) this.findViewById(R.id.register);
		find_password = (TextView) this.findViewById(R.id.find_password);
		ivMore = (ImageView) this.findViewById(R.id.ivMore);
		ivRemove = (ImageView) this.findViewById(R.id.ivRemove);
		maaTitle = (ImageView) this.findViewById(R.id.maaTitle);
	}

	@Override
	protected void initView() {
		// Defaults to 0 when the extra is absent, so a plain launch counts as a first start.
		flag = getIntent().getIntExtra("flag", 0);

		// When reached through logout the register link is hidden but keeps its space, because
		// INVISIBLE is used rather than GONE.
		if(flag == 1) {
			register.setVisibility(View.INVISIBLE);
		}

		num = 0;
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		find_password.setOnClickListener(this);
		isRember.setOnClickListener(this);

		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)maaTitle.getLayoutParams();
		// On densities of 1.0 or more both title margins follow dip values (20 and 35 dp); below
		// that each is a fixed 50 pixels.
		lp.rightMargin = Constants.SCREEN_DENSITY >= 1.0 ? CommonTools.dip2px(this, 20) : 50;
		lp.topMargin = Constants.SCREEN_DENSITY >= 1.0 ? CommonTools.dip2px(this, 35) : 50;
		maaTitle.requestLayout();

		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
		// Remember-password defaults to true when it was never stored, so stored account and
		// password are refilled unless the user unchecked the box.
		isRember.setChecked(sharedPreferencesUtil.getValue("user_rememberpass",true));
		if(isRember.isChecked()) {
			loginaccount.setText(sharedPreferencesUtil.getValue("user_no", ""));
			loginpassword.setText(sharedPreferencesUtil.getValue("user_pass",""));
			sharedPreferencesUtil.setValue("user_rememberpass", true);
		}

		loginaccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!ivRemove.isShown()) {
					ivRemove.setVisibility(View.VISIBLE);
				}
			}
		});

		// Together with the click listener this shows the clear icon only while the account field
		// has focus.
		loginaccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					ivRemove.setVisibility(View.VISIBLE);
				} else {
					ivRemove.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register:
			Intent intent = new Intent(LoginActivity.this,
					RegisterNormalActivity.class);
			// Request code 1 is the one onActivityResult checks to prefill the new account.
			startActivityForResult(intent, 1);
			break;
		case R.id.login:
			login(v);
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.back_text:
			finish();
			break;
		case R.id.find_password:
			openActivity(BackPasswordActivity.class, null);
			break;
		case R.id.isrember:
			SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
			// The checkbox state is stored on each click, whether or not a login follows.
			sharedPreferencesUtil.setValue("user_rememberpass", isRember.isChecked());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful registration (request code 1, RESULT_OK) prefills the fields with the
		// returned user id and password.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String userId = data.getStringExtra("user_id");
			String password = data.getStringExtra("password");
			loginaccount.setText(userId);
			loginpassword.setText(password);
		}
	}

	public void login(View v) {
		String id = loginaccount.getText().toString().trim();
		String pw = loginpassword.getText().toString().trim();
		// Both inputs are trimmed, so whitespace-only text counts as empty; each missing
		// combination gets its own toast, and a request is sent only when both are non-empty.
		if (id.length() == 0 && pw.length() == 0) {
			CommonTools.showShortToast(this, "请输入用户名与密码！");
		} else if (id.length() == 0 && pw.length() > 0) {
			CommonTools.showShortToast(this, "请输入用户名！");
		} else if (id.length() > 0 && pw.length() == 0) {
			CommonTools.showShortToast(this, "请输入密码！");
		} else {
			loginAuthentication(this, id, pw);
		}
	}

	/**
	 * 登陆验证
     */
	private Boolean loginAuthentication(final Context context, final String id, final String pwd) {
		// The progress dialog stays up until onSuccess or the final failure dismisses it; num is
		// reset so each press of the button gets a fresh set of three resends.
		showProgressDialog();
		num = 0;

		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
		// Stored before the request is sent, so these keys hold the last attempted credentials
		// even if login then fails.
		sharedPreferencesUtil.setValue("user_no", id);
		sharedPreferencesUtil.setValue("user_pass", pwd);

		LoadDatahandler datahandler = new LoadDatahandler() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(PssGenericResponse data) {
				dismissProgressDialog();

				// The response data is read as a map, and s_id, nick_name, img, acc_id and appnum
				// are converted with toString, so each key must be present.
				Map<String, Object> result = (Map<String, Object>) data.getConcreteDataObject();
				String sessionId = result.get("s_id").toString();
				String nickName = result.get("nick_name").toString();
				String userHeadImg = result.get("img").toString();
				String accountId = result.get("acc_id").toString();
				String appnum = result.get("appnum").toString();

				baseApplication.setAppnum(appnum);
				baseApplication.setSessionId(sessionId);
				baseApplication.setUserid(id);
				baseApplication.setUsernickname(nickName);
				baseApplication.setUserImg(userHeadImg);
				baseApplication.setUseraccount(accountId);

				SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
				sharedPreferencesUtil.setValue("user_sid", sessionId);

				// Children are cleared before the list is rebuilt from the response; a key missing
				// from a child entry becomes an empty string.
				baseApplication.clearChildData();
				List<Map<String, Object>> childList = (List<Map<String, Object>>) result.get("childlist");
				if(childList != null && childList.size() > 0) {
					for (Map<String, Object> child : childList) {
						Child childen = new Child();
						childen.setId(child.containsKey("child_id") ? child.get("child_id").toString() : "");
						childen.setName(child.containsKey("child_name") ? child.get("child_name").toString() : "");
						childen.setNurseryId(child.containsKey("_nurseryid") ? child.get("_nurseryid").toString() : "");
						childen.setNurseryName(child.containsKey("_nurseryname") ? child.get("_nurseryname").toString() : "");
						childen.setSex(child.containsKey("child_sex") ? child.get("child_sex").toString() : "");
						childen.setGcId(child.containsKey("gc_id") ? child.get("gc_id").toString() : "");
						childen.setChildImg(child.containsKey("child_img") ? child.get("child_img").toString() : "");
						childen.setNkId(child.containsKey("nk_id") ? child.get("nk_id").toString() : "");

						baseApplication.setChild(childen);
					}
				}
				// The first child in the application's list becomes current; with no children the
				// current child is left as it was.
				if(baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0) {
					BaseApplication.setCurrentChild(baseApplication.getChildList().get(0));
				}

				CommonTools.showShortToast(getApplicationContext(), "登录成功");
				baseApplication.setAppBg(result.get("appbg").toString());
				baseApplication.setIsLogin(true);
				GlobalVariables.setLogin(true);
				GlobalVariables.setS_id(sessionId);
				// RESULT_OK tells a caller that started this screen for a result that login
				// succeeded.
				setResult(RESULT_OK);

				//更新数据库用户信息
				DBManager dbManager = new DBManager(LoginActivity.this);
				// An existing record for this account id is updated, otherwise a new one keyed by
				// the account id is created; addUser then stores it.
				List<UserEntity> userEntites = dbManager.queryUserListByAccountid(accountId);
				UserEntity userEntity = null;
				if(userEntites != null && userEntites.size() > 0) {
					userEntity = userEntites.get(0);
				} else {
					userEntity = new UserEntity();
					userEntity.setUserid(accountId);
				}

				String account = loginaccount.getText().toString().trim();
				String pwd = loginpassword.getText().toString().trim();
				// The typed account length picks the field: 11 characters, such as a phone number,
				// go to userphone, 5 to 10 go to userappnum, and 4 or fewer set neither.
				if(account.length() > 10) { //手机号
					userEntity.setUserphone(account);
				} else if(account.length() > 4 && account.length() <= 10) { //托管号
					userEntity.setUserappnum(account);
				}

				// The password is kept in the record only when remember is checked; isrember is
				// saved as "true" or "false", which the list handler reads back.
				userEntity.setUserpwd(isRember.isChecked() ? pwd : "");
				userEntity.setUserhead(userHeadImg);
				userEntity.setIsrember(isRember.isChecked()+"");
				dbManager.addUser(userEntity);
				dbManager.closeDB();

				// The main screen is started before the activity stack is cleared and this screen
				// finishes.
				openActivity(MainActivity.class);
				AppManager.getInstance().killAllActivity();
				finish();
			}

			@Override
			public void onFailure(String error, String message) {
				// Resends stop after three: num goes 1, 2, 3, so the fourth failure takes the
				// error branch. Each resend passes this same handler, so its outcome comes back
				// here or to onSuccess, and it also adds device_brand, blank when unknown.
				if(num < 3) {
					num++;
					RequestParams params = new RequestParams();
					params.add("id", id);
					params.add("password", pwd);
					DeviceUtil deviceUtil = new DeviceUtil();
					String deviceId_ = deviceUtil.getDeviceId(LoginActivity.this);
					if (StringUtils.isEmpty(deviceId_)) {
						deviceId_ = "";
					}
					params.add("device_id", deviceId_);//设备id
					params.add("device_brand",StringUtils.isEmpty(baseApplication.getBrand())?"":baseApplication.getBrand());

					GenericResponseHandler responseHandler = new GenericResponseHandler(
							LoginActivity.this, this, false);
					HttpClientUtil
							.asyncPost(
									"http://api.example:8091/rest/session/login/android",
									params, responseHandler);

				}else {
					// Final failure: the server message is shown and every login marker is
					// cleared: the application flag, the global flag and session id, and the
					// stored user_sid.
					dismissProgressDialog();
					CommonTools.showShortToast(getApplicationContext(), message);
					baseApplication.setIsLogin(false);
					GlobalVariables.setLogin(false);
					GlobalVariables.setS_id("");
					SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getApplicationContext());
					sharedPreferencesUtil.setValue("user_sid", "");
				}
			}
		};

		// 提交服务
		RequestParams params = new RequestParams();
		params.add("id", id);
		params.add("password", pwd);
		DeviceUtil deviceUtil = new DeviceUtil();
		String deviceId_ = deviceUtil.getDeviceId(this);
		// A missing device id is sent as an empty string, so the parameter is always present.
		if (StringUtils.isEmpty(deviceId_)) {
			deviceId_ = "";
		}
		params.add("device_id", deviceId_);//设备id

		GenericResponseHandler responseHandler = new GenericResponseHandler(
				context, datahandler, false);
		HttpClientUtil.asyncPost("http://api.example:8091/rest/session/login/android", params, responseHandler);

		// The push service is started only when the application already holds a token; this runs
		// at once, before the login response arrives.
		if (!StringUtils.isEmpty(BaseApplication.getInstance().getToken())) {
			PushManager.getInstance().initialize(
					BaseApplication.getInstance());
		}
		// Returns true as soon as the request is queued; the outcome arrives later through the
		// handler.
		return true;
	}

	/**
	 * 显示用户列表
	 */
	public void openUserlist(View v) {
		// IsMore tracks whether the drop-down counts as open; a tap while open only resets the
		// flag and icon, and the popup's own dismissal does the same.
		if (!isMore) {
			isMore = true;
			ivRemove.setVisibility(View.GONE);
			Bitmap bitmapClose = BitmapFactory.decodeResource(getResources(),
					R.drawable.android_order_trace_info_over);
			ivMore.setImageBitmap(bitmapClose);
			// Saved users are read from the database once and cached in userList for later
			// openings.
			if (userList == null) {
				userList = new ArrayList<UserEntity>();
				DBManager dbManager = new DBManager(this);
				userList = dbManager.queryUserList();
				dbManager.closeDB();
			}
			// A new popup is built on each opening and sends the chosen account back through
			// mHandler.
			userListView = new UserListView(this, userList, mHandler);
			userListView.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					isMore = false;
					Bitmap bitmapClose = BitmapFactory.decodeResource(
							getResources(),
							R.drawable.android_order_trace_info_more);
					ivMore.setImageBitmap(bitmapClose);
				}
			});
			userListView.showAsDropDown(loginaccount);
		} else {
			isMore = false;
			Bitmap bitmapClose = BitmapFactory.decodeResource(getResources(),
					R.drawable.android_order_trace_info_more);
			ivMore.setImageBitmap(bitmapClose);
		}
	}

	public void onRemove(View v) {
		// Clears both fields so the user can type a different account.
		loginaccount.setText(null);
		loginpassword.setText(null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = false;
		// Held-key repeats go to the superclass. With flag 0 the first Back press closes all
		// activities and ends the process; with flag 1 it only finishes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if(flag == 0) {
				AppManager.getInstance().killAllActivity();
				System.exit(0);
			}else {
				finish();
			}
			b = true;
		}else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}
}
