/*
 * Feedback form with a title field and a detail field. The confirm button is wired in initView to
 * onClick, which calls confirm; confirm only checks the two fields and shows a toast for success
 * or a prompt to fill both in. onBackBtn closes the screen through AppManager.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;

public class ToManagerActivity extends BaseActivity implements View.OnClickListener {
	private EditText q_title = null;
	private EditText q_dtl = null;
	private Button confirm = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android rejects window features requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_tomanager);
		this.findViewById();
		this.initView();
	}
	
	@Override
	protected void findViewById() {
		q_title = (EditText) this.findViewById(R.id.q_title_et);
		q_dtl = (EditText) this.findViewById(R.id.q_dtl_et);
		confirm = (Button) this.findViewById(R.id.confirm_btn);
	}

	@Override
	protected void initView() {
		confirm.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id) {
			case R.id.confirm_btn:
				confirm(v);		
				break;
		}
	}
	
	/**确认提交**/
	public void confirm(View v) {
		String title = q_title.getText().toString().trim();
		String detail = q_dtl.getText().toString().trim();
		// Both fields are trimmed first, so text of only spaces counts as empty and gives the
		// prompt.
		if(title.length() != 0 && detail.length() != 0) {
			CommonTools.showShortToast(this, "修改成功");
		} else {
			CommonTools.showShortToast(this, "请填写反馈标题与详细描述");
		}
	}
	
	/**返回按钮**/
	public void onBackBtn(View v) {
		// Closed through AppManager rather than by calling finish directly.
		AppManager.getInstance().killActivity(this);		
	}
}
