/*
 * Popup for acting on one recorded video, inflated from click_record_setting and shown full width
 * over a dimmed backdrop. The two action buttons report to the caller's listener and then close
 * it; cancel, Back and a tap released above pop_layout close it without telling the caller.
 */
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
 * 视频操作弹出框：btn_photo 播放，btn_cameia 删除，btn_cancel 取消
 */
public class ClickRecordView extends PopupWindow {
	private Button btn_photo, btn_cameia, btn_cancel;
	private View mMenuView;

	/**
	 * Play and delete pass their own view to itemsOnClick, then the popup closes.
	 */
	public ClickRecordView(Activity context, final View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, because setContentView below makes the popup its container.
		mMenuView = inflater.inflate(R.layout.click_record_setting, null);
		btn_photo = (Button) mMenuView.findViewById(R.id.btn_photo);
		btn_cameia = (Button) mMenuView.findViewById(R.id.btn_cameia);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				// The caller tells play from delete by v.getId(); the popup closes after the
				// handler returns.
				itemsOnClick.onClick(v);
				dismiss();
			}
		};
		btn_photo.setOnClickListener(listener);
		btn_cameia.setOnClickListener(listener);
		//取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so Back closes the popup before it reaches the activity.
		this.setFocusable(true);
		this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Top edge of the sheet inside the menu view; a release above it, such as y 100
				// against a top of 400, counts as outside and closes the popup.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Consuming ACTION_DOWN is what lets the matching ACTION_UP checked above reach
				// this listener.
				return true;
			}
		});
	}
}
