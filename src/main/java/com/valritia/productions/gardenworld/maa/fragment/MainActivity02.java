/*
 * Runs the home screen: a banner carousel that advances on a timer, a three-page grid of up to 24
 * function icons, weather, the current child's header and reminder badges. Background work (the
 * timer, HTTP callbacks) never touches views directly; it posts a Message whose arg1 selects a
 * branch in mHandler, which updates the UI on the main thread. Startup runs onCreate, then
 * createBaseData, then either a fixed icon set (no session) or a server function list. That list
 * leads to initOthersFunc, then weather, then reminder counts, each reply feeding the next request
 * through the handler. Shared state is the icon and badge lists, the reminder maps and the
 * function-grid adapter.
 */
package com.valritia.productions.gardenworld.maa.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.ViewPagerAdapter;
import com.valritia.productions.gardenworld.maa.adapter.ViewPagerAdapter02;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.GlobalVariables;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.MessageDialog;
import com.valritia.productions.gardenworld.maa.common.io.GenericIoDataType;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.components.UpdateManager;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.nohttp.CallServer;
import com.valritia.productions.gardenworld.maa.nohttp.FastJsonRequest;
import com.valritia.productions.gardenworld.maa.nohttp.HttpListener;
import com.valritia.productions.gardenworld.maa.service.GetAdService;
import com.valritia.productions.gardenworld.maa.ui.BabySignupActivity;
import com.valritia.productions.gardenworld.maa.ui.ChatEmpActivity;
import com.valritia.productions.gardenworld.maa.ui.DailyEvaluationRecordHaveActivity;
import com.valritia.productions.gardenworld.maa.ui.DiscoveryActivity;
import com.valritia.productions.gardenworld.maa.ui.EvaluationTeacherListActivity;
import com.valritia.productions.gardenworld.maa.ui.FoodDtlActivity;
import com.valritia.productions.gardenworld.maa.ui.FriendCircleActivity;
import com.valritia.productions.gardenworld.maa.ui.GrowRecordActivity;
import com.valritia.productions.gardenworld.maa.ui.IntergralManagerActivity;
import com.valritia.productions.gardenworld.maa.ui.LessonChooseActivity;
import com.valritia.productions.gardenworld.maa.ui.LoginActivity;
import com.valritia.productions.gardenworld.maa.ui.MainAttendanceActivity;
import com.valritia.productions.gardenworld.maa.ui.MsgActivity;
import com.valritia.productions.gardenworld.maa.ui.PhoneBookActivity;
import com.valritia.productions.gardenworld.maa.ui.PhysicalChooseActivity;
import com.valritia.productions.gardenworld.maa.ui.SchoolIntroductionActivity;
import com.valritia.productions.gardenworld.maa.ui.SchoolsignupActivity;
import com.valritia.productions.gardenworld.maa.ui.SettingActivity;
import com.valritia.productions.gardenworld.maa.ui.VideoActivity;
import com.valritia.productions.gardenworld.maa.ui.WeatherActivity;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.DeviceUtil;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own click, page-change and NoHttp listener, so the view clicks, function-pager
 * swipes and the function-list request all report back to methods of this one instance.
 */
