/*
 * Attendance menu screen: four click handlers bound from the layout open the daily sign-in,
 * monthly calendar, leave request and leave status screens, and initView sizes the row icons from
 * the screen width. Back closes this activity through the app's activity manager.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;

/**
 * 考勤
 */
public class MainAttendanceActivity extends BaseActivity{
	private TextView tvTitle;
	private ImageView imgLeft01;
	private ImageView imgLeft02;
	private ImageView imgLeft03;
	private ImageView imgLeft04;
	private ImageView imgRight01;
	private ImageView imgRight02;
	private ImageView imgRight03;
	private ImageView imgRight04;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attendance_main);

        // Views must be bound before initView sizes them.
        findViewById();
        initView();
	}

	/**
	 * 签到
     */
	public void attDialy(View v) {
		// Each menu handler starts its screen with a plain intent, so this menu stays on the back
		// stack beneath it.
		Intent intent_day = new Intent(this, AttendanceActivity.class);
		startActivity(intent_day);
	}

	/**
	 * 考勤月历
     */
	public void attMonth(View v) {
		Intent intent_day = new Intent(this, AttendanceMonthActivity.class);
		startActivity(intent_day);
	}

	/**
	 * 请假
     */
	public void attLeave(View v) {
		Intent intent_day = new Intent(this, LeaveActivity.class);
		startActivity(intent_day);
	}

	/**
	 * 请假情况
     */
	public void attFindLeave(View v) {
		Intent intent_day = new Intent(this, FindLeaveActivity.class);
		startActivity(intent_day);
	}
	@Override
	protected void findViewById() {
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		imgLeft01 = (ImageView) this.findViewById(R.id.imgleft01);
		imgLeft02 = (ImageView) this.findViewById(R.id.imgleft02);
		imgLeft03 = (ImageView) this.findViewById(R.id.imgleft03);
		imgLeft04 = (ImageView) this.findViewById(R.id.imgleft04);
		imgRight01 = (ImageView) this.findViewById(R.id.imgright01);
		imgRight02 = (ImageView) this.findViewById(R.id.imgright02);
		imgRight03 = (ImageView) this.findViewById(R.id.imgright03);
		imgRight04 = (ImageView) this.findViewById(R.id.imgright04);
	}

	@Override
	protected void initView() {
		tvTitle.setText("学生出勤");

		// Width comes from BaseActivity; the left icons become squares one tenth of it wide, e.g.
		// 72 px on a 720 px screen.
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(width / 14, width / 14);
		LinearLayout.LayoutParams imgParams2 = new LinearLayout.LayoutParams(width / 10, width / 10);

		imgLeft01.setLayoutParams(imgParams2);
		imgLeft02.setLayoutParams(imgParams2);
		imgLeft03.setLayoutParams(imgParams2);
		imgLeft04.setLayoutParams(imgParams2);

		// Right arrows are width/35 wide and width/30 tall, e.g. 20 by 24 px on a 720 px screen,
		// since integer division drops the remainder.
		imgParams = new LinearLayout.LayoutParams(width / 35, width / 30);
		imgRight01.setLayoutParams(imgParams);
		imgRight02.setLayoutParams(imgParams);
		imgRight03.setLayoutParams(imgParams);
		imgRight04.setLayoutParams(imgParams);
	}

    /**
     * Bound from the layout's back button; closing goes through AppManager.killActivity rather
     * than a direct finish call.
     */
    public void onBackBtn(View v) {
        AppManager.getInstance().killActivity(this);
    }
}
