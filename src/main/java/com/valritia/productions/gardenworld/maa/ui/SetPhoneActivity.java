/*
 * Drives a two-step phone change. The confirm button first sends the entered number to the getsms
 * endpoint; once the server answers, it reveals the code field and sends the number plus the code
 * to checksms. Network callbacks never touch views; they post Messages to mHandler. There, arg1
 * picks the branch: 1 code sent, 2 countdown tick, 3 check result, -1 failure, with arg2 naming
 * the request that failed. The click listeners, the handler and the timer thread share
 * confirmflag, phone, totaltime and timer. A successful check returns the new number to the caller
 * under the "phone" extra.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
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

/**
 * 设置手机号页
 *
 */
public class SetPhoneActivity extends BaseActivity {

    /**
     * 验证码输入容器
     */
    private LinearLayout layresetpwd;

    /**
     * EditText控件：手机号
     */
    private EditText etphone;

    /**
     * EditText控件：验证码
     */
    private EditText etverification;

    /**
     * Button控件：重新获取
     */
    private Button btnagain;

    /**
     * Button控件：确定
     */
    private Button btnconfirm;

    /**
     * TextView控件：验证结果
     */
    private TextView tvresult;

    /**
     * TextView控件：标题
     */
    private TextView tvTitle;

    /**
     * 时间总长
     */
    private int totaltime = -1;

    /**
     * 手机号
     */
    private String phone;

    /**
     * 按钮标志，1：获取验证码，2：验证验证码
     */
    private int confirmflag = 1;

    /**
     * 计时器
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setphone);
        // findViewById must run before initView, which dereferences every field it fills.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        layresetpwd = (LinearLayout) findViewById(R.id.layresetpwd);
        etphone = (EditText) findViewById(R.id.etphone);
        etverification = (EditText) findViewById(R.id.etverification);
        btnagain = (Button) findViewById(R.id.btnagain);
        btnconfirm = (Button) findViewById(R.id.btnconfirm);
        tvresult = (TextView) findViewById(R.id.tvresult);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
    }

    @Override
    protected void initView() {
        tvTitle.setText("更换手机号");

        // Resets the step state so the confirm button starts in step one (request a code) with no
        // number captured.
        phone = "";
        confirmflag = 1;
        // 确定按钮
        btnconfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // confirmflag selects the step: 1 validates and captures the number, then requests
                // a code; 2 requires a non-empty code and submits it. The flag moves to 2 only in
                // the handler after a code request succeeds, and back to 1 when the server reports
                // no pending request.
                switch (confirmflag) {
                    case 1:
                        if (StringUtils.isEmpty(etphone.getText().toString())) {
                            CommonTools.showShortToast(SetPhoneActivity.this, "请输入手机号");
                            return;
                        }
                        if (PhoneUtil.isMobileNO(etphone.getText().toString())) {
                            // The number is stored only after PhoneUtil accepts it; both requests
                            // and the result extra read this field rather than the text box.
                            phone = etphone.getText().toString();
                            requestgetsms();
                        } else {
                            CommonTools.showShortToast(SetPhoneActivity.this, "请输入正确的手机号");
                        }
                        break;
                    case 2:
                        if (StringUtils.isEmpty(etverification.getText().toString())) {
                            CommonTools.showShortToast(SetPhoneActivity.this, "请输入验证码");
                            return;
                        }
                        requestchecksms();
                        break;
                }
            }
        });
        // 重新获取
        btnagain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // totaltime starts at -1 and becomes 0 only when a countdown finishes, so resend
                // does nothing before the first code request and while a countdown runs. It
                // re-requests for the number held in phone, checking only that the box is not
                // empty.
                if (totaltime == 0) {
                    if (StringUtils.isEmpty(etphone.getText().toString())) {
                        CommonTools.showShortToast(SetPhoneActivity.this, "请输入手机号");
                        return;
                    } else {
                        // Greys the button until the handler restores its normal background at the
                        // end of the next countdown.
                        btnagain.setBackgroundResource(R.drawable.hs_login_btn_bg_gray);
                        requestgetsms();
                    }
                }
            }
        });
    }

    // 获取验证码
    public void requestgetsms() {
        // Both outcomes go to mHandler: success as arg1 1 with the response data content, failure
        // as arg1 -1, arg2 1 with the server message, which may be null.
        LoadDatahandler datahandler = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                Message msg = new Message();
                msg.arg1 = 1;
                msg.obj = data.getDataContent();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error, String message) {
                Message msg = new Message();
                msg.arg1 = -1;
                msg.arg2 = 1;
                msg.obj = message;
                mHandler.sendMessage(msg);
            }
        };

        RequestParams params = new RequestParams();
        // Sends the application's session id together with the number captured in step one.
        params.add("s_id", baseApplication.getSessionId());
        params.add("phone", phone);

        GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler);
        HttpClientUtil.asyncPost("http://server.example:8091/rest/session/setphone/getsms", params, responseHandler);
    }

    // 验证验证码
    public void requestchecksms() {
        // Success arrives as arg1 3 carrying the data content that the handler compares with "1"
        // and "-1"; failure arrives as arg1 -1, arg2 2.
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
                msg.arg2 = 2;
                msg.obj = message;
                mHandler.sendMessage(msg);
            }
        };

        RequestParams params = new RequestParams();
        params.add("s_id", baseApplication.getSessionId());
        params.add("phone", this.phone);
        // The code is read straight from the input box at submit time.
        params.add("captchas", etverification.getText().toString());

        GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler, true);
        HttpClientUtil.asyncPost("http://server.example:8091/rest/session/setphone/checksms", params, responseHandler);
    }

    /**
     * 设置控件初始化
     */
    public void initControl() {
        // Clears any earlier code so a new countdown starts with an empty field showing the hint.
        etverification.setText(null);
        etverification.setHint("验证码");
    }

