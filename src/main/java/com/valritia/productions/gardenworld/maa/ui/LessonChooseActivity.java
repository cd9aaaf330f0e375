/*
 * Course entry screen that leads to the class schedule and to personal homework, each with a
 * notice label. An intent extra "gk" equal to "1" shows tvRhomework, and "pk" equal to "1" shows
 * tvRcourse. Opening the matching screen resets that flag to "0" and hides its label.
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
 * 首页课程选择界面
 */
public class LessonChooseActivity extends BaseActivity {
    private TextView tvRcourse;// 评课消息
    private TextView tvRhomework;// 高课消息
    private ImageView imgLeft01;
    private ImageView imgLeft02;
    private ImageView imgRight01;
    private ImageView imgRight02;
    private TextView tvTitle;
    /**
     * Only the string "1" counts as set; any other extra value leaves the label hidden.
     */
    private String gk = "0";// 是否发送了高课消息0:没有，1:发送了
    private String pk = "0";// 是否发送了评课消息0:没有，1:发送了

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_choose);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        imgLeft01 = (ImageView) findViewById(R.id.imgleft01);
        imgLeft02 = (ImageView) findViewById(R.id.imgleft02);
        imgRight01 = (ImageView) findViewById(R.id.imgright01);
        imgRight02 = (ImageView) findViewById(R.id.imgright02);
        tvRcourse = (TextView) findViewById(R.id.tvRcourse);
        tvRhomework = (TextView) findViewById(R.id.tvRhomework);
    }

    @Override
    protected void initView() {
        tvTitle.setText("课程查看");
        // Icon sizes scale with the width field. For a width of 1080, lp1 is 108×108 and lp2 is
        // 30×36, since 1080/35 truncates to 30.
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                width / 10, width / 10);
        imgLeft01.setLayoutParams(lp1);
        imgLeft02.setLayoutParams(lp1);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                width / 35, width / 30);
        imgRight01.setLayoutParams(lp2);
        imgRight02.setLayoutParams(lp2);
        // Without the extra, the default "0" is kept.
        if (getIntent().hasExtra("gk")) {
            gk = getIntent().getStringExtra("gk");
        }
        // gk controls the homework label, while pk below controls the course label.
        if (gk.equals("1")) {
            tvRhomework.setVisibility(View.VISIBLE);
        }
        if (getIntent().hasExtra("pk")) {
            pk = getIntent().getStringExtra("pk");
        }
        if (pk.equals("1")) {
            tvRcourse.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 功能：课程表
     */
    public void onFindCourse(View v) {
        Intent twIntent = new Intent();
        twIntent.setClass(LessonChooseActivity.this, LessonActivity.class);
        startActivity(twIntent);
        // The notice is cleared after the schedule screen starts, so returning here leaves it
        // hidden.
        pk = "0";
        tvRcourse.setVisibility(View.GONE);
    }

    /**
     * 功能：个人作业
     */
    public void onHomework(View v) {
        Intent intent = new Intent(this, LessonHomeworkActivity.class);
        startActivity(intent);
        gk = "0";
        tvRhomework.setVisibility(View.GONE);
    }

    /**
     * 返回
     */
    public void onBackBtn(View v) {
        AppManager.getInstance().killActivity(this);
    }

}
