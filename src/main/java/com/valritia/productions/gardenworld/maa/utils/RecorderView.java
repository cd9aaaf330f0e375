/*
 * Shows a full-width popup for an audio recording step, with play, save and delete icons, a
 * prompt, and cancel and confirm buttons over a translucent white background. Its views and six
 * icon bitmaps are kept in static fields, so each new instance replaces what earlier instances
 * stored, and the public ones can be read without an instance. All five clickable views share the
 * single itemsOnClick listener, which tells them apart by the view it receives.
 */
package com.valritia.productions.gardenworld.maa.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;

public class RecorderView extends PopupWindow {
	private Button btnConfirm, btnCancel;
	private static View mMenuView = null;
	public static LinearLayout layOk;
	public static Bitmap bipPlayer, bipSave, bipDel, bipUnPlayer, bipUnSave,
			bipUnDel;
	public static ImageView imgPlayering, imgSave, imgDel;
	public static TextView tvPrompt;

	public RecorderView(BaseActivity context, View.OnClickListener itemsOnClick,
			boolean flag) {
		super(context);
		// 播放
		bipPlayer = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.recordering);
		bipSave = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.microphone_green02);
		bipDel = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.recorderdel);
		bipUnPlayer = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.unrecordering);
		bipUnSave = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.microphone_green03);
		bipUnDel = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.unrecorderdel);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.item_dialog_audiorecorder, null);

		imgPlayering = (ImageView) mMenuView.findViewById(R.id.imgPlayering);
		imgSave = (ImageView) mMenuView.findViewById(R.id.imgSave);
		imgDel = (ImageView) mMenuView.findViewById(R.id.imgDel);
		btnCancel = (Button) mMenuView.findViewById(R.id.btnCancel);
		btnConfirm = (Button) mMenuView.findViewById(R.id.btnConfirm);
		tvPrompt = (TextView) mMenuView.findViewById(R.id.tvPrompt);
		layOk = (LinearLayout) mMenuView.findViewById(R.id.layOk);

		// With flag true, the play and delete icons get their bip images, save gets bipUnSave and
		// the prompt text is set. With flag false the pairing is reversed and tvPrompt keeps its
		// text from the layout.
		if (flag == true) {
			tvPrompt.setText("点击左侧试听，右侧删除");
			imgPlayering.setImageBitmap(bipPlayer);
			imgDel.setImageBitmap(bipDel);
			imgSave.setImageBitmap(bipUnSave);

		} else if (flag == false) {
			imgPlayering.setImageBitmap(bipUnPlayer);
			imgDel.setImageBitmap(bipUnDel);
			imgSave.setImageBitmap(bipSave);
		}
		// No click is handled inside this class; every listener is the caller's itemsOnClick.
		imgPlayering.setOnClickListener(itemsOnClick);
		imgSave.setOnClickListener(itemsOnClick);
		imgDel.setOnClickListener(itemsOnClick);
		// 取消按钮

		btnCancel.setOnClickListener(itemsOnClick);

		btnConfirm.setOnClickListener(itemsOnClick);

		this.setContentView(mMenuView); // 设置弹出窗体的View
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT); // 设置弹出窗体的宽
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); // 设置弹出窗体的高
		ColorDrawable dw = new ColorDrawable(0xBFFFFFFF); // 实例化一个ColorDrawable颜色为半透明
		this.setBackgroundDrawable(dw); // 设置弹出窗体的背景
	}

}
