/*
 * Lets the user send a titled feedback message. A click on the confirm button goes through onClick
 * to confirm. confirm checks for a network connection, requires a non-empty title and detail, and
 * then posts them with the session id and the current child's nursery name. On success a toast is
 * shown and AppManager closes the screen; on failure only a toast appears and the input is kept.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;

/**
 * Feedback
 *
 */
public class FeedbackActivity extends BaseActivity implements OnClickListener {

	private EditText q_title = null;
	private EditText q_dtl = null;
	private Button confirm = null;
	
	private TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feedback);
		findViewById();
		initView();
	}
	
	@Override
	protected void findViewById() {
		q_title = (EditText) findViewById(R.id.q_title_et);
		q_dtl = (EditText) findViewById(R.id.q_dtl_et);
		confirm = (Button) findViewById(R.id.confirm_btn);
		
		tvTitle = (TextView)findViewById(R.id.tvTitle);
	}

	@Override
	protected void initView() {
		tvTitle.setText("问题反馈");
		confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This is the only view registered with this listener, in initView.
		case R.id.confirm_btn:
			confirm(v);
			break;
		}
		
	}
	
	public void confirm(View v) {	
		
		// The network check comes first, so with no connection the empty-field check never runs.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			CommonTools.showShortToast(this,"未打开网络链接");
		} else {
			String title = q_title.getText().toString().trim();
			String detail = q_dtl.getText().toString().trim();
			// The lengths are checked after trimming, so a title or detail made only of spaces is
			// rejected like an empty one.
			if(title.length()==0||detail.length()==0){
				CommonTools.showShortToast(this,"请填写反馈标题与详细描述");
				return;
			}
			
			LoadDatahandler loadhandler = new LoadDatahandler() {

				@Override
				public void onSuccess(PssGenericResponse data) {
					CommonTools.showShortToast(FeedbackActivity.this,"提交成功");
					// The screen is closed only after a successful submit; on failure the user can
					// edit the text and press confirm again.
					AppManager.getInstance().killActivity(FeedbackActivity.this);
				}
				
				
				@Override
				public void onFailure(String error, String message) {
					CommonTools.showShortToast(FeedbackActivity.this,"提交失败");
				}
			};
			
			RequestParams params = new RequestParams();
			params.add("s_id", baseApplication.getSessionId());
			// Title and detail are sent as one field, for example title "Login" and detail "fails"
			// become "Login-->fails".
			params.add("content",title+"-->"+detail);
			// Requires BaseApplication.currentChild to be set before this screen is used.
			params.add("nk_name",BaseApplication.currentChild.getNurseryName());
			params.add("ismaa","1");

			GenericResponseHandler responseHandler = new GenericResponseHandler(
					FeedbackActivity.this, loadhandler);
			HttpClientUtil.asyncPost("http://api.nursery.example:8091/rest/advise/create/newadvise2", params,
					responseHandler);
			
		
			
		}
	}
	
	/**
	 * Closes through AppManager, the same way a successful submit does.
	 */
	public void onBackBtn(View v){
		AppManager.getInstance().killActivity(this);
	}
}
