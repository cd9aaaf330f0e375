/*
 * Lets the signed-in user change the password: confirm checks that all three fields are filled,
 * that the new password differs from the old one and that both new entries match, and only then
 * posts the old and new values with the session id. Success clears the three fields, and any
 * failure shows one generic toast and keeps what was typed.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.loopj.android.http.RequestParams;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener{
	//标题
	private TextView tvTitle;
	
	// 定义控件接收用户的旧密码
	private EditText old_pw = null;
	// 定义控件接收用户的新密码
	private EditText new_pw = null;
	// 再此接收用户新密码
	private EditText new_pw_s = null;
	// 确认按钮
	private Button confirm = null;
	// 取消按钮
	private Button cancel = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去除标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_changepassword);
		// 调用初始化控件
		findViewById();
		// 调用数据加载
		initView();
	}
	
	@Override
	protected void findViewById() {
		old_pw = (EditText) findViewById(R.id.old_pw);
		new_pw = (EditText) findViewById(R.id.new_pw);
		confirm = (Button) findViewById(R.id.confirm);
		cancel = (Button) findViewById(R.id.cancel);
		new_pw_s = (EditText) findViewById(R.id.new_pw_s);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	@Override
	protected void initView() {
		tvTitle.setText("修改密码");
		
		confirm.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Only the two buttons registered in initView reach this switch; cancel simply finishes
		// the screen.
		switch (v.getId()) {
		case R.id.confirm:
			confirm(v);
			break;

		case R.id.cancel:
			finish();
			break;
		}
	}
	
	// 处理修改密码事件
	public void confirm(View v) {
		//获取输入框内容
		String oldpw = old_pw.getText().toString().trim();
		// Each entry is trimmed, so leading or trailing spaces never count toward a password, and
		// a field holding only spaces counts as empty.
		String newpw = new_pw.getText().toString().trim();
		String newpws = new_pw_s.getText().toString().trim();

		//数据处理
		if (oldpw.length() != 0 && newpw.length() != 0 && newpws.length() != 0) {
			//新旧密码对比
			if (newpw.equals(oldpw)) {
				// This test runs before the match test, so a new password equal to the old one is
				// rejected even when the confirmation also matches.
				CommonTools.showShortToast(ChangePasswordActivity.this, "新密码不能与原密码相同，请重新输入");
			} else if (!newpws.equals(newpw)) {
				CommonTools.showShortToast(ChangePasswordActivity.this, "两次新密码输入不同，请重新输入");
			}else {
				// Only the old and new passwords are sent; the confirmation is checked on the
				// device alone.
				RequestParams params = new RequestParams();
				//请求参数
				params.add("sid", baseApplication.getSessionId());
				params.add("oldpass", oldpw);
				params.add("newpass", newpw);
				GenericResponseHandler responseHandler = new GenericResponseHandler(
						ChangePasswordActivity.this, new LoadDatahandler() {

					@Override
					public void onSuccess(PssGenericResponse data) {
						CommonTools.showShortToast(ChangePasswordActivity.this, "修改成功");
						// The fields are cleared only on success, so a failed attempt leaves the
						// input in place for another try.
						old_pw.setText("");
						new_pw.setText("");
						new_pw_s.setText("");
					}

					@Override
						public void onFailure(String error, String content) { 
						CommonTools.showShortToast(ChangePasswordActivity.this, "出错，没能修改密码！");
					}

					});

					String url = "http://www.kindergarten.example:8091/rest/session/pass";
					HttpClientUtil.asyncPost(url, params, responseHandler);
			}
		} else {
			CommonTools.showShortToast(ChangePasswordActivity.this, "请输入原密码、新密码及确认密码");
		}
	}
	

	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(this);
	}

}
