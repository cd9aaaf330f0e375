/*
 * Declares view fields, a child id, a calendar and an empty JSON array. onCreate only calls the
 * superclass and both view hooks have empty bodies, so no layout is set and none of these fields
 * is assigned or read here.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;

import java.util.Calendar;

public class FeeDetailActivity extends BaseActivity {

	private ListView feedtllistview;
	private String childId;
	private Calendar c = Calendar.getInstance();
	private TextView endmonth_month,endmonth_year,startmonth_month,startmonth_year,balance;
	private JSONArray jsonArray = new JSONArray();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	protected void findViewById() {
		
	}

	@Override
	protected void initView() {
		
	}

}
