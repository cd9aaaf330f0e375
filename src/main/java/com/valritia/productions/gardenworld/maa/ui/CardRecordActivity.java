/*
 * Shows one day's card-swipe attendance records for the current child, with a strip of three dates
 * (previous, selected, next) that can be stepped with the side arrows or chosen in a date picker,
 * and fetches each day's list from the server. Every fetch takes a new sequence number and posts
 * its outcome as a Message to mHandler, which drops any outcome whose number is not the latest, so
 * fast date changes never show an older day's list. The handler switches between the main list and
 * an error panel, refills recordList and tells RecordAdapter to redraw. The centre date label
 * holds the full date text and is parsed again to build each request.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.Datepicker.DateWindow;
import com.valritia.productions.gardenworld.maa.Datepicker.IPickDate;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CardRecordActivity extends BaseActivity {
    private TextView tvTitle,tvYd,tvTd,tvTod;
    private ListView recordListView;
    private LinearLayout layMain,layError,layRight,layLeft;
    private ImageView ivError;
    private RelativeLayout rlayCenter;
    private RecordAdapter recordAdapter;

    private LinearLayout.LayoutParams imgParams;

    /**
     * Shared by every updateTitle branch; each branch resets it with setTime before adding days,
     * so no offset carries over from an earlier call.
     */
    private Calendar c = Calendar.getInstance();//创建日历变量
    private SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd");//时间格式设置
    private SimpleDateFormat dateFormat02=new SimpleDateFormat("yyyy年MM月dd");//时间格式设置
    /**
     * Held in the dateFormat02 text form; currentYd and currentTod are the starting points the
     * right and left arrows pass back into updateTitle.
     */
    private String currentYd,currentTd,currentTod;//显示的前一天、当天、后一天
    private String strDate;
    /**
     * Incremented by every getHttpResponse call; mHandler compares each message's arg2 with it and
     * ignores replies to older requests.
     */
    private int requestSeq; // 最近一次请求的序号
    DateWindow datepicker;

    private DisplayImageOptions imgOptions;

    /**
     * Each map holds String values under "date" and "img" and never null, because absent fields
     * become empty strings; RecordAdapter relies on this when it calls toString.
     */
    private List<Map<String,Object>> recordList = new ArrayList<Map<String,Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_record);
        // Row image size derived from the inherited width: for a width of 720 each image is 540 by
        // 360, with a 10 pixel bottom margin.
        imgParams = new LinearLayout.LayoutParams((width * 3 /4), width / 2);
        imgParams.setMargins(0, 0, 0, 10);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        tvTitle = (TextView)findViewById(R.id.tvTitle);
        recordListView = (ListView)findViewById(R.id.recordList);
        layMain=(LinearLayout)findViewById(R.id.layMain);
        layError=(LinearLayout)findViewById(R.id.layError);
        ivError=(ImageView)findViewById(R.id.ivError);
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        tvYd=(TextView)findViewById(R.id.tvyd);
        tvTd=(TextView)findViewById(R.id.tvtd);
        tvTod=(TextView)findViewById(R.id.tvtod);
        layRight=(LinearLayout)findViewById(R.id.layRight);
        layLeft=(LinearLayout)findViewById(R.id.layLeft);
        rlayCenter=(RelativeLayout)findViewById(R.id.rlayCenter);
    }

    @Override
    protected void initView() {
        strDate = getIntent().getStringExtra("date");

        imgOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        tvTitle.setText("日考勤记录");
        // The outcome arrives as a queued Message, so handleMessage runs only after initView
        // returns, and recordAdapter is already set when case 3 calls notifyDataSetChanged.
        getHttpResponse(strDate);
        /**重新加载数据*/
        ivError.setOnClickListener(new MyOnClickListener());
        layLeft.setOnClickListener(new MyOnClickListener());
        rlayCenter.setOnClickListener(new MyOnClickListener());
        layRight.setOnClickListener(new MyOnClickListener());

        try {
            // strDate arrives as yyyy-MM-dd and is rewritten in the title pattern; flag 2 centres
            // the three-date strip on it.
            updateTitle(dateFormat02.format(dateFormat.parse(strDate)),2);
        }catch (ParseException e){
            CommonTools.showShortToast(CardRecordActivity.this,"获取时间失败");
        }

        recordAdapter = new RecordAdapter();
        recordListView.setAdapter(recordAdapter);
    }

    //更新标题时间
    public void updateTitle(String strDate,int flag)throws ParseException{
        // Flag 0 moves the strip one day back and expects the current next-day text, flag 1 moves
        // it one day forward and expects the current previous-day text, and flag 2 centres it on
        // the given date. A strDate that does not match yyyy年MM月dd throws ParseException.
        switch (flag){
            case 0:
                //三个日期依次向前移一天
                c.setTime(dateFormat02.parse(strDate));
                // From the old next day, one day back is the old centre, so the new next day
                // equals the old centre and the new centre equals the old previous day.
                c.add(Calendar.DAY_OF_MONTH, -1);
                currentTod = dateFormat02.format(c.getTime());
                // substring(5) drops the four-digit year and the 年 after it, leaving MM月dd for the
                // side labels.
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                c.add(Calendar.DAY_OF_MONTH, -1);
                currentTd = dateFormat02.format(c.getTime());
                // The centre label keeps its full text with the year, because the click handlers
                // parse tvTd with dateFormat02 to build the request date.
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                c.add(Calendar.DAY_OF_MONTH, -1);
                currentYd = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                break;
            case 1:
                /**日期更新操作*/
                //三个日期依次向后移一天
                c.setTime(dateFormat02.parse(strDate));
                // From the old previous day, one day on is the old centre, so the whole strip
                // moves forward by exactly one day.
                c.add(Calendar.DAY_OF_MONTH, 1);
                currentYd = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5,currentYd.length()));
                c.add(Calendar.DAY_OF_MONTH, +1);
                currentTd = dateFormat02.format(c.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                c.add(Calendar.DAY_OF_MONTH, +1);
                currentTod = dateFormat02.format(c.getTime());
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                break;
            case 2:
                /**日期跳转操作*/
                //当天=跳转的日期
                currentTd = strDate;
                c.setTime(dateFormat02.parse(currentTd));
                //前一天
                c.add(Calendar.DAY_OF_MONTH, -1);
                currentYd = dateFormat02.format(c.getTime());
                //后一天
                c.add(Calendar.DAY_OF_MONTH, +2);
                currentTod = dateFormat02.format(c.getTime());
                //更新显示的时间
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                break;
        }
    }

    /**
     * Callers pass the date as yyyy-MM-dd. The outcome reaches mHandler as arg1: 1 for an empty
     * list or error E-6505, 3 for records carried in obj, 2 for no network, and -1 for any other
     * failure.
     */
    public void getHttpResponse(String date){
        // Held in a final local so both callbacks tag their messages with this request's number,
        // even after later calls raise requestSeq.
        final int seq = ++requestSeq;
        layError.setVisibility(View.GONE);
        // INVISIBLE keeps the list's space in the layout while the request runs; the handler later
        // makes one of the two panels VISIBLE.
        layMain.setVisibility(View.INVISIBLE);

        if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
            RequestParams params = new RequestParams();

            params.add("s_id", baseApplication.getSessionId());
            params.add("child_id", BaseApplication.currentChild.getId());
            params.add("strdate",date);
            GenericResponseHandler responseHandler = new GenericResponseHandler(
                    this, new LoadDatahandler() {

                @Override
                public void onSuccess(PssGenericResponse data) {
                    JSONArray jsonArray = (JSONArray)data.getConcreteDataObject();
                    if (jsonArray == null || jsonArray.size() == 0) {
                        Message msg = new Message();
                        msg.arg1 = 1;
                        msg.arg2 = seq;
                        mHandler.sendMessage(msg);
                    }
                    else {
                        Message msg = new Message();
                        msg.arg1 = 3;
                        msg.arg2 = seq;
                        msg.obj = jsonArray;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(String error, String content) {
                Message msg = new Message();
                msg.arg2 = seq;
                    // Error code E-6505 is handled like an empty result, so the no-data image is
                    // shown instead of the refresh image.
                    if (error.equals("E-6505")) {
                        msg.arg1 = 1;
                    } else {
                        msg.arg1 = -1;
                    }
                mHandler.sendMessage(msg);
                }
            });

        String url = "http://www.kindergarten.example:8091/rest/attendance/queryatt_dtl";
        HttpClientUtil.asyncPost(url, params, responseHandler);
    }else {
            Message msg = new Message();
            msg.arg1 = 2;
            msg.arg2 = seq;
            mHandler.sendMessage(msg);
        }
    }

    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A reply tagged with an older number belongs to a date the user has already left, so
            // it is dropped before any view changes.
            if (msg.arg2 != requestSeq) {
                return; // 忽略旧日期的响应
            }
            switch (msg.arg1){
                case 1:// 获取数据失败，无数据
                    layMain.setVisibility(View.GONE);
                    layError.setVisibility(View.VISIBLE);
                    ivError.setBackgroundResource(R.drawable.nofind);
                    break;
                case 3:
                    layError.setVisibility(View.GONE);
                    layMain.setVisibility(View.VISIBLE);
                    // The list is replaced rather than appended to, so each reply shows only its
                    // own day's records.
                    recordList.clear();
                    JSONArray jsonArray = (JSONArray)msg.obj;
                    for (int i = 0; i < jsonArray.size(); i++) {
                        JSONObject recordObject = jsonArray.getJSONObject(i);
                        Map<String,Object> recordMap = new HashMap<String, Object>();
                        // Missing fields become empty strings so getView can call toString without
                        // a null check.
                        recordMap.put("date", recordObject.get("date") != null ? recordObject.get("date").toString() : "");
                        recordMap.put("img", recordObject.get("img") != null ? recordObject.get("img").toString() : "");
                        recordList.add(recordMap);
                    }
                    recordAdapter.notifyDataSetChanged();
                    break;
                case 2://无网络
                    layError.setVisibility(View.VISIBLE);
                    layMain.setVisibility(View.GONE);
                    ivError.setBackgroundResource(R.drawable.nowlan);
                    break;
                case -1://重新刷新
                    layMain.setVisibility(View.GONE);
                    layError.setVisibility(View.VISIBLE);
                    // The refresh image is the state the ivError click handler checks for before
                    // it retries.
                    ivError.setBackgroundResource(R.drawable.refresh);
                    break;
            }
        };
    };


    public void onBackBtn(View v) {
        AppManager.getInstance().killActivity(this);
    }



    public void onAskForOff(View v) {
        Intent intent = new Intent(CardRecordActivity.this, LeaveActivity.class);
        startActivity(intent);
    }

    //点击事件处理类
    class MyOnClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Any exception from a branch, including a ParseException while reading the centre
            // label, shows a toast and closes the activity.
            try {
                switch (v.getId()){
                    case R.id.layLeft:
                        // The left arrow passes the current next-day text, which case 0 needs as
                        // its start; the request then reads the updated centre label and converts
                        // it to yyyy-MM-dd.
                        updateTitle(currentTod, 0);
                        getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
                        break;
                    case R.id.rlayCenter:
                        datepicker = new DateWindow(CardRecordActivity.this, new IPickDate(){

                            @Override
                            public void onPickDate(int year, int month, int day){
                                try {
                                    // The picker's parts are joined without zero padding, so a day
                                    // of 5 stays 5; dateFormat02 still parses this form.
                                    updateTitle(new StringBuilder().append(year).append("年").append(month).append("月").append(day).toString(),2);
                                    String selectDate = new StringBuilder().append(year).append("-")
                                            .append(month).append("-").append(day)
                                            .toString();
                                    // Parsing and formatting with the same pattern turns unpadded
                                    // parts into padded ones, so a month of 3 and a day of 5 go
                                    // out as 03 and 05.
                                    getHttpResponse(dateFormat.format(dateFormat.parse(selectDate)).toString());
                                }catch (ParseException e){
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onCancelPickDate() {

                            }


                        });
                        datepicker.showAtLocation(findViewById(R.id.attendance02), Gravity.CENTER, 0, 0);
                        break;
                    case R.id.layRight:
                        // The right arrow passes the current previous-day text, which case 1 needs
                        // as its start.
                        updateTitle(currentYd,1);
                        getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
                        break;
                    case R.id.ivError:
                        // The shown error image is identified by comparing drawable constant
                        // states; only the refresh image, which is set after a failed request,
                        // triggers a retry.
                        if(ivError.getBackground().getCurrent().getConstantState()== getResources().getDrawable(R.drawable.refresh).getConstantState())
                        {
                            layError.setVisibility(View.INVISIBLE);//设置为不可见，占有位置
                            try {
                                // Retries the date shown in the centre label.
                                getHttpResponse(dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
                            }catch (ParseException e){
                            }

                        }
                        else if(ivError.getBackground().getCurrent().getConstantState()== getResources().getDrawable(R.drawable.nowlan).getConstantState()){
                        }
                        break;
                }
            }catch (Exception e){
                CommonTools.showShortToast(CardRecordActivity.this, "数据异常！");
                AppManager.getInstance().killActivity(CardRecordActivity.this);
            }
        }
    }

    /**
     * 获取打卡记录的list内容的适配器
     */
    private class RecordAdapter extends BaseAdapter{

        private LayoutInflater layoutInflater;
        private int resource = R.layout.list_item_record;
        @Override
        public int getCount() {
            return recordList.size();
        }

        @Override
        public Object getItem(int position) {
            return recordList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            layoutInflater = LayoutInflater.from(CardRecordActivity.this);
            if(convertView == null){

                holder = new ViewHolder();

                convertView = layoutInflater.inflate(resource,null);
                holder.timeText = (TextView)convertView.findViewById(R.id.timeText);
                holder.recordImg = (ImageView)convertView.findViewById(R.id.recordImg);

                // Every row image gets the shared imgParams size built in onCreate.
                holder.recordImg.setLayoutParams(imgParams);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder)convertView.getTag();
            }
            // Rows read straight from recordList, which mHandler refills before calling
            // notifyDataSetChanged.
            holder.timeText.setText("刷卡时间："+recordList.get(position).get("date").toString());
            // Only a non-blank image name is joined to the download prefix; a blank one passes
            // null to the loader instead of a URL.
            if (!("".equals(recordList.get(position).get("img").toString().trim()))) {
                imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + recordList.get(position).get("img").toString(), holder.recordImg, imgOptions);
            } else {
                imageLoader.displayImage(null, holder.recordImg, imgOptions);
            }
            return convertView;
        }

    }

    /**
     * Keeps a row's two views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder{
        TextView timeText;
        ImageView recordImg;
    }
}
