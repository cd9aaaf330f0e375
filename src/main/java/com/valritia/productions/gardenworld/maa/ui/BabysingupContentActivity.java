/*
 * Shows one activity's detail screen. It reads the activity's fields from the launching Intent and
 * sets the bottom button from the type and remaining-days extras. It then fills a pull-to-refresh
 * list with paged share entries fetched from the server. Each fetch's callback posts a message to
 * mHandler, which stops the list indicators, posts a visitor update and, when data came back,
 * passes it to the adapter and advances page. Sort messages, refreshes and successful returns from
 * the share screens reset page to 0 and clear the adapter before fetching again. A successful
 * return from the sign-up screen sets rightshare to "1", which unlocks sharing.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.SignupContentAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.dialog.ParentChildPopWindows;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.friendcircle.XListView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.SimpleDateFormat;

import org.androidannotations.annotations.UiThread;

/**
 * Implements the XListView listener, so a pull-down on lsMain calls onRefresh and a pull-up calls
 * onLoadMore.
 */
public class BabysingupContentActivity extends BaseActivity implements XListView.IXListViewListener{


    private XListView lsMain;
    private SignupContentAdapter adapter = null;
    private Button btnOk,btnSign;
    private ParentChildPopWindows windows;
    private String mainid;
    /**
     * Index of the next page to request: it starts at 0, rises by one only when a response carries
     * data, and goes back to 0 whenever the list is rebuilt.
     */
    private int page;
    private TextView tvTitle;
    /**
     * Sort order, sent as the "order" parameter and also given to the adapter; it starts as "0"
     * and is replaced by arg1 2 messages.
     */
    private String type;
    /**
     * Parsed from "activity_signup", falling back to 0 when that extra is missing or not a number.
     */
    private Integer signupnum;
    /**
     * Gate for onRefresh: it is true from the start and while a reset fetch is pending, and onLoad
     * sets it false after each response. A pull-down while it is true only stops the indicators,
     * so the first pull before any response arrives does not start a second request.
     */
    private boolean refustOrMore = true;
    private final int COUNT = 10;
    /**
     * Copied from Intent extras; rightshare stays null unless the "rightshare" extra is present.
     */
    private String activityTitle,activityDate, activityUrl,activityType,activityPrice,activitySummary,visitors,rightshare,payednum,signnum;

