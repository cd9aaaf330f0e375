/*
 * Shows the list of staff that the current child's parent can chat with. It fetches the list with
 * an asynchronous POST that carries the session id and the current child's nursery and gc ids. The
 * network callback passes the JSON data to mHandler, which parses it on the main thread into
 * ChatEmp rows appended to the adapter. Tapping a row opens ChatHomeActivity under request code 1
 * and remembers the row's position. When a result for code 1 comes back, that row's count is set
 * to "0" and the list is redrawn.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.ChatEmpAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.ChatEmp;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.loopj.android.http.RequestParams;

public class ChatEmpActivity extends BaseActivity {
	private TextView tvTitle;
	private ChatEmpAdapter adapter;
	private ListView lvEmp;
	/**
	 * Position of the last tapped row. onActivityResult uses it to pick the row whose count it
	 * resets, so it is set before startActivityForResult.
	 */
	private int index=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chatemp);
		findViewById();
		initView();
	}
	@Override
	protected void findViewById() {
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		lvEmp=(ListView) findViewById(R.id.lvEmp);
	}

	@Override
	protected void initView() {
		tvTitle.setText("家校沟通");
		// imageLoader and headOptions come from BaseActivity. The adapter is attached before the
		// request is sent, so mHandler can append into adapter.getDatas().
		adapter=new ChatEmpAdapter(this, imageLoader, headOptions);
		lvEmp.setAdapter(adapter);
		getChatEmpRequest();
		lvEmp.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(ChatEmpActivity.this, ChatHomeActivity.class);
				// The extras are read from the adapter's list at the tapped position.
				// ChatHomeActivity reads these same keys from its intent.
				intent.putExtra("empId", adapter.getDatas().get(position).getEmpId());
				intent.putExtra("empImg", adapter.getDatas().get(position).getImg());
				intent.putExtra("empName", adapter.getDatas().get(position).getName());
				index=position;
				startActivityForResult(intent, 1);
			}
		});
		
	}
	/**
	 * 获取老师列表
	 */
	private void getChatEmpRequest() {
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("ou_id", BaseApplication.getCurrentChild().getNurseryId());
		params.add("gc_id", BaseApplication.getCurrentChild().getGcId());
		
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				ChatEmpActivity.this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
						// The callback does not touch the adapter. It posts a Message with arg1 1,
						// and mHandler does the parsing and list changes.
						Message msg=new Message();
						msg.arg1=1;
						msg.obj=data.getDataContent();
						mHandler.sendMessage(msg);
					}
					@Override
					public void onFailure(String error, String message) {
						// On failure only a toast is shown, and the list stays as it was.
						CommonTools.showShortToast(ChatEmpActivity.this, "获取老师列表失败！");
					}
				}, true);
		HttpClientUtil.asyncPost(
				"http://chat-server.example:8091/rest/imchat/query/emp", params,
				responseHandler);
	}
	
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Only arg1 1 (teacher list data) is handled; any other value is ignored.
			switch (msg.arg1) {
			case 1:
				initData(msg.obj);
				break;
			}
		}
		
	};
	
	/**
	 * Parses obj's string form as a JSON array and maps each element's snake_case keys onto a
	 * ChatEmp. Each new row is appended after any rows already in the adapter. A null obj or an
	 * empty array leaves both the list and the view untouched.
	 */
	private void  initData(Object obj){
		if (obj!=null) {
			JSONArray jsonArray=JSONArray.parseArray(obj.toString());
			if (jsonArray.size()!=0) {
				for (int i = 0; i < jsonArray.size(); i++) {
					JSONObject jsonObject=jsonArray.getJSONObject(i);
					ChatEmp chatEmp=new ChatEmp();
					chatEmp.setAccId(jsonObject.getString("acc_id"));
					chatEmp.setDutyname(jsonObject.getString("emp_dutyname"));
					chatEmp.setEmpId(jsonObject.getString("emp_id"));
					chatEmp.setImg(jsonObject.getString("emp_img"));
					chatEmp.setName(jsonObject.getString("emp_name"));
					chatEmp.setPhone(jsonObject.getString("emp_phone"));
					chatEmp.setCount(jsonObject.getString("count"));
					adapter.getDatas().add(chatEmp);
				}
				// Called once after all rows are added, not once per row.
				adapter.notifyDataSetChanged();
			}
			
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only requestCode is checked; resultCode and data are ignored. The row at index therefore
		// has its count set to "0" whenever the chat screen returns.
		switch (requestCode) {
		case 1:
			adapter.getDatas().get(index).setCount("0");
			adapter.notifyDataSetChanged();
			break;
		}
	}
	public void onBackBtn(View v){
		finish();
	}
}
