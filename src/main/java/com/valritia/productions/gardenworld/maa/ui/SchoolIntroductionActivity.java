/*
 * Shows a school's introduction: its name, description text and a picture carousel, with a share
 * button. sendHttpRequest checks the network and posts the session and child ids. Each result is
 * posted to mHandler as an arg1 code: -1 request failed, 1 nothing found, 2 no network, 3 data
 * arrived, 4 carousel tick. The handler switches between the main and error layouts, builds the
 * picture pages and starts the timer, whose task sends code 4 every five seconds to advance the
 * pager. onError retries only from the failed-request state, and onDestroy sets destroyed and
 * cancels the timer so that a late data message cannot schedule on it.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.ViewPagerAdapter03;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SchoolIntroductionActivity extends BaseActivity {
	private ImageView mail_new;
	private TextView sch_text=null;
	private TextView title_name=null;
	private ViewPager vpSchoolImg;
	private static ViewPagerAdapter03 vpAdapter;
	private List<View> views;
	private LinearLayout layMain, layError;
	private ImageView ivError;
	private TextView tvTitle;
	private List<String> imgs = new ArrayList<String>();
	private int currentVpMain = 0;
	private Timer timer;
	/**
	 * Set in onDestroy; case 3 checks it before scheduling, because a cancelled Timer throws when
	 * given a new task.
	 */
	private boolean destroyed;
	private TimerTask task;
	/**
	 * Created in a field initializer on the main thread, so its messages run on the UI thread and
	 * are queued until onCreate returns; by then initView has already created timer and task.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// arg1 carries the state code; msg.obj is used only by code 3.
			switch (msg.arg1) {
			case -1:
				layMain.setVisibility(View.GONE);
				layError.setVisibility(View.VISIBLE);
				// The refresh image doubles as the state marker that onError compares against to
				// decide whether to retry.
				ivError.setBackgroundResource(R.drawable.refresh);
				break;
			case 1:
				layMain.setVisibility(View.GONE);
				layError.setVisibility(View.VISIBLE);
				ivError.setBackgroundResource(R.drawable.nofind);
				break;
			case 2:	
				layError.setVisibility(View.VISIBLE);
				layMain.setVisibility(View.GONE);
				ivError.setBackgroundResource(R.drawable.nowlan);
				break;
			case 3:
				layError.setVisibility(View.GONE);
				layMain.setVisibility(View.VISIBLE);
				JSONObject jsonobj = (JSONObject) msg.obj;
				sch_text.setText(jsonobj.containsKey("note")?jsonobj.getString("note"):"");				   
				title_name.setText(jsonobj.containsKey("NAME")?jsonobj.getString("NAME"):"");	
			    String imgStr=jsonobj.containsKey("img")?jsonobj.getString("img"):"";
			    if(!StringUtils.isEmpty(imgStr)){
			    	// Entries are comma-separated image names, each joined to the download prefix.
			    	// The switch only has cases 0 to 4, so at most five pages are built and any
			    	// further names are ignored.
			    	String[] imgStrs = imgStr.split(",");
			    	if(imgStrs.length!=0){
			    		LayoutInflater lf =SchoolIntroductionActivity.this.getLayoutInflater();
			    		lf=LayoutInflater.from(SchoolIntroductionActivity.this);
			    		for(int i=0;i<imgStrs.length;i++ ){
			    			View view ;
			    			switch(i){
			    			case 0:
			    				   view = lf.inflate(R.layout.viewpager_schoolinfo_01, null);
			    				   ImageView imageView = (ImageView) view.findViewById(R.id.ivSch01);
				    			   imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+imgStrs[0] , imageView, options);
				    			   SchoolIntroductionActivity.this.views.add(view);
			    				  break;
			    			case 1:
			    				view = lf.inflate(R.layout.viewpager_schoolinfo_02, null);
			    				   ImageView imageView2 = (ImageView) view.findViewById(R.id.ivSch02);
				    			   imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+imgStrs[1] , imageView2, options);
				    			   SchoolIntroductionActivity.this.views.add(view);
			    				break;
			    			case 2:
			    				view = lf.inflate(R.layout.viewpager_schoolinfo_03, null);
			    				   ImageView imageView3 = (ImageView) view.findViewById(R.id.ivSch03);
				    			   imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+imgStrs[2] , imageView3, options);
				    			   SchoolIntroductionActivity.this.views.add(view);
			    				break;
			    			case 3:
			    				view = lf.inflate(R.layout.viewpager_schoolinfo_04, null);
			    				   ImageView imageView4 = (ImageView) view.findViewById(R.id.ivSch04);
				    			   imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+imgStrs[3] , imageView4, options);
				    			   SchoolIntroductionActivity.this.views.add(view);
			    				break;
			    			case 4:
			    				view = lf.inflate(R.layout.viewpager_schoolinfo_05, null);
			    				   ImageView imageView5 = (ImageView) view.findViewById(R.id.ivSch05);
				    			   imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+imgStrs[4] , imageView5, options);
				    			   SchoolIntroductionActivity.this.views.add(view);
			    			}
			    		}
					    vpAdapter = new ViewPagerAdapter03(views);
				         vpSchoolImg.setAdapter(vpAdapter);
				         // The carousel only starts with at least two pages, and never after
				         // onDestroy has cancelled the timer.
				         if(SchoolIntroductionActivity.this.views.size() > 1 && !destroyed){
				    	   timer.schedule(task, 5000, 5000);
				         }
			    	}
			    }
				break;
			case 4:
				// Wraps round after the last page; with three pages, the ticks show 0, 1, 2 and
				// then 0 again. The first tick re-selects the page already on screen.
				if(currentVpMain > views.size() - 1){
					currentVpMain = 0;
				}
				vpSchoolImg.setCurrentItem(currentVpMain);
				currentVpMain++;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_schoolintroduction);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		// mail_new is the title-bar image button, shown here as a share icon.
		mail_new=(ImageView)findViewById(R.id.mail_new);
		sch_text=(TextView)findViewById(R.id.sch_info_text);
		title_name=(TextView)findViewById(R.id.sch_name);
		vpSchoolImg = (ViewPager) findViewById(R.id.vpSchoolImg);
		layMain = (LinearLayout) findViewById(R.id.layMain);
		layError = (LinearLayout) findViewById(R.id.layError);
		ivError = (ImageView) findViewById(R.id.ivError);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		mail_new.setImageResource(R.drawable.white_share);
	}

	@Override
	protected void initView() {
		// views must exist before the request, because case 3 adds pages to it.
		views = new ArrayList<View>();
		tvTitle.setText("园区介绍");
		sendHttpRequest();
		timer = new Timer();
	    task = new TimerTask() {
			
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 4;
				mHandler.sendMessage(msg);
			}
		};
		// Sharing needs both a network connection and a nursery id; the shared link and title link
		// both carry the nursery id as ouid.
		mail_new.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())){
			    	CommonTools.showShortToast(SchoolIntroductionActivity.this, "请检查网络连接");	    	   
			    }else{
			    	if(StringUtils.isEmpty(BaseApplication.getCurrentChild().getNurseryId())){
				    	CommonTools.showShortToast(SchoolIntroductionActivity.this,"没有幼儿园信息");
			    	}else{
			    		ShareSDK.initSDK(SchoolIntroductionActivity.this);
						OnekeyShare oks = new OnekeyShare();			
						oks.setNotification(R.drawable.push_24, getString(R.string.app_name));
						oks.setTitle("园区介绍");
						oks.setTitleUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)
								+"static/html/md/schoolnote/index.html?ouid="+BaseApplication.getCurrentChild().getNurseryId());
						// 分享链接
						oks.setUrl(BaseApplication.getInstance().getString(R.string.share_baseurl)
								+"static/html/md/schoolnote/index.html?ouid="+BaseApplication.getCurrentChild().getNurseryId());
						// 分享内容
						oks.setText(BaseApplication.getCurrentChild().getNurseryName()+"分享");
						oks.setImageUrl(BaseApplication.getInstance().getString(R.string.share_defult_title_img));
						// 启动分享GUI
						oks.show(SchoolIntroductionActivity.this);
			    	}
			    } 	
			}
		});
	}

	/**
	 * 获取园区信息网络数据
	 */
	public void sendHttpRequest() {
		layError.setVisibility(View.GONE);
		// INVISIBLE rather than GONE keeps the main layout's space while the request is in flight.
		layMain.setVisibility(View.INVISIBLE);
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			Message msg = new Message();
			msg.arg1 = 2;
			mHandler.sendMessage(msg);
		} else {
			LoadDatahandler datahandler = new LoadDatahandler() {

				@Override
				public void onSuccess(PssGenericResponse data) {
					JSONObject jsonobj = (JSONObject) data
							.getConcreteDataObject();
					// A null or empty object counts as nothing found (code 1), not as an error.
					if (jsonobj != null && jsonobj.size() != 0) {
						Message msg = new Message();
						msg.arg1 = 3;
						msg.obj = jsonobj;
						mHandler.sendMessage(msg);
					} else {
						Message msg = new Message();
						msg.arg1 = 1;
						mHandler.sendMessage(msg);
					}
				}

				@Override
				public void onFailure(String Error, String Message) {
					Message msg = new Message();
					// The E-6505 error code is shown as nothing found; any other error shows the
					// refresh state so that the user can retry.
					if (Error.equals(E_6505)) {
						msg.arg1 = 1;
					} else {
						msg.arg1 = -1;
					}
					mHandler.sendMessage(msg);
				}
			};
			RequestParams params = new RequestParams();
			params.add("s_id", baseApplication.getSessionId());
			params.add("child_id", BaseApplication.currentChild.getId());
			GenericResponseHandler responseHandler = new GenericResponseHandler(
					this, datahandler);
			HttpClientUtil
			.asyncPost("http://www.app-server.example:8091/rest/school/queryinfo", params,
						responseHandler);
		}
	}
	
	public void onBackBtn(View v) {
		AppManager.getInstance().killActivity(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	public void onError(View v) {
		// The shown state is identified by comparing the background drawable's constant state with
		// the refresh and no-network drawables; only the refresh state sends the request again.
		if (ivError.getBackground().getCurrent().getConstantState() == getResources()
				.getDrawable(R.drawable.refresh).getConstantState()) {
			layError.setVisibility(View.INVISIBLE);
			sendHttpRequest();
		} else if (ivError.getBackground().getCurrent().getConstantState() == getResources()
				.getDrawable(R.drawable.nowlan).getConstantState()) {
		
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Stops any further ticks; together with destroyed, this keeps the timer from running
		// after the screen is gone.
		timer.cancel();
	}
	private static final String E_6505="E-6505";
}
