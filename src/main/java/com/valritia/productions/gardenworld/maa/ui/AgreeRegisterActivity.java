/*
 * Shows the registration agreement screen, with its icon sized from the inherited width value.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;

public class AgreeRegisterActivity extends BaseActivity {

	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agree_register);

		imageView = (ImageView) findViewById(R.id.imageView1);
		// The icon becomes a square one-thirteenth of width; for a width of 1080 that is 83 by 83.
		LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams((int) (width / 13), (int) (width / 13));
		imageView.setLayoutParams(imgParams);

	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void initView() {
	}

	public void onBackBtn(View v) {
		// Back closes the screen through AppManager rather than by calling finish directly.
		AppManager.getInstance().killActivity(this);
	}
}
