/*
 * Builds a main screen as a fragment: a child header, a weather box, a four-page banner advanced
 * by a timer, and a three-page grid of up to 24 function buttons with badge counts. Replies from
 * NoHttp requests (onSucceed and onFailed) and from HttpClientUtil posts (LoadDatahandler
 * callbacks) are turned into Message objects whose arg1 picks a branch in mHandler, so their view
 * updates all run in one handler. The server's function list decides each slot's icon, destination
 * and page reminder map, and reminder replies then update those maps through the grid adapter.
 * fragmentState, set by onStop and onDestroyView, tells onStart whether to rebuild the views or
 * only restart the banner timer.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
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
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.dialog.DirPopWindows;
import com.valritia.productions.gardenworld.maa.entity.AnnounCementInfo;
import com.valritia.productions.gardenworld.maa.entity.UrlInfo;
import com.valritia.productions.gardenworld.maa.fragment.base.BaseFragment;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.nohttp.CallServer;
import com.valritia.productions.gardenworld.maa.nohttp.FastJsonRequest;
import com.valritia.productions.gardenworld.maa.nohttp.HttpListener;
import com.valritia.productions.gardenworld.maa.service.GetAdService;
import com.valritia.productions.gardenworld.maa.ui.BabySignupActivity;
import com.valritia.productions.gardenworld.maa.ui.ChatEmpActivity;
import com.valritia.productions.gardenworld.maa.ui.DailyEvaluationRecordHaveActivity;
import com.valritia.productions.gardenworld.maa.ui.DidacticalGameGameActivity;
import com.valritia.productions.gardenworld.maa.ui.DidacticalPictureOtherActivity;
import com.valritia.productions.gardenworld.maa.ui.DidacticalSongOtherActivity;
import com.valritia.productions.gardenworld.maa.ui.DiscoveryActivity;
import com.valritia.productions.gardenworld.maa.ui.DrawLibraryActivity;
import com.valritia.productions.gardenworld.maa.ui.EvaluationTeacherListActivity;
import com.valritia.productions.gardenworld.maa.ui.FoodDtlActivity;
import com.valritia.productions.gardenworld.maa.ui.FriendCircleActivity;
import com.valritia.productions.gardenworld.maa.ui.GrowRecordActivity;
import com.valritia.productions.gardenworld.maa.ui.HomeSchoolCommunicationActivity;
import com.valritia.productions.gardenworld.maa.ui.IntergralManagerActivity;
import com.valritia.productions.gardenworld.maa.ui.LessonChooseActivity;
import com.valritia.productions.gardenworld.maa.ui.LoginActivity;
import com.valritia.productions.gardenworld.maa.ui.MainAttendanceActivity;
import com.valritia.productions.gardenworld.maa.ui.MsgActivity;
import com.valritia.productions.gardenworld.maa.ui.PedagogicalPracticesActivity;
import com.valritia.productions.gardenworld.maa.ui.PedagogicalPracticesContentActivity;
import com.valritia.productions.gardenworld.maa.ui.PedagogicalPracticesShowActivity;
import com.valritia.productions.gardenworld.maa.ui.PhoneBookActivity;
import com.valritia.productions.gardenworld.maa.ui.PhysicalChooseActivity;
import com.valritia.productions.gardenworld.maa.ui.SchoolIntroductionActivity;
import com.valritia.productions.gardenworld.maa.ui.SchoolOtherIntroductionActivity;
import com.valritia.productions.gardenworld.maa.ui.SchoolsignupActivity;
import com.valritia.productions.gardenworld.maa.ui.SettingActivity;
import com.valritia.productions.gardenworld.maa.ui.VideoActivity;
import com.valritia.productions.gardenworld.maa.ui.WeatherActivity;
import com.valritia.productions.gardenworld.maa.ui.schoolbusPositionActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.yolanda.nohttp.Request;
import com.yolanda.nohttp.RequestMethod;
import com.yolanda.nohttp.Response;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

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
 * Implements view clicks, grid page changes, NoHttp responses and the notice popup's image click
 * in one class, so each of those callbacks arrives at a method below rather than at a separate
 * listener object.
 */
