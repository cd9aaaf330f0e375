package com.valritia.productions.gardenworld.maa.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.valritia.productions.gardenworld.maa.R;

/**
 * 退出登录确认弹出框
 */
public class ExitView extends PopupWindow {
	private Button btn_exit, btn_cancel;
	private View mMenuView;

	/**
	 * The exit button passes its view to itemsOnClick, then the popup closes. Cancel only closes
	 * the popup.
	 */
	public ExitView(Activity context, final View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.exit_dialog_from_settings, null);
		btn_exit = (Button) mMenuView.findViewById(R.id.btn_exit);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		btn_exit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				itemsOnClick.onClick(v);
				dismiss();
			}
		});
		//取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
}
