/*
 * Shows one child's attendance times for a single day and lets the user move between days. Three
 * labels show the previous, current and next day. Taps on the side labels shift that window by one
 * day, and the centre label opens a date picker; each change ends in getHttpResponse for the
 * centre day. The network callback posts its result to mHandler as a Message whose arg1 is a
 * status and whose arg2 is a request number. mHandler then switches between the data panel and an
 * error panel, and requestSeq lets it drop answers for days the user has already left.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maa.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.GlobalVariables;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

/**
 * 考勤页面
 * 
 */
@SuppressLint({ "SimpleDateFormat", "SimpleDateFormat" })
public class AttendanceActivity extends BaseActivity{

	// tvYd, tvTd and tvTod are the previous, current and next day labels. tvTd shows the full
	// yyyy年MM月dd text, which the click handlers parse back into a date.
	private TextView tvYd, tvTd, tvTod;
	private TextView tvTitle;
	// These four time fields are filled from the arrivedTime, leaveTime, afternoonarrivetime and
	// afternoonlevetime keys. Each is reset to --:--:-- before every request.
	private TextView tvma, tvml, tvaa,tval;
	private Button btnRecord;
	private LinearLayout layRight, layLeft, layMain, layError;
	private LinearLayout.LayoutParams lParams;
	private RelativeLayout rlayCenter, layaa, layal, layma, layml;
	// Scratch calendar reused by updateTitle. Each case resets it with setTime before stepping, so
	// no state carries over between calls.
	private Calendar calendar = Calendar.getInstance(); // 用来装当前时间
	private ImageView ivError; // 错误图标
	DateWindow datepicker;