    /**
     * 返回
     *
     * @param v
     */
    public void onBackBtn(View v) {
        // Closes the screen through AppManager without calling setResult, so the caller receives
        // no new number.
        AppManager.getInstance().killActivity(this);
    }

    /**
     * 消息传输类
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case -1:
                    // arg2 tells which request failed; the server message is shown when present,
                    // otherwise a fixed fallback text for that request.
                    switch (msg.arg2) {
                        case 1:
                            if (msg.obj == null) {
                                CommonTools.showShortToast(SetPhoneActivity.this, "获取验证码失败F001");
                                break;
                            }
                            CommonTools.showShortToast(SetPhoneActivity.this, msg.obj.toString());
                            break;
                        case 2:
                            if (msg.obj == null) {
                                CommonTools.showShortToast(SetPhoneActivity.this, "验证码错误F001");
                                break;
                            }
                            CommonTools.showShortToast(SetPhoneActivity.this, msg.obj.toString());
                            break;
                    }
                    break;
                case 1:
                    // Success data must be JSON with a non-empty apart value, the countdown
                    // length; without it the step does not advance.
                    if (msg.obj == null) {
                        CommonTools.showShortToast(SetPhoneActivity.this, "获取验证码失败F002");
                        break;
                    }
                    JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
                    if (!jsonObject.containsKey("apart") || StringUtils.isEmpty(jsonObject.getString("apart"))) {
                        CommonTools.showShortToast(SetPhoneActivity.this, "获取验证码失败F003");
                        break;
                    }
                    String string = "";
                    // msg is optional; when it is missing or empty, the result text is set to an
                    // empty string.
                    if (jsonObject.containsKey("msg") && !StringUtils.isEmpty(jsonObject.getString("msg"))) {
                        string = jsonObject.getString("msg");
                    }
                    tvresult.setText(string);
                    layresetpwd.setVisibility(View.VISIBLE);
                    initControl();
                    btnconfirm.setText("确定");
                    // From here on, the confirm button submits the code.
                    confirmflag = 2;
                    totaltime = Integer.parseInt(jsonObject.getString("apart"));
                    // Cancels any earlier countdown so two timers never decrement totaltime at the
                    // same time.
                    if (timer != null) {
                        timer.cancel();
                    }
                    timer = new Timer();
                    // Runs on the timer's own thread and only decrements the counter and posts
                    // arg1 2, leaving all view updates to the handler.
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            totaltime--;
                            Message msg = new Message();
                            msg.arg1 = 2;
                            mHandler.sendMessage(msg);
                        }
                    };
                    // Delay 0 and period 1000 ms. With apart "60", the first tick runs at once and
                    // shows 59s; the 59th tick after it brings totaltime to 0, which stops the
                    // timer and restores the resend button.
                    timer.schedule(task, 0, 1000);
                    break;
                case 2:
                    // Clamps the counter to 0 because that exact value is what enables the resend
                    // button.
                    if (totaltime <= 0 && timer != null) {// 间隔时间结束，取消计时器
                        timer.cancel();
                        totaltime = 0;
                        btnagain.setBackgroundResource(R.drawable.hs_login_btn_bg);
                        btnagain.setText("获取验证码");
                    } else {
                        btnagain.setText(totaltime + "s后重新获取");
                    }
                    break;
                case 3:
                    // The check result is a plain string: "1" means the number was changed, "-1"
                    // means no code request is pending on the server, and anything else means a
                    // wrong code.
                    if (msg.obj != null && msg.obj.toString().equals("1")) {
                        CommonTools.showShortToast(SetPhoneActivity.this, "更换成功");
                        if (timer != null) {
                            timer.cancel();
                        }
                        // Reuses the launching intent to hand the new number back with RESULT_OK
                        // before finishing.
                        Intent intent = getIntent();
                        intent.putExtra("phone", phone);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else if (msg.obj != null && msg.obj.toString().equals("-1")) {
                        CommonTools.showShortToast(SetPhoneActivity.this, "未提交验证码申请");
                        // Hides the code input and returns to step one, so a fresh code must be
                        // requested before submitting again.
                        layresetpwd.setVisibility(View.GONE);
                        btnconfirm.setText("下一步");
                        confirmflag = 1;
                        if (timer != null) {
                            timer.cancel();
                        }
                    } else {
                        CommonTools.showShortToast(SetPhoneActivity.this, "验证码错误，请重新输入");
                    }
                    break;
            }
        }

        ;
    };
}
