/*
 * Shows the payment confirmation screen: it loads the activity_payzfb layout and sets the title to
 * "确认付款", with no other behaviour.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;

public class PayZFBActivity extends BaseActivity{
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payzfb);
		findViewById();
		initView();
	}
	
	@Override
	protected void findViewById() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	@Override
	protected void initView() {
		tvTitle.setText("确认付款");
	}
	
}
