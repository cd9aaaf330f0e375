/*
 * Shows a child's attendance calendar one month at a time, with the focused month in the middle
 * and its neighbours on either side. Month changes come from the left and right strips or from a
 * date-picker popup. Each one goes through updateTitle, which rewrites the three month labels
 * using a shared Calendar, and then through getHttpResponse, which asks the server for that month.
 * Server replies and network errors arrive as Messages on mHandler, which turns the attendance
 * records into the list of marked days on the MonthDateView. Tapping a day opens
 * CardRecordActivity for that date.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import com.valritia.productions.gardenworld.maa.widgets.datepacker.MonthDateView;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AttendanceMonthActivity extends BaseActivity {
    /**
     * 解析日期
     */
    private Calendar c = Calendar.getInstance();

    /**
     * Shows only the "MM月" part of currentTod, the month after the focused one.
     */
    private TextView tvTod;
    /**
     * Shows the full focused month; the click handler parses its text back to build the request
     * month.
     */
    private TextView tvTd;
    /**
     * Shows only the "MM月" part of currentYd, the month before the focused one.
     */
    private TextView tvYd;

    private MonthDateView monthDateView;
    private List<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Label format for all three month strings; May 2020 gives "2020年05月", so substring(5) yields
     * "05月".
     */
    private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy年MM月");
    /**
     * Month format sent to the server, e.g. "2020-05".
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
    private LinearLayout layLeft;
    private LinearLayout layMain;
    private RelativeLayout rlayCenter;
    private LinearLayout layRight;

    /**
     * The three month labels, all in dateFormat02 form, are kept in step by updateTitle: currentTd
     * is the focused month, currentYd the month before and currentTod the month after.
     */
    private String currentYd;
    private String currentTod;
    private String currentTd;
    private DateWindow datepicker;
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendance_month);
        // Views must be bound before initView runs, because it writes to them and attaches
        // listeners.
        findViewById();
        initView();
    }

    /**
     * Fetches one month of attendance for the current child; month must be in "yyyy-MM" form.
     * Nothing is returned. The outcome goes to mHandler as a Message whose arg1 is 2 for no
     * network, 3 for success with the data content in obj, or -1 for a failed request.
     */
    public void getHttpResponse(String month) {

        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            // With no network the handler shows a toast and no request is made.
            Message msg = new Message();
            msg.arg1 = 2;
            mHandler.sendMessage(msg);

        } else {
            RequestParams params = new RequestParams();
            params.add("s_id", baseApplication.getSessionId());
            params.add("child_id", BaseApplication.currentChild.getId());
            params.add("month", month);

            GenericResponseHandler responseHandler =
                    new GenericResponseHandler(this,
                            new LoadDatahandler() {

                                @Override
                                public void onSuccess(PssGenericResponse data) {
                                    // The callbacks do not touch views themselves; they pass the
                                    // result to mHandler, which runs on the UI thread.
                                    Message msg = new Message();
                                    msg.arg1 = 3;
                                    msg.obj = data.getDataContent();
                                    mHandler.sendMessage(msg);
                                }

                                @Override
                                public void onFailure(String errCode,
                                                      String errMsg) {
                                    Message msg = new Message();
                                    msg.arg1 = -1;
                                    mHandler.sendMessage(msg);

                                }
                            });
            // The request is asynchronous, so this method returns before any reply arrives.
            HttpClientUtil.asyncPost("http://www.gardenworld.example:8091/rest/attendance/querymonth2", params,
                    responseHandler);

        }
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
        monthDateView = (MonthDateView) findViewById(R.id.monthDateView);
        // Tapping a day opens CardRecordActivity with a "yyyy-MM-dd" string built from currentTd.
        // With "2020年05月" the replacements give "2020-05-", and day 7 is padded to "07", giving
        // "2020-05-07". Days of 10 and above are appended as they are.
        monthDateView.setDateClick(new MonthDateView.DateClick() {
            @Override
            public void onClickOnDate() {
                monthDateView.getmSelDay();
                if (monthDateView.getmSelDay() < 10) {
                    String time_day = "0" + monthDateView.getmSelDay();
                    Intent intent = new Intent(AttendanceMonthActivity.this, CardRecordActivity.class);
                    intent.putExtra("date", currentTd.replace("年", "-").replace("月", "-") + time_day);
                    startActivity(intent);

                } else {
                    Intent intent = new Intent(AttendanceMonthActivity.this, CardRecordActivity.class);
                    intent.putExtra("date", currentTd.replace("年", "-").replace("月", "-") + monthDateView.getmSelDay());
                    startActivity(intent);
                }
            }
        });

    }

    @Override
    protected void initView() {
        tvTitle.setText("月考勤");
        // Without a session id only a login toast is shown; no listeners are attached and nothing
        // is fetched.
        if (StringUtils.isEmpty(baseApplication.getSessionId())) {
            CommonTools.showShortToast(this, GlobalVariables.UNLLOGIN);
        } else {
            layLeft.setOnClickListener(new MyOnClickListener());
            rlayCenter.setOnClickListener(new MyOnClickListener());
            layRight.setOnClickListener(new MyOnClickListener());
            try {
                // Focuses the current month with flag 2. A ParseException here is ignored, which
                // leaves the labels unset, and the fetch below still runs.
                updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);
            } catch (ParseException e) {
            }

            getHttpResponse(dateFormat.format(System.currentTimeMillis()));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 resets the screen to the current month and reloads it by running initView
        // again; other codes are ignored.
        switch (requestCode) {
            case 1:
                initView();
                break;
        }
    }

    public void onBackBtn(View v) {
        AppManager.getInstance().killActivity(this);
    }

    /**
     * A single listener class handles the three month controls by switching on the view id.
     */
    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            try {
                switch (v.getId()) {

                    // Steps back one month: updateTitle with currentTod and flag 0 lands on the
                    // previous month. The request month is then read back from the relabelled
                    // tvTd.
                    case R.id.layLeft:
                        updateTitle(currentTod, 0);
                        // Example: with "2020年04月" now in tvTd, dateFormat02 parses it and
                        // dateFormat produces "2020-04".
                        getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
                        break;
                    case R.id.rlayCenter:
                        // A new DateWindow popup is built on every tap. Picking a date focuses
                        // that month with flag 2 and fetches it; cancelling does nothing.
                        datepicker = new DateWindow(AttendanceMonthActivity.this, new IPickDate() {
                            @Override
                            public void onPickDate(int year, int month, int day) {
                                try {
                                    updateTitle(year + "年" + month + "月", 2);
                                    String selectDate = year + "-" + month + "-" + day;
                                    // Parsing "2020-5-9" with the "yyyy-MM" pattern reads only
                                    // "2020-5", so the day is dropped and the request month
                                    // becomes "2020-05".
                                    getHttpResponse(dateFormat.format(dateFormat.parse(selectDate)).toString());
                                } catch (ParseException e) {
                                }
                            }

                            @Override
                            public void onCancelPickDate() {

                            }
                        });
                        datepicker.showAtLocation(findViewById(R.id.attedancemonth), Gravity.CENTER, 0, 0);
                        break;
                    // Steps forward one month: updateTitle with currentYd and flag 1 lands on the
                    // next month.
                    case R.id.layRight:
                        updateTitle(currentYd, 1);
                        getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
                        break;
                }
            } catch (Exception e) {
                CommonTools.showShortToast(AttendanceMonthActivity.this, "数据异常！");
                AppManager.getInstance().killActivity(AttendanceMonthActivity.this);
            }
        }
    }

    /**
     * 更新标题栏
     *
     * @param strDate
     * @param flag    0 先减 ，1 先加
     */
    public void updateTitle(String strDate, int flag) throws ParseException {

        // Flags 0 and 1 start from a neighbour label and step the Calendar three times, one month
        // each, reassigning all three labels. Flag 2 focuses strDate directly. Any other flag
        // changes nothing.
        switch (flag) {
            case 0:
                // 先减
                c.setTime(dateFormat02.parse(strDate));
                // Example with labels 04/05/06 and strDate "2020年06月": the steps give 05 for
                // currentTod, 04 for currentTd and 03 for currentYd, so everything moves back one
                // month.
                c.add(Calendar.MONTH, -1);
                currentTod = dateFormat02.format(c.getTime());
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                c.add(Calendar.MONTH, -1);
                currentTd = dateFormat02.format(c.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                c.add(Calendar.MONTH, -1);
                currentYd = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                monthDateView.onLeftClick();
                break;
            case 1:
                // 先加
                c.setTime(dateFormat02.parse(strDate));
                // Example with strDate "2020年04月": the steps give 05, 06 and 07 for currentYd,
                // currentTd and currentTod, so everything moves forward one month.
                c.add(Calendar.MONTH, +1);
                currentYd = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                c.add(Calendar.MONTH, +1);
                currentTd = dateFormat02.format(c.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                c.add(Calendar.MONTH, +1);
                currentTod = dateFormat02.format(c.getTime());
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                monthDateView.onRightClick();
                break;
            case 2:
                currentTd = strDate;
                // 标题加减
                c.setTime(dateFormat02.parse(currentTd));
                // Going back one month gives currentYd; adding 2 from there gives currentTod, the
                // month after currentTd.
                c.add(Calendar.MONTH, -1);
                currentYd = dateFormat02.format(c.getTime());
                // 更新title
                c.add(Calendar.MONTH, 2);
                currentTod = dateFormat02.format(c.getTime());
                // 更新文本
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                tvTod.setText(currentTod.substring(5, currentTod.length()));

                // 设置主内容标题
                monthDateView.setSelectYearMonth(Integer.parseInt(currentTd.replace("年", "-").replace("月", "").split("-")[0]), Integer.parseInt(currentTd.replace("年", "-").replace("月", "").split("-")[1]) - 1, 1);
                break;
            default:
                break;
        }
    }

    /**
     * The Handler is created during activity construction on the UI thread, so handleMessage runs
     * there and may update views. It dispatches on the arg1 codes set in getHttpResponse.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.arg1) {
                case -1:
                    CommonTools.showShortToast(AttendanceMonthActivity.this, "请重新进入页面请求数据！");
                    break;
                case 1:
                    CommonTools.showShortToast(AttendanceMonthActivity.this, "请重新进入页面请求数据！");
                    break;
                case 2:
                    CommonTools.showShortToast(AttendanceMonthActivity.this, "网络不给力！");
                    break;
                case 3:
                    // Null data content is treated as having no records for the month.
                    if (msg.obj == null) {
                        CommonTools.showShortToast(AttendanceMonthActivity.this, "没有查到该月的考勤记录！");
                        return;
                    } else {
                        JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
                        jsonObject.getString("attmode");
                        JSONArray array = jsonObject.getJSONArray("attendance");
                        // An empty or absent array still falls through after the toast, so the
                        // calendar receives a list, in this case an empty one.
                        if (array == null || array.size() == 0) {
                            CommonTools.showShortToast(AttendanceMonthActivity.this, "没有查到该月的考勤记录！");
                        }

                        List<Integer> daysHasThingList = new ArrayList<Integer>();

                        for (int i = 0; array != null && i <= array.size() - 1; i++) {
                            // Each recDate is read as "yyyy-MM-dd" and only the day is kept;
                            // "2020-05-07" becomes 7.
                            daysHasThingList.add(Integer.parseInt(array.getJSONObject(i).getString("recDate").split("-")[2]));

                        }
                        monthDateView.setDaysHasThingList(daysHasThingList);

                    }
                    break;
                default:
                    break;
            }
        }
    };
}
