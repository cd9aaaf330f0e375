/*
 * Drives the school home screen: on each start it sizes the slideshow, then either prompts for
 * login or requests the child's enabled app functions. Every network call runs asynchronously and
 * reports back only by posting a Message to mHandler, whose arg1 picks the branch that updates
 * views. The usual chain is getAppFunc (arg1 5), then initViewLogined, which fetches carousel
 * images (arg1 4) and, when no level is cached, the user level (arg1 1 or 2). Login and purchase
 * results re-enter through onActivityResult, and video binding and website lookup report through
 * handler cases 6 to 8.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.MessageDialog;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.fragment.base.BaseFragment;
import com.valritia.productions.gardenworld.maa.ui.LoginActivity;
import com.valritia.productions.gardenworld.maa.ui.VideoActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.SlideShowView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressLint("SimpleDateFormat")
public class SchoolFragment extends BaseFragment implements OnClickListener{
	/**
	 * Opens VideoActivity from handler case 6 once the session is reported as bound.
	 */
	MainActivity mainActivity;
	private SlideShowView ssView;
	private List<ImageView> ivItmes = new ArrayList<ImageView>();
	private ImageView img01,img02,img03,img04,img05,img06,img07,img08,img09,img10,img11,img12;
	private TextView tvTitle;
	private TextView userleavel;
	private LinearLayout weatherlayout;
	/**
	 * saveRecord posts this value back as arg1, so it selects which handler branch runs after a
	 * purchase is stored.
	 */
	private int handleID;
	/**
	 * Sent by saveRecord as the funcid parameter.
	 */
	private String funcID;
	/**
	 * Sent by saveRecord as the paytotal_id parameter.
	 */
	private String paytotalID;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setContentViewId(R.layout.fragment_school);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, not once, so returning to the fragment repeats the slideshow sizing
		// and the login check or function request.
		initView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	//查找界面元件
	protected void findViewById(View view) {
		userleavel=(TextView) view.findViewById(R.id.userleavel);
		tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		weatherlayout=(LinearLayout) view.findViewById(R.id.weather_layout);
		weatherlayout.setOnClickListener(this);
	}
	//显示界面
	protected void initView() {
		// Each call of initView appends all twelve fields again, so after three starts the list
		// holds 36 entries.
		ivItmes.add(img01);
		ivItmes.add(img02);
		ivItmes.add(img03);
		ivItmes.add(img04);
		ivItmes.add(img05);
		ivItmes.add(img06);
		ivItmes.add(img07);
		ivItmes.add(img08);
		ivItmes.add(img09);
		ivItmes.add(img10);
		ivItmes.add(img11);
		ivItmes.add(img12);
		tvTitle.setText("校园");
		// The slideshow fills the width and a quarter of the height; with a height of 1920 it gets
		// 480 pixels.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width,height/ 4);
		if(ssView != null){
			ssView.setLayoutParams(params);
		}
		// Without a session id the user is offered login; request code 2 brings them back through
		// onActivityResult, which then calls getAppFunc.
		if(StringUtils.isEmpty(baseApplication.getSessionId())){
			MessageDialog.JudgeIsLogin(getActivity(), new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							LoginActivity.class);
					startActivityForResult(intent, 2);
					
					// The shared login dialog is closed after launching login so it is not left
					// showing on return.
					if(MessageDialog.dialogDel.isShowing()){
						MessageDialog.dialogDel.dismiss();
					}
				}
			},false);
			
		}else{
			getAppFunc();
			
		}
	}
	
	/**
	 * 设置返回，重新刷新页面
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 carries a purchase result; only RESULT_OK, with the extras amount,
		// bgdate, enddate and paytime, leads to a stored record.
		if(requestCode==1&&resultCode==Activity.RESULT_OK){
			//购买成功后记录数据库
			String amt=data.getStringExtra("amount");
			String bgdate=data.getStringExtra("bgdate");
			String enddate=data.getStringExtra("enddate");
			String paytime=data.getStringExtra("paytime");
			//去小数点
			amt=amt.substring(0,amt.indexOf('.'));
			// By this point amt holds only the text before its first '.', so "12.50" became "12";
			// the amount is expected to contain a decimal point.
			saveRecord(amt, bgdate, enddate,paytime,handleID);
		}else if(requestCode==1&&resultCode==Activity.RESULT_CANCELED){
			//取消购买后不做相应处理
			
		}
		else if(requestCode==2&&resultCode==Activity.RESULT_OK){
			getAppFunc();
		}
		
	}
	/**
	 * Requests the level with the session id and caches it in baseApplication on success, so
	 * initViewLogined can skip the call later; it posts arg1 1 with the text, or arg1 2 to clear
	 * the label.
	 */
	private void getLeavel() {
		LoadDatahandler loadHandler=new LoadDatahandler() {
			Message message;
			@Override
			public void onSuccess(PssGenericResponse data) {
				String leavel=data.getDataContent();
				baseApplication.setUserLeavel(leavel);
				message=new Message();
				message.arg1=1;
				message.obj=leavel;
				mHandler.sendMessage(message);
			}
			
			@Override
			public void onFailure(String error, String messageStr) {
				message=new Message();
				message.arg1=2;
				mHandler.sendMessage(message);
			}
		};
		RequestParams params=new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		GenericResponseHandler responseHandler=new GenericResponseHandler(getActivity(), loadHandler, false);
		HttpClientUtil.asyncPost("http://www.gardenschool.example:8091/rest/intergral/query/userleavel", params, responseHandler);
	}
	
	/**
	 * 记录购买信息
	 */
	private void saveRecord(String amount,String bgDate,String endDate,String paytime,int handleid){
		// Posts the purchase details with the current funcID and paytotalID; a response with a
		// concrete data object posts arg1 equal to handleid, while a failure shows the error and
		// message as a toast.
		LoadDatahandler datahandler = new LoadDatahandler() {
			
			@Override
			public void onSuccess(PssGenericResponse data) {
				if(data != null 
						&& data.getConcreteDataObject() != null ){
					Message message = new Message();
					message.arg1=handleid;
					mHandler.sendMessage(message);
				}
				
			}
			
			@Override
			public void onFailure(String error, String message) {
				
				CommonTools.showShortToast(getActivity(),error + ":"+message);
				
			}
		};
		RequestParams params=new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("funcid", funcID);
		params.add("amt", amount);
		params.add("bgdate", bgDate);
		params.add("enddate", endDate);
		params.add("paytime", paytime);
		params.add("paytotal_id", paytotalID);
		GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), datahandler);
		HttpClientUtil.asyncPost("http://www.gardenschool.example:8091/rest/funcpay/save/payinfo", params, responseHandler);
	}
	/** 购买视频业务判断是否已关联
	 * 
	 */
	public void isBanding(){
		// The answer, or the marker "ERROR" on failure, returns through handler case 6, which
		// opens the video screen or offers SMS verification.
		LoadDatahandler datahandler = new LoadDatahandler() {
			
			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				msg.arg1 = 6;
				msg.obj = data.getDataContent();
				mHandler.sendMessage(msg);
			}
			
			@Override
			public void onFailure(String error, String message) {
				Message msg = new Message();
				msg.arg1 = 6;
				msg.obj = "ERROR";
				mHandler.sendMessage(msg);
				
			}
		};
		
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		
		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getActivity().getApplicationContext());
		String token = sharedPreferencesUtil.getValue("token", "");
		// The device token is created once as a random UUID and stored, so later calls send the
		// same value.
		if(StringUtils.isEmpty(token)){
			token = UUID.randomUUID().toString();
			sharedPreferencesUtil.setValue("token", token);
		}
		params.add("token", token);
		GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(), datahandler,false);
		HttpClientUtil.asyncPost("http://www.gardenschool.example:8091/rest/session/video/isbanding2", params, responseHandler);
	}
	/**
	 * 网站推荐获得网站地址
	 */
	public void getWebUrl(){
		// Success posts arg1 7 with the site list and failure posts arg1 8.
		RequestParams params = new RequestParams();
		// Reads index 0, so the child list needs at least one entry.
		params.add("ouid", baseApplication.getChildList().get(0).getNurseryId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(),new LoadDatahandler(){

			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				msg.arg1 = 7;
				msg.obj = data.getDataContent();
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(String error, String message) {
				Message msg = new Message();
				msg.arg1 = 8;
				mHandler.sendMessage(msg);
				
			}},true);
		HttpClientUtil.asyncPost("http://www.gardenschool.example:8091/rest/query/agentbyouid", params, responseHandler);
		
	}
	/**
	 * Returns false in every case.
	 */
	public boolean checkFunc(){
		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil(getActivity().getApplicationContext());
		String accid = baseApplication.getAccId();
		return false;
	}
	//设置界面：登录后的样式改变
	@SuppressWarnings("deprecation")
	private void initViewLogined() {
		// Called from handler case 5 after the function list arrives or fails.
		LoadDatahandler datahandler = new LoadDatahandler() {
			
			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				msg.arg1 = 4;
				msg.obj = data.getDataContent();
				mHandler.sendMessage(msg);
				
			}
			
			@Override
			public void onFailure(String error, String message) {
				
			}
		};
		GenericResponseHandler responseHandler = new GenericResponseHandler(getActivity(),datahandler,false);
		// The {appid} placeholder becomes "maa"; a failed carousel request does nothing, leaving
		// the slideshow as it was.
		HttpClientUtil.asyncGet("http://www.gardenschool.example:8091/rest/promotion/image/carousel/{appid}".replace("{appid}", "maa"), null, responseHandler);
		
		// A cached level is shown at once; otherwise it is fetched, but only when a session id
		// exists.
		if(StringUtils.isEmpty(baseApplication.getUserLeavel())){
			if(!StringUtils.isEmpty(baseApplication.getSessionId())){
				getLeavel();
			}
			
		}else{
			userleavel.setText(baseApplication.getUserLeavel());
		}
		
	}
	/**
	 * 获取登录后的功能按钮接口
	 */
	private void getAppFunc(){
		// Both outcomes post arg1 5, with obj left null on failure, so handler case 5 still runs
		// initViewLogined and the logged-in layout loads even without the function list.
		LoadDatahandler loadHandler=new LoadDatahandler() {
			Message message;
			@Override
			public void onSuccess(PssGenericResponse data) {
				message=new Message();
				message.arg1=5;
				message.obj=data.getDataContent();
				mHandler.sendMessage(message);
			}
			
			@Override
			public void onFailure(String error, String messageStr) {
				message=new Message();
				message.arg1=5;
				mHandler.sendMessage(message);
			}
		};
		RequestParams params=new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		// Uses the static currentChild, which must be set before this runs.
		params.add("nursery_id", BaseApplication.currentChild.getNurseryId());
		GenericResponseHandler responseHandler=new GenericResponseHandler(getActivity(), loadHandler, false);
		HttpClientUtil.asyncPost("http://www.gardenschool.example:8091/rest/appfunc/get/bychildid2", params, responseHandler);
	}

	/**
	 *responseHandler 抓取handler信息
	 */
	Handler mHandler = new Handler() {
		// Handler() binds to the looper of the thread that constructs the fragment, so the async
		// callbacks' messages run there and may touch views. The switch reads arg1, not what: 1
		// and 2 set the level, 4 the carousel, 5 the function list, 6 video binding, 7 and 8 the
		// website; other values fall to default.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.arg1) {
			case 1:
				if(msg.obj!=null){
					userleavel.setText(msg.obj.toString());
				}
				
				break;
			case 2:
				userleavel.setText("");
				break;
			case 4:
				if(msg.obj != null ){
					List<String> lsBitmap = new ArrayList<String>();
					// Each array element must be an object with an "img" string; for example
					// [{"img":"a.jpg"}] yields the list ["a.jpg"].
					JSONArray jsonArray = JSONArray.parseArray(msg.obj.toString());
					for(int i=0;i<jsonArray.size();i++){
						lsBitmap.add(jsonArray.getJSONObject(i).getString("img"));
					}
					// Slideshow errors are logged rather than thrown, so a bad image list does not
					// break out of the handler.
					try{
						ssView.setListImages(lsBitmap);
					}catch(Exception e){
						Log.e("SchoolFragment轮询广告图片出错", e.getMessage());
					}
				}
				break;
			case 5:
				if(msg.obj!=null){
					JSONArray funcArray=JSONArray.parseArray(msg.obj.toString());
					for(int i=0;i<funcArray.size();i++){
						// Tags that are not integers throw and are skipped by the empty catch.
						try {
							int tag=Integer.parseInt(funcArray.getJSONObject(i).getString("tag"));
							
						} catch (Exception e) {
						}
					}
				}
				// Runs whether or not the list parsed, so the logged-in layout always follows.
				initViewLogined();
				break;
			case 6:
				// Covers both the failure marker and a null answer; the return leaves
				// handleMessage without reaching the break.
				if(msg.obj == null || msg.obj.equals("ERROR")){
					CommonTools.showShortToast(getActivity(), "请求失败");
					return ;
				}
				JSONObject bindJson = JSONObject.parseObject(msg.obj.toString());
				// Flag "1" means bound; any other value shows the server message with an option to
				// verify by SMS, and the SMS check is handed mHandler to post its result.
				if(bindJson.getString("flag").equals("1")){
					//已经关联了，跳到视频id
					mainActivity.openActivity(VideoActivity.class);
				}else{//未管理跳到短信验证
					MessageDialog.videoBingding(getActivity(), bindJson.getString("message"), new OnClickListener(){
						@Override
						public void onClick(View v) {
							MessageDialog.dialogDel.dismiss();
							MessageDialog.smsCheck(getActivity(),mHandler,baseApplication.getSessionId());
							
						}

					});
					
				}
				break;
			case 7:
				if(msg.obj == null ){
					CommonTools.showShortToast(getActivity(), "暂时没有网站可以访问");
					return;
				}
				JSONArray siteArray = JSONArray.parseArray(msg.obj.toString());
				// Only the first site's "website" is opened; an empty array, a missing key or a
				// failure to start the viewer all end in the same toast.
				if(siteArray.size()==0){
					CommonTools.showShortToast(getActivity(), "暂时没有网站可以访问");
				}else{
					JSONObject jsonObject = siteArray.getJSONObject(0);
					if(jsonObject.containsKey("website")){
						try{
					        Uri uri = Uri.parse(jsonObject.getString("website"));  
					        Intent it = new Intent(Intent.ACTION_VIEW, uri);  
					        getActivity().startActivity(it);
						}catch(Exception e){
							CommonTools.showShortToast(getActivity(), "暂时没有网站可以访问");
						}
					}else{
						CommonTools.showShortToast(getActivity(), "暂时没有网站可以访问");
					}
					
				}
				break;
			case 8:
				CommonTools.showShortToast(getActivity(), "打开网站失败");
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Receives the clicks on the weather layout registered in findViewById; they have no effect.
	 */
	@Override
	public void onClick(View arg0) {
		
	}
}
