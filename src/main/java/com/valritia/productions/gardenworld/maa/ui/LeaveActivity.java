/*
 * Shows a leave request form for the currently selected child and posts it to the attendance
 * service. findViewById fills the form with defaults: today for both dates and a count of one day.
 * initView then wires the date pickers, the time dialogs and the submit button, and it runs only
 * when the network is available at creation. mHandler is the shared channel for screen changes:
 * the error screens, the retry dialog, and the time labels that MessageDialog posts back. On
 * submit, checkData gates the form, then submitLeave builds 24-hour timestamps from the labels,
 * rejects a start that is not before the end, and sends the request asynchronously.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maa.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.MessageDialog;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.Child;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Suppresses the lint warning for SimpleDateFormat instances built without an explicit Locale;
 * every formatter below uses the default locale.
 */
@SuppressLint("SimpleDateFormat")
public class LeaveActivity extends BaseActivity {
    private LinearLayout layMain, layError;
    private ImageView ivError;
    /**
     * tvStartTimes and tvEndTimes get their text only from mHandler codes 4 and 5, and submitLeave
     * reads that text by fixed character positions.
     */
    private TextView tvTitle, name, beginDate, endDate, tvStartTimes,tvEndTimes;
    private EditText leaveDays, reason;
    private  Button leaveBtn;
    private LinearLayout layStartDate,layEndDate,layStartTimes,layEndTimes;
    /**
     * Parsed by Date.valueOf in countLeaveDays and submitLeave, so they must be updated together
     * with the beginDate and endDate labels.
     */
    private String beginDateStr, endDateStr; //格式如2015-5-6
    /**
     * Replaced by a new window on each tap of either date row; only the latest one is referenced.
     */
    private DateWindow datepicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave);
        findViewById();
        tvTitle.setText("宝宝请假");
        // Without network, code 2 switches to the no-network screen and initView is skipped, so no
        // click listeners are installed on the form.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Message msg = new Message();
            msg.arg1 = 2;
            mHandler.sendMessage(msg);
        } else {
            initView();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void findViewById() {

        layMain = (LinearLayout) findViewById(R.id.layMain);
        layError = (LinearLayout) findViewById(R.id.layError);
        ivError = (ImageView) findViewById(R.id.ivError);
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        name = (TextView) findViewById(R.id.name);
        beginDate = (TextView) findViewById(R.id.beginDate);
        endDate = (TextView) findViewById(R.id.endDate);
        leaveDays = (EditText) findViewById(R.id.leaveDays);
        reason = (EditText) findViewById(R.id.reason);
        leaveBtn = (Button) findViewById(R.id.leaveBtn);
        layStartDate=(LinearLayout)findViewById(R.id.layStartDate);
        layEndDate=(LinearLayout)findViewById(R.id.layEndDate);
        // Reads the static current child; a null currentChild here would throw before the rest of
        // the form is set up.
        name.setText(BaseApplication.currentChild.getName());
        // The pattern pads the day but not the month, e.g. 2015年5月06日; the pickers below add the
        // same leading zero for days under 10 so the labels look alike.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年M月dd日");
        String currentDate=dateFormat.format(System.currentTimeMillis());
        beginDate.setText(currentDate);
        endDate.setText(currentDate);
        leaveDays.setText("1");
        // Built from three separate Calendar instances and left unpadded, e.g. 2015-5-6, the same
        // form the pickers produce.
        beginDateStr = Calendar.getInstance().get(Calendar.YEAR) + "-"
                + (Calendar.getInstance().get(Calendar.MONTH) + 1) + "-"
                + Calendar.getInstance().get(Calendar.DATE);
        endDateStr=beginDateStr;
        tvEndTimes=(TextView)findViewById(R.id.tvEndTimes);
        tvStartTimes=(TextView)findViewById(R.id.tvStartTimes);
        layStartTimes=(LinearLayout)findViewById(R.id.layStartTimes);
        layEndTimes=(LinearLayout)findViewById(R.id.layEndTimes);
    }

    @Override
    protected void initView() {
        // Recomputes today's date, giving the same value findViewById stored unless the date
        // rolled over between the two calls.
        beginDateStr = Calendar.getInstance().get(Calendar.YEAR)
                + "-"
                + (Calendar.getInstance().get(Calendar.MONTH) + 1)
                + "-"
                + Calendar.getInstance().get(Calendar.DATE);
        endDateStr = beginDateStr;

        layStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                datepicker = new DateWindow(LeaveActivity.this,
                        new IPickDate() {
                            // Guards this listener so only the first onPickDate from this window
                            // updates the form; each new window gets a fresh flag.
                            boolean mFired = false;

                            @Override
                            public void onCancelPickDate() {
                            }

                            @Override
                            public void onPickDate(int year, int month, int day) {
                                if (!mFired) {
                                    if (day < 10) {
                                        // Picking a start date also moves the end date to the same
                                        // day, so the range restarts as a single day.
                                        beginDate.setText(year + "年" + month
                                                + "月0" + day + "日");
                                        endDate.setText(year + "年" + month+ "月0" + day + "日");
                                    } else {
                                        beginDate.setText(year + "年" + month
                                                + "月"+ day + "日");
                                        endDate.setText(year + "年" + month+ "月" + day + "日");
                                    }
                                    beginDateStr = year + "-" + month + "-" + day;
                                    endDateStr=year + "-" + month + "-" + day;

                                    mFired = true;
                                    // With begin and end equal, countLeaveDays returns 1: a 0-day
                                    // difference, plus 0.5, plus 1, truncated.
                                    long leaveDayL = countLeaveDays();
                                    if (leaveDayL > 0) {
                                        leaveDays.setText(""+leaveDayL);
                                    } else {
                                        // A non-positive count clears the field, which then fails
                                        // checkData(4) on submit.
                                        leaveDays.setText("");
                                    }
                                }
                            }
                        });

                datepicker.showAtLocation(findViewById(R.id.leave),
                        Gravity.CENTER, 0, 0);
            }
        });
        layEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                datepicker = new DateWindow(LeaveActivity.this,
                        new IPickDate() {
                            boolean mFired = false;

                            @Override
                            public void onCancelPickDate() {
                            }

                            @Override
                            public void onPickDate(int year, int month, int day) {
                                if (!mFired) {
                                    if (day < 10) {

                                        // Only the end label and endDateStr change; the start
                                        // stays as last picked.
                                        endDate.setText(year + "年" + month
                                                + "月0" + day + "日");
                                    } else {
                                        endDate.setText(year + "年" + month
                                                + "月" + day + "日");
                                    }

                                    endDateStr = year + "-" + month + "-" + day;
                                    mFired = true;
                                    long leaveDayL = countLeaveDays();
                                    // Unlike the start picker, a count of zero or less leaves the
                                    // previous day count in place instead of clearing it.
                                    if (leaveDayL > 0) {
                                        leaveDays.setText(""+leaveDayL);
                                    }
                                }
                            }
                        });

                datepicker.showAtLocation(findViewById(R.id.leave),
                        Gravity.CENTER, 0, 0);
            }
        });
        leaveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in a fixed order and the first non-empty message is shown; checkData
                // is called twice for the failing case, once to test and once for the text.
                if (!checkData(1).equals("")) {
                    // childName为空
                    CommonTools.showShortToast(LeaveActivity.this,checkData(1));
                } else if (!checkData(2).equals("")) {
                    // 开始日期为空
                    CommonTools.showShortToast(LeaveActivity.this,checkData(2));
                } else if (!checkData(3).equals("")) {
                    // 结束日期为空
                    CommonTools.showShortToast(LeaveActivity.this,checkData(3));
                } else if (!checkData(4).equals("")) {
                    // 请假天数为空
                    CommonTools.showShortToast(LeaveActivity.this,checkData(4));
                } else if (!checkData(5).equals("")) {
                    // 理由为空
                    CommonTools.showShortToast(LeaveActivity.this,checkData(5));
                } else {
                    // Reached only when all five checks return empty strings.
                    submitLeave();
                }
            }
        });
        layStartTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog reports the chosen time back through mHandler with arg1 4, which
                // handleMessage writes into tvStartTimes.
                MessageDialog timeDialog = new MessageDialog();
                timeDialog.infoDialog(LeaveActivity.this, mHandler, 4);
            }
        });
        layEndTimes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog timeDialog = new MessageDialog();
                // Code 5 routes the result to tvEndTimes.
                timeDialog.infoDialog(LeaveActivity.this, mHandler, 5);
            }
        });
    }

    /**
     * Returns an empty string when the field for the given type passes, or the error text
     * otherwise; any type outside 1 to 5 returns empty.
     */
    public String checkData(int type) {
        String message = "";
        switch (type) {
            case 1:
                if (StringUtils.isEmpty(name.getText().toString())) {
                    message = "用户名不许为空！";
                }
                break;
            case 2:
                if (StringUtils.isEmpty(beginDate.getText().toString())) {
                    message = "开始日期不许为空！";
                }
                break;
            case 3:
                if (StringUtils.isEmpty(endDate.getText().toString())) {
                    message = "结束日期不许为空！";
                }
                break;
            case 4:
                if (StringUtils.isEmpty(leaveDays.getText().toString())) {
                    message = "请假天数不许为空！";
                }else{
                    // Text that is not a plain integer makes Integer.parseInt throw
                    // NumberFormatException, which is not caught here or in the submit click
                    // handler.
                    if(Integer.parseInt(leaveDays.getText().toString())<=0){
                        message = "请假时间段不正确，请重新确认";
                    }
                }
                break;
            case 5:
                if (StringUtils.isEmpty(reason.getText().toString())) {
                    message = "请假原因不许为空！";
                }
                break;
        }
        return message;
    }

    /**
     * Searches the application's child list by id in order; it returns the placeholder text when
     * no child matches, and a null childId throws on equals once the list is non-empty.
     */
    public String childNameById(String childId) {
        String childName = "no find this child's name";
        for (int i = 0; i < baseApplication.getChildList().size(); i++) {
            if (childId.equals(((Child) baseApplication.getChildList().get(i))
                    .getId())) {
                childName = ((Child) baseApplication.getChildList()
                        .get(i)).getName();
                break;
            }
        }
        return childName;
    }

    public void onBackBtn(View v) {
        // Closes this screen through AppManager.
        AppManager.getInstance().killActivity(this);
    }
    /**
     * Created with the no-argument constructor while the activity is built, so messages are
     * handled on that thread's looper; arg1 selects the action and obj carries the time text for
     * codes 4 and 5.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                // Codes -1, 1 and 2 all hide the form and show the error layout, differing only in
                // the image; onError later tells them apart by that image.
                case -1:
                    layMain.setVisibility(View.GONE);
                    layError.setVisibility(View.VISIBLE);
                    ivError.setBackgroundResource(R.drawable.refresh);
                    break;
                case 1:
                    layMain.setVisibility(View.GONE);
                    layError.setVisibility(View.VISIBLE);
                    ivError.setBackgroundResource(R.drawable.nofind);
                    break;
                case 2:
                    layError.setVisibility(View.VISIBLE);
                    layMain.setVisibility(View.GONE);
                    ivError.setBackgroundResource(R.drawable.nowlan);
                    break;
                case 3:
                    // Shown when the server call fails; its button dismisses the shared dialog if
                    // it is open and calls submitLeave again with the current form values.
                    MessageDialog
                            .leaveDayFailure(
                                    LeaveActivity.this,
                                    new android.view.View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (MessageDialog.dialogDel != null
                                                    && MessageDialog.dialogDel
                                                    .isShowing()) {
                                                MessageDialog.dialogDel
                                                        .dismiss();
                                            }
                                            submitLeave();
                                        }
                                    }
                            );
                    break;
                case 4:
                    // The cast expects the sender to put a String in obj; any other object throws
                    // ClassCastException.
                    tvStartTimes.setText((String)msg.obj);
                    break;
                case 5:
                    tvEndTimes.setText((String)msg.obj);
                    break;
            }
        }

    };
    /**
     * Returns -1 when either label is empty; otherwise it returns the inclusive day count,
     * computed from the unpadded date strings rather than the labels.
     */
    public long countLeaveDays() {
        long re = -1;
        if (!StringUtils.isEmpty(beginDate.getText().toString())
                && !StringUtils.isEmpty(endDate.getText().toString())) {
            long beginTime = Date.valueOf(beginDateStr).getTime();
            long endTime = Date.valueOf(endDateStr).getTime();
            // The millisecond difference is divided as a long, so any fraction is dropped before
            // adding 0.5, and the double is then truncated toward zero. Example: 2015-5-6 to
            // 2015-5-8 gives 2 + 0.5 + 1 = 3.5, so 3; an end one day early gives -1 + 1.5 = 0.5,
            // so 0.
            re = (long) (((endTime - beginTime) / (1000 * 60 * 60 * 24) + 0.5)+1);
        }
        return re;
    }

    public void onError(View v) {

        // Identifies which error image is showing by comparing its drawable constant state with
        // that of a freshly loaded resource.
        if (ivError.getBackground().getCurrent().getConstantState() == (getResources()
                .getDrawable(R.drawable.refresh)).getConstantState()) {
            // INVISIBLE keeps the error layout's space in the layout, and layMain is not made
            // visible here.
            layError.setVisibility(View.INVISIBLE);
        } else if (ivError.getBackground().getCurrent().getConstantState() == (getResources()
                .getDrawable(R.drawable.nowlan)).getConstantState()) {
        }
    }

    public void submitLeave() {
        // Checked again on each submit, including retries from the failure dialog; code 2 shows
        // the no-network screen.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Message msg = new Message();
            msg.arg1 = 2;
            mHandler.sendMessage(msg);
        } else {
            // 调用上传接口
            LoadDatahandler datahandler = new LoadDatahandler() {
                @Override
                public void onSuccess(PssGenericResponse data) {
                    CommonTools.showShortToast(LeaveActivity.this,
                            "请假申请已提交");

                    // The screen closes only after success; on failure the form stays open for the
                    // retry dialog.
                    AppManager.getInstance().killActivity(LeaveActivity.this);
                }

                @Override
                public void onFailure(String error, String message) {
                    // 显示错误讯息
                    Message msg = new Message();
                    // Posted to mHandler so the retry dialog is built in handleMessage.
                    msg.arg1 = 3;
                    mHandler.sendMessage(msg);
                }
            };


            // dateFormat re-pads the unpadded date strings, e.g. 2015-5-6 becomes 2015-05-06, and
            // dateFormat03 parses the joined date and time back for the comparison below.
            SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat dateFormat03 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            RequestParams params = new RequestParams();
            try{
                // Time labels are read by position: characters 0-2 are the AM/PM marker, 3-5 the
                // hour and 6-8 the minutes, which get :00 appended as seconds; a label shorter
                // than 8 characters throws and lands in the catch.
                String strStartP=tvStartTimes.getText().toString().substring(0,2);
                String strEndP=tvEndTimes.getText().toString().substring(0,2);
                String strStartH=tvStartTimes.getText().toString().substring(3,5);
                String strStartS=tvStartTimes.getText().toString().substring(6,8)+":00";
                String strEndH=tvEndTimes.getText().toString().substring(3,5);
                String strEndS=tvEndTimes.getText().toString().substring(6,8)+":00";
                // Converts to 24-hour time: PM adds 12 to the hour mod 12, and AM uses the hour
                // mod 12 padded to two digits. Example: PM 03:30 gives 15:30:00, AM 12:05 gives
                // 00:05:00 and PM 12:00 gives 12:00:00.
                params.add("bgdate", dateFormat.format(Date.valueOf(beginDateStr)).toString()+" "+
                        (strStartP.equals("PM")?((Integer.parseInt(strStartH)%12+12)+":"+strStartS):(String.format("%02d", Integer.parseInt(strStartH)%12)+":"+strStartS))
                );
                params.add("enddate", dateFormat.format(Date.valueOf(endDateStr)).toString() +" "+
                        (strEndP.equals("PM")?((Integer.parseInt(strEndH)%12+12)+":"+strEndS):(String.format("%02d", Integer.parseInt(strEndH)%12)+":"+strEndS))

                );
                // The same strings are rebuilt and parsed so the start and end instants can be
                // compared as milliseconds.
                java.util.Date date01=  dateFormat03.parse(dateFormat.format(Date.valueOf(beginDateStr)).toString()+" "+
                        (strStartP.equals("PM")?((Integer.parseInt(strStartH)%12+12)+":"+strStartS):(String.format("%02d", Integer.parseInt(strStartH)%12)+":"+strStartS)));
                java.util.Date date02=  dateFormat03.parse(dateFormat.format(Date.valueOf(endDateStr)).toString() +" "+
                        (strEndP.equals("PM")?((Integer.parseInt(strEndH)%12+12)+":"+strEndS):(String.format("%02d", Integer.parseInt(strEndH)%12)+":"+strEndS)));
                // Equal start and end times are rejected too; bgdate and enddate are already in
                // params, but nothing is sent.
                if(date01.getTime()>=date02.getTime()){
                    CommonTools.showShortToast(this, "请假开始时间不能超过结束时间");
                    return;
                }
            }catch (Exception e){
                // Any parse or substring failure abandons the submit with a generic message.
                CommonTools.showShortToast(this, "请假失败，请重新提交！");
                return;
            }
            // The session id and the static current child identify the request; daynum is sent as
            // typed, not recomputed.
            params.add("s_id", baseApplication.getSessionId());
            params.add("child_id",
                    BaseApplication.currentChild.getId());
            params.add("cause", reason.getText().toString());
            params.add("daynum", leaveDays.getText().toString());
            GenericResponseHandler responseHandler = new GenericResponseHandler(
                    this, datahandler);
            // Posts asynchronously, with the response going to a GenericResponseHandler built with
            // datahandler.
            HttpClientUtil.asyncPost("http://school-portal.example:8091/rest/attendance/leave", params,
                    responseHandler);
        }

    }
}
