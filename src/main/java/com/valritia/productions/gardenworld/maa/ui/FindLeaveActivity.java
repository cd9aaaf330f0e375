/*
 * Shows one child's leave records for a month chosen from a three-month strip (previous, middle,
 * next) in the header. Clicks on the strip, the arrows or the date picker move the months through
 * updateTitle, then read the middle label back to ask the server for that month. The response or a
 * network problem reaches mHandler as a Message whose arg1 picks the view to show. For arg1 3 the
 * handler turns the JSON array into string maps in listdata, and LeaveMonAdapter reads them back,
 * row by row.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maa.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.Child;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@SuppressLint("SimpleDateFormat")
public class FindLeaveActivity extends BaseActivity {

	private ListView listview;
	private TextView tvYd, tvTd, tvTod, tvTitle;// 头部标题日期
	/**
	 * One shared Calendar that each updateTitle call resets from its argument and then moves month
	 * by month, so its value between calls means nothing.
	 */
	private Calendar c = Calendar.getInstance();
	/**
	 * Header label format: four year digits, one 年 character, then two month digits, so
	 * substring(5) leaves only the month digits.
	 */
	private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy年MM");
	/**
	 * Month format sent as the request's month parameter.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
	private DateWindow datepicker;
	private ImageView imgTurnleft, imgTurnright;// 转换月份左右箭头
	private LinearLayout layMain, layError; // main layout
	private ImageView ivError;

	/**
	 * Rows built by mHandler from the server array and read by LeaveMonAdapter; each map uses the
	 * upper-case keys set in case 3.
	 */
	private List<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
	/**
	 * Full label text of the middle, previous and next months, kept so the next shift can start
	 * from them.
	 */
	private String currentTd;
	private String currentYd;
	private String currentTod;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_attendance_findleave);
		// Views must be looked up before initView, which sets their text and listeners and starts
		// the first request.
		findViewById();
		initView();

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 codes: 1 means no data, 2 no network, -1 server error, 3 data in msg.obj; each
			// error case shows layError with a matching image and hides layMain.
			switch (msg.arg1) {
			case 1:
				// no data
				layMain.setVisibility(View.GONE);
				layError.setVisibility(View.VISIBLE);
				ivError.setBackgroundResource(R.drawable.nofind);

				break;
			case 2:
				// no network
				layError.setVisibility(View.VISIBLE);
				layMain.setVisibility(View.GONE);
				ivError.setBackgroundResource(R.drawable.nowlan);
				break;
			case -1:
				// server error
				layMain.setVisibility(View.GONE);
				layError.setVisibility(View.VISIBLE);

				ivError.setBackgroundResource(R.drawable.refresh);
				break;
			case 3: {
				// handle data content
				layError.setVisibility(View.GONE);
				layMain.setVisibility(View.VISIBLE);
				// Cleared before refilling so rows from an earlier month are not kept.
				listdata.clear();

				JSONArray array = (JSONArray) msg.obj;
				// An empty array still falls through and sets an adapter with no rows, after the
				// toast.
				if (array.size() == 0) {
					CommonTools.showShortToast(FindLeaveActivity.this,
							"没查到该月请假数据！");
				}
				for (int i = 0; i < array.size(); i++) {
					JSONObject objhotel = array.getJSONObject(i);
					HashMap<String, String> leaveAttendance = new HashMap<String, String>();
					// A non-empty leavedate is cut to its first 10 characters, and bgdate and
					// enddate below to 19; null or empty values are stored unchanged.
					if (objhotel.getString("leavedate") != null
							&& !objhotel.getString("leavedate").equals("")) {
						leaveAttendance.put("LEAVEDATE",
								objhotel.getString("leavedate").substring(0, 10));
					} else {
						leaveAttendance.put("LEAVEDATE",
								objhotel.getString("leavedate"));
					}

					if (objhotel.getString("bgdate") != null
							&& !objhotel.getString("bgdate").equals("")) {
						leaveAttendance.put("BGDATE",
								objhotel.getString("bgdate").substring(0, 19));
					} else {
						leaveAttendance.put("BGDATE",
								objhotel.getString("bgdate"));
					}

					if (objhotel.getString("enddate") != null
							&& !objhotel.getString("enddate").equals("")) {
						leaveAttendance.put("ENDDATE",
								objhotel.getString("enddate").substring(0, 19));
					} else {
						leaveAttendance.put("ENDDATE",
								objhotel.getString("enddate"));
					}

					leaveAttendance.put("CHILD_ID",
							objhotel.getString("child_id"));
					leaveAttendance
							.put("DAYNUM", objhotel.getString("daynum"));
					leaveAttendance.put("CAUSE", objhotel.getString("cause"));
					listdata.add(leaveAttendance);
				}

				// A new adapter is set on every result, so the list redraws from the refilled
				// listdata.
				listview.setAdapter(new LeaveMonAdapter());
			}
				break;
			}
		}
	};

	/**
	 * Each row is filled from the listdata map at its position; getCount follows listdata's size.
	 */
	private class LeaveMonAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listdata.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on each call; convertView is not reused.
			View v = View.inflate(FindLeaveActivity.this,
					R.layout.attendance_findleave_item, null);
			TextView leaveperson = (TextView) v.findViewById(R.id.leaveperson);
			TextView datetime = (TextView) v.findViewById(R.id.dateLeave);
			TextView startdate = (TextView) v.findViewById(R.id.startdate);
			TextView enddate = (TextView) v.findViewById(R.id.enddate);
			TextView leavedays = (TextView) v.findViewById(R.id.leavedays);
			TextView reason = (TextView) v.findViewById(R.id.reason);

			// The child id is looked up in the application's child list to show a name.
			leaveperson.setText(childNameById(listdata.get(position).get(
					"CHILD_ID")));
			datetime.setText(listdata.get(position).get("LEAVEDATE"));
			startdate.setText(listdata.get(position).get("BGDATE"));
			enddate.setText(listdata.get(position).get("ENDDATE"));
			leavedays.setText(listdata.get(position).get("DAYNUM"));
			reason.setText(listdata.get(position).get("CAUSE"));

			return v;
		}
	}

	/**
	 * Requests leave records for a month given as yyyy-MM and reports the outcome through
	 * mHandler.
	 */
	public void getHttpResponse(String month) {

		layError.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the list's space in the layout while the request runs.
		layMain.setVisibility(View.INVISIBLE);

		// Without a network no request is sent; code 2 shows the no-network image.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			Message msg = new Message();
			msg.arg1 = 2;
			mHandler.sendMessage(msg);
		} else {
			RequestParams params = new RequestParams();
			// Session id, the current child's id and the month are sent as form parameters.
			params.add("s_id", baseApplication.getSessionId());
			params.add("child_id", BaseApplication.currentChild.getId());
			params.add("month", month);

			GenericResponseHandler responseHandler = new GenericResponseHandler(
					FindLeaveActivity.this, new LoadDatahandler() {

						@Override
						public void onSuccess(PssGenericResponse data) {
							listdata.clear();
							JSONArray array = (JSONArray) JSONArray.parse(data
									.getDataContent());

							// A null or empty parsed array is reported as code 1, so the handler's
							// case 3 only gets a non-empty array from here.
							if (array == null || array.size() == 0) {
								Message msg = new Message();
								msg.arg1 = 1;
								mHandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.arg1 = 3;
								msg.obj = array;
								mHandler.sendMessage(msg);
							}
						}

						@Override
						public void onFailure(String error, String message) {

							Message msg = new Message();
							// Error code E-6505 shows the same no-data view as an empty result;
							// any other error shows the refresh image that onError retries.
							if (error.equals("E-6505")) {
								msg.arg1 = 1;
							} else {
								msg.arg1 = -1;
							}

							mHandler.sendMessage(msg);
						}
					});
			HttpClientUtil
					.asyncPost("http://api.kindergarten.example:8091/rest/attendance/queryleave", params, responseHandler);
		}
	}

	@Override
	protected void findViewById() {
		listview = (ListView) findViewById(R.id.lvfindleave);
		tvYd = (TextView) findViewById(R.id.tvyd);
		tvTd = (TextView) findViewById(R.id.tvtd);
		tvTod = (TextView) findViewById(R.id.tvtod);
		imgTurnleft = (ImageView) findViewById(R.id.imgTurnleft);
		imgTurnright = (ImageView) findViewById(R.id.imgTurnright);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		layMain = (LinearLayout) findViewById(R.id.layMain);
		layError = (LinearLayout) findViewById(R.id.layError);
		ivError = (ImageView) findViewById(R.id.ivError);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	protected void initView() {
		// Title text reads "leave query".
		tvTitle.setText("请假查询");
		MyOnClickListener myOnClickListener = new MyOnClickListener();
		tvYd.setOnClickListener(myOnClickListener);
		tvTd.setOnClickListener(myOnClickListener);
		tvTod.setOnClickListener(myOnClickListener);
		imgTurnleft.setOnClickListener(myOnClickListener);
		imgTurnright.setOnClickListener(myOnClickListener);
		// Centers the strip on the current month (flag 2); a ParseException is ignored, and the
		// current month is requested anyway.
		try {
			updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);
		} catch (ParseException e) {
		}
		// request the month shown in the title
		getHttpResponse(dateFormat.format(System.currentTimeMillis()));
	}

	/**
	 * Closes this screen through the app's AppManager.
	 */
	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(this);
	}

	/***
	 * 通过ChildId查找ChildName
	 * 
	 * @param childId
	 * @return childName
	 */
	public String childNameById(String childId) {
		// Placeholder returned when no child in the list has this id.
		String childName = "no find this child's name";
		// Linear search; the first child with a matching id wins.
		for (int i = 0; i < baseApplication.getChildList().size(); i++) {
			if (childId.equals(((Child) baseApplication.getChildList().get(i)).getId())) {
				childName = ((Child) baseApplication.getChildList().get(i)).getName();
				break;
			}
		}
		return childName;
	}

	/**
	 * Any exception in a click handler shows a "data error" toast and closes the activity.
	 */
	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				// The previous-month label and the left arrow both shift the strip back one month;
				// the middle label is then parsed from 年 form and reformatted as yyyy-MM for the
				// request.
				case R.id.tvyd:
					updateTitle(currentTod, 0);
					getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd
							.getText().toString())));
					break;
				case R.id.tvtd:
					// The middle label opens a date picker centered on the findleave view instead
					// of shifting.
					datepicker = new DateWindow(FindLeaveActivity.this,
							new IPickDate() {
								@Override
								public void onPickDate(int year, int month,
										int day) {
									try {
										// Sets the middle month from the picked year and month
										// with a trailing 月, which dateFormat02 parsing ignores,
										// and recenters the strip.
										updateTitle(
												new StringBuilder()
														.append(year)
														.append("年").append(month)
														.append("月").toString(),
												2);
										// The built year-month-day string is parsed with yyyy-MM,
										// so the day is ignored and a single-digit month such as 3
										// is sent as 03.
										String selectDate = new StringBuilder()
												.append(year).append("-")
												.append(month).append("-")
												.append(day).toString();
										getHttpResponse(dateFormat.format(
												dateFormat.parse(selectDate))
												.toString());
									} catch (ParseException e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onCancelPickDate() {
								}
							});
					datepicker.showAtLocation(
							findViewById(R.id.findleave),
							Gravity.CENTER, 0, 0);
					break;
				// The next-month label and the right arrow both shift the strip forward one month.
				case R.id.tvtod:
					updateTitle(currentYd, 1);
					getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd
							.getText().toString())));
					break;
				case R.id.imgTurnleft:
					updateTitle(currentTod, 0);
					getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd
							.getText().toString())));
					break;
				case R.id.imgTurnright:
					updateTitle(currentYd, 1);
					getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd
							.getText().toString())));
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				CommonTools.showShortToast(FindLeaveActivity.this, "数据异常！");
				AppManager.getInstance().killActivity(FindLeaveActivity.this);
			}
		}
	}

	/**
	 * Rewrites the three month labels: flag 0 shifts back one month (called with the next label),
	 * flag 1 shifts forward (called with the previous label), flag 2 centers on strDate. With
	 * middle month M, flag 0 starts at M+1 and steps to M, M-1, M-2 for next, middle and previous;
	 * flag 1 starts at M-1 and steps to M, M+1, M+2. Another flag value changes nothing.
	 */
	public void updateTitle(String strDate, int flag) throws ParseException {
		switch (flag) {
		case 0:
			c.setTime(dateFormat02.parse(strDate));
			c.add(Calendar.MONTH, -1);
			currentTod = dateFormat02.format(c.getTime());
			// Side labels show only the month digits; the middle label shows the whole string.
			tvTod.setText(currentTod.substring(5, currentTod.length()));

			c.add(Calendar.MONTH, -1);
			currentTd = dateFormat02.format(c.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));

			c.add(Calendar.MONTH, -1);
			currentYd = dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));

			break;
		case 1:
			c.setTime(dateFormat02.parse(strDate));
			c.add(Calendar.MONTH, 1);
			currentYd = dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));

			c.add(Calendar.MONTH, 1);
			currentTd = dateFormat02.format(c.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));

			c.add(Calendar.MONTH, 1);
			currentTod = dateFormat02.format(c.getTime());
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;
		case 2:
			currentTd = strDate;
			c.setTime(dateFormat02.parse(currentTd));

			c.add(Calendar.MONTH, -1);
			currentYd = dateFormat02.format(c.getTime());
			// Plus two from the previous month lands one month after the middle one.
			c.add(Calendar.MONTH, 2);
			currentTod = dateFormat02.format(c.getTime());

			tvYd.setText(currentYd.substring(5, currentYd.length()));
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;
		}
	}

	/**
	 * Retries the middle label's month only when the error image is the refresh drawable, found by
	 * comparing constant states; other error images do nothing.
	 */
	public void onError(View v) {

		if (ivError.getBackground().getCurrent().getConstantState() == getResources()
				.getDrawable(R.drawable.refresh).getConstantState()) {
			layError.setVisibility(View.INVISIBLE);
			// A ParseException here is ignored and no request is sent.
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