    /**
     * Parsed from "activity_daynum" and left at -1 when missing or unparseable, so any value of 0
     * or below counts as ended and blocks both sharing and sign-up.
     */
    private int activitDaynum ; //是否已经结束

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_babysignup_content);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        lsMain = (XListView) findViewById(R.id.lsMain);
        btnOk = (Button) findViewById(R.id.btnOk);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnSign = (Button) findViewById(R.id.btnSign);
    }

    @Override
    protected void initView() {
        tvTitle.setText("活动");
        btnOk.setText("晒图");
        this.type = "0";
        this.activityType = getIntent().getStringExtra("activity_type");
        this.mainid = getIntent().getStringExtra("activity_id");
        this.activityTitle = getIntent().getStringExtra("activity_title");
        this.activityDate = getIntent().getStringExtra("activity_date");
        this.activityUrl = getIntent().getStringExtra("activity_url");
        this.activityPrice = getIntent().getStringExtra("activity_price");
        this.activitySummary = getIntent().getStringExtra("summary");
        this.visitors = getIntent().getStringExtra("visitors");
        this.signnum = getIntent().getStringExtra("signupnum");
        this.payednum = getIntent().getStringExtra("payednum");
        if(getIntent().hasExtra("rightshare")){
            this.rightshare = getIntent().getStringExtra("rightshare");
        }
        activitDaynum = -1;
        try {
            activitDaynum = Integer.parseInt(getIntent().getStringExtra("activity_daynum"));
        }catch (Exception e){
        }
        try {
            this.signupnum = Integer.parseInt(getIntent().getStringExtra("activity_signup"));
        }catch (Exception e){
            this.signupnum=0;
        }

        // Types "1" and "2" get sign-up labels, type "3" gets buy or delisted labels, and any
        // other type hides the button. For example, a type of "1" with a daynum of "0" shows the
        // gray "报名结束" button.
        if(activityType.equals("1") || activityType.equals("2")){
            if(activitDaynum >0){
                btnSign.setVisibility(View.VISIBLE);
                btnSign.setBackgroundResource(R.drawable.hs_login_btn_bg);
                btnSign.setText("我要报名");
            }else{
                btnSign.setVisibility(View.VISIBLE);
                btnSign.setBackgroundResource(R.drawable.hs_login_btn_bg_gray);
                btnSign.setText("报名结束");
            }
        }else if(activityType.equals("3")){
            btnSign.setVisibility(View.VISIBLE);
            if(activitDaynum >0){
                btnSign.setBackgroundResource(R.drawable.hs_login_btn_bg);
                btnSign.setText("购买");
            }else{
                btnSign.setBackgroundResource(R.drawable.hs_login_btn_bg_gray);
                btnSign.setText("商品已下架");
            }
        }else{
            btnSign.setVisibility(View.GONE);
        }

        // The adapter receives mHandler, so it can post messages back into this activity, plus the
        // Intent values as they stand at this point.
        adapter = new SignupContentAdapter(R.layout.list_item_signupcontent,
                this, baseApplication,mHandler,activityTitle,activityDate,signupnum, activityUrl, mainid, options,type,activitySummary,visitors,signnum,payednum,this.activityType);
        lsMain.setAdapter(adapter);
        lsMain.setXListViewListener(this);
        lsMain.setPullLoadEnable(true);
        lsMain.setPullRefreshEnable(true);
        // With both flags false, image loading keeps running while the list scrolls or flings.
        lsMain.setOnScrollListener(new PauseOnScrollListener(ImageLoader
                .getInstance(), false, false));


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing needs the activity still open and rightshare equal to "1". That value
                // comes from the Intent or is set when the sign-up screen returns RESULT_OK.
                if(activitDaynum <=0){
                    CommonTools.showShortToast(BabysingupContentActivity.this,"报名结束，不能进行晒图");
                    return;
                }
                if(!StringUtils.isEmpty(rightshare) && rightshare.equals("1")){
                    // Both popup entries dismiss it and open a share screen, using request code
                    // 1000 for video and 1 for the other. A successful result from either one
                    // reloads the list from page 0 in onActivityResult.
                    windows = new ParentChildPopWindows(BabysingupContentActivity.this);
                    windows.setOnClickListener(new ParentChildPopWindows.FriendsCirclePopwindos() {
                        @Override
                        public void ClickbBtn_livevideo() {
                            windows.dismiss();
                            Intent intent = new Intent(BabysingupContentActivity.this, BabyVideoActivity.class);
                            intent.putExtra("mainid", mainid);
                            startActivityForResult(intent, 1000);
                        }

                        @Override
                        public void ClickBtn_cancel() {

                        }

                        @Override
                        public void ClickBtn_video() {
                            windows.dismiss();
                            Intent intent = new Intent(BabysingupContentActivity.this, AddSignupShareActivity.class);
                            intent.putExtra("mainid", mainid);
                            startActivityForResult(intent, 1);
                        }
                    });

                    windows.showAtLocation(BabysingupContentActivity.this.findViewById(R.id.tvTitle),
                            Gravity.BOTTOM, 0, 0);
                }else{
                    CommonTools.showShortToast(BabysingupContentActivity.this,"未参加活动，暂时不能晒图");
                }
            }
        });
        btnSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the activity has ended the button is still visible, but clicking it does
                // nothing.
                if(activitDaynum>0){
                    Intent intent = new Intent(BabysingupContentActivity.this, BabynewsignupActivity.class);
                    intent.putExtra("activity_type",activityType);
                    intent.putExtra("activity_id",mainid);
                    intent.putExtra("activity_price",activityPrice);
                    startActivityForResult(intent, 101);
                }
            }
        });

        /**获取网络数据*/
        page = 0;
        // First load: page 0 with COUNT rows.
        getHttpResponse((page + ""), (COUNT + ""));
    }

    @Override
    public void onRefresh() {
        // Reloads only when the gate is open, closing it until onLoad runs again. Otherwise it
        // just stops the indicators, so overlapping refreshes are dropped.
        if (!refustOrMore) {
            refustOrMore = true;
            refreshListViewInBackground();
        } else {
            onLoad();
        }
    }

    @UiThread
    void refreshListViewInBackground() {

        // Clearing first makes the page-0 results replace the list instead of being added below
        // the old rows.
        adapter.clear();

        page = 0;
        getHttpResponse((page + ""), (COUNT + ""));
    }

    @Override
    public void onLoadMore() {
        Log.d("ItemClick", "onloadmore");

        loadMoreInBackground();
    }

    @UiThread
    void loadMoreInBackground() {
        // page already points past the last page that returned data. After a failed or empty
        // response it is unchanged, so the same page is requested again.
        getHttpResponse((page + ""), (COUNT + ""));
    }

    /**
     * Runs after every response, success or failure, to stop both indicators and reopen the
     * refresh gate.
     */
    private void onLoad() {
        refustOrMore = false;
        lsMain.stopRefresh();
        lsMain.stopLoadMore();
        lsMain.setRefreshTime("刚刚");
    }

    /**
     * Both callbacks post a message with arg1 1. On failure obj is left null, so the handler only
     * stops the indicators and sends the visitor update.
     */
    public void getHttpResponse(String startpage, String count) {
        RequestParams params = new RequestParams();
        params.add("mainid", mainid);
        params.add("startpage", startpage);
        params.add("count", count);
        params.add("order", type);
        params.add("accid", baseApplication.getUseraccount());
        GenericResponseHandler responseHandler = new GenericResponseHandler(
                BabysingupContentActivity.this,
                new LoadDatahandler() {

                    @Override
                    public void onSuccess(PssGenericResponse data) {
                        // The result goes through mHandler so the adapter and list are only
                        // touched on the handler's thread.
                        Message msg = new Message();
                        msg.arg1 = 1;
                        msg.obj = data.getDataContent();
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(String error, String message) {
                        Message msg = new Message();
                        msg.arg1 = 1;
                        mHandler.sendMessage(msg);
                    }

                }, true);

        HttpClientUtil.asyncPost("http://www.activity-server.example:8091/rest/pubactivity/query/sharelist1",
                params, responseHandler);
    }
    /**
     * Reports a visit for mainid with the session id and ignores the reply. It is called from the
     * handler after every list response, including failures and later pages, so one screen visit
     * can send several updates.
     */
    public void addVisitors() {
        RequestParams params = new RequestParams();
        params.add("mainid", mainid);
        params.add("sid", baseApplication.getSessionId());

        GenericResponseHandler responseHandler = new GenericResponseHandler(
                BabysingupContentActivity.this,
                new LoadDatahandler() {

                    @Override
                    public void onSuccess(PssGenericResponse data) {
                    }

                    @Override
                    public void onFailure(String error, String message) {
                    }

                }, false);

        HttpClientUtil.asyncPost("http://www.activity-server.example:8091/rest/pubactivity/update/visitors",
                params, responseHandler);
    }
    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity, which is the main thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.arg1) {
                case 1:
                    onLoad();
                    addVisitors();
                    if (msg.obj != null) {
                        // obj is turned back into a string and parsed as a JSON array for the
                        // adapter. page advances only here, so a response without data does not
                        // skip a page.
                        adapter.setListViewData(JSONArray.parseArray(msg.obj.toString()), type);
                        adapter.notifyDataSetChanged();
                        page++;
                    }
                    break;
                case 2://排序
                    if (msg.obj != null) {
                        // A new order restarts the list from page 0 and closes the refresh gate
                        // until the reply arrives.
                        type = msg.obj.toString();
                        adapter.clear();
                        refustOrMore = true;
                        page = 0;
                        getHttpResponse((page + ""), (COUNT + ""));
                    }

                    break;

                default:
                    break;
            }
        }
    };

    private SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is the value of RESULT_OK, so this branch acts the same as the 1000 branch.
        if (requestCode == 1){
            if(-1 == resultCode){
                page = 0;
                adapter.clear();
                getHttpResponse((page + ""), (COUNT + ""));
            }
        }else if(requestCode == 1000){
            if(resultCode == RESULT_OK) {
                page = 0;
                adapter.clear();
                getHttpResponse((page + ""), (COUNT + ""));
            }
        }else if(requestCode == 101){
            if(resultCode == RESULT_OK) {
                // Marks the user as signed up, which lets the share button open its popup.
                rightshare = "1";
            }
        }
    }

    public void onBackBtn(View v) {
        finish();
    }
}
