/*
 * Screen for composing a new topic: the category comes from ID and name arrays passed in the
 * launching intent, the receiver from a list fetched from the server at startup, and the send
 * button posts the topic. onCreate reads the category arrays, binds the views to one shared click
 * listener, then initView starts the receiver query, which fills empIDs and empNames
 * asynchronously. Dialog picks set cateID, receiverID and receiverName, which sending requires
 * along with a non-empty topic. A successful post returns FLAG "1" with the topic details to the
 * caller, while both back paths return FLAG "0".
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.Child;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

public class ExchangeNewActivity extends BaseActivity{

	private EditText textReceiver;
	private EditText textTopic;
	private EditText textContent;
	private EditText txtcate;
	private Button btnSend;
	private TextView tvTitle;
	/**
	 * Formats the device-clock times put into the result intent as year-month-day and 24-hour
	 * hour:minute:second.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * All three stay null until the user picks from a dialog, and a null cateID or receiverID
	 * blocks sending.
	 */
	private String cateID,receiverID,receiverName;
	private String[] empIDs;//存放接收人ALERTDIALOG 的ID
	private String[] empNames;//存放接收人ALERTDIALOG 的名字
	/**
	 * Parallel to cateNames by index; both come from the launching intent and are not fetched
	 * here.
	 */
	private String[] cateIDs;
	private String[] cateNames;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendmail);
        Intent intent =getIntent();
        cateIDs=intent.getStringArrayExtra("cateIDs");
        cateNames=intent.getStringArrayExtra("cateNames");
		// Views must be bound before initView, which writes tvTitle.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		textReceiver = (EditText) findViewById(R.id.receiver);
		textTopic = (EditText) findViewById(R.id.topic);
		textContent = (EditText) findViewById(R.id.mailcontent);
		txtcate=(EditText)findViewById(R.id.txtcate);
		btnSend = (Button) findViewById(R.id.btnOk);
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		btnSend.setOnClickListener(listener);
		textReceiver.setOnClickListener(listener);
		txtcate.setOnClickListener(listener);

	}

	/**
	 * Reports FLAG "0" so the caller can tell that nothing was sent.
	 */
	public void onBackBtn(View v){
		Intent data=new Intent();
		data.putExtra("FLAG", "0");
		setResult(Activity.RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key returns the same FLAG "0" result as onBackBtn.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Intent data=new Intent();
			data.putExtra("FLAG", "0");
			setResult(Activity.RESULT_OK, data);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// The chosen row index which is used in both empIDs and empNames, so the two arrays
			// must stay the same length and order.
			if (id == R.id.receiver) {
				AlertDialog.Builder receiverDialog = new AlertDialog.Builder(ExchangeNewActivity.this);
				// While the receiver query has not filled empNames, the title says that no
				// receiver exists.
				receiverDialog.setTitle(empNames!=null&&empNames.length!=0 ? "选择一个接收人" : "不存在接收人");
				receiverDialog.setItems(empNames,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								receiverID = empIDs[which];
								receiverName = empNames[which];
								textReceiver.setText(receiverName);
							}
						});
				receiverDialog.show();
			} else if (id == R.id.txtcate) {
				AlertDialog.Builder cateDialog = new AlertDialog.Builder(ExchangeNewActivity.this);
				// Picking a category stores its ID for the request and shows its name in the
				// field.
				cateDialog.setTitle(cateNames!=null&&cateNames.length!=0 ? "选择一个分类" : "不存在分类");
				cateDialog.setItems(cateNames,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int which) {
								cateID = cateIDs[which];
								txtcate.setText(cateNames[which]);
							}
						});
				cateDialog.show();
			} else if (id == R.id.btnOk) {
				// Only the topic text is checked, against the exact empty string: a topic of two
				// spaces passes, and the content may be empty.
				if (cateID != null
						&& receiverID != null
						&& !textTopic.getText().toString().equals("") ) {
					LoadDatahandler datahandler=new LoadDatahandler() {
						
						@Override
						public void onSuccess(PssGenericResponse data) {
							Map<String, Object> mapObj=(Map<String, Object>) data.getConcreteDataObject();
							// The result is returned and the screen closed only when the response
							// map carries communicate_id; otherwise the screen stays open with
							// nothing shown.
							if (mapObj.get("communicate_id")!=null) {
								Intent intent =new Intent();
								//发送成功
								intent.putExtra("FLAG", "1");
								intent.putExtra("cateID", cateID);
    							intent.putExtra("title", textTopic.getText().toString());
    							intent.putExtra("topicID", CommonTools.getStringByMap(mapObj, "communicate_id"));
    							intent.putExtra("sendName", baseApplication.getUsernickname());//发件人
    							// Both times are taken from the device clock when the response
    							// arrives, so they match.
    							intent.putExtra("sendTime", dateFormat.format(System.currentTimeMillis()));
    							intent.putExtra("updateTime", dateFormat.format(System.currentTimeMillis()));
    							intent.putExtra("receiverNames", receiverName);//收件人
    							intent.putExtra("senderId", baseApplication.getUserid());//发件人Id
    							intent.putExtra("receiveId", receiverID);//收件人Id
    							intent.putExtra("content",textContent.getText().toString());//内容
    							//清空
    							textReceiver.getText().clear();
    							textTopic.getText().clear();
    							txtcate.getText().clear();
    							textContent.getText().clear();
    							CommonTools.showShortToast(ExchangeNewActivity.this, "发布成功");
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						}
						
						@Override
						public void onFailure(String error, String message) {}
					};
					
					RequestParams params=new RequestParams();
					// The nursery comes from the application's current child, and communicate_type
					// carries the chosen category ID.
					params.add("s_id", baseApplication.getSessionId());
					params.add("nursery_id", BaseApplication.getCurrentChild().getNurseryId());
					params.add("communicate_type", cateID);
					params.add("communicate_title", textTopic.getText().toString());
					params.add("communicate_receiver", receiverID);
					params.add("communicatedtl_content", textContent.getText().toString());
					   GenericResponseHandler responseHandler = new GenericResponseHandler(
							   ExchangeNewActivity.this, datahandler);
					HttpClientUtil.asyncPost("http://server.example:8091/rest/communicate/create/newcommunication", params,
							responseHandler);

				}else {
					CommonTools.showShortToast(ExchangeNewActivity.this, "请将所有项选填上");
				}
			}
		}
	};

	@Override
	protected void initView() {
		tvTitle.setText("新建主题");
		renderSpinner();
	}


	/**
	 * Loads the receiver list for the dialog; nothing here fills a spinner widget.
	 */
	private void renderSpinner(){
 		LoadDatahandler datahandler_receiver = new LoadDatahandler() {

 			@SuppressWarnings("unchecked")
 			@Override
 			public void onSuccess(PssGenericResponse data) {
 				List<Map<String, Object>> jsonobj = (List<Map<String, Object>>) data.getConcreteDataObject();
 				// A null or empty list leaves empIDs and empNames as they were, so the receiver
 				// dialog keeps its "no receiver" title.
 				if (jsonobj==null||jsonobj.size() == 0) {
 				}else {
 					empIDs=new String[jsonobj.size()];
 					empNames=new String[jsonobj.size()];
 					empIDs[0]=jsonobj.get(0).get("emp_id").toString();
 					empNames[0]=jsonobj.get(0).get("emp_name").toString();
					// The loop fills every index from 0, including the first entry already written
					// above.
					for (int i = 0; i < jsonobj.size(); i++) {
    					  empIDs[i]=jsonobj.get(i).get("emp_id").toString();
    					  empNames[i]=jsonobj.get(i).get("emp_name").toString();
   						
					}
				}
 			}

 			@Override
 			public void onFailure(String error, String message) {
 				// When the query fails the arrays stay unset, so the user can still open the
 				// receiver dialog but cannot pick anyone.
 				CommonTools.showShortToast(ExchangeNewActivity.this, "没有获取到接收人老师");
 			}

 		};

 		
 		RequestParams params_receiver=new RequestParams();
 		params_receiver.add("s_id", baseApplication.getSessionId());
 		// Receivers are looked up for the application's current child and the session ID.
 		params_receiver.add("child_id", BaseApplication.getCurrentChild().getId());
 		  GenericResponseHandler responseHandler_receiver = new GenericResponseHandler(
 				  ExchangeNewActivity.this, datahandler_receiver);
 		HttpClientUtil.asyncPost("http://server.example:8091/rest/communicate/query/receivers", params_receiver,
 				responseHandler_receiver);

	}

	/**
	 * Results from activities started elsewhere are ignored.
	 */
	@Override public void onActivityResult(@SuppressWarnings("unused") int requestCode,
			@SuppressWarnings("unused") int resultCode, @SuppressWarnings("unused") Intent data) {

	}

	@SuppressWarnings("unused")
	private Child upDateUIForUserInfo(Bundle bundle){

		Child user = baseApplication.getChild(bundle.getString("id")) ;
		return user ;
	}
	
	
}
