/*
 * Shows one child's temperature checks for a single day in a list, with a strip of three dates
 * around it: the day before, the selected day and the day after. initView sets up the list, loads
 * today's records and fills the strip. Tapping the left or right date moves the strip by one day
 * through updateTitle and then reloads for the centre date. Tapping the centre opens a date
 * picker. The calendar c and the currentYd, currentTd and currentTod strings are shared between
 * updateTitle and the click handlers, and requestDate lets getHttpResponse drop replies to
 * requests that are no longer current.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maa.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maa.adapter.GlideCircleTransform;
import com.valritia.productions.gardenworld.maa.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.entity.PhysicalTemperInfo;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 
 * @todo 体温检查
 */
public class PhysicalTemperActivity extends BaseActivity {
	private LinearLayout layMain, layError, viewHeight, layRight, layLeft;
	private RelativeLayout rlayCenter;
	private TextView tvYd, tvTd, tvTod, tvTitle;
	private ListView listview;
	private List<PhysicalTemperInfo> datas;
	private CommonAdapter<PhysicalTemperInfo> adapter;
	private DateWindow datepicker;

	/**
	 * Used for the server's date parameter, for example "2024-01-10".
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Used for the strip labels; the side labels drop the first five characters (the year and 年),
	 * while the centre label keeps the full text so it can be parsed back.
	 */
	private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy年MM月dd");
	/**
	 * Scratch calendar that updateTitle moves by one day at a time; its value is only meaningful
	 * inside a single updateTitle call.
	 */
	private Calendar c = Calendar.getInstance();
	private String time, temperature, checkInfo;
	/**
	 * Date of the most recent request; replies for any other date are ignored.
	 */
	private String requestDate;

	/**
	 * Full-form dates (dateFormat02) for the left, centre and right slots of the strip.
	 */
	private String currentYd, currentTd, currentTod;
	private ImageView childHeadImg;
	private TextView childNameText;