	// Label texts in yyyy年MM月dd form. The side-label clicks read them as the starting point for
	// the next shift.
	private String currentYd, currentTd, currentTod;
	// dateFormat is the form sent to the server and to CardRecordActivity, and dateFormat02 is the
	// on-screen form. The handlers convert between them by parsing with one and formatting with
	// the other.
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy年MM月dd");
	// Incremented for each request. Only a Message carrying the latest value is applied.
	private int requestSeq; // 最近一次请求的序号

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_daily);
		// Label size comes from the width and height fields inherited from BaseActivity: one
		// seventh of the width by one eleventh of the height.
		lParams = new LinearLayout.LayoutParams(width / 7, height / 11);
		findViewById();
		initView();
	}


	/**
	 * 获取服务器响应
	 * 
	 * @param date
	 *            所选择的响应日期
	 */
	public void getHttpResponse(final String date) {
		// Capturing the new number in seq ties every Message from this call to this request,
		// whatever order the callbacks arrive in.
		final int seq = ++requestSeq;
		layError.setVisibility(View.GONE);
		// The main panel is hidden (INVISIBLE keeps its layout space) and the four times are reset
		// before the request. This way a slow or failed load never shows the previous day's
		// values.
		layMain.setVisibility(View.INVISIBLE);
		//切换日期前预置为默认时间，避免显示上次的数据
		tvaa.setText("--:--:--");
		tval.setText("--:--:--");
		tvma.setText("--:--:--");
		tvml.setText("--:--:--");
		
		
		
		// 如果有网络
		if (NetworkUtils.isNetworkAvailable(this.getApplicationContext())) {

			RequestParams params = new RequestParams(); // 服务器要求参数
			// The session id, the current child's id and the day in yyyy-MM-dd form are the three
			// parameters sent.
			params.add("s_id", baseApplication.getSessionId());
			params.add("child_id", BaseApplication.getCurrentChild().getId());
			params.add("date", date);
			GenericResponseHandler responseHandler = new GenericResponseHandler(
					this, new LoadDatahandler() {
						public void onSuccess(PssGenericResponse data) {
							@SuppressWarnings("unchecked")
							Map<String, Object> objhotel = (Map<String, Object>) data.getConcreteDataObject();

							// A null or empty map is reported as no data (arg1 = 1), the same
							// status as the no-data failure code below.
							if (objhotel != null
									&& !(objhotel.size() == 0)) {
								Message msg = new Message();
								msg.arg1 = 3;
								msg.arg2 = seq;
								msg.obj = objhotel;
								mHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.arg1 = 1; // 无数据标志
								msg.arg2 = seq;
								mHandler.sendMessage(msg);
							}
						}

						public void onFailure(String error, String message) {
							Message msg = new Message();
							msg.arg2 = seq;
							// Only the error code E-6505 is treated as no data. Any other failure
							// is shown as a server error with the refresh icon.
							if (error.equals("E-6505")) {
								msg.arg1 = 1;// 无数据标志
							} else {
								msg.arg1 = -1; //服务器异常标志
							}
							mHandler.sendMessage(msg);
						}
					});
			HttpClientUtil.asyncPost("http://gardenworld.example:8091/rest/attendance/queryday2", params, responseHandler);
		} else {
			// Without a network no request is made. The offline status still carries seq, so
			// mHandler does not discard it.
			Message msg = new Message();
			msg.arg1 = 2; // 未联网标志
			msg.arg2 = seq;
			mHandler.sendMessage(msg);
		}

	}

	// The handler is created while the activity is constructed, so it runs on that thread. View
	// updates from the HTTP callbacks happen here rather than in the callbacks.
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// If the user switched day while a request was in flight, requestSeq has already moved
			// on and this older message is dropped.
			if (msg.arg2 != requestSeq) {
				return; // 忽略旧日期的响应
			}
			switch (msg.arg1) {
			case -1:
				// 加载失败/服务器错误
				layMain.setVisibility(View.GONE);
				layError.setVisibility(View.VISIBLE);
				// The icon set here also works as state: onError compares the background with
				// refresh to decide whether a tap retries.
				ivError.setBackgroundResource(R.drawable.refresh);
				break;
			case 1:
				// 无数据
				layMain.setVisibility(View.GONE);
				layError.setVisibility(View.VISIBLE);
				ivError.setBackgroundResource(R.drawable.nofind);
				break;
			case 2:
				// 未联网
				layError.setVisibility(View.VISIBLE);
				layMain.setVisibility(View.GONE);
				ivError.setBackgroundResource(R.drawable.nowlan);
				break;
			case 3:
				// 成功加载数据

				layError.setVisibility(View.GONE);
				layMain.setVisibility(View.VISIBLE);
				
					@SuppressWarnings("unchecked")
					Map<String, Object> objhotel_ = (Map<String, Object>) msg.obj;
					// attmode must be present and non-empty. Without it no times are filled in, a
					// toast reports the failure, and the fields stay at --:--:--.
					if (objhotel_.containsKey("attmode") &&
							!StringUtils.isEmpty(objhotel_.get("attmode").toString())) {
						// 判断该天是否有排班，是就把布局背景色由灰色换成绿色/蓝色
						if (((String) objhotel_.get("attmode")).equals("1")) {
							// attmode "1" colours the layml and layaa blocks and fills all four
							// times. Any other value greys those blocks and fills only tvma and
							// tval, from arrivedTime and leaveTime.
							layml.setBackgroundColor(getResources().getColor(
									R.color.green));
							layaa.setBackgroundColor(getResources().getColor(
									R.color.blue));
							//判断是否有签到时间
							if (objhotel_.containsKey("arrivedTime") && 
									!StringUtils.isEmpty(objhotel_.get("arrivedTime").toString())) {
								//剪切字符串，只显示时分秒
								tvma.setText(objhotel_.get("arrivedTime").toString().substring(11, 19));
							}
							//判断是否有签退时间
							if (objhotel_.containsKey("leaveTime") &&
									!StringUtils.isEmpty(objhotel_.get("leaveTime").toString())) {
								// As with the arrival time, characters 11 to 18 of a yyyy-MM-dd
								// HH:mm:ss value are kept, which gives HH:mm:ss.
								tvml.setText(objhotel_.get("leaveTime").toString().substring(11, 19));
							}
							//判断是否有下午签到时间
							if (objhotel_.containsKey("afternoonarrivetime") && 
									!StringUtils.isEmpty(objhotel_.get("afternoonarrivetime").toString())) {
								//剪切字符串，只显示时分秒
								tvaa.setText(objhotel_.get("afternoonarrivetime").toString().substring(11, 19));
							}
							//判断是否有下午签退时间
							if (objhotel_.containsKey("afternoonlevetime") && 
									!StringUtils.isEmpty(objhotel_.get("afternoonlevetime").toString())) {
								//剪切字符串，只显示时分秒
								tval.setText(objhotel_.get("afternoonlevetime").toString().substring(11, 19));
							}
						} else {
							// 服务器说当前时间没有排班，就设置为暗色
							layml.setBackgroundColor(getResources().getColor(R.color.gray) );
							layaa.setBackgroundColor(getResources().getColor(R.color.gray));
							if (objhotel_.containsKey("arrivedTime") && 
									!StringUtils.isEmpty(objhotel_.get("arrivedTime").toString())) {
								// Outside attmode "1" the leave time goes to tval, not tvml.
								tvma.setText(objhotel_.get("arrivedTime").toString().substring(11, 19));
							}
							if (objhotel_.containsKey("leaveTime") && 
									!StringUtils.isEmpty(objhotel_.get("leaveTime").toString())) {
								tval.setText(objhotel_.get("leaveTime").toString().substring(11, 19));
							}
						}
					} else {
						// 服务器返回的数据缺少排班模式，提示获取失败
						CommonTools.showShortToast(AttendanceActivity.this,
								"获取失败E1001");
					}

				
				break;
			}
		}
	};

	/**
	 * 回退，结束当前Activity
	 * 
	 * @param v
	 */
	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(this);
	}

	/**
	 * 申请休假
	 * 
	 * @param v
	 */
	public void onAskForOff(View v) {
		Intent intent = new Intent(AttendanceActivity.this,
				LeaveActivity.class);
		startActivity(intent);
	}

	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvYd = (TextView) findViewById(R.id.tvyd);
		tvTd = (TextView) findViewById(R.id.tvtd);
		tvTod = (TextView) findViewById(R.id.tvtod);
		layRight = (LinearLayout) findViewById(R.id.layRight);
		layLeft = (LinearLayout) findViewById(R.id.layLeft);
		rlayCenter = (RelativeLayout) findViewById(R.id.rlayCenter);
		layMain = (LinearLayout) findViewById(R.id.layMain);
		layError = (LinearLayout) findViewById(R.id.layError);
		ivError = (ImageView) findViewById(R.id.ivError);
		btnRecord = (Button) findViewById(R.id.btnRecord);
		layma = (RelativeLayout) findViewById(R.id.layma);
		layml = (RelativeLayout) findViewById(R.id.layml);
		layaa = (RelativeLayout) findViewById(R.id.layaa);
		layal = (RelativeLayout) findViewById(R.id.layal);
		tvma = (TextView) findViewById(R.id.tvma);
		tvml = (TextView) findViewById(R.id.tvml);
		tvaa = (TextView) findViewById(R.id.tvaa);
		tval = (TextView) findViewById(R.id.tval);

	}

	@Override
	protected void initView() {
		tvTitle.setText("日考勤");
		// 未登录时提示，否则请求服务器
		if (StringUtils.isEmpty(baseApplication.getSessionId())) {
			// Without a session no request is made and no click listeners are attached, so the
			// date labels and record button stay inert.
			CommonTools.showShortToast(this, GlobalVariables.UNLLOGIN);
		} else {
			// The first load is always today, and updateTitle with flag 2 centres the labels on
			// today.
			getHttpResponse(dateFormat.format(new Date()));
			layLeft.setOnClickListener(new MyOnClickListener());
			rlayCenter.setOnClickListener(new MyOnClickListener());
			layRight.setOnClickListener(new MyOnClickListener());
			try {
				// A parse failure here is ignored, and the three labels are left unset.
				updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);
			} catch (ParseException e) {

			}
			btnRecord.setOnClickListener(new MyOnClickListener());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 请求码为1时重新加载视图
		if (requestCode == 1) {
			// Request code 1 reruns initView. That reloads today rather than the day on screen and
			// attaches fresh listeners.
			initView();
		}
		// 请求码与结果码都为0时关闭当前Activity
		if (requestCode == 0 && resultCode == 0) {
			AppManager.getInstance().killActivity(this);
		}
	}

	/*
	 * 传过来一个日期，然后转换后更新成昨天，今天，明天，返回给三个TextView 变量flag标记更新划分情况
	 */
	public void updateTitle(String strDate, int flag) throws ParseException {
		// flag 0 steps back from the next-day text, and each -1 gives in turn the new next,
		// current and previous day. For a next day of D+1 the labels become D, D-1 and D-2. flag 1
		// steps forward from the previous-day text in the same way, and flag 2 centres on strDate.
		// Side labels drop the first five characters (the year and 年), which leaves MM月dd; the
		// centre label keeps the full text.
		switch (flag) {
		case 0:
			// 点击左边标签时更新
			calendar.setTime(dateFormat02.parse(strDate));
			calendar.add(Calendar.DATE, -1);
			currentTod = dateFormat02.format(calendar.getTime());
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			calendar.add(Calendar.DATE, -1);
			currentTd = dateFormat02.format(calendar.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			calendar.add(Calendar.DATE, -1);
			currentYd = dateFormat02.format(calendar.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));

			break;
		case 1:
			// 点击右边标签时更新
			calendar.setTime(dateFormat02.parse(strDate));
			calendar.add(Calendar.DATE, 1);
			currentYd = dateFormat02.format(calendar.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			calendar.add(Calendar.DATE, 1);
			currentTd = dateFormat02.format(calendar.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			calendar.add(Calendar.DATE, 1);
			currentTod = dateFormat02.format(calendar.getTime());
			tvTod.setText(currentTod.substring(5, currentTod.length()));

			break;
		case 2:
			// 日历选择时更新和初次进入时更新
			currentTd = strDate;
			// 转换成日历
			calendar.setTime(dateFormat02.parse(currentTd));
			calendar.add(Calendar.DATE, -1);
			currentYd = dateFormat02.format(calendar.getTime());
			calendar.add(Calendar.DATE, 2);
			currentTod = dateFormat02.format(calendar.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			tvTod.setText(currentTod.substring(5, currentTod.length()));

			break;

		default:
			break;
		}
	}

	/**
	 * 监听事件类 这个类用来监听三个日期标签和记录按钮
	 * 
	 */
	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {

				switch (v.getId()) {
				// updateTitle must run first, because the request then reads the new centre label,
				// converted from yyyy年MM月dd to yyyy-MM-dd.
				case R.id.layLeft:
					// 点击左边标签时。
					updateTitle(currentTod, 0);
					getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd
							.getText().toString()))); // 更新中间值，经过转换，传到服务器的是--形式
					break;

				case R.id.rlayCenter:
					// 点击中间日期标签时弹出日期选择窗口
					datepicker = new DateWindow(AttendanceActivity.this,
							new IPickDate() {
								public void onPickDate(int year, int month,
										int date) {
									try {
										// The month from DateWindow is used as given. Parsing
										// selectDate again with dateFormat pads it, so 3 becomes
										// 03 for the server.
										updateTitle(year + "年" + month + "月"
												+ date, 2); // 转换时需要传递年月日格式数据
														// date是天，month是月
										String selectDate = year + "-" + month
												+ "-" + date; // 传给服务器的日期格式
										getHttpResponse(dateFormat.format(
												dateFormat.parse(selectDate))
												.toString());
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}

								public void onCancelPickDate() {
								}
							});
					datepicker.showAtLocation(
							findViewById(R.id.attendance02),
							Gravity.CENTER, 0, 0);
					break;

				case R.id.layRight:
					// 点击右边标签触发监听事件
					updateTitle(currentYd, 1);
					getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd.getText().toString()  ))  );
					break;
				case R.id.btnRecord:
					// The record screen receives the centre day in yyyy-MM-dd form under the extra
					// key date.
					Intent intent = new Intent(AttendanceActivity.this,com.valritia.productions.gardenworld.maa.ui.CardRecordActivity.class);
					String date = dateFormat.format(dateFormat02.parse(tvTd.getText().toString()));
					intent.putExtra("date", date);
					startActivity(intent);
					break;

				}
			} catch (Exception e) {
				// Any exception in these handlers, parse errors included, shows a toast and closes
				// the whole screen.
				CommonTools.showShortToast(AttendanceActivity.this, "数据异常！");
				AppManager.getInstance().killActivity(AttendanceActivity.this);
			}
		}
	}

	public void onError(View v) {

		// The error icon is matched by comparing drawable constant states. Only the refresh icon
		// leads to a retry of the centre day, and the no-data icon is not matched.
		if (ivError.getBackground().getCurrent().getConstantState() == getResources()
				.getDrawable(R.drawable.refresh).getConstantState()) {
			// 如果当前是需要重新加载
			layError.setVisibility(View.INVISIBLE);
			try {
				getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd
						.getText().toString())));
			} catch (ParseException e) {
			}

		} else if (ivError.getBackground().getCurrent().getConstantState() == getResources()
				.getDrawable(R.drawable.nowlan).getConstantState()) {
		}
	}
}