public class MainActivity02 extends BaseActivity implements
		OnClickListener, OnPageChangeListener,
		HttpListener<PssGenericResponse>{
	/**
	 * Drives the banner carousel; startBackgroundPlay replaces it because a cancelled Timer cannot
	 * schedule again, and onDestroy cancels it.
	 */
	private Timer timer = new Timer();
	private TimerTask task;
	/**
	 * Registered only for signed-in users; kept so a second registration first unregisters the old
	 * one, and so onDestroy can release it.
	 */
	private ContentReceiver mReceiver;
	/**
	 * Index of the next banner page to show, from 0 to 3, advanced by each arg1 == 1 message.
	 */
	private int currentVpMain=0;
	private int obsIndex=0;
	private int fcdIndex=0;
	private boolean obsFlag=false;
	private boolean fcFlag=false;
	private Map<String, Map<String, Object>> weatherMaps = new HashMap<String,Map<String, Object>>();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
	/**
	 * Produces "yyyyMMddHH", so characters 8–9 are the hour that judgeDate tests.
	 */
	private SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyyMMddHH");
	/**
	 * Per-page badge maps for the function grid, keyed by function tag as text, each holding the
	 * badge view id and a zero count. Map 1 covers icon slots 0–7, map 2 slots 8–15 and map 3 the
	 * rest. They stay null when there is no session.
	 */
	private HashMap<String, HashMap<String, Object>> remindermap1=null;
	private HashMap<String, HashMap<String, Object>> remindermap2=null;	
	private HashMap<String, HashMap<String, Object>> remindermap3=null;	
	private ImageView ivHead,temperature_image,ivDis,ivUserleavel;
	private LinearLayout layWeather,linearLayout2;
	private TextView tvName,temperature,tvLogin,tvNurseryName;
	private Button btnReplace,btnRefresh;
	private ViewPager vp,vpMain;
	private ViewPagerAdapter02 vpAdapter02;
	private ViewPagerAdapter vpAdapter;
	/**
	 * Pages of the function pager; initFuncAdapter appends the three function layouts here.
	 */
	private List<View> views;
	/**
	 * Pages of the banner carousel, four inflated layouts in display order.
	 */
	private List<View>view02;
	/**
	 * Page indicators for the function pager; the one disabled marks the current page, and
	 * currentIndex records which one that is.
	 */
	private ImageView[] dots;
	private int currentIndex;
	private String datestr;
	private View viewFunc01,viewFunc02,viewFunc03;
	/**
	 * The 24 function icons in slot order; slot i lines up with the badge view id at index i of
	 * tvidList.
	 */
	private List<ImageView> ivList;
	private List<Integer> tvidList;
	/**
	 * The function-list request; its reply comes back through onSucceed or onFailed as an arg1 ==
	 * 2 message.
	 */
	private Request<PssGenericResponse> mRequest;
	/**
	 * Created while the activity is constructed on the main thread, so its messages run there and
	 * may change views. arg1 picks the work: 1 advances the banner, 2 builds the function grid, 3
	 * shows weather, 4 applies reminder counts, 5 handles the video-binding check.
	 */
	private Handler mHandler=new Handler(){
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				// Wraps after the fourth banner. Trace: shows 0,1,2,3 while the counter climbs to
				// 4, then the next tick resets it to 0 and shows page 0 again.
				if(currentVpMain>3){
					currentVpMain=0;
				}
				vpMain.setCurrentItem(currentVpMain);
				currentVpMain++;
				break;
			case 2:
				// A null obj means the function list failed or came back as an exception. The grid
				// is then hidden and the refresh button offered instead.
				if(msg.obj!=null){
					vp.setVisibility(View.VISIBLE);
					btnRefresh.setVisibility(View.GONE);
					JSONArray jsonArrayFunc = JSONArray.parseArray(msg.obj.toString());
					remindermap1 = new HashMap<String, HashMap<String, Object>>();
					remindermap2 = new HashMap<String, HashMap<String, Object>>();
					remindermap3 = new HashMap<String, HashMap<String, Object>>();
					for(int i=0;i<jsonArrayFunc.size();i++){
						int funcno=0;
						try{
							// A missing or non-numeric tag leaves funcno at 0. initBtn then makes
							// that icon visible but gives it no image or listener.
							funcno= Integer.parseInt(jsonArrayFunc.getJSONObject(i).getString("tag"));
						}catch(Exception e){
							
						}
						// The position in the server array decides the slot. Element i goes to
						// icon i and badge i, so the order of the reply sets the layout.
						initBtn(ivList.get(i),funcno);
						HashMap<String, Object> map_ = new HashMap<String, Object>();
						map_.put("viewid", tvidList.get(i));
						map_.put("count", 0);
						// Splits slots by page of eight. Example: i = 10 falls in 8–15, so its
						// entry goes into remindermap2 for the second page.
						if(i<8){
							remindermap1.put(funcno+"", map_);
						}else if (i>=8&&i<16){
							remindermap2.put(funcno+"",map_);
						}else{
							remindermap3.put(funcno+"",map_);
						}
					}
					initFuncAdapter();
				}else{
					vp.setVisibility(View.GONE);
					btnRefresh.setVisibility(View.VISIBLE);
				}
				// Runs whether the list loaded or not, so update checks, the ad service and the
				// signed-in setup still happen after a failure.
				initOthersFunc();
				break;
			case 3:
				// Chains the reminder request after the weather reply, successful or not. Badge
				// counts are fetched only after weather has answered.
				getReminderInfo();//获取推送消息统计
				if(msg.obj!=null){
					JSONObject jsonWeather = JSONObject.parseObject(msg.obj.toString());
					JSONObject todayweather = jsonWeather.getJSONObject("todayweather");
					Date date = new Date();
					String datestr = dateFormat1.format(date);
					// Day and night use different server fields. Day uses "fa" for the icon and
					// "fc" for the text; night uses "fb" and "fd". Both icons are looked up as
					// drawables named "d" plus the code.
					int isday = judgeDate(datestr);
					String dayqx;
					if(isday==1){//白天
						dayqx="d"+todayweather.getString("fa");
						int resourceId = getResources().getIdentifier(dayqx,"drawable", getPackageName());
						temperature_image.setImageResource(resourceId);
						temperature.setText(todayweather.getString("fc"));
					}else{//夜间
						dayqx="d"+todayweather.getString("fb");
						int resourceId = getResources().getIdentifier(dayqx,"drawable", getPackageName());
						temperature_image.setImageResource(resourceId);
						temperature.setText(todayweather.getString("fd"));
					}
					
				}
				break;
			case 4:
				// Needs the function adapter to exist, since counts are applied to it. A null obj
				// from a failed request leaves the badges unchanged.
				if(msg.obj!=null&&vpAdapter!=null){
					JSONObject map_ = JSONObject.parseObject(msg.obj.toString());
					Iterator<String>it = map_.keySet().iterator();
					HashMap<String, Object> remindermap =new HashMap<String,Object>();
					while(it.hasNext()){
						String key = it.next();
						// The key "#1001" is stored as "1001", the tag used for the message
						// function. Other keys keep their text.
						if(key.equals("#1001")){
							// Keeps only the text before the first comma. Example: a value "3,abc"
							// is stored as "3".
							remindermap.put("1001", map_.getString(key).split(",")[0]);
						}else{
							remindermap.put(key, map_.getString(key).split(",")[0]);
						}
					}
					vpAdapter.setinitRemindermap(remindermap);
					vpAdapter.notifyDataSetChanged();
				}
				break;
			case 5:
				// isBanding sends the literal "ERROR" on failure, and a successful reply with no
				// content gives null; both show the failure toast.
				if(msg.obj==null||msg.obj.equals("ERROR")){
					CommonTools.showShortToast(MainActivity02.this, "请求失败");
				}else{
					JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
					// Flag "1" means the account may open video directly. Any other flag shows the
					// server message in a dialog whose button starts SMS verification, passing
					// mHandler to receive its result.
					if(jsonObject.getString("flag").equals("1")){
						Intent intent = new Intent(MainActivity02.this,
								VideoActivity.class);
						startActivity(intent);
					}else{
						MessageDialog.videoBingding(MainActivity02.this, jsonObject.getString("message"), new OnClickListener() {
							@Override
							public void onClick(View v) {
								MessageDialog.dialogDel.dismiss();
								//开始短信验证,生成验证码
								MessageDialog.smsCheck(MainActivity02.this,mHandler, baseApplication.getSessionId());
							}
						});
					}
				}
				break;
			default:
				break;
			}
		}
		
	};
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main02);
        // Views must be looked up before initVent attaches listeners and initView builds the
        // pages, or those calls would work on null fields.
        findViewById();
        initVent();
        initView();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void findViewById() {
		ivHead=(ImageView)findViewById(R.id.ivHead);
		tvName=(TextView)findViewById(R.id.tvName);
		tvNurseryName=(TextView)findViewById(R.id.tvNurseryName);
		// Not given a click listener here; initChildInfo adds one only when more than one child is
		// bound.
		btnReplace=(Button)findViewById(R.id.btnReplace);
		layWeather=(LinearLayout)findViewById(R.id.layWeather);
		linearLayout2=(LinearLayout)findViewById(R.id.linearLayout2);
		temperature=(TextView)findViewById(R.id.temperature);
		temperature_image=(ImageView)findViewById(R.id.temperature_image);
		vp=(ViewPager)findViewById(R.id.viewpager);
		vpMain=(ViewPager)findViewById(R.id.vpMain);
		tvLogin=(TextView)findViewById(R.id.tvLogin);
		ivDis=(ImageView)findViewById(R.id.ivDis);
		ivUserleavel=(ImageView)findViewById(R.id.ivUserleavel);
		btnRefresh=(Button)findViewById(R.id.btnRefresh);
	}
	public void initVent(){
		layWeather.setOnClickListener(this);
		ivHead.setOnClickListener(this);
		tvLogin.setOnClickListener(this);
		ivDis.setOnClickListener(this);
		ivUserleavel.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		// Registers this instance with AppManager before any page setup.
		AppManager.getInstance().setMainActivity(this);//绑定
		createFile();
		initFunc();
	}
	@SuppressLint("SdCardPath") 
	private void createFile(){
		File file=new File(Constants.CAMERAIMG);
		if(!file.exists()){
			file.mkdirs();
		}
		File file1=new File(Constants.COMPRESSIMG);
		if(!file1.exists()){
			file1.mkdirs();
		}
		File file2=new File(Constants.BASE_IMAGE_CACHE);
		if(!file2.exists()){
			file2.mkdirs();
		}
		File file3=new File(Constants.OTHERIMG);
		if(!file3.exists()){
			file3.mkdirs();
		}
		File file4=new File(Constants.AUDIOPATH);
		if(!file4.exists()){
			file4.mkdirs();
		}
		File file5=new File(Constants.RECORDPATH);
		if(!file5.exists()){
			file5.mkdirs();
		}
		
	}
	
	/**
	 * createBaseData must run first, because both branches use ivList and tvidList. With no
	 * session, tags 1001 to 1024 fill the 24 slots in order, though initBtn only draws tags up to
	 * 1017. The grid is built at once and the reminder maps stay null. With a session, the grid
	 * waits for the server list that getAppFunc requests.
	 */
	public void initFunc(){
		createBaseData();
		if(StringUtils.isEmpty(baseApplication.getSessionId())){
			for(int i=0;i<24;i++){
				initBtn(ivList.get(i),1001+i);
			}
			initFuncAdapter();
			initOthersFunc();
		}else{
			getAppFunc();
		}
	}

	@SuppressLint("InflateParams") 
	public void createBaseData(){
		views = new ArrayList<View>();
		view02 =new ArrayList<View>();
		LayoutInflater lf = LayoutInflater.from(this);
		view02.add(lf.inflate(R.layout.viewpager_main02_main01, null));
		view02.add(lf.inflate(R.layout.viewpager_main02_main02, null));
		view02.add(lf.inflate(R.layout.viewpager_main02_main04, null));
		view02.add(lf.inflate(R.layout.viewpager_main02_main05, null));
		vpAdapter02 =new ViewPagerAdapter02(view02, this,imageLoader);
		vpMain.setAdapter(vpAdapter02);
		startBackgroundPlay();
		//功能
		viewFunc01 = lf.inflate(R.layout.adpater_main_func, null);
		viewFunc02 = lf.inflate(R.layout.adpater_main_func_2, null);
		viewFunc03 = lf.inflate(R.layout.adpater_main_func_3, null);
		ivList = new ArrayList<ImageView>();
		ivList.add((ImageView)viewFunc01.findViewById(R.id.iv01));
		ivList.add((ImageView)viewFunc01.findViewById(R.id.iv02));
		ivList.add((ImageView)viewFunc01.findViewById(R.id.iv03));
		ivList.add((ImageView)viewFunc01.findViewById(R.id.iv04));
		ivList.add((ImageView)viewFunc01.findViewById(R.id.iv05));
		ivList.add((ImageView)viewFunc01.findViewById(R.id.iv06));
		ivList.add((ImageView)viewFunc01.findViewById(R.id.iv07));
		ivList.add((ImageView)viewFunc01.findViewById(R.id.iv08));
		ivList.add((ImageView)viewFunc02.findViewById(R.id.iv09));
		ivList.add((ImageView)viewFunc02.findViewById(R.id.iv10));
		ivList.add((ImageView)viewFunc02.findViewById(R.id.iv11));
		ivList.add((ImageView)viewFunc02.findViewById(R.id.iv12));
		ivList.add((ImageView)viewFunc02.findViewById(R.id.iv13));
		ivList.add((ImageView)viewFunc02.findViewById(R.id.iv14));
		ivList.add((ImageView)viewFunc02.findViewById(R.id.iv15));
		ivList.add((ImageView)viewFunc02.findViewById(R.id.iv16));
		ivList.add((ImageView)viewFunc03.findViewById(R.id.iv17));
		ivList.add((ImageView)viewFunc03.findViewById(R.id.iv18));
		ivList.add((ImageView)viewFunc03.findViewById(R.id.iv19));
		ivList.add((ImageView)viewFunc03.findViewById(R.id.iv20));
		ivList.add((ImageView)viewFunc03.findViewById(R.id.iv21));
		ivList.add((ImageView)viewFunc03.findViewById(R.id.iv22));
		ivList.add((ImageView)viewFunc03.findViewById(R.id.iv23));
		ivList.add((ImageView)viewFunc03.findViewById(R.id.iv24));
		
		tvidList = new ArrayList<Integer>();
		tvidList.add(R.id.tvFlag01);
		tvidList.add(R.id.tvFlag02);
		tvidList.add(R.id.tvFlag03);
		tvidList.add(R.id.tvFlag04);
		tvidList.add(R.id.tvFlag05);
		tvidList.add(R.id.tvFlag06);
		tvidList.add(R.id.tvFlag07);
		tvidList.add(R.id.tvFlag08);
		tvidList.add(R.id.tvFlag09);
		tvidList.add(R.id.tvFlag10);
		tvidList.add(R.id.tvFlag11);
		tvidList.add(R.id.tvFlag12);
		tvidList.add(R.id.tvFlag13);
		tvidList.add(R.id.tvFlag14);
		tvidList.add(R.id.tvFlag15);
		tvidList.add(R.id.tvFlag16);
		tvidList.add(R.id.tvFlag17);
		tvidList.add(R.id.tvFlag18);
		tvidList.add(R.id.tvFlag19);
		tvidList.add(R.id.tvFlag20);
		tvidList.add(R.id.tvFlag21);
		tvidList.add(R.id.tvFlag22);
		tvidList.add(R.id.tvFlag23);
		tvidList.add(R.id.tvFlag24);
		
	}
	
	/**
	 * Cancels any running carousel timer and schedules a new task, with no delay and then every
	 * 5000 ms. The task runs on the timer thread, so it only posts arg1 == 1 to the handler.
	 */
	public void startBackgroundPlay(){
		timer.cancel();
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
			}
		};
		timer.schedule(task, 0, 5000);
	}
	/**
	 * 初始化按钮
	 */
	public void initBtn(ImageView iv,int tag){
		iv.setVisibility(View.VISIBLE);
		switch (tag) {
		case 1001://消息
			iv.setImageResource(R.drawable.click_myhouse_notice);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(StringUtils.isEmpty(baseApplication.getSessionId())){
						CommonTools.showShortToast(MainActivity02.this, "未登录");
					}else{
						Intent intent = new Intent(MainActivity02.this,
								MsgActivity.class);
						MainActivity02.this.startActivityForResult(intent, 1);
					}
				}
			});
			break;
		case 1002://考勤
			iv.setImageResource(R.drawable.click_myhouse_att);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(StringUtils.isEmpty(baseApplication.getSessionId())){
						CommonTools.showShortToast(MainActivity02.this, "未登录");
					}else{
						Intent intent = new Intent(MainActivity02.this,
								MainAttendanceActivity.class);
						startActivity(intent);
					}
				}
			});
			break;
		case 1003://课程
			iv.setImageResource(R.drawable.click_myhouse_cur);
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(StringUtils.isEmpty(baseApplication.getSessionId())){
						CommonTools.showShortToast(MainActivity02.this, "未登录");
					}else{
						Intent intent = new Intent(MainActivity02.this,
								LessonChooseActivity.class);
						startActivity(intent);
					}
				}
			});
			break;
		case 1004://情绪
			iv.setImageResource(R.drawable.click_myhouse_one);
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(StringUtils.isEmpty(baseApplication.getSessionId())){
						CommonTools.showShortToast(MainActivity02.this, "未登录");
					}else{
						Intent intent = new Intent(MainActivity02.this,
								DailyEvaluationRecordHaveActivity.class);
						startActivity(intent);
					}
				}
			});
			break;
		case 1005://监控
			iv.setImageResource(R.drawable.click_myhouse_video);
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(StringUtils.isEmpty(baseApplication.getSessionId())){
						CommonTools.showShortToast(MainActivity02.this, "未登录");
					}else{
						isBanding();
					}
				}
			});
			break;
		case 1006://朋友圈
			iv.setImageResource(R.drawable.click_myhouse_cle);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(StringUtils.isEmpty(baseApplication.getSessionId())){
						CommonTools.showShortToast(MainActivity02.this,"未登录");
					}else{
						Intent intent = new Intent(MainActivity02.this,
								FriendCircleActivity.class);
					    startActivityForResult(intent,1);
					}
				}
			});
			break;
		case 1007://入园体检
			iv.setImageResource(R.drawable.click_myhouse_heal);
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(StringUtils.isEmpty(baseApplication.getSessionId())){
						CommonTools.showShortToast(MainActivity02.this, "未登录");
					}else{
						Intent intent = new Intent(MainActivity02.this,
								PhysicalChooseActivity.class);
						startActivity(intent);
					}
				}
			});
			break;
		case 1008://食品自检
			iv.setImageResource(R.drawable.click_myhouse_food);
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(StringUtils.isEmpty(baseApplication.getSessionId())){
						CommonTools.showShortToast(MainActivity02.this, "未登录");
					}else{
						Intent intent = new Intent(MainActivity02.this,
								FoodDtlActivity.class);
						startActivity(intent);
					}
				}
			});
			break;
		case 1009://紧急安全
			iv.setImageResource(R.drawable.click_myhouse_gps);
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(StringUtils.isEmpty(baseApplication.getSessionId())){
						CommonTools.showShortToast(MainActivity02.this, "未登录");
					}
				}
			});
			break;
		case 1010://园所介绍
			iv.setImageResource(R.drawable.click_myhouse_sch);
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(StringUtils.isEmpty(baseApplication.getSessionId())){
						CommonTools.showShortToast(MainActivity02.this, "未登录");
					}else{
						Intent intent = new Intent(MainActivity02.this,
								SchoolIntroductionActivity.class);
						startActivity(intent);
					}
				}
			});
			break;
		case 1011://宝贝秀
			iv.setImageResource(R.drawable.click_myhouse_babyshow);
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity02.this,
							BabyShowActivity.class);
					intent.putExtra("width", width);
					startActivity(intent);
				}
			});
			break;
		case 1012://聊天
			iv.setImageResource(R.drawable.click_myhouse_im);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(StringUtils.isEmpty(baseApplication.getSessionId())){
						CommonTools.showShortToast(MainActivity02.this, "未登录");
					}else{
						Intent intent = new Intent(MainActivity02.this,
								ChatEmpActivity.class);
						startActivity(intent);
					}
				}
			});
			break;
		case 1013://通讯录
			iv.setImageResource(R.drawable.click_myhouse_ph);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if(StringUtils.isEmpty(baseApplication.getSessionId())){
						CommonTools.showShortToast(MainActivity02.this, "未登录");
					}else{
						Intent intent = new Intent(MainActivity02.this,
								PhoneBookActivity.class);
						startActivity(intent);
					}
					
				}
			});
			break;
		case 1014://成长档案
			iv.setImageResource(R.drawable.click_myhouse_gr);
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(StringUtils.isEmpty(baseApplication.getSessionId())){
						CommonTools.showShortToast(MainActivity02.this, "未登录");
					}else{
						Intent intent = new Intent(MainActivity02.this,
								GrowRecordActivity.class);
						startActivity(intent);
					}
				}
			});
			break;
		case 1015://宝贝报名
			iv.setImageResource(R.drawable.click_myhouse_signup);
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(StringUtils.isEmpty(baseApplication.getSessionId())){
						CommonTools.showShortToast(MainActivity02.this, "未登录");
					}else{
						Intent intent = new Intent(MainActivity02.this,
								BabySignupActivity.class);
						startActivity(intent);
					}
				}
			});
			break;
		case 1016://招生报名
			iv.setImageResource(R.drawable.click_myhouse_schsignup);
			iv.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(StringUtils.isEmpty(baseApplication.getSessionId())){
						CommonTools.showShortToast(MainActivity02.this, "未登录");
					}else{
						Intent intent = new Intent(MainActivity02.this,
								SchoolsignupActivity.class);
						startActivity(intent);
					}
				}
			});
			break;
		case 1017://教师评价
			iv.setImageResource(R.drawable.click_myhouse_evaluation_teacher);
			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(StringUtils.isEmpty(baseApplication.getSessionId())){
						CommonTools.showShortToast(MainActivity02.this, "未登录");
					}else{
						Intent intent = new Intent(MainActivity02.this,
								EvaluationTeacherListActivity.class);
						startActivity(intent);
					}
				}
			});
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Adds the three function pages, hands the reminder maps to the adapter, then wires page
	 * changes to the indicator dots. Each call appends to views rather than replacing its
	 * contents.
	 */
	public void initFuncAdapter(){
		views.add(viewFunc01);
		views.add(viewFunc02);
		views.add(viewFunc03);
		vpAdapter = new ViewPagerAdapter(views);
		vpAdapter.initRemindermap(remindermap1,remindermap2,remindermap3);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);
		initDots();
	}
	/**
	 * Uses the first three children of the dot layout as indicators. Each dot is tagged with its
	 * index, and the first is disabled to mark page 0.
	 */
	private void initDots() {
		LinearLayout ll = (LinearLayout) findViewById(R.id.ll);
		dots = new ImageView[3];
		for (int i = 0; i < 3; i++) {
			dots[i] = (ImageView) ll.getChildAt(i);
			dots[i].setEnabled(true);
			dots[i].setOnClickListener(this);
			dots[i].setTag(i);
		}
		currentIndex = 0;
		dots[currentIndex].setEnabled(false);
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int arg0) {
		setCurDot(arg0);
	}
	/**
	 * Ignores positions outside 0–2 and the page already marked. Otherwise it swaps which dot is
	 * disabled.
	 */
	private void setCurDot(int positon) {
		if (positon < 0 || positon > 2 || currentIndex == positon) {
			return;
		}
		dots[positon].setEnabled(false);
		dots[currentIndex].setEnabled(true);
		currentIndex = positon;
	}
	/**
	 * The update check and ad service run for every user. Weather, child header, device details,
	 * push setup and the broadcast receiver need a session. Without one, the header switches to
	 * the signed-out look.
	 */
	public void initOthersFunc(){
		checkUpdate();
		startAdservice();
		if(!StringUtils.isEmpty(baseApplication.getSessionId())){
			getWeather();
			initChildInfo();
			initDevice();
			PushManager.getInstance().initialize(BaseApplication.getInstance());// 个推
			doRegisterReceiver();// 广播
		}else{
			initUnLoginUser();
		}
	}
	
	private void getWeather(){
		// The city code comes from preferences, with an empty string when none is saved.
		String citycode_ = new SharedPreferencesUtil(MainActivity02.this).getValue("citycode", "");
		LoadDatahandler datahandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				msg.arg1 = 3;
				msg.obj=data.getDataContent();
				mHandler.sendMessage(msg);
			}
			@Override
			public void onFailure(String error, String message) {
				Message msg = new Message();
				msg.arg1 = 3;
				mHandler.sendMessage(msg);
			}
		};
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("city", citycode_);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, datahandler, false);
		HttpClientUtil.asyncPost("http://api.server.example:8091/rest/get/weather/city",params, responseHandler);
	}
	/**
	 * Handles the fixed header views and the refresh button; the function icons have their own
	 * listeners from initBtn.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.layWeather://天气详情
				Intent intent = new Intent(this, WeatherActivity.class);
				startActivity(intent);
				break;
			case R.id.ivHead://打开设置
				if(StringUtils.isEmpty(baseApplication.getSessionId())){//未登录
					CommonTools.showShortToast(this, GlobalVariables.UNLLOGIN);
				}else{
					openActivity(SettingActivity.class);
				}
				break;
			case R.id.btnReplace:
				// Treats a null child list and an empty one the same. Picking a child in the
				// dialog triggers initChildInfo on dismiss, to redraw the header.
				if(baseApplication.getChildList()==null){//暂无绑定孩子
					CommonTools.showShortToast(this, "没有绑定儿童");
				}else{
					if(baseApplication.getChildList().size()==0){//暂无绑定孩子
						CommonTools.showShortToast(this, "没有绑定儿童");
					}else{
						MessageDialog.selectChild(this, new OnDismissListener() {
							@Override
							public void onDismiss(DialogInterface dialog) {
								initChildInfo();
							}
						}, imageLoader, options);
					}
				}
				break;
			case R.id.tvLogin:
				Intent intent1 = new Intent(this, LoginActivity.class);
				intent1.putExtra("flag", 1);
				startActivity(intent1);
				break;
			case R.id.ivDis://发现
				openActivity(DiscoveryActivity.class);
				break;
			case R.id.ivUserleavel:
				if(StringUtils.isEmpty(baseApplication.getSessionId())){
					CommonTools.showShortToast(this, GlobalVariables.UNLLOGIN);
				}else{
					openActivity(IntergralManagerActivity.class,null);
				}
				break;
			case R.id.btnRefresh://重新获取功能开关
				// Asks again for the function list after a failure left the grid hidden.
				getAppFunc();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Requires BaseApplication.currentChild to be set, since its nursery id goes into the request
	 * with the session id. The reply is handled by onSucceed or onFailed with what == 0.
	 */
	private void getAppFunc(){
		RequestMethod method= RequestMethod.POST;
		mRequest = new FastJsonRequest("http://api.server.example:8091/rest/appfunc/get/bychildid2",method);
        Map<String, String> params =new HashMap<String, String>();
        params.put("s_id", baseApplication.getSessionId());
        params.put("nursery_id", BaseApplication.currentChild.getNurseryId());
        mRequest.add(params);
        CallServer.getRequestInstance().add(this, 0,mRequest, this, true, true);
	}
	
	public void checkUpdate(){
		UpdateManager upmgr = new UpdateManager(this);
		upmgr.checkUpdate();
	}
	/**
	 * Starts the ad service with the current session id, which may be empty for a signed-out user.
	 */
	private void startAdservice(){
		Intent adserviceIntent = new Intent(this,GetAdService.class);
		adserviceIntent.putExtra("sid", baseApplication.getSessionId());
		startService(adserviceIntent);
	}
	/**
	 * The replace-child button and its listener appear only when more than one child is bound. The
	 * photo, name and nursery are set only when the current child has a non-empty id. A failed
	 * photo load shows a default drawable; a loaded one is cropped to a circle.
	 */
	private void initChildInfo(){
		if(baseApplication.getChildList()!=null&&baseApplication.getChildList().size()>1){
			btnReplace.setVisibility(View.VISIBLE);
			btnReplace.setOnClickListener(this);
		}else{
			btnReplace.setVisibility(View.GONE);
		}
		if(!StringUtils.isEmpty(BaseApplication.currentChild.getId())){
			imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+BaseApplication.currentChild.getChildImg(), ivHead,
					headOptions,new ImageLoadingListener() {				
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
								
							}							
							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
								ivHead.setImageResource(R.drawable.name);
							}							
							@Override
							public void onLoadingComplete(String arg0, View arg1,
									Bitmap arg2) {
								ivHead.setImageBitmap(ImageTool.transformCircle(arg2));
							}							
							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
								
							}
					});
			tvName.setVisibility(View.VISIBLE);
			tvName.setText(BaseApplication.currentChild.getName());
			tvNurseryName.setText(BaseApplication.currentChild.getNurseryName());
		}
	}
	
	@SuppressWarnings("deprecation")
	public void initDevice(){
		WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {   
			wifiManager.setWifiEnabled(true);    
			} 
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();   
		int ipAddress = wifiInfo.getIpAddress(); 
		String ip = intToIp(ipAddress); 
		baseApplication.setIp4(ip);
		baseApplication.setDevosver(android.os.Build.VERSION.RELEASE);
		baseApplication.setDevicemodel(android.os.Build.BRAND + android.os.Build.MODEL);  
		baseApplication.setVersionsdk(android.os.Build.VERSION.SDK);
		baseApplication.setBrand(android.os.Build.BRAND);
	}
	
	/**
	 * Reads the int low byte first, the order WifiInfo uses. Example: 0x0100A8C0 becomes
	 * 192.168.0.1. The lowest byte 0xC0 is 192, then 0xA8 is 168, 0x00 is 0 and the top byte is 1.
	 */
	private String intToIp(int i) {       
		   return (i & 0xFF ) + "." +       
		  ((i >> 8 ) & 0xFF) + "." +       
		  ((i >> 16 ) & 0xFF) + "." +        
		  ( i >> 24 & 0xFF) ;  
		} 
	
	private void doRegisterReceiver() {
		// Unregisters any earlier receiver first, so calling this again does not leave two
		// receivers listening.
		if(mReceiver!=null){
			unregisterReceiver(mReceiver);
		}
		mReceiver = new ContentReceiver();
		IntentFilter filter = new IntentFilter("message");

		registerReceiver(mReceiver, filter);
	}	
	/**
	 * 未登陆用户
	 */
	private void initUnLoginUser(){
		ivHead.setImageResource(R.drawable.defult_head);
		tvName.setVisibility(View.GONE);
		ivUserleavel.setVisibility(View.GONE);
		tvLogin.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Redraws the function grid's badges on each "message" broadcast, but only once the grid
	 * adapter exists.
	 */
	public class ContentReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("message")){
				if(vpAdapter!=null){
					vpAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Asks the server whether video is bound, sending the session id and a device id as "token".
	 * Success posts the reply content and failure posts "ERROR", both as arg1 == 5.
	 */
	public void isBanding(){
		LoadDatahandler datahandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				msg.arg1 = 5;
				msg.obj=data.getDataContent();
				mHandler.sendMessage(msg);
			}
			@Override
			public void onFailure(String error, String message) {
				Message msg = new Message();
				msg.arg1 = 5;
				msg.obj="ERROR";
				mHandler.sendMessage(msg);
			}
		};
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("token", new DeviceUtil().getDeviceId(MainActivity02.this));
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, datahandler, false);
		HttpClientUtil.asyncPost("http://api.server.example:8091/rest/session/video/isbanding2",params, responseHandler);
	}
	/**
	 * 判断当前时间是否在早上6点到晚上18点之间
	 * @param datestr 当前时间，格式yyyyMMddHH
	 * @return 1表示在该区间，0表示不在
	 */
	private int judgeDate(String datestr) {
		// Example: for an hour of "14", substring(8, 10) gives "14", which is in the list, so the
		// result is 1. For "19" it is not, so the result is 0. "18" is listed, so 18:00–18:59
		// still counts as day.
		int isDay=1;//等于1时，当前时间在6点至18点之间；等于0时，当前时间不在6点至18点之间
		String day="06 07 08 09 10 11 12 13 14 15 16 17 18";
		String hourse = datestr.substring(8, 10);
		if(!day.contains(hourse)){
			isDay=0;
		}
		return isDay;
	}
	
	/**
	 * 获取推送消息统计
	 */
	private void getReminderInfo(){
		// Success posts the reply content as arg1 == 4. Failure posts it with a null obj, which
		// the handler ignores.
		LoadDatahandler datahandler = new LoadDatahandler() {
			@Override
			public void onSuccess(PssGenericResponse data) {
				Message msg = new Message();
				msg.arg1 = 4;
				msg.obj=data.getDataContent();
				mHandler.sendMessage(msg);
			}
			@Override
			public void onFailure(String error, String message) {
				Message msg = new Message();
				msg.arg1 = 4;
				mHandler.sendMessage(msg);
			}
		};
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, datahandler, false);
		HttpClientUtil.asyncPost("http://api.server.example:8091/rest/messagepush/get/reminder/maa",params, responseHandler);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returns with request codes 1 and 2 both reload the reminder counts, so badges reflect
		// what was read in the opened screen.
		switch (requestCode) {
		case 1://消息
			getReminderInfo();
			break;
		case 2:
			getReminderInfo();
			break;
		default:
			break;
		}
	}
	/**
	 * Time of the last back press that showed the exit toast, in milliseconds; 0 until the first
	 * press.
	 */
	private long firstTime=0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				long secondTime = System.currentTimeMillis();  
				// Two presses within 2000 ms send the task to the background instead of finishing.
				// Example: a press at 10000 ms with firstTime 0 shows the toast and stores 10000.
				// A press at 11500 ms is 1500 ms later, so moveTaskToBack runs.
				if (secondTime - firstTime > 2000) {                                        
					CommonTools.showShortToast(this, "再按一次退出程序");
					firstTime = secondTime;
					return true;
				}
				moveTaskToBack(true);
				break;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the carousel task so it no longer posts to the handler after destruction.
		timer.cancel();
		if(mReceiver!=null){
			unregisterReceiver(mReceiver);
		}
	}
	@Override
	public void onSucceed(int what, Response<PssGenericResponse> response) {
		Message message = new Message();
		message.arg1 = 2;
		// An EXCEPTION data type leaves obj null, so the handler treats it like a network failure:
		// grid hidden, refresh button shown.
		if(response.get().getDataType()!=GenericIoDataType.EXCEPTION){
			message.obj = response.get().getDataContent();
		}
		mHandler.sendMessage(message);	
	}
	@Override
	public void onFailed(int what, String url, Object tag,
			Exception exception, int responseCode, long networkMillis) {
		// Posts arg1 == 2 with a null obj, so the handler shows the refresh button and still runs
		// initOthersFunc.
		Message message = new Message();
		message.arg1 = 2;
		mHandler.sendMessage(message);
	}
}
