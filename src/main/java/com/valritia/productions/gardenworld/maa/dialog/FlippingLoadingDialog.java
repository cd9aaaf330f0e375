/*
 * Loading dialog with a spinner and one line of text; the text is given at construction and shown
 * once init sets the layout.
 */
package com.valritia.productions.gardenworld.maa.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;

/**
 * 加载中对话框：转动的进度条和一行提示文字
 */
public class FlippingLoadingDialog extends Dialog {

	private TextView mHtvText;
	private String mText;

	public FlippingLoadingDialog(Context context, String text) {
		super(context, R.style.dialog);
		mText = text;
		init();
	}

	private void init() {
		setContentView(R.layout.common_flipping_loading_diloag);
		mHtvText = (TextView) findViewById(R.id.loadingdialog_htv_text);
		mHtvText.setText(mText);
		// Touches outside do not dismiss it, but the back key still cancels it because cancelable
		// is left at its default.
		setCanceledOnTouchOutside(false);
	}
}
