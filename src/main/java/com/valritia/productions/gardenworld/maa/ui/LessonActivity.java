/*
 * Shows one child's class schedule for a chosen day, and lets the user step one day back or
 * forward or pick a date. Three labels hold the previous, current and next day. updateTitle
 * recomputes all three from the shared Calendar and keeps the full current date in tvTd; the click
 * handlers then parse that text back into yyyy-MM-dd for bindData. bindData empties the list and
 * posts the date with session and child identifiers to the course query endpoint. On success it
 * fills lessonList, which LessonAdapter renders row by row, and a request sequence number drops
 * late success responses for an older date.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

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
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * @Description:课程表
 */
@SuppressLint("SimpleDateFormat")
public class LessonActivity extends BaseActivity {

    private ImageView imgTurnleft;
    private ImageView imgTurnright;
    private TextView tvYd;
    private TextView tvTd;
    private TextView tvTod;
    private TextView tvTitle;
    /**
     * Shared by updateTitle and the date-picker callback; each of them resets it with setTime
     * before stepping days, so no earlier value carries over.
     */
    private Calendar c = Calendar.getInstance();
    /**
     * Request format: every date sent in the "date" parameter passes through this pattern.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Display format. Because the year is four digits followed by 年, substring(5) drops both and
     * leaves MM月dd for the side labels.
     */
    private SimpleDateFormat dateFormat02 = new SimpleDateFormat("yyyy年MM月dd");
    private ListView lessonListView;// 课程表列表
    private LessonAdapter lessonAdapter;// 适配器
    /**
     * The same list instance is handed to the adapter, so changes here show only after
     * notifyDataSetChanged.
     */
    private List<Map<String, Object>> lessonList = new ArrayList<Map<String, Object>>();// 数据源
    /**
     * Incremented by every bindData call; each response handler keeps its own copy to tell whether
     * it is still the latest request.
     */
    private int requestSeq = 0;// 最新请求序号
    DateWindow datepicker = null;// 日期选择控件
    /**
     * These three hold full display-format strings; the click handlers pass one of them back to
     * updateTitle as the anchor for the next shift.
     */
    private String currentYd;
    private String currentTd;
    private String currentTod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        imgTurnleft = (ImageView) findViewById(R.id.imgTurnleft);
        imgTurnright = (ImageView) findViewById(R.id.imgTurnright);
        tvYd = (TextView) findViewById(R.id.tvyd);
        tvTd = (TextView) findViewById(R.id.tvtd);
        tvTod = (TextView) findViewById(R.id.tvtod);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        lessonListView = (ListView) findViewById(R.id.course_listview);
        // The adapter reads lessonList directly rather than a copy of it.
        lessonAdapter = new LessonAdapter(this, lessonList);
        lessonListView.setAdapter(lessonAdapter);
    }

    @Override
    protected void initView() {
        tvTitle.setText("课程安排");
        tvYd.setOnClickListener(new MyOnClickListener());
        tvTd.setOnClickListener(new MyOnClickListener());
        tvTod.setOnClickListener(new MyOnClickListener());
        imgTurnleft.setOnClickListener(new MyOnClickListener());
        imgTurnright.setOnClickListener(new MyOnClickListener());
        try {
            // Flag 2 centres the three labels on today before today's schedule is loaded.
            updateTitle(dateFormat02.format(System.currentTimeMillis()), 2);
        } catch (ParseException e) {
        }
        bindData(this.dateFormat.format(new Date()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * 功能：返回
     */
    public void onBackBtn(View v) {
        AppManager.getInstance().killActivity(this);
    }

    class MyOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // Previous-day label and left arrow shift the window back, next-day label and
                // right arrow shift it forward, and the current-day label opens the picker.
                switch (v.getId()) {
                    case R.id.tvyd:
                        // Flag 0 with the old next day shifts back one day: the new next day
                        // equals the old current day, and the new current day is one day before
                        // it. tvTd then holds the new current date in full, which is reparsed into
                        // request format.
                        updateTitle(currentTod, 0);
                        bindData(dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
                        break;
                    case R.id.tvtd:
                        // 弹出日期选择窗
                        datepicker = new DateWindow(LessonActivity.this, new IPickDate() {

                            @Override
                            public void onCancelPickDate() {
                            }

                            @Override
                            public void onPickDate(int year, int month, int day) {
                                try {
                                    // Builds a display-format string from the picked parts; the
                                    // parse in updateTitle accepts unpadded month and day, and the
                                    // reformat pads them.
                                    updateTitle(year + "年" + month + "月" + day, 2);
                                    // Re-set here because updateTitle left c one day after the
                                    // picked date.
                                    c.setTime(dateFormat.parse(year + "-" + month + "-" + day));
                                    bindData(dateFormat.format(c.getTime()));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        // The popup is centred over the view with id R.id.lesson.
                        datepicker.showAtLocation(findViewById(R.id.lesson), Gravity.CENTER, 0, 0);
                        break;
                    case R.id.tvtod:
                        // Flag 1 with the old previous day shifts forward: the new previous day
                        // equals the old current day, and the new current day is one day later.
                        updateTitle(currentYd, 1);
                        bindData(dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
                        break;
                    case R.id.imgTurnleft:
                        updateTitle(currentTod, 0);
                        bindData(dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
                        break;
                    case R.id.imgTurnright:
                        updateTitle(currentYd, 1);
                        bindData(dateFormat.format(dateFormat02.parse(tvTd.getText().toString())));
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any exception here, including a label that fails to parse, shows a toast and
                // closes the screen.
                e.printStackTrace();
                CommonTools.showShortToast(LessonActivity.this, "数据异常！");
                AppManager.getInstance().killActivity(LessonActivity.this);
            }

        }
    }

    /**
     * Rewrites the three date labels and fields. Flag 0 steps back from date by one, two and three
     * days into next, current and previous. Flag 1 steps forward by one, two and three days into
     * previous, current and next. Flag 2 makes date the current day with its neighbours on either
     * side. Any other flag changes nothing.
     */
    public void updateTitle(String date, int flag) throws ParseException {
        switch (flag) {
            case 0:
                c.setTime(dateFormat02.parse(date));
                c.add(Calendar.DATE, -1);
                currentTod = dateFormat02.format(c.getTime());
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                c.add(Calendar.DATE, -1);
                currentTd = dateFormat02.format(c.getTime());
                // substring(0, length) is the whole string, so the centre label keeps the year
                // that the click handlers need when they reparse it.
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                c.add(Calendar.DATE, -1);
                currentYd = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                break;
            case 1:
                c.setTime(dateFormat02.parse(date));
                c.add(Calendar.DATE, 1);
                currentYd = dateFormat02.format(c.getTime());
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                c.add(Calendar.DATE, 1);
                currentTd = dateFormat02.format(c.getTime());
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                c.add(Calendar.DATE, 1);
                currentTod = dateFormat02.format(c.getTime());
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                break;
            case 2:
                //当次日期
                currentTd = date;
                c.setTime(dateFormat02.parse(currentTd));
                currentTd = dateFormat02.format(c.getTime());
                c.add(Calendar.DATE, -1);
                currentYd = dateFormat02.format(c.getTime());
                // Adds two because c sits on the previous day at this point.
                c.add(Calendar.DATE, 2);
                currentTod = dateFormat02.format(c.getTime());
                //展示
                tvYd.setText(currentYd.substring(5, currentYd.length()));
                tvTd.setText(currentTd.substring(0, currentTd.length()));
                tvTod.setText(currentTod.substring(5, currentTod.length()));
                break;
            default:
                break;
        }

    }


    /**
     * 功能：展示获取的数据
     */
    public void bindData(String datestr) {
        // Cleared before the request so the previous day's rows are not shown while the new day
        // loads.
        lessonList.clear();
        lessonAdapter.notifyDataSetChanged();
        final int seq = ++requestSeq;
        LoadDatahandler datahandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse data) {
                // A newer bindData call has run since this request was sent, so this result is
                // discarded.
                if (seq != requestSeq) {
                    return;
                }
                // A null payload leaves the list empty, as it was cleared before the request.
                if (data.getConcreteDataObject() != null) {
                    List<Map<String, Object>> jsonarray = (List<Map<String, Object>>) data
                            .getConcreteDataObject();
                    lessonList.addAll(jsonarray);
                    lessonAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String errMsg, String exceptionMsg) {
                // No rows are restored on failure; the list stays empty from the clear at the
                // start of bindData.
                CommonTools.showShortToast(LessonActivity.this, "没有查询到这一天排课信息");
                lessonAdapter.notifyDataSetChanged();
            }
        };
        String date = "";
        // A null date falls back to today's date in request format.
        if (datestr != null) {
            date = datestr;
        } else {
            // 当前系统时间
            date = dateFormat.format(new Date());
        }
        // 访问后台获取数据
        RequestParams params = new RequestParams();
        // The session id and the current child's id, class and nursery ids go with every query.
        params.add("s_id", baseApplication.getSessionId());
        params.add("child_id", BaseApplication.currentChild.getId());
        params.add("date", date);
        params.add("gc_id", BaseApplication.currentChild.getGcId());
        params.add("ou_id", BaseApplication.currentChild.getNurseryId());
        GenericResponseHandler respHandler = new GenericResponseHandler(this,
                datahandler);
        // The post is asynchronous; datahandler runs later, after other clicks may already have
        // sent newer requests.
        HttpClientUtil.asyncPost(
                "http://api.example:8091/rest/query/course/byday/child", params,
                respHandler);
    }

    /**
     * 功能：课程表
     */
    public class LessonAdapter extends BaseAdapter {
        private Context context;// 运行上下文
        private List<Map<String, Object>> appList;// 数据源
        private LayoutInflater layoutInflater;
        /**
         * Row layout inflated only when the list has no recycled view to reuse.
         */
        private int resource = R.layout.activity_list_lessonitem;

        // 实例化一个适配器
        public LessonAdapter(Context context, List<Map<String, Object>> appList) {
            this.context = context;
            this.appList = appList;
        }

        public int getCount() {

            return appList.size();
        }

        public Object getItem(int position) {

            return 0;
        }

        public long getItemId(int position) {

            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // This fresh holder is replaced by the stored tag when a recycled view arrives.
            ViewHolder holder = new ViewHolder();
            layoutInflater = LayoutInflater.from(context);
            // New rows are inflated and their child views cached in the holder; recycled rows
            // reuse the cached views.
            if (convertView == null) {
                convertView = layoutInflater.inflate(resource, null);
                holder.image = (ImageView) convertView.findViewById(R.id.list_image);
                holder.timeview = (TextView) convertView.findViewById(R.id.list_time);
                holder.course = (TextView) convertView.findViewById(R.id.list_course);
                holder.btnAMPM = (Button) convertView.findViewById(R.id.btnAMPM);
                holder.note = (TextView) convertView.findViewById(R.id.list_note);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Stays -1 when the row has no "tag" key. Only 0 (morning) and 1 (afternoon) set the
            // button's text and background.
            int amPm = -1;
            if (appList.get(position).containsKey("tag")) {
                amPm = Integer.parseInt(appList.get(position).get("tag").toString());
            }
            if (amPm == 0) {
                holder.btnAMPM.setText("上午");
                holder.btnAMPM.setBackgroundResource(R.drawable.hs_login_btn_bg);
            } else if (amPm == 1) {
                holder.btnAMPM.setText("下午");
                holder.btnAMPM.setBackgroundResource(R.drawable.hs_canle_btn_bg);
            }
            // 图标
            String img = "";
            if (appList.get(position).containsKey("img")) {
                img = appList.get(position).get("img").toString();
            }
            // The image URL is the DOWNLOAD_IMG prefix plus the row's "img" value; with no "img"
            // key only the prefix is used.
            imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + img,
                    holder.image, options);
            String time = "";
            if (appList.get(position).containsKey("orderno")) {
                time = appList.get(position).get("orderno").toString();
            }
            // "orderno" is shown as the lesson's period number, e.g. orderno 3 shows 第3节.
            holder.timeview.setText("授课时间：第" + time + "节");
            holder.course.setText(appList.get(position).get("name").toString());
            String note = "";
            if (appList.get(position).containsKey("note")) {
                note = appList.get(position).get("note").toString();
            }
            holder.note.setText("备注：" + note);
            return convertView;
        }
    }

    /**
     * Holds a row's child views and is stored as that row's tag, so recycled rows skip
     * findViewById.
     */
    public static class ViewHolder {
        ImageView image;
        TextView timeview;
        TextView course;
        TextView note;
        Button btnAMPM;
    }

}
