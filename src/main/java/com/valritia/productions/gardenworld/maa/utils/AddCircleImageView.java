/*
 * Builds a popup menu from add_circle_image_setting that spans the screen width over a translucent
 * dark backdrop. Every choice ends by dismissing it. The caller's handler runs only for the action
 * buttons, never for cancel or a tap outside the sheet.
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
 * 添加图片弹出框：相册、拍照、录音(可选)、取消
 */
public class AddCircleImageView extends PopupWindow {
	private Button btn_photo, btn_cameia, btn_sound, btn_cancel;
	private View mMenuView;

	/**
	 * The photo, camera and sound buttons pass their own view to itemsOnClick, then the popup
	 * closes; the caller tells them apart by view id. The sound button shows only when withSound
	 * is true.
	 */
	public AddCircleImageView(Activity context, final View.OnClickListener itemsOnClick, boolean withSound) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, because setContentView below makes the popup its container.
		mMenuView = inflater.inflate(R.layout.add_circle_image_setting, null);
		btn_photo = (Button) mMenuView.findViewById(R.id.btn_photo);
		btn_cameia = (Button) mMenuView.findViewById(R.id.btn_cameia);
		btn_sound = (Button) mMenuView.findViewById(R.id.btn_sound);
		btn_cancel = (Button) mMenuView.findViewById(R.id.btn_cancel);
		// GONE rather than INVISIBLE, so a hidden sound button takes no space in the sheet.
		btn_sound.setVisibility(withSound ? View.VISIBLE : View.GONE);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				itemsOnClick.onClick(v);
				dismiss();
			}
		};
		btn_photo.setOnClickListener(listener);
		btn_cameia.setOnClickListener(listener);
		btn_sound.setOnClickListener(listener);
		//取消按钮
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//销毁弹出框
				dismiss();
			}
		});
		//设置弹出窗体的View
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Being focusable lets the popup take key events, so Back closes the popup before it
		// reaches the activity.
		this.setFocusable(true);
		//半透明背景
		this.setBackgroundDrawable(new ColorDrawable(0xB0000000));
		//点在选择框上方则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Example: if pop_layout's top is at 600 px, a release at y 300 closes the popup,
				// and a release at y 700 lands on the sheet and leaves it open.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				// Only the finger-up event counts, so a press that starts above the sheet but ends
				// on it leaves the popup open.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				// Returning true consumes every touch, ACTION_DOWN included, which is what makes
				// the later ACTION_UP of the same gesture arrive here.
				return true;
			}
		});
	}
}