	private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.arg1) {
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_physical_tmper);
		findViewById();
		initView();
	}

	protected void findViewById() {
		layMain = (LinearLayout) this.findViewById(R.id.layMain);
		layError = (LinearLayout) this.findViewById(R.id.layError);
		viewHeight = (LinearLayout) this.findViewById(R.id.viewHeight);
		layRight = (LinearLayout) this.findViewById(R.id.layRight);
		layLeft = (LinearLayout) this.findViewById(R.id.layLeft);
		rlayCenter = (RelativeLayout) this.findViewById(R.id.rlayCenter);
		tvYd = (TextView) this.findViewById(R.id.tvyd);
		tvTd = (TextView) this.findViewById(R.id.tvtd);
		tvTod = (TextView) this.findViewById(R.id.tvtod);
		listview = (ListView) findViewById(R.id.listview);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		childHeadImg = (ImageView) findViewById(R.id.childHead);
		childNameText = (TextView) findViewById(R.id.childName);
	}

	protected void initView() {
		datas = new ArrayList<PhysicalTemperInfo>();
		// The adapter wraps the same datas list, so clearing datas and calling
		// notifyDataSetChanged empties the view.
		adapter = new CommonAdapter<PhysicalTemperInfo>(PhysicalTemperActivity.this, datas, R.layout.item_physicaltemper) {
			@Override
			public void convert(ViewHolder holder,PhysicalTemperInfo info) {
				// Keeps only the text before the first space, for example "2024-01-10 08:30:00"
				// becomes "2024-01-10".
				holder.setText(R.id.checkTime, "检查时间:" + info.getChecktime().split(" ")[0]);
				holder.setText(R.id.checkTemper, "体温:" + info.getTemperature() + "℃");
				holder.setText(R.id.checkInfo, "体温状况:" + info.getSymptom());
			}
		};
		listview.setAdapter(adapter);
		tvTitle.setText("体温检查");
		updateChildInfo();
		// The adapter is attached first so that the reply to this request has a list to fill.
		getHttpResponse(dateFormat.format(new Date()));
		layLeft.setOnClickListener(new MyOnClickListener());
		rlayCenter.setOnClickListener(new MyOnClickListener());
		layRight.setOnClickListener(new MyOnClickListener());
		try {
			// Mode 2 centres the strip on today.
			updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);
		} catch (ParseException e) {
			CommonTools.showShortToast(PhysicalTemperActivity.this, "日期生成失败。");
		}
	}

	/**
	 * Requires BaseApplication.currentChild to be set before this screen opens. The photo URL is
	 * DOWNLOAD_IMG plus the child's image name, cropped to a circle, with the default head shown
	 * while loading and on error.
	 */
	private void updateChildInfo() {
		childNameText.setText(BaseApplication.currentChild.getName());
		Glide.with(this).load(UrlConstants.DOWNLOAD_IMG + BaseApplication.currentChild.getChildImg()).transform(new GlideCircleTransform(this))
				.placeholder(R.drawable.defult_head).error(R.drawable.defult_head).into(childHeadImg);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Mode 0 steps back and mode 1 steps forward, by one day each. Mode 2 centres the strip on
	 * strDate. Example with the strip at 9, 10, 11: left passes 11 with mode 0, so c goes to 10, 9
	 * and 8, which become tod, td and yd. Right passes 9 with mode 1, so c goes to 10, 11 and 12,
	 * which become yd, td and tod. Other flags leave everything unchanged.
	 */
	public void updateTitle(String strDate, int flag) throws ParseException {
		switch (flag) {
		case 0:
			c.setTime(dateFormat02.parse(strDate));
			c.add(Calendar.DAY_OF_MONTH, -1);
			currentTod = dateFormat02.format(c.getTime());
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			c.add(Calendar.DAY_OF_MONTH, -1);
			currentTd = dateFormat02.format(c.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			c.add(Calendar.DAY_OF_MONTH, -1);
			currentYd = dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			break;
		case 1:
			c.setTime(dateFormat02.parse(strDate));
			c.add(Calendar.DAY_OF_MONTH, 1);
			currentYd = dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			c.add(Calendar.DAY_OF_MONTH, 1);
			currentTd = dateFormat02.format(c.getTime());
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			c.add(Calendar.DAY_OF_MONTH, 1);
			currentTod = dateFormat02.format(c.getTime());
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;
		case 2:
			currentTd = strDate;
			c.setTime(dateFormat02.parse(currentTd));
			// Going back one day and then forward two gives the day before and the day after the
			// centre.
			c.add(Calendar.DAY_OF_MONTH, -1);
			currentYd = dateFormat02.format(c.getTime());
			c.add(Calendar.DAY_OF_MONTH, 2);
			currentTod = dateFormat02.format(c.getTime());
			tvYd.setText(currentYd.substring(5, currentYd.length()));
			tvTd.setText(currentTd.substring(0, currentTd.length()));
			tvTod.setText(currentTod.substring(5, currentTod.length()));
			break;
		default:
			break;
		}
	}

	/**
	 * 获取体温
	 */
	public void getHttpResponse(final String date) {
		// Recorded before the request is sent, so a later call replaces it and earlier replies
		// fail the check in onSuccess.
		requestDate = date;
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			RequestParams params = new RequestParams();
			params.add("s_id", baseApplication.getSessionId());
			params.add("child_id", BaseApplication.currentChild.getId());
			params.add("ou_id", BaseApplication.currentChild.getNurseryId());
			params.add("date", date);
			GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {
				@Override
				public void onSuccess(PssGenericResponse data) {
					// date is the value captured for this request. If the user has moved on to
					// another day since, the reply is dropped so it cannot overwrite the newer
					// list.
					if (!date.equals(requestDate)) {
						return;
					}
					// Empty content means no checks were recorded that day, so the list is cleared
					// instead of keeping the previous day's rows.
					if (data.getDataContent() == null) {
						CommonTools.showShortToast(PhysicalTemperActivity.this, "今天没有测温");
						datas.clear();
						adapter.notifyDataSetChanged();

					} else {
						// The datas field now points to the parsed list, and the adapter is given
						// the same list.
						datas = JSONArray.parseArray(data.getDataContent(), PhysicalTemperInfo.class);
						adapter.setDatas(datas);
					}

				}

				@Override
				public void onFailure(String error, String message) {
					Message msg = new Message();
					// The code "E-6505" is posted as 1 and any other error as -1; having no
					// network is posted as 2.
					if (error.equals("E-6505")) {
						msg.arg1 = 1;
					} else {
						msg.arg1 = -1;
					}
					mHandler.sendMessage(msg);
				}
			});
			HttpClientUtil.asyncPost("http://www.kindergarten.example:8091/rest/temperature/child/bydates", params, responseHandler);
		} else {
			Message msg = new Message();
			msg.arg1 = 2;
			mHandler.sendMessage(msg);
		}
	}

	/** 返回 **/
	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(this);
	}

	class MyOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.layLeft:
					updateTitle(currentTod, 0);
					// The date for the request is read back from the centre label, which
					// updateTitle has just set, and converted to yyyy-MM-dd.
					getHttpResponse(dateFormat.format((dateFormat02.parse(tvTd.getText().toString()))));
					break;
				case R.id.rlayCenter:
					datepicker = new DateWindow(PhysicalTemperActivity.this, new IPickDate() {

						@Override
						public void onPickDate(int year, int month, int day) {
							try {
								// Month and day are joined without zero padding, for example
								// "2024年1月5".
								updateTitle(year + "年" + month + "月" + day, 2);
								String selectDate = year + "-" + month + "-" + day;
								// Parsing and formatting again pads the date, so "2024-1-5"
								// becomes "2024-01-05" before it is sent.
								getHttpResponse(dateFormat.format((dateFormat.parse(selectDate))).toString());
							} catch (ParseException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onCancelPickDate() {
						}
					});
					datepicker.showAtLocation(findViewById(R.id.attendance02), Gravity.CENTER, 0, 0);
					break;
				case R.id.layRight:
					updateTitle(currentYd, 1);
					getHttpResponse(dateFormat.format((dateFormat02.parse(tvTd.getText().toString()))));
					break;
				default:
					break;
				}
			} catch (Exception e) {
				CommonTools.showShortToast(PhysicalTemperActivity.this, "数据异常！");
				AppManager.getInstance().killActivity(PhysicalTemperActivity.this);
			}
		}
	}
}
