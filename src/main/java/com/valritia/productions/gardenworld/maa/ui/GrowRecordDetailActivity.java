/*
 * Shows the basic profile of the current child and its school for one plan and term. initView
 * takes termId and schemeId from the starting Intent and calls getHttpResponse, which posts them
 * with the child's ids and reports the outcome to mHandler as an arg1 code. On code 3 the handler
 * passes the response to initData. initData collects the "content" entries into childHashMap by
 * their ctrl name, then fills the text views and starts the two image loads, reading the map
 * through childValue.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.Base64Util;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *成长档案基本信息
 */
public class GrowRecordDetailActivity extends BaseActivity {
	
	private TextView tvTitle;
	private ImageView imgHead,imgSchool;
	private TextView txtName,txtSex,txtAge,txtGrade,txtSchool,txtSchoolDescr;
	private List<Map<String, Object>> dataList;
	
	/**
	 * Filled only by initData; its keys are the names childValue is asked for, which are not
	 * always the server's ctrl names.
	 */
	private HashMap<String, Object> childHashMap=new HashMap<String, Object>();
	/**
	 * Read from the Intent in initView; getStringExtra gives null if the starting Intent omitted
	 * them.
	 */
	private String schemeId,termId;
	private Handler mHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// These are the codes getHttpResponse sends: 2 means no network and shows nothing, 3
			// means data is in obj, 1 means no data, and -1 means the request failed.
			switch (msg.arg1) {
			case 2: //无网络
				break;
			case 3: //有数据返回
				JSONObject object=(JSONObject) msg.obj;
				initData(object);
				break;
			case 1://无数据返回	
				CommonTools.showShortToast(GrowRecordDetailActivity.this, "无返回数据");
				break;
			case -1://请求错误，请重试	
				CommonTools.showShortToast(GrowRecordDetailActivity.this, "请求错误，请重试");
				break;
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grow_record_detail);
		// imageLoader must be set before initData runs, since both image loads use it; the handler
		// can only run after onCreate returns.
		imageLoader=getImageLoader();
		findViewById();
		initView();
	}


	@Override
	protected void findViewById() {
		tvTitle=(TextView) findViewById(R.id.tvTitle);
		imgHead=(ImageView) findViewById(R.id.imgHead);
		txtName=(TextView) findViewById(R.id.txtName);
		txtSex=(TextView) findViewById(R.id.txtSex);
		txtAge=(TextView) findViewById(R.id.txtAge);
		txtGrade=(TextView) findViewById(R.id.txtGrade);
		imgSchool=(ImageView) findViewById(R.id.imgSchool);
		txtSchool=(TextView) findViewById(R.id.txtSchool);
		txtSchoolDescr=(TextView) findViewById(R.id.txtSchoolDescr);
		
	}

	@Override
	protected void initView() {
		Intent intent=this.getIntent();
		// Both extras must be read before getHttpResponse, which sends them as schemeid and
		// termid.
		termId=intent.getStringExtra("termId");
		schemeId=intent.getStringExtra("schemeId");
		tvTitle.setText("基本信息");
		
		dataList=new ArrayList<Map<String, Object>>();
		getHttpResponse();
		
		
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	/**
	 *获取http返回值 
	 */
	public  void getHttpResponse() {
		// Without a network only code 2 is posted, which the handler ignores, so the fields keep
		// whatever the layout sets.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			Message message = new Message();
			message.arg1 = 2;
			mHandler.sendMessage(message);

		} else {

			RequestParams params = new RequestParams();
			// Only the nkId goes through Base64Util.encode here; the scheme, term and child ids
			// are added as they are.
			params.add("ouid", Base64Util.encode(BaseApplication.currentChild.getNkId()));
			params.add("schemeid", schemeId);
			params.add("termid", termId);
			params.add("stuid",BaseApplication.currentChild.getId());
			GenericResponseHandler responseHandler = new GenericResponseHandler(
					this, new LoadDatahandler() {

						@Override
						public void onSuccess(PssGenericResponse data) {
							JSONObject jsonObject = (JSONObject) data
									.getConcreteDataObject();
								
							// Code 3 requires a non-empty object whose "content" reads as a
							// non-empty string; initData then casts that value to a JSONArray.
							if (null != jsonObject
									&& 0 != jsonObject.size()&&
									null != jsonObject.getString("content")&&
									!"".equals(jsonObject.getString("content"))) {

								
							
								// 向Handler发送消息
								Message message = new Message();
								message.arg1 = 3;
								message.obj = jsonObject;
								mHandler.sendMessage(message);

							} else {
								Message message4 = new Message();
								message4.arg1 = 1;
								mHandler.sendMessage(message4);
							}

						}

						@Override
						public void onFailure(String error, String message) {

							Message message3 = new Message();
							// Error code "E-6505" is handled as an empty reply (code 1), and other
							// failures give code -1.
							if (error.equals("E-6505")) {
								message3.arg1 = 1;

							} else {

								message3.arg1 = -1;
							}
							mHandler.sendMessage(message3);

						}

					});

			HttpClientUtil.asyncPost("http://www.school-service.example:8091/rest/albumSchool/schoolAndChild", params,
					responseHandler);
		}
	}

	private void initData(JSONObject jsonObject){
		// Each entry is expected to hold a ctrl name and a value. Entries whose ctrl matches none
		// of the nine names are skipped, and if a name repeats, the last value wins.
		JSONArray jsonArray=(JSONArray) jsonObject.get("content");
		for (int i = 0; i < jsonArray.size(); i++) {
			JSONObject jsonObject2=(JSONObject) jsonArray.get(i);
			
			if ("childname".equals(jsonObject2.get("ctrl").toString())) {
				childHashMap.put("childname", jsonObject2.get("value").toString());
				
			}else if ("childgcname".equals(jsonObject2.get("ctrl").toString())) {
				childHashMap.put("childgcname", jsonObject2.get("value").toString());
				
			}else if ("childages".equals(jsonObject2.get("ctrl").toString())) {
				// The ctrl name childages is stored under childage, which is the key read below.
				childHashMap.put("childage", jsonObject2.get("value").toString());
				
			}else if ("childfamilyAddr".equals(jsonObject2.get("ctrl").toString())) {
				childHashMap.put("childfamilyAddr", jsonObject2.get("value").toString());
				
			}else if ("childimg".equals(jsonObject2.get("ctrl").toString())) {
				childHashMap.put("childimg", jsonObject2.get("value").toString());
				
			}else if ("schoolName".equals(jsonObject2.get("ctrl").toString())) {
				// schoolName, with a capital N, is stored as schoolname.
				childHashMap.put("schoolname", jsonObject2.get("value").toString());
				
			}else if ("schoolimg".equals(jsonObject2.get("ctrl").toString())) {
				childHashMap.put("schoolimg", jsonObject2.get("value").toString());
				
			}else if ("school".equals(jsonObject2.get("ctrl").toString())) {
				childHashMap.put("school", jsonObject2.get("value").toString());
				
			}else if ("childsex".equals(jsonObject2.get("ctrl").toString())) {
				childHashMap.put("childsex", jsonObject2.get("value").toString());
				
			}
			
		}
		
		// From here on, any of childimg, schoolimg, childname, childsex, childage, childgcname,
		// schoolname and school that was not received is read as an empty string.
		imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+childValue("childimg"), imgHead, new ImageLoadingListener(){
			

			// The default head is shown while the avatar loads and again if loading fails or is
			// cancelled; only a completed load replaces it, with a round crop from
			// ImageTool.transformCircle.
			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				imgHead.setImageResource(R.drawable.defult_head);
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1,
					FailReason arg2) {
				imgHead.setImageResource(R.drawable.defult_head);
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1,
					Bitmap arg2) {
				imgHead.setImageBitmap(ImageTool.transformCircle(arg2));
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				imgHead.setImageResource(R.drawable.defult_head);
			}

		});
		
		// The school picture uses the same default head placeholder and the same round crop as the
		// avatar.
		imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+childValue("schoolimg"), imgSchool, new ImageLoadingListener(){
			

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
				imgSchool.setImageResource(R.drawable.defult_head);
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1,
					FailReason arg2) {
				imgSchool.setImageResource(R.drawable.defult_head);
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1,
					Bitmap arg2) {
				imgSchool.setImageBitmap(ImageTool.transformCircle(arg2));
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
				imgSchool.setImageResource(R.drawable.defult_head);
			}

		});
		txtName.setText(childValue("childname"));
		txtSex.setText(childValue("childsex"));
		// The unit 岁 (years) is appended even to an empty value, so a missing age shows just 岁,
		// while an age of 5 shows 5岁.
		txtAge.setText(childValue("childage")+"岁");
		txtGrade.setText(childValue("childgcname"));
		txtSchool.setText(childValue("schoolname"));
		txtSchoolDescr.setText(childValue("school"));
	}

	/**
	 * Turns a missing key into an empty string, so setText and the URL concatenation never receive
	 * null; any stored value is shown through toString.
	 */
	private String childValue(String key) {
		Object value = childHashMap.get(key);
		return value == null ? "" : value.toString();
	}
	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void onBackBtn(View v) {
		finish();
	}
}