@SuppressLint("SimpleDateFormat")
public class SchoolFragment_02 extends BaseFragment implements OnClickListener, OnPageChangeListener, HttpListener<PssGenericResponse>
        , DirPopWindows.DirPopWindowsListener{

    /**
     * Container whose first three children are used as the page-indicator dots for the function
     * grid.
     */
    private LinearLayout linear;
    private View viewFunc01;
    private View viewFunc02;
    private View viewFunc03;
    /**
     * Pager for the three function-button pages; it gets a new adapter each time initFuncAdapter
     * runs.
     */
    private ViewPager vp;
    private ViewPagerAdapter vpAdapter;
    /**
     * The three indicator dots; the disabled one marks the grid page currently shown.
     */
    private ImageView[] dots;
    /**
     * Index of the dot that is now disabled, kept in step with the grid pager by setCurDot.
     */
    private int currentIndex;
    /**
     * Holds viewFunc01, viewFunc02 and viewFunc03, in that order, as the grid pager's pages.
     */
    private List<View> views;
    /**
     * All 24 grid buttons in slot order: slots 0 to 7 live in viewFunc01, 8 to 15 in viewFunc02
     * and 16 to 23 in viewFunc03.
     */
    private List<ImageView> ivList;
    /**
     * Badge view ids parallel to ivList, so the button at slot i shows its count in the view whose
     * id is tvidList.get(i).
     */
    private List<Integer> tvidList;
    private ImageView ivHead;
    private TextView tvName;
    private TextView tvNurseryName;
    private ImageView ivDis;
    private ImageView ivUserleavel;
    private Button btnReplace;
    private TextView temperature;
    private ImageView temperature_image;
    private LinearLayout layWeather;
    private LinearLayout linearLayout2;
    /**
     * Notices from the server; only the first entry is shown in the popup and used when the popup
     * image is clicked.
     */
    private List<AnnounCementInfo> info;
    private DirPopWindows windows;
    /**
     * Chat token stored by getToken; while it is empty the chat button asks the user to retry and
     * requests it again.
     */
    private String token;
    // viewpager的变量
    private ViewPager vpMain;
    /**
     * The four banner pages shown in vpMain, in the order they rotate.
     */
    private List<View> view02;
    private ViewPagerAdapter02 vpAdapter02;
    /**
     * Registered at most once at a time: doRegisterReceiver checks it for null and onDestroyView
     * unregisters it and clears it.
     */
    private ContentReceiver mReceiver;
    /**
     * Last NoHttp request built; getWeather and getAppFunc each overwrite it before queueing their
     * own request.
     */
    private Request<PssGenericResponse> mRequest;
    // 定时器
    private Timer timer = new Timer();
    /**
     * Banner tick task; it and timer are cancelled and set to null in onStop so
     * startBackgroundPlay can build fresh ones on the next start.
     */
    private TimerTask task;
    /**
     * Next banner page to show, cycling through 0 to 3 in mHandler case 1.
     */
    private int currentVpMain = 0;

    /**
     * Sets the layout id before the base class inflates the view, so the base fragment knows which
     * layout to use.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setContentViewId(R.layout.activity_main02);
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    // 功能菜单提醒map集合
    private HashMap<String, HashMap<String, Object>> remindermap1 = null;
    /**
     * remindermap1, remindermap2 and remindermap3 hold badge data for grid pages one, two and
     * three, keyed by function number as a string; each value map has viewid, total, newcount and
     * updatecount. They stay null until a function list reply arrives.
     */
    private HashMap<String, HashMap<String, Object>> remindermap2 = null;
    private HashMap<String, HashMap<String, Object>> remindermap3 = null;
    private Map<String, Map<String, Object>> weatherMaps = new HashMap<String, Map<String, Object>>();
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
    /**
     * Formats the current time to ten digits ending in the two-digit hour, which judgeDate reads
     * at positions 8 and 9.
     */
    private SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyyMMddHH");

    // 当前fragment状态
    private int fragmentState = 1;
    // 刷新提醒记录
    private JSONObject reminders = null;

    /**
     * Binds header, weather and pager views from the inflated layout; later methods assume these
     * fields are set before onStart.
     */
    @Override
    protected void findViewById(View view) {
        linear = (LinearLayout) view.findViewById(R.id.linear);
        ivHead = (ImageView) view.findViewById(R.id.ivHead);
        tvName = (TextView) view.findViewById(R.id.tvName);
        tvNurseryName = (TextView) view.findViewById(R.id.tvNurseryName);
        btnReplace = (Button) view.findViewById(R.id.btnReplace);
        layWeather = (LinearLayout) view.findViewById(R.id.layWeather);
        linearLayout2 = (LinearLayout) view.findViewById(R.id.linearLayout2);
        temperature = (TextView) view.findViewById(R.id.temperature);
        temperature_image = (ImageView) view.findViewById(R.id.temperature_image);
        vp = (ViewPager) view.findViewById(R.id.viewpager);
        vpMain = (ViewPager) view.findViewById(R.id.vpMain);
        ivDis = (ImageView) view.findViewById(R.id.ivDis);
        ivUserleavel = (ImageView) view.findViewById(R.id.ivUserleavel);
    }

    /**
     * On a fresh view (fragmentState 1) wires click listeners and builds the grid; after only a
     * stop (state 2) the views already exist, so just the banner timer is restarted.
     */
    @Override
    public void onStart() {
        super.onStart();
        if(fragmentState == 1){
            initVent();
            initView();
        }else if(fragmentState == 2){
            startBackgroundPlay();
        }
        // Runs on every start, including the first, so badges reload whenever the fragment becomes
        // visible again.
        getReminderInfo();
    }

    /**
     * Attaches this fragment as click listener to the weather box, the avatar and the two header
     * icons; onClick tells them apart by view id.
     */
    public void initVent() {
        layWeather.setOnClickListener(this);
        ivHead.setOnClickListener(this);
        ivDis.setOnClickListener(this);
        ivUserleavel.setOnClickListener(this);
    }

    /**
     * Delegates to initFunc, so the base fragment's view setup ends with the function grid being
     * built.
     */
    @Override
    protected void initView() {
        initFunc();
    }

    /**
     * Builds the pagers, then fills the grid either from the server list (when a child is bound)
     * or with fixed tags, and starts the notice, resource and chat token requests, which all run
     * in parallel.
     */
    public void initFunc(){
        createBaseData();
        // 判断有无绑定孩子
        if(baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0){
            // Asynchronous: the reply reaches mHandler case 2, which fills the grid, calls
            // initFuncAdapter and then initOthersFunc, so those are not called on this branch.
            getAppFunc();
        }else{
            // With no bound child every slot gets tag 1001 plus its index, slot 0 giving 1001 up
            // to slot 23 giving 1024; the click handlers still refuse most functions while no
            // child is bound.
            for (int i = 0; i < 24; i++) {
                initBtn(ivList.get(i), (i + 1001));
            }
            initFuncAdapter();
            initOthersFunc();
        }
        // 监听聊天记录
        RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
            // Posts the unread private-chat count as arg1 7, with zero for any count not above
            // zero, so the badge for function 1012 is updated from mHandler.
            @Override
            public void onMessageIncreased(int count) {
                if (count > 0) {
                    Message msg = new Message();
                    msg.arg1 = 7;
                    msg.obj = count;
                    mHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.arg1 = 7;
                    msg.obj = 0;
                    mHandler.sendMessage(msg);
                }
            }
        }, Conversation.ConversationType.PRIVATE);
        // 多次调用每次都会连接融云...
        getNotice();
        // Fetches resource server roots, which set the image and video download prefixes used by
        // later loads.
        getPublicResources();
        // Fetches the chat token; on success initRongIM connects with it.
        getToken(baseApplication.getAppnum());
    }

    /**
     * Creates the list objects, the four banner pages with their adapter and the three grid pages,
     * then collects the 24 buttons and the 24 badge ids in matching order. It also starts the
     * banner timer once the banner adapter is set.
     */
    public void createBaseData(){
        // 初始化相关对象
        info = new ArrayList<AnnounCementInfo>();
        views = new ArrayList<View>();
        view02=new ArrayList<View>();
        //视图加载器
        LayoutInflater lf = LayoutInflater.from(getActivity());
        //初始化vpMain
        view02.add(lf.inflate(R.layout.viewpager_main02_main01, null));
        view02.add(lf.inflate(R.layout.viewpager_main02_main02, null));
        view02.add(lf.inflate(R.layout.viewpager_main02_main04, null));
        view02.add(lf.inflate(R.layout.viewpager_main02_main05, null));
        // The banner adapter receives the shared image loader so its pages can load images.
        vpAdapter02=new ViewPagerAdapter02(view02,getActivity(),imageLoader);
        vpMain.setAdapter(vpAdapter02);
        startBackgroundPlay();

        //初始化
        viewFunc01 = lf.inflate(R.layout.adpater_main_func, null);
        // Each grid page layout holds eight buttons; their ids are collected below page by page.
        viewFunc02 = lf.inflate(R.layout.adpater_main_func_2, null);
        viewFunc03 = lf.inflate(R.layout.adpater_main_func_3, null);
        // Filled in slot order; mHandler case 2 and the no-child loop in initFunc both index it
        // from 0 to 23.
        ivList = new ArrayList<ImageView>();
        ivList.add((ImageView) viewFunc01.findViewById(R.id.iv01));
        ivList.add((ImageView) viewFunc01.findViewById(R.id.iv02));
        ivList.add((ImageView) viewFunc01.findViewById(R.id.iv03));
        ivList.add((ImageView) viewFunc01.findViewById(R.id.iv04));
        ivList.add((ImageView) viewFunc01.findViewById(R.id.iv05));
        ivList.add((ImageView) viewFunc01.findViewById(R.id.iv06));
        ivList.add((ImageView) viewFunc01.findViewById(R.id.iv07));
        ivList.add((ImageView) viewFunc01.findViewById(R.id.iv08));
        // --------------------------------------------------------
        ivList.add((ImageView) viewFunc02.findViewById(R.id.iv09));
        ivList.add((ImageView) viewFunc02.findViewById(R.id.iv10));
        ivList.add((ImageView) viewFunc02.findViewById(R.id.iv11));
        ivList.add((ImageView) viewFunc02.findViewById(R.id.iv12));
        ivList.add((ImageView) viewFunc02.findViewById(R.id.iv13));
        ivList.add((ImageView) viewFunc02.findViewById(R.id.iv14));
        ivList.add((ImageView) viewFunc02.findViewById(R.id.iv15));
        ivList.add((ImageView) viewFunc02.findViewById(R.id.iv16));
        // --------------------------------------------------------
        ivList.add((ImageView) viewFunc03.findViewById(R.id.iv17));
        ivList.add((ImageView) viewFunc03.findViewById(R.id.iv18));
        ivList.add((ImageView) viewFunc03.findViewById(R.id.iv19));
        ivList.add((ImageView) viewFunc03.findViewById(R.id.iv20));
        ivList.add((ImageView) viewFunc03.findViewById(R.id.iv21));
        ivList.add((ImageView) viewFunc03.findViewById(R.id.iv22));
        ivList.add((ImageView) viewFunc03.findViewById(R.id.iv23));
        ivList.add((ImageView) viewFunc03.findViewById(R.id.iv24));
        // 初始化提醒view的id 与 func_no对应
        tvidList = new ArrayList<Integer>();
        // Order matters: index i here must be the badge for ivList slot i, because mHandler case 2
        // pairs the two lists by the same index.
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
     * Schedules a task that posts arg1 1 to mHandler at once and then every 5000 ms, and the
     * handler advances vpMain. Timer and task are only recreated when null, which onStop arranges
     * by nulling both.
     */
    public void startBackgroundPlay(){
        if(timer == null){
            timer = new Timer();
        }
        if(task == null){
            task = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.arg1 = 1;
                    mHandler.sendMessage(msg);
                }
            };
        }
        // A delay of 0 shows the current page straight away; the 5000 ms period is how long each
        // banner page stays.
        timer.schedule(task, 0, 5000);
    }

    /**
     * 根据服务器返回的功能编号设置按钮的图标和点击事件
     * @param iv 功能按钮
     * @param tag 按钮对应的功能编号
     */
    public void initBtn(ImageView iv, int tag) {
        // Made visible first because mHandler case 2 hides every slot before calling this; a tag
        // with no case stays visible without an icon set here.
        iv.setVisibility(View.VISIBLE);
        // Each case sets the icon and a click listener for one function number; most listeners
        // check again at click time that a child is bound, since the child list can change after
        // the grid is built.
        switch (tag) {
            case 1001:
                // 消息
                iv.setBackgroundResource(R.drawable.click_myhouse_notice);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0){
                            Intent intent = new Intent(getActivity(), MsgActivity.class);
                            // Request code 1 makes onActivityResult refresh the reminder badges
                            // when this screen returns.
                            startActivityForResult(intent, 1);
                        } else{
                            CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                        }
                    }
                });
                break;
            case 1002:
                // 考勤
                iv.setBackgroundResource(R.drawable.click_myhouse_att);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0){
                            Intent intent = new Intent(getActivity(), MainAttendanceActivity.class);
                            startActivity(intent);
                        } else{
                            CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                        }
                    }
                });
                break;
            case 1003:
                // 课程
                iv.setBackgroundResource(R.drawable.click_myhouse_cur);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0){
                            Intent intent = new Intent(getActivity(), LessonChooseActivity.class);
                            // 判断刷新选课状态
                            if(reminders != null){
                                // 刷新中课改选课
                                String reminderNum = CommonTools.getStringByMap(reminders, "10032");
                                // reminders holds comma lists; the third field is the count read
                                // here, so a value of "1,0,2" adds gk=1, while "1,0,0", a missing
                                // key, fewer than three fields or a non-number adds nothing.
                                if(!StringUtils.isEmpty(reminderNum)){
                                    String[] totalNums = reminderNum.split(",");
                                    if(totalNums.length > 2){
                                        String totalNum = totalNums[2];
                                        try {
                                            int totalNumInt = Integer.parseInt(totalNum);
                                            if(totalNumInt > 0){
                                                intent.putExtra("gk", "1");
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                                // 刷新普课选课
                                reminderNum = CommonTools.getStringByMap(reminders, "10031");
                                if(!StringUtils.isEmpty(reminderNum)){
                                    String[] totalNums = reminderNum.split(",");
                                    if(totalNums.length > 2){
                                        String totalNum = totalNums[2];
                                        try {
                                            int totalNumInt = Integer.parseInt(totalNum);
                                            if(totalNumInt > 0){
                                                intent.putExtra("pk", "1");
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                }
                            }
                            // Request code 3 refreshes reminders when the lesson screen returns.
                            startActivityForResult(intent, 3);
                        } else{
                            CommonTools.showShortToast(getActivity(),  "未绑定儿童，暂时无法使用");
                        }
                    }
                });
                break;
            case 1004:
                // 日常评价
                iv.setBackgroundResource(R.drawable.click_myhouse_one);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0){
                            Intent intent = new Intent(getActivity(), DailyEvaluationRecordHaveActivity.class);
                            startActivity(intent);
                        } else{
                            CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                        }
                    }
                });
                break;
            case 1005:
                // 视频
                iv.setBackgroundResource(R.drawable.click_myhouse_video);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0){
                            // Asks the server whether video is bound; the reply arrives as arg1 5
                            // and decides between opening the player and showing the binding
                            // dialog.
                            isBanding();
                        } else{
                            CommonTools.showShortToast(getActivity(),  "未绑定儿童，暂时无法使用");
                        }
                    }
                });
                break;
            case 1006:
                // 朋友圈
                iv.setBackgroundResource(R.drawable.click_myhouse_cle);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0){
                            Intent intent = new Intent(getActivity(), FriendCircleActivity.class);
                            // Each page map that contains 1006 writes the same extra, so the later
                            // page's updatecount wins if more than one page has it.
                            if(vpAdapter.getRemindermap1().containsKey("1006")){
                                intent.putExtra("redmincounts", "" + vpAdapter.getRemindermap1().get("1006").get("updatecount"));
                            }
                            if(vpAdapter.getRemindermap2().containsKey("1006")){
                                intent.putExtra("redmincounts", "" + vpAdapter.getRemindermap2().get("1006").get("updatecount"));
                            }
                            if(vpAdapter.getRemindermap3().containsKey("1006")){
                                intent.putExtra("redmincounts", "" + vpAdapter.getRemindermap3().get("1006").get("updatecount"));
                            }
                            startActivityForResult(intent, 1);
                        } else{
                            CommonTools.showShortToast(getActivity(),  "未绑定儿童，暂时无法使用");
                        }
                    }
                });
                break;
            case 1007:
                // 健康
                iv.setBackgroundResource(R.drawable.click_myhouse_heal);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0){
                            Intent intent = new Intent(getActivity(), PhysicalChooseActivity.class);
                            startActivity(intent);
                        } else{
                            CommonTools.showShortToast(getActivity(),  "未绑定儿童，暂时无法使用");
                        }
                    }
                });
                break;
            case 1008:
                // 食谱
                iv.setBackgroundResource(R.drawable.click_myhouse_food);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0){
                            Intent intent = new Intent(getActivity(), FoodDtlActivity.class);
                            // Request code 4 refreshes reminders when the recipe screen returns.
                            startActivityForResult(intent, 4);
                        } else{
                            CommonTools.showShortToast(getActivity(),  "未绑定儿童，暂时无法使用");
                        }
                    }
                });
                break;
            case 1010:
                // 校园介绍
                iv.setBackgroundResource(R.drawable.click_myhouse_sch);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0 ){
                            Intent intent = new Intent(getActivity(),SchoolOtherIntroductionActivity.class);
                            startActivity(intent);
                        }else{
                            CommonTools.showShortToast(getActivity(),  "未绑定儿童，暂时无法使用");
                        }
                    }
                });
                break;
            case 1011:
                // 绘本
                iv.setBackgroundResource(R.drawable.click_myhouse_libr);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picture-library button is the only one in this switch that opens
                        // without a bound child.
                        Intent intent = new Intent(getActivity(), DrawLibraryActivity.class);
                        startActivity(intent);
                    }
                });
                break;
            case 1012:
                // 即时通信
                iv.setBackgroundResource(R.drawable.click_myhouse_im);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0){
                            // Chat opens only once getToken has stored a token; otherwise the
                            // token request is repeated so a later tap can succeed.
                            if(!StringUtils.isEmpty(token)){
                                Intent intent = new Intent(getActivity(), HomeSchoolCommunicationActivity.class);
                                getActivity().startActivity(intent);
                            } else{
                                CommonTools.showShortToast(getActivity(), "请重试！");
                                getToken(baseApplication.getAppnum());
                            }
                        } else{
                            CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                        }
                    }
                });
                break;
            case 1013:
                // 电话本
                iv.setBackgroundResource(R.drawable.click_myhouse_ph);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0){
                            Intent intent = new Intent(getActivity(), PhoneBookActivity.class);
                            startActivity(intent);
                        } else{
                            CommonTools.showShortToast(getActivity(),  "未绑定儿童，暂时无法使用");
                        }
                    }
                });
                break;
            case 1014:
                // 成长纪录
                iv.setBackgroundResource(R.drawable.click_myhouse_gr);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0){
                            Intent intent = new Intent(getActivity(), GrowRecordActivity.class);
                            startActivity(intent);
                        } else{
                            CommonTools.showShortToast(getActivity(),  "未绑定儿童，暂时无法使用");
                        }
                    }
                });
                break;
            case 1015:
                // 家园报名
                iv.setBackgroundResource(R.drawable.click_myhouse_signup);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0){
                            Intent intent = new Intent(getActivity(), BabySignupActivity.class);
                            startActivity(intent);
                        } else{
                            CommonTools.showShortToast(getActivity(),  "未绑定儿童，暂时无法使用");
                        }
                    }
                });
                break;
            case 1016:
                // 校园报名
                iv.setBackgroundResource(R.drawable.click_myhouse_schsignup);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0){
                            Intent intent = new Intent(getActivity(), SchoolsignupActivity.class);
                            startActivity(intent);
                        } else{
                            CommonTools.showShortToast(getActivity(),  "未绑定儿童，暂时无法使用");
                        }
                    }
                });
                break;
            case 1017:
                // 老师评价
                iv.setBackgroundResource(R.drawable.click_myhouse_evaluation_teacher);
                iv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0){
                            Intent intent = new Intent(getActivity(), EvaluationTeacherListActivity.class);
                            startActivity(intent);
                        } else{
                            CommonTools.showShortToast(getActivity(),  "未绑定儿童，暂时无法使用");
                        }
                    }
                });
                break;
                case 1018:
                    // 家长教学实践
                    iv.setBackgroundResource(R.drawable.jxz);
                    iv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0) {
                                Intent intent2 = new Intent(getActivity(), PedagogicalPracticesShowActivity.class);
                                startActivity(intent2);
                            } else {
                                CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                            }
                        }
                    });
                    break;
                case 1019:
                    // 教学内容
                    iv.setBackgroundResource(R.drawable.myhouse_teachcontent);
                    iv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0) {
                                Intent intent2 = new Intent(getActivity(), PedagogicalPracticesContentActivity.class);
                                startActivity(intent2);
                            } else {
                                CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                            }
                        }
                    });
                    break;

                case 1020:
                    // 教学游戏
                    iv.setBackgroundResource(R.drawable.myhouse_teachgame);
                    iv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0) {
                                Intent intent3 = new Intent(getActivity(), DidacticalGameGameActivity.class);
                                startActivity(intent3);
                            } else {
                                CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                            }
                        }
                    });
                    break;

                case 1021:
                    // 教学歌谣
                    iv.setBackgroundResource(R.drawable.myhouse_teachsong);
                    iv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0) {
                                Intent intent4 = new Intent(getActivity(), DidacticalSongOtherActivity.class);
                                startActivity(intent4);
                            } else {
                                CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                            }
                        }
                    });
                    break;

                case 1022:
                    // 教学故事
                    iv.setBackgroundResource(R.drawable.myhouse_teachstory);
                    iv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0) {
                                Intent intent5 = new Intent(getActivity(), DidacticalPictureOtherActivity.class);
                                startActivity(intent5);
                            } else {
                                CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                            }
                        }
                    });
                    break;
                case 1023:
                    // 校车位置
                    iv.setBackgroundResource(R.drawable.schoolbus_position);
                    iv.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (baseApplication.getChildList() != null && baseApplication.getChildList().size() > 0) {
                                Intent intent5 = new Intent(getActivity(), schoolbusPositionActivity.class);
                                startActivity(intent5);
                            } else {
                                CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                            }
                        }
                    });
                    break;
            // Tags with no case, including the 0 used when a tag fails to parse, get neither icon
            // nor listener here.
            default:
                break;
        }
    }

    /**
     * Calls the base only; refresh work for returning to the screen happens in onStart.
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the grid adapter from the three pages and the current reminder maps, then resets
     * the dots to page one. It runs after each function list reply, so the pager gets a new
     * adapter each time.
     */
    public void initFuncAdapter() {
        views.clear();
        views.add(viewFunc01);
        views.add(viewFunc02);
        views.add(viewFunc03);
        vpAdapter = new ViewPagerAdapter(views);
        // The maps are still null here when no child is bound, since only mHandler case 2 creates
        // them.
        vpAdapter.initRemindermap(remindermap1, remindermap2, remindermap3);
        vp.setAdapter(vpAdapter);
        // Page changes come back through onPageSelected to move the selected dot.
        vp.setOnPageChangeListener(this);
        initDots();
    }

    /**
     * Uses the first three children of linear as dots and tags each with its index; their clicks
     * are sent to this fragment's onClick.
     */
    private void initDots() {
        dots = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            // 得到包装LinearLayout中的每一个的ImageView
            dots[i] = (ImageView) linear.getChildAt(i);
            // 设置每一个ImageView可用，false则不可用
            dots[i].setEnabled(true);
            // 设置每一个ImageView的点击监听器
            dots[i].setOnClickListener(this);
            // 设置每一个ImageView的Tag
            dots[i].setTag(i);
        }
        // 设置当前的首页ImageView为原点
        currentIndex = 0;
        // Page one starts disabled, which marks it as selected.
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
        // 当选中下一个ImageView时，下一个currentIndex就变成了上一个
        setCurDot(arg0);
    }

    /**
     * Moves the selected dot; positions outside 0 to 2 or equal to currentIndex are ignored. For
     * example, going from page 0 to page 2 disables dot 2, enables dot 0 and sets currentIndex to
     * 2.
     */
    private void setCurDot(int positon) {
        if (positon < 0 || positon > 2 || currentIndex == positon) {
            return;
        } else {
            dots[positon].setEnabled(false);
            dots[currentIndex].setEnabled(true);
            currentIndex = positon;
        }
    }

    /**
     * Runs once the grid is ready: update check, ad service, weather request, header, device info,
     * push SDK start and the reminder receiver. It can run more than once, for example after
     * choosing another child, and doRegisterReceiver guards only the receiver against repeating.
     */
    public void initOthersFunc(){
        // 检查版本
        checkUpdate();
        // 加载广告
        startAdservice();
        // 通联天气
        getWeather();
        // 设置用户信息
        initChildInfo();
        // 设置设备信息
        initDevice();
        //registe notify
        PushManager.getInstance().initialize(BaseApplication.getInstance());
        doRegisterReceiver();
    }

    /**
     * Sends the saved city code with the session id; what 2 routes the reply to case 2 of
     * onSucceed or onFailed and then to mHandler as arg1 3.
     */
    private void getWeather(){
        SharedPreferencesUtil preferencesUtil = new SharedPreferencesUtil(getActivity());
        // An unset city code is sent as an empty string.
        String citycode_  = preferencesUtil.getValue("citycode", "");
        RequestMethod method = RequestMethod.POST;
        mRequest = new FastJsonRequest("http://www.server.example:8091/rest/get/weather/city", method);
        Map<String, String> params = new HashMap<String, String>();
        params.put("s_id", baseApplication.getSessionId());
        params.put("city", citycode_);
        mRequest.add(params);
        // what用来传递信息让回调接口可以识别
        CallServer.getRequestInstance().add(getActivity(), 2, mRequest, this, true, false);
    }

    /**
     * Dispatches by view id; the avatar and the points icon need a session, otherwise they lead to
     * login or a toast.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent;
        if (id == R.id.layWeather) {
            intent = new Intent(getActivity(), WeatherActivity.class);
            startActivity(intent);
        } else if (id == R.id.ivHead) {
            if(StringUtils.isEmpty(baseApplication.getSessionId())){
                intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            }else{
                intent = new Intent(getActivity(), SettingActivity.class);
                getActivity().startActivity(intent);
            }
        } else if (id == R.id.btnReplace) {
            // Switching child is offered only with bound children; after the dialog closes the
            // header is redrawn and the function list is fetched again for the newly current
            // child's nursery.
            if (baseApplication.getChildList() != null
                    && baseApplication.getChildList().size() != 0) {
                MessageDialog.selectChild(getActivity(),
                        new OnDismissListener() {

                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                initChildInfo();
                                // the functions of the chosen child's nursery
                                getAppFunc();
                            }
                        }, imageLoader, options);
            } else {
                CommonTools.showShortToast(getActivity(), "没有绑定儿童");
            }
        } else if (id == R.id.tvLogin) {
            intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("flag", 1);
            startActivity(intent);
        } else if (id == R.id.ivDis) {
            intent = new Intent(getActivity(), DiscoveryActivity.class);
            getActivity().startActivity(intent);
        } else if (id == R.id.ivUserleavel) {
            if(StringUtils.isEmpty(baseApplication.getSessionId())){
                CommonTools.showShortToast(getActivity(), GlobalVariables.UNLLOGIN);
            }else{
                intent = new Intent(getActivity(), IntergralManagerActivity.class);
                getActivity().startActivity(intent);
            }
        } else if (id == R.id.btnRefresh) {
            getAppFunc();
        }
    }

    /**
     * Posts the session id and the current child's nursery id; what 1 makes the reply come back as
     * arg1 2. BaseApplication.currentChild must be set before this call.
     */
    private void getAppFunc(){
        // requst的what作为成功后，区分与其他request的回调的id来使用
        RequestMethod method = RequestMethod.POST;
        mRequest = new FastJsonRequest("http://www.server.example:8091/rest/appfunc/get/bychildid2", method);
        Map<String, String> params = new HashMap<String, String>();
        params.put("s_id", baseApplication.getSessionId());
        params.put("nursery_id", BaseApplication.currentChild.getNurseryId());
        mRequest.add(params);
        // what用来传递信息让回调接口可以识别
        CallServer.getRequestInstance().add(getActivity(), 1, mRequest, this, true, true);
    }

    public void checkUpdate() {
        UpdateManager upmgr = new UpdateManager(getActivity());
        upmgr.checkUpdate();

    }

    /**
     * Starts GetAdService with the session id passed as the sid extra.
     */
    private void startAdservice() {
        Intent adserviceIntent = new Intent(getActivity(),
                GetAdService.class);
        adserviceIntent.putExtra("sid", baseApplication.getSessionId());
        getActivity().startService(adserviceIntent);
    }

    /**
     * @desc 弹出公告
     */
    public void getNotice() {
        // 网络操作后的回调方法
        LoadDatahandler datahandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {
                // An empty array leaves info as it was and shows nothing; any other content
                // replaces info and asks mHandler (arg1 6) to show the first notice.
                if (!"[]".equals(data.getDataContent())) {
                    info = JSONArray.parseArray(data.getDataContent(),
                            AnnounCementInfo.class);
                    Message msg = new Message();
                    msg.arg1 = 6;
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(getActivity(), message);
            }
        };
        /**
         * acc_id type
         */
        RequestParams params = new RequestParams();
        // The account id and a fixed type select which notices the server lists.
        params.add("acc_id", baseApplication.getUserid());
        params.add("type", "maa");
        GenericResponseHandler responseHandler = new GenericResponseHandler(
                getActivity(), datahandler, true);
        HttpClientUtil.asyncPost("http://www.server.example:8091/rest/appnotice/query/list", params, responseHandler);
    }

    /**
     * Shows the switch button only with more than one child, then loads the current child's avatar
     * or falls back to a default image.
     */
    private void initChildInfo(){
        if(baseApplication.getChildList() != null && baseApplication.getChildList().size() > 1){
            // 多个孩子
            btnReplace.setVisibility(View.VISIBLE);
            btnReplace.setOnClickListener(SchoolFragment_02.this);
        } else{
            btnReplace.setVisibility(View.GONE);
        }
        if(BaseApplication.currentChild != null){
            imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + BaseApplication.currentChild.getChildImg(), ivHead,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri,
                                                    View view, FailReason failReason) {
                            // A failed download shows a placeholder avatar instead of the round
                            // image.
                            ivHead.setImageResource(R.drawable.name);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            // The loaded image is cropped to a circle before display.
                            ivHead.setImageBitmap(ImageTool
                                    .transformCircle(loadedImage));
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {

                        }
                    });
            tvName.setVisibility(View.VISIBLE);
            tvName.setText(BaseApplication.currentChild.getName());
            tvNurseryName.setText(BaseApplication.currentChild.getNurseryName());
        } else{
            // Without a current child only the avatar is reset; the name and nursery texts keep
            // whatever they held.
            ivHead.setImageResource(R.drawable.defult_head);
        }
    }

    /**
     * Turns Wi-Fi on if it is off, reads the current Wi-Fi IP and stores it with OS version, SDK
     * and device model details on the application object for use elsewhere.
     */
    public void initDevice() {
        WifiManager wifiManager = (WifiManager) getActivity().getSystemService(getActivity().WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // getIpAddress returns the IPv4 address packed in an int; intToIp turns it into dotted
        // text.
        int ipAddress = wifiInfo.getIpAddress();
        String ip = intToIp(ipAddress);
        baseApplication.setIp4(ip);
        baseApplication.setDevosver(Build.VERSION.RELEASE);
        baseApplication.setDevicemodel(Build.BRAND + Build.MODEL);
        baseApplication.setVersionsdk(Build.VERSION.SDK);
        baseApplication.setBrand(Build.BRAND);
    }

    private String intToIp(int address) {
        return (address & 0xFF) + "." + ((address >> 8) & 0xFF) + "."
                + ((address >> 16) & 0xFF) + "." + (address >> 24 & 0xFF);
    }

    /**
     * 广播注册
     */
    private void doRegisterReceiver() {
        // Returns early so repeated initOthersFunc calls do not register a second receiver.
        if (mReceiver != null) {
            return;
        }
        mReceiver = new ContentReceiver();
        // Listens for broadcasts whose action is exactly "message".
        IntentFilter filter = new IntentFilter("message");
        getActivity().registerReceiver(mReceiver, filter);
    }

    /**
     * Updates the message badge when the "message" broadcast arrives; it does nothing while the
     * grid adapter does not yet exist.
     */
    public class ContentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 收到广播后的动作
            if (intent.getAction().equals("message")) {
                if(vpAdapter != null){
                    // Writes fixed values for function 1001 through the adapter, then redraws the
                    // pages so the badge shows.
                    vpAdapter.setRemindermap("1001", 1,0,1);
                    vpAdapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * Shows the account's nickname and image instead of the child's, with the default avatar while
     * loading, on failure and on cancel.
     */
    private void initUnLoginUser() {
        tvName.setText(baseApplication.getUsernickname());
        imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG
                + baseApplication.getUserImg(), ivHead, options,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        ivHead.setImageResource(R.drawable.defult_head);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        ivHead.setImageResource(R.drawable.defult_head);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {
                        ivHead.setImageBitmap(ImageTool
                                .transformCircle(loadedImage));
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        ivHead.setImageResource(R.drawable.defult_head);
                    }
                });
    }

    /**
     * Posts the session, the device token saved in preferences and the child's nursery id; both
     * outcomes become arg1 5, with the text ERROR marking a failed call so case 5 shows a toast.
     */
    public void isBanding(){
        // 网络操作后的回调方法
        LoadDatahandler datahandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {
                Message msg = new Message();
                msg.arg1 = 5;
                msg.obj = data.getDataContent();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error, String message) {
                Message msg = new Message();
                msg.arg1 = 5;
                msg.obj = "ERROR";
                mHandler.sendMessage(msg);
            }
        };
        RequestParams params = new RequestParams();
        params.add("s_id", baseApplication.getSessionId());
        // 与短信授权(MessageDialog.smsCheck)保存的设备token一致
        params.add("token", new SharedPreferencesUtil(getActivity()).getValue("token", ""));
        params.add("ou_id", BaseApplication.getCurrentChild().getNurseryId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(
                getActivity(), datahandler, false);
        HttpClientUtil.asyncPost("http://www.server.example:8091/rest/session/video/isbanding2", params, responseHandler);
    }

    /**
     * 判断当前时间是否属于白天的时段
     * @param datestr
     * @return
     */
    private int judgeDate(String datestr){
        boolean isDay = true;
        String day = "06 07 08 09 10 11 12 13 14 15 16 17 18";
        // Takes the two hour digits from the yyyyMMddHH string and looks them up in the
        // space-separated list, so a string ending in 14 returns 1 and one ending in 20 returns 0;
        // hours 06 to 18 count as day. The string must be at least ten characters long.
        String hourse = datestr.substring(8, 10);
        if(!day.contains(hourse)){
            isDay = false;
        }
        return isDay?1:0;
    }

    /**
     * The one place where background results touch views: arg1 1 is the banner tick, 2 the
     * function list, 3 weather, 4 reminders, 5 video binding, 6 the notice popup and 7 the chat
     * unread count. It dispatches on arg1, not on what.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1: {
                    // Wraps after the fourth page: when currentVpMain reaches 4 it is reset, so
                    // pages go 0, 1, 2, 3, 0 and so on.
                    if (currentVpMain > 3) {
                        currentVpMain = 0;
                    }
                    // setCurrentItem runs here, not on the timer thread, because the timer task
                    // only posts the message.
                    vpMain.setCurrentItem(currentVpMain);
                    currentVpMain++;
                }
                break;

                case 2:
                    // obj is null when the request failed or returned an exception type; the grid
                    // is then left unchanged, but initOthersFunc still runs below.
                    if (msg.obj != null) {
                        vp.setVisibility(View.VISIBLE);
                        //将获取到的json数据格式化成jsonArray
                        JSONArray jsonArrayFunc = JSONArray.parseArray(msg.obj.toString());
                        //集合数据格式化
                        remindermap1 = new HashMap<String, HashMap<String, Object>>();
                        remindermap2 = new HashMap<String, HashMap<String, Object>>();
                        remindermap3 = new HashMap<String, HashMap<String, Object>>();
                        // Every slot is hidden first so slots beyond the list length stay hidden;
                        // initBtn re-shows the ones used.
                        for (ImageView iv : ivList) {
                            iv.setVisibility(View.INVISIBLE);
                        }
                        for (int i = 0; i < jsonArrayFunc.size(); i++) {
                            // A missing or non-numeric tag leaves funcno 0, which has no case in
                            // initBtn but still gets a badge entry under the key "0".
                            int funcno = 0;
                            try {
                                funcno = Integer.parseInt(jsonArrayFunc.getJSONObject(i).getString("tag"));
                            } catch (Exception e) {
                            }
                            // Only the first 24 entries fit the grid; any further entries are
                            // dropped.
                            if (i == 24) {
                                break;
                            }
                            initBtn(ivList.get(i), funcno);
                            // Badge entry for this slot, starting with zero counts and pointing at
                            // the slot's badge view.
                            HashMap<String, Object> map = new HashMap<String, Object>();
                            // 添加提醒布局
                            map.put("viewid", tvidList.get(i));
                            map.put("total", 0);
                            map.put("newcount", 0);
                            map.put("updatecount", 0);
                            // The slot index decides the page map: index 10 with tag 1006 lands in
                            // remindermap2 under "1006" with tvFlag11 as its view. A tag repeated
                            // on the same page overwrites the earlier entry.
                            if (i < 8) {
                                remindermap1.put("" + funcno, map);
                            } else if (i >= 8 && i < 16) {
                                remindermap2.put("" + funcno, map);
                            } else {
                                remindermap3.put("" + funcno, map);
                            }
                        }
                        // 初始化适配器
                        initFuncAdapter();
                    }
                    // 继续加载其他功能
                    initOthersFunc();
                    break;

                // Weather reply: reminders are refreshed whether or not weather data arrived.
                case 3:
                    // 刷新提醒信息
                    getReminderInfo();
                    if (msg.obj != null) {
                        JSONObject jsonWeather = JSONObject.parseObject(msg.obj.toString());
                        // 今日天气
                        JSONObject todayweather = jsonWeather.getJSONObject("todayweather");
                        Date date = new Date();
                        String datestr = dateFormat1.format(date);
                        // Daytime uses fields fa and fc for icon and text, night uses fb and fd;
                        // the icon is looked up as a drawable named "d" plus the field value, and
                        // getIdentifier gives 0 when no drawable has that name.
                        int isday = judgeDate(datestr);
                        if (isday == 1) {
                            String dayqx = "d" + todayweather.getString("fa");
                            int resourceId = getResources().getIdentifier(dayqx, "drawable", getActivity().getPackageName());
                            temperature_image.setImageResource(resourceId);
                            temperature.setText(todayweather.getString("fc"));
                        } else {
                            String dayqx = "d" + todayweather.getString("fb");
                            int resourceId = getResources().getIdentifier(dayqx, "drawable", getActivity().getPackageName());
                            temperature_image.setImageResource(resourceId);
                            temperature.setText(todayweather.getString("fd"));
                        }
                    }
                    break;
                case 4:
                    // 刷新提醒信息
                    if (msg.obj != null) {
                        // Kept in the field so the lesson buttons can later read keys 10031 and
                        // 10032 from it.
                        reminders = JSONObject.parseObject(msg.obj.toString());
                        HashMap<String, Object> remindermap = new HashMap<String, Object>();
                        Iterator<String> it = reminders.keySet().iterator();
                        while (it.hasNext()) {
                            String key = it.next();
                            HashMap<String, String> itemMap = new HashMap<String, String>();
                            // Each value is a comma list. Key "#1001" is stored as "1001" with
                            // total and newcount both from field 0 and updatecount 0; any other
                            // key maps field 2 to total, field 0 to newcount and field 1 to
                            // updatecount, so "3,1,5" gives total 5, newcount 3, updatecount 1.
                            // Those other keys need at least three fields.
                            if (key.equals("#1001")) {
                                itemMap.put("total", reminders.getString(key).split(",")[0]);
                                itemMap.put("newcount", reminders.getString(key).split(",")[0]);
                                itemMap.put("updatecount", "0");
                                remindermap.put("1001", itemMap);
                            } else {
                                itemMap.put("total", reminders.getString(key).split(",")[2]);
                                itemMap.put("newcount", reminders.getString(key).split(",")[0]);
                                itemMap.put("updatecount", reminders.getString(key).split(",")[1]);
                                remindermap.put(key, itemMap);
                            }
                        }
                        // A reply that arrives while vpAdapter is null only updates the reminders
                        // field; the badges stay as they were.
                        if (remindermap.size() > 0) {
                            if (vpAdapter != null) {
                                vpAdapter.setinitRemindermap(remindermap);
                                vpAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;
                case 5:
                    if (msg.obj != null && !msg.obj.equals("ERROR")) {
                        JSONObject jsonObject = JSONObject.parseObject(msg.obj.toString());
                        // Flag 1 opens the video player; any other flag shows the server message
                        // in a dialog whose button closes it and starts SMS verification with the
                        // session id and mHandler.
                        if (jsonObject.getString("flag").equals("1")) {
                            Intent intent = new Intent(getActivity(), VideoActivity.class);
                            startActivity(intent);
                        } else {
                            MessageDialog.videoBingding(getActivity(), jsonObject.getString("message"), new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    MessageDialog.dialogDel.dismiss();
                                    MessageDialog.smsCheck(getActivity(), mHandler,baseApplication.getSessionId());
                                }
                            });
                        }
                    } else {
                        CommonTools.showShortToast(getActivity(), "请求失败");
                    }
                    break;
                case 6:
                    // Shows the first notice's image centered, anchored to ivHead; a click on the
                    // image comes back through imageOnclick.
                    windows = new DirPopWindows(
                            getActivity(), info.get(0).getImg());
                    windows.showAtLocation(ivHead,
                            Gravity.CENTER, 0, 0);
                    windows.setImageOnClickListener(SchoolFragment_02.this);
                    break;
                case 7:
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    HashMap<String, String> itemmap = new HashMap<String, String>();
                    // The unread chat count becomes total for function 1012 with the other counts
                    // at zero; obj is an Integer here because only the chat listener posts arg1 7.
                    itemmap.put("total", (Integer) msg.obj + "");
                    itemmap.put("newcount", "0");
                    itemmap.put("updatecount", "0");
                    map.put("1012", itemmap);
                    if (vpAdapter != null) {
                        vpAdapter.setinitRemindermap(map);
                        vpAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    /**
     * Posts the session id; both outcomes become arg1 4, with obj null on failure so the badges
     * and reminders keep their previous values.
     */
    private void getReminderInfo() {
        // 网络操作后的回调方法
        LoadDatahandler loadHandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {
                Message msg = new Message();
                msg.arg1 = 4;
                msg.obj = data.getDataContent();
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(String messageCode, String messageStr) {
                Message msg = new Message();
                msg.arg1 = 4;
                mHandler.sendMessage(msg);
            }
        };
        // 加载loadHandler
        RequestParams params = new RequestParams();
        params.add("s_id", baseApplication.getSessionId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(
                getActivity(), loadHandler, false);
        HttpClientUtil.asyncPost("http://www.server.example:8091/rest/messagepush/get/reminder/maa", params, responseHandler);
    }

    /**
     * Maps NoHttp request ids to handler codes: what 1 (function list) becomes arg1 2 and what 2
     * (weather) becomes arg1 3. obj is set only when the response body exists and its data type is
     * present and not EXCEPTION.
     */
    @Override
    public void onSucceed(int what, Response<PssGenericResponse> response) {
        switch (what) {
            case 1:
                Message message = new Message();
                message.arg1 = 2;
                if (response != null && response.get() != null && response.get().getDataType() != null && response.get().getDataType() != GenericIoDataType.EXCEPTION) {
                    message.obj = response.get().getDataContent();
                }
                mHandler.sendMessage(message);
                break;
            case 2:
                Message msg = new Message();
                msg.arg1 = 3;
                if (response != null && response.get() != null && response.get().getDataType() != null && response.get().getDataType() != GenericIoDataType.EXCEPTION) {
                    msg.obj = response.get().getDataContent();
                }
                mHandler.sendMessage(msg);
                break;
        }
    }

    /**
     * Failures post the same codes with obj null, so the handler still does its follow-up work:
     * case 2 calls initOthersFunc and case 3 refreshes reminders.
     */
    @Override
    public void onFailed(int what, String url, Object tag, Exception exception, int responseCode, long networkMillis) {
        switch (what) {
            case 1:
                Message message = new Message();
                message.arg1 = 2;
                mHandler.sendMessage(message);
                break;
            case 2:
                Message msg = new Message();
                msg.arg1 = 3;
                mHandler.sendMessage(msg);
                break;
        }
    }

    /**
     * Stops the banner timer and marks the fragment as stopped, so the next onStart only restarts
     * the timer. A cancelled Timer or TimerTask cannot be scheduled again, so both are set to null
     * for startBackgroundPlay to recreate.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(task!=null) {
            task.cancel();
            task = null;
        }

        if(timer != null){
            timer.cancel();
            timer = null;
        }

        fragmentState = 2;
    }

    /**
     * Unregisters the receiver and sets fragmentState back to 1, so the next onStart rebuilds
     * listeners, pages and grid for the new view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 切换tab时视图被销毁，再显示时重新初始化
        if (mReceiver != null) {
            getActivity().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        fragmentState = 1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 结果回调
     * RESULT_OK = -1;
     * RESULT_CANCELED = 0;
     * RESULT_FIRST_USER = 1;
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 1 (messages and friend circle), 3 (lessons) and 4 (recipes) come from this
        // fragment's launches; these cases reload the reminder counts.
        switch (requestCode) {
            // 消息
            case 1:
                getReminderInfo();
            // 考勤
            case 2:
                getReminderInfo();
            case 3:
                getReminderInfo();
            case 4:
                getReminderInfo();
            default:
                break;
        }
    }

    /**
     * With no notice nothing happens; otherwise the view is recorded first, and destoryNotice's
     * callbacks call clickimage on success and on failure alike.
     */
    @Override
    public void imageOnclick() {
        if(info.size() == 0) return;
        // 记录后由回调打开对应功能
        destoryNotice();
    }

    public void clickimage(){
        windows.dismiss();
        // Opens the function named by the first notice's funcId; a missing or non-numeric id
        // leaves 0, which only dismisses the popup.
        int id = 0;
        try {
            id = Integer.parseInt(info.get(0).getFuncId());
        } catch (Exception e) {
        }
        // Mostly mirrors the grid buttons, but some numbers open other screens here: 1010 opens
        // SchoolIntroductionActivity, 1012 opens ChatEmpActivity without a token check, 1018 opens
        // PedagogicalPracticesActivity, 1009 only checks for a child, and numbers from 1019 up do
        // nothing beyond the dismiss.
        switch (id) {
            case 1001:
                windows.dismiss();
                if (baseApplication.getChildList() != null
                        && baseApplication.getChildList().size() > 0) {
                    Intent intent = new Intent(getActivity(),
                            MsgActivity.class);
                    startActivityForResult(intent, 1);
                } else {
                    CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                }
                break;
            case 1002:
                windows.dismiss();
                if (baseApplication.getChildList() != null
                        && baseApplication.getChildList().size() > 0) {
                    Intent intent = new Intent(getActivity(),
                            MainAttendanceActivity.class);
                    startActivity(intent);
                } else {
                    CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                }
                break;
            case 1003:
                windows.dismiss();
                if (baseApplication.getChildList() != null
                        && baseApplication.getChildList().size() > 0) {
                    // Same gk and pk extras as the grid's lesson button, taken from the third
                    // field of reminder keys 10032 and 10031.
                    Intent intent = new Intent(getActivity(), LessonChooseActivity.class);
                    // 判断刷新选课状态
                    if (reminders != null) {
                        // 刷新中课改选课
                        String reminderNum = CommonTools.getStringByMap(reminders, "10032");
                        if (!StringUtils.isEmpty(reminderNum)) {
                            String[] totalNums = reminderNum.split(",");
                            if (totalNums.length > 2) {
                                String totalNum = totalNums[2];
                                try {
                                    int totalNumInt = Integer.parseInt(totalNum);
                                    if (totalNumInt > 0) {
                                        intent.putExtra("gk", "1");
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        // 刷新普课选课
                        reminderNum = CommonTools.getStringByMap(reminders, "10031");
                        if (!StringUtils.isEmpty(reminderNum)) {
                            String[] totalNums = reminderNum.split(",");
                            if (totalNums.length > 2) {
                                String totalNum = totalNums[2];
                                try {
                                    int totalNumInt = Integer.parseInt(totalNum);
                                    if (totalNumInt > 0) {
                                        intent.putExtra("pk", "1");
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                    startActivityForResult(intent, 3);
                } else {
                    CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                }
                break;
            case 1004:
                windows.dismiss();
                if (baseApplication.getChildList() != null
                        && baseApplication.getChildList().size() > 0) {
                    Intent intent = new Intent(getActivity(),
                            DailyEvaluationRecordHaveActivity.class);
                    startActivity(intent);
                } else {
                    CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                }
                break;
            case 1005:
                windows.dismiss();
                if (baseApplication.getChildList() != null
                        && baseApplication.getChildList().size() > 0) {
                    // 检测是否绑定摄像头
                    isBanding();
                } else {
                    CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                }
                break;
            case 1006:
                windows.dismiss();
                if (baseApplication.getChildList() != null
                        && baseApplication.getChildList().size() > 0) {
                    Intent intent = new Intent(getActivity(),
                            FriendCircleActivity.class);
                    // Requires vpAdapter to exist; as in the grid, the last page map holding 1006
                    // supplies redmincounts.
                    if (vpAdapter.getRemindermap1()
                            .containsKey("1006")) {
                        intent.putExtra("redmincounts",
                                vpAdapter
                                        .getRemindermap1()
                                        .get("1006")
                                        .get("updatecount")
                                        + "");
                    }
                    if (vpAdapter.getRemindermap2()
                            .containsKey("1006")) {
                        intent.putExtra("redmincounts",
                                vpAdapter
                                        .getRemindermap2()
                                        .get("1006")
                                        .get("updatecount")
                                        + "");
                    }
                    if (vpAdapter.getRemindermap3()
                            .containsKey("1006")) {
                        intent.putExtra("redmincounts",
                                vpAdapter
                                        .getRemindermap3()
                                        .get("1006")
                                        .get("updatecount")
                                        + "");
                    }
                    startActivityForResult(intent, 1);
                } else {
                    CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                }
                break;
            case 1007:
                windows.dismiss();
                if (baseApplication.getChildList() != null
                        && baseApplication.getChildList().size() > 0) {
                    Intent intent = new Intent(getActivity(),
                            PhysicalChooseActivity.class);
                    startActivity(intent);
                } else {
                    CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                }
                break;
            case 1008:
                windows.dismiss();
                if (baseApplication.getChildList() != null
                        && baseApplication.getChildList().size() > 0) {
                    Intent intent = new Intent(getActivity(),
                            FoodDtlActivity.class);
                    startActivityForResult(intent, 4);
                } else {
                    CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                }
                break;
            case 1009:
                windows.dismiss();
                if (baseApplication.getChildList() != null
                        && baseApplication.getChildList().size() > 0) {
                } else {
                    CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                }
                break;
            case 1010:
                windows.dismiss();
                if (baseApplication.getChildList() != null
                        && baseApplication.getChildList().size() > 0) {
                    Intent intent = new Intent(getActivity(),
                            SchoolIntroductionActivity.class);
                    startActivity(intent);
                } else {
                    CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                }
                break;
            case 1011:
                windows.dismiss();
                // As in the grid, the picture library needs no bound child.
                Intent intent = new Intent(getActivity(), DrawLibraryActivity.class);
                startActivity(intent);
                break;
            case 1012:
                windows.dismiss();
                if (baseApplication.getChildList() != null
                        && baseApplication.getChildList().size() > 0) {
                    Intent intent1 = new Intent(getActivity(),
                            ChatEmpActivity.class);
                    startActivity(intent1);
                } else {
                    CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                }
                break;
            case 1013:
                windows.dismiss();
                if (baseApplication.getChildList() != null
                        && baseApplication.getChildList().size() > 0) {
                    Intent intent2 = new Intent(getActivity(),
                            PhoneBookActivity.class);
                    startActivity(intent2);
                } else {
                    CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                }
                break;
            case 1014:
                windows.dismiss();
                if (baseApplication.getChildList() != null
                        && baseApplication.getChildList().size() > 0) {
                    Intent intent3 = new Intent(getActivity(),
                            GrowRecordActivity.class);
                    startActivity(intent3);
                } else {
                    CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                }
                break;
            case 1015:
                windows.dismiss();
                if (baseApplication.getChildList() != null
                        && baseApplication.getChildList().size() > 0) {
                    Intent intent4 = new Intent(getActivity(),
                            BabySignupActivity.class);
                    startActivity(intent4);
                } else {
                    CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                }
                break;
            case 1016:
                windows.dismiss();
                if (baseApplication.getChildList() != null
                        && baseApplication.getChildList().size() > 0) {
                    Intent intent5 = new Intent(getActivity(),
                            SchoolsignupActivity.class);
                    startActivity(intent5);
                } else {
                    CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                }
                break;
            case 1017:
                windows.dismiss();
                if (baseApplication.getChildList() != null
                        && baseApplication.getChildList().size() > 0) {
                    Intent intent6 = new Intent(getActivity(),
                            EvaluationTeacherListActivity.class);
                    startActivity(intent6);
                } else {
                    CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                }
                break;
            case 1018:
                windows.dismiss();
                if (baseApplication.getChildList() != null
                                && baseApplication.getChildList().size() > 0) {
                                    Intent intent7 = new Intent(getActivity(),
                                            PedagogicalPracticesActivity.class);
                                    startActivity(intent7);
                                } else {
                                        CommonTools.showShortToast(getActivity(), "未绑定儿童，暂时无法使用");
                           }
                             break;
            default:
                break;
        }
    }

    /**
     * Records that the user opened the first notice (account, notice id and type), then opens its
     * function whatever the outcome; on failure the server message is shown first.
     */
    private void destoryNotice() {
        // 网络操作后的回调方法
        LoadDatahandler loadHandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {
                clickimage();
            }

            @Override
            public void onFailure(String messageCode, String messageStr) {
                CommonTools.showShortToast(getActivity(), messageStr);
                clickimage();
            }
        };
        // 加载loadHandler
        RequestParams params = new RequestParams();
        params.add("acc_id", baseApplication.getUserid());
        params.add("notice_id", info.get(0).getId() + "");
        params.add("type", "maa");
        GenericResponseHandler responseHandler = new GenericResponseHandler(
                getActivity(), loadHandler, true);
        HttpClientUtil.asyncPost("http://www.server.example:8091/rest/appnotice/create/record", params,
                responseHandler);
    }

    /**
     * Requests the chat token for the given app number with the session and a category string from
     * resources; the token is stored before connecting so the chat button can check it.
     */
    public void getToken(String appnum){
        // 网络操作后的回调方法
        LoadDatahandler loadHandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {
                token = data.getDataContent();
                initRongIM(token);
            }

            @Override
            public void onFailure(String messageCode, String messageStr) {
                    // On failure token keeps its old value and only a toast is shown.
                    CommonTools.showShortToast(getActivity(), messageStr);
            }
        };
        // 加载loadHandler
        RequestParams params = new RequestParams();
        params.add("s_id", baseApplication.getSessionId());
        params.add("rycate", getResources().getString(R.string.rycate));
        params.add("appnum", appnum);
        GenericResponseHandler responseHandler = new GenericResponseHandler(
                getActivity(), loadHandler, false);
        HttpClientUtil.asyncPost("http://www.server.example:8091/rest/rongcloud/query/token", params, responseHandler);
    }

    /**
     * Fetches resource server roots and stores them on the application; the static download
     * prefixes then become each root followed by "/GW_RES/static/". Empty content leaves
     * everything unchanged.
     */
    public void getPublicResources() {
        // 加载loadHandler
        RequestParams params = new RequestParams();
        params.add("s_id", baseApplication.getSessionId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(
                getActivity(), new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {
                if (!StringUtils.isEmpty(data.getDataContent())) {
                    UrlInfo url = JSONArray.parseObject(data.getDataContent(), UrlInfo.class);
                    baseApplication.setVideo(url.getVideo());
                    baseApplication.setUservideo(url.getUservideo());
                    baseApplication.setImg(url.getImg());

                    // Each prefix is replaced only when its root is non-null, so a partial reply
                    // keeps the other prefix.
                    if (url.getImg() != null) {
                        UrlConstants.DOWNLOAD_IMG = url.getImg()
                                + "/GW_RES/static/";
                    }
                    if (url.getUservideo() != null) {
                        UrlConstants.DOWNLOAD_VIDEO = url.getUservideo()
                                + "/GW_RES/static/";
                    }
                }
            }

            @Override
            public void onFailure(String messageCode, String messageStr) {
                CommonTools.showShortToast(getActivity(), messageStr);
            }
        }, false);
        HttpClientUtil.asyncPost("http://www.server.example:8091/rest/pubconfig/query/rdserver", params,
                responseHandler);
    }

    /**
     * Connects the chat client with the token; all three callbacks are empty, so success or
     * failure of the connection changes nothing on this screen.
     */
    public void initRongIM(String token) {
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            @Override
            public void onSuccess(String userId) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }

            @Override
            public void onTokenIncorrect() {
            }
        });
    }
}
