/*
 * Shows a three-day weather forecast and several lifestyle indexes for one saved city. On start it
 * fills the date labels, then reads the saved city name and code from shared preferences, and if
 * either is missing it asks the backend for the city first. Two asynchronous requests then run:
 * the backend forecast, kept in weatherdatas, and an index query to Baidu's weather API by city
 * name. Each callback posts a Message to handler, keyed by arg1 (1 forecast, 4 indexes, 5 city
 * lookup), and handler updates the views. The three day tabs switch the headline between forecast
 * days only after weatherdatas is set.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.BasePagerAdapter;
import com.valritia.productions.gardenworld.maa.adapter.VerticalAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.WeatherLoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.WeatherResponseHandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.SmartWeatherApiConfig;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.utils.SharedPreferencesUtil;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.viewpager.VerticalViewPager;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One screen inside a horizontal ViewPager whose single page holds a vertical pager: the forecast
 * page on top and the index page below it.
 */
@SuppressLint("SimpleDateFormat")
public class WeatherActivity extends BaseActivity {
    /**
     * Which forecast day the headline shows, so that clicking the tab that is already selected
     * does nothing.
     */
    private enum DAY_STATUS {TODAY, TOMORROW, AFTERTOMO}

    TextView cityView;
    TextView todayView;
    TextView tomorrowView;
    TextView afterTomorrowView;
    TextView curTmperatView;
    TextView sportIndexView;
    TextView clodIndexView;

    TextView curMMddView;
    TextView minmaxView;
    TextView weatherTitleView;
    TextView aqiTextView;
    TextView aqiValueView;
    TextView indexContentView;

    TextView windDirecView;

    TextView windPowerView;

    TextView dressIndexView;
    ImageView wheatherPicView;
    LinearLayout todayLayout;
    LinearLayout tomorrowLayout;
    LinearLayout aftertomoLayout;

    /**
     * The pattern yyyyMMddHHmm fixes the substring positions used below: 4 to 6 is the month, 6 to
     * 8 the day and 8 to 10 the hour, so "202403051930" gives "03", "05" and "19".
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmm");
    private Calendar c = Calendar.getInstance();
    /**
     * Stays null until getWeather gets a parseable reply; the day tab listener ignores clicks
     * while it is null.
     */
    private JSONObject weatherdatas = null;
    private DAY_STATUS curDay = DAY_STATUS.TODAY;// 当前选中日期天气状态
    private SharedPreferencesUtil sharedPreferencesUtil;
    /**
     * City name: shown in the title and sent as the location of the index query.
     */
    String city;
    String zone;
    /**
     * City code: sent to the backend as the "city" parameter of the forecast request.
     */
    private String areaid = "";
    String datestr;
    private View.OnClickListener selectDateListener;

    // 定义存放视图的List
    private List<View> pageViews;
    private List<View> verticalViews;
    // 定义适配器
    private VerticalAdapter vAdapter;
    BasePagerAdapter baseAdapter;
    // 定义存放视图的容器
    private VerticalViewPager verticalPager;
    private ViewPager basePager;
    /**
     * True while a getCity request is pending; refresh clicks then only show a toast, and handler
     * case 5 clears it.
     */
    private boolean isLocation = false;
    private TextView tvFresh;
    View WeatherView;
    View weatherIndexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // findViewById must run before initData and initView, because both write to views that it
        // looks up and stores in fields.
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_weather_main);
        sharedPreferencesUtil = new SharedPreferencesUtil(this);
        findViewById();
        initData();
        initView();
    }


    /**
     * The pager pages are inflated with no parent, so their views are found on the inflated View
     * objects, while the title, the refresh button and the outer pager come from the activity's
     * own layout.
     */
    @SuppressLint("InflateParams")
    @Override
    protected void findViewById() {
        // 定义一个布局并设置参数
        LayoutInflater inflater = getLayoutInflater();
        pageViews = new ArrayList<>();
        verticalViews = new ArrayList<>();
        WeatherView = inflater.inflate(R.layout.activity_weather, null);
        verticalViews.add(WeatherView);
        weatherIndexView = inflater.inflate(R.layout.activity_weather_index, null);
        verticalViews.add(weatherIndexView);
        // 讲控件添加进vp
        View view1 = inflater.inflate(R.layout.pager_weather_verticalpager, null);
        pageViews.add(view1);
        // 实例化主界面
        verticalPager = (VerticalViewPager) view1.findViewById(R.id.pager1);
        basePager = (ViewPager) findViewById(R.id.basePager);
        vAdapter = new VerticalAdapter(verticalViews);
        verticalPager.setAdapter(vAdapter);
        baseAdapter = new BasePagerAdapter(pageViews);
        basePager.setAdapter(baseAdapter);
        wheatherPicView = (ImageView) WeatherView.findViewById(R.id.weather_pic);
        cityView = (TextView) findViewById(R.id.tvTitle);
        weatherTitleView = (TextView) WeatherView.findViewById(R.id.weather_title);
        curTmperatView = (TextView) WeatherView.findViewById(R.id.wheather_tpera_value);
        curMMddView = (TextView) WeatherView.findViewById(R.id.wheather_date);
        minmaxView = (TextView) WeatherView.findViewById(R.id.wheather_min_max);
        aqiTextView = (TextView) WeatherView.findViewById(R.id.wheather_aqi_text);
        aqiValueView = (TextView) WeatherView.findViewById(R.id.wheather_aqi_value);
        dressIndexView = (TextView) WeatherView.findViewById(R.id.wheather_tpreture_text);
        indexContentView = (TextView) WeatherView.findViewById(R.id.wheather_tpreture_content);
        todayView = (TextView) WeatherView.findViewById(R.id.wheather_today);
        tomorrowView = (TextView) WeatherView.findViewById(R.id.wheather_tomorrow);
        afterTomorrowView = (TextView) WeatherView.findViewById(R.id.wheather_aftertomorrow);
        sportIndexView = (TextView) weatherIndexView.findViewById(R.id.sport_index);
        clodIndexView = (TextView) weatherIndexView.findViewById(R.id.gm_index);
        windDirecView = (TextView) WeatherView.findViewById(R.id.wind_direction);
        windPowerView = (TextView) WeatherView.findViewById(R.id.wind_power);
        todayLayout = (LinearLayout) WeatherView.findViewById(R.id.todayLinearLayout);
        tomorrowLayout = (LinearLayout) WeatherView.findViewById(R.id.tomorrowLinerLayout);
        aftertomoLayout = (LinearLayout) WeatherView.findViewById(R.id.afterLinerLayout);
        // Date and min/max are hidden and never filled anywhere in this class.
        minmaxView.setVisibility(View.INVISIBLE);
        curMMddView.setVisibility(View.INVISIBLE);
        selectDateListener = new View.OnClickListener() {
            public void onClick(View v) {
                // Forecast fields are only readable after getWeather has stored a reply, so
                // earlier clicks are dropped.
                if (weatherdatas == null)
                    return;
                switch (v.getId()) {
                    case R.id.todayLinearLayout:
                        // Each branch sets the highlight on one tab and clears it on the other
                        // two, then records the new selection in curDay.
                        if (curDay != DAY_STATUS.TODAY) {

                            todayLayout.setBackgroundResource(R.drawable.weather_date);
                            tomorrowLayout.setBackgroundResource(0);
                            aftertomoLayout.setBackgroundResource(0);
                            // 判断现在是白天还是夜晚
                            int isday = judgeDate(dateFormat.format(new Date()));
                            if (isday == 1) {
                                curTmperatView.setText(weatherdatas.getJSONObject("todayweather").getString("fc"));
                                String fa = weatherdatas.getJSONObject("todayweather").getString("fa");
                                // The drawable name is "a" plus the weather code, so a code "01"
                                // would look up a drawable named a01; getIdentifier returns 0 when
                                // no drawable has that name.
                                int resourceId = getResources().getIdentifier("a" + fa, "drawable", getPackageName());
                                weatherTitleView.setText(SmartWeatherApiConfig.WEATHER_CONSTANS.get(fa));
                                wheatherPicView.setImageResource(resourceId);
                            } else {
                                curTmperatView.setText(weatherdatas.getJSONObject("todayweather").getString("fd"));
                                String fb = weatherdatas.getJSONObject("todayweather").getString("fb");
                                int resourceId = getResources().getIdentifier("a" + fb, "drawable", getPackageName());
                                weatherTitleView.setText(SmartWeatherApiConfig.WEATHER_CONSTANS.get(fb));
                                wheatherPicView.setImageResource(resourceId);
                            }
                            curDay = DAY_STATUS.TODAY;
                        }
                        break;
                    case R.id.tomorrowLinerLayout:
                        if (curDay != DAY_STATUS.TOMORROW) {

                            todayLayout.setBackgroundResource(0);
                            tomorrowLayout.setBackgroundResource(R.drawable.weather_date);
                            aftertomoLayout.setBackgroundResource(0);
                            // Tomorrow and the day after always use the daytime fields "fc" and
                            // "fa", whatever the current hour.
                            curTmperatView.setText(weatherdatas.getJSONObject("tomorrowweather").getString("fc"));
                            String fa = weatherdatas.getJSONObject("tomorrowweather").getString("fa");
                            int resourceId = getResources().getIdentifier("a" + fa, "drawable", getPackageName());
                            wheatherPicView.setImageResource(resourceId);
                            weatherTitleView.setText(SmartWeatherApiConfig.WEATHER_CONSTANS.get(fa));
                            curDay = DAY_STATUS.TOMORROW;
                        }
                        break;
                    case R.id.afterLinerLayout:
                        if (curDay != DAY_STATUS.AFTERTOMO) {

                            todayLayout.setBackgroundResource(0);
                            tomorrowLayout.setBackgroundResource(0);
                            aftertomoLayout.setBackgroundResource(R.drawable.weather_date);
                            curTmperatView.setText(weatherdatas.getJSONObject("aftertomorrowweather").getString("fc"));
                            String fa = weatherdatas.getJSONObject("aftertomorrowweather").getString("fa");
                            int resourceId = getResources().getIdentifier("a" + fa, "drawable", getPackageName());
                            wheatherPicView.setImageResource(resourceId);
                            weatherTitleView.setText(SmartWeatherApiConfig.WEATHER_CONSTANS.get(fa));
                            curDay = DAY_STATUS.AFTERTOMO;
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        todayLayout.setOnClickListener(selectDateListener);
        tomorrowLayout.setOnClickListener(selectDateListener);
        aftertomoLayout.setOnClickListener(selectDateListener);
        tvFresh = (TextView) findViewById(R.id.tvFresh);
    }

    @Override
    protected void initView() {
        // Without a network this returns early, so the refresh listener is never set and nothing
        // is loaded until the screen is opened again.
        if (!NetworkUtils.isNetworkAvailable(BaseApplication.getInstance())) {
            CommonTools.showShortToast(BaseApplication.getInstance(), "未打开网络链接");
            return;
        }
        // 点击刷新
        tvFresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isLocation)
                    CommonTools.showShortToast(WeatherActivity.this, "正在定位...请耐心等待！");
                else
                    getCity();
            }
        });
        // 获取上次定位city
        areaid = sharedPreferencesUtil.getValue("citycode", "");
        city = sharedPreferencesUtil.getValue("city", "");
        // A saved city is used only when both name and code are non-empty; otherwise the city is
        // fetched first and handler case 5 then starts both weather requests.
        if (StringUtils.isEmpty(areaid) || StringUtils.isEmpty(city)) {
            getCity();
            return;
        }

        cityView.setText(city);
        // Forecast and indexes are requested independently, and each reply is applied by handler
        // whenever it arrives.
        getWeather(areaid);// 获取采集的数据
        getIndex();
    }

    private void initData() {
        // Only the current date is read here; no network data is needed.
        String strDate = dateFormat.format(new Date());
        String month = strDate.substring(4, 6);
        String day = strDate.substring(6, 8);
        int dayint = -1;
        try {
            dayint = Integer.parseInt(day);
        } catch (Exception e) {

        }
        // Month and day both come from the formatted string, so they stay zero-padded, as in
        // "03.05".
        todayView.setText(month + "." + day);
        // The next two labels show the month and day of the following two calendar dates. A day
        // of "05" gives "6" and "7".
        Calendar next = Calendar.getInstance();
        // Adding days through Calendar handles month ends: on 31 January the next label reads
        // "02.1", because the month is taken from the advanced date.
        next.add(Calendar.DAY_OF_MONTH, 1);
        tomorrowView.setText(dateFormat.format(next.getTime()).substring(4, 6) + "." + next.get(Calendar.DAY_OF_MONTH));
        next.add(Calendar.DAY_OF_MONTH, 1);
        afterTomorrowView.setText(dateFormat.format(next.getTime()).substring(4, 6) + "." + next.get(Calendar.DAY_OF_MONTH));
    }


    // 获取城市
    private void getCity() {
        // There is no location device: the city is the one the server gives for the user's nursery
        // (asked without a city), posted as "name,code" in message 5, which closes the dialog and
        // clears the flag. A failure posts message 5 with no obj.
        showProgressDialog();
        isLocation = true;
        LoadDatahandler datahandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse respData) {
                // A reply that parses to null still posts message 5, with a null obj, which
                // handler reports as a lookup failure.
                JSONObject row = JSONObject.parseObject(respData.getDataContent());
                Message msg = new Message();
                msg.arg1 = 5;
                // The server's "name" field is the city name and its "city" field is the city
                // code; handler case 5 splits them at the comma.
                msg.obj = row == null ? null : row.getString("name") + "," + row.getString("city");
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {
                Message msg = new Message();
                msg.arg1 = 5;
                handler.sendMessage(msg);
            }
        };
        RequestParams params = new RequestParams();
        params.add("s_id", baseApplication.getSessionId());
        HttpClientUtil.asyncPost("http://www.backend-service.example:8091/rest/get/weather/city", params,
                new GenericResponseHandler(this, datahandler, false));
    }

    // 根据城市获取天气信息
    private void getWeather(final String areaid) {
        // Nothing is posted when the reply has no content, does not parse, or fails, so
        // weatherdatas keeps any earlier forecast.
        LoadDatahandler datahandler = new LoadDatahandler() {

            @Override
            public void onSuccess(PssGenericResponse respData) {
                if (respData.getDataContent() != null) {
                    JSONObject parsed = JSONObject.parseObject(respData.getDataContent());
                    if (parsed == null)
                        return;
                    // Assigned before the message is sent, so handler case 1 reads the new
                    // forecast.
                    weatherdatas = parsed;
                    Message msg = new Message();
                    msg.arg1 = 1;
                    handler.sendMessage(msg);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {

            }
        };
        RequestParams params = new RequestParams();
        params.add("s_id", baseApplication.getSessionId());
        // The same endpoint as getCity, but with a city code, which asks for that city's forecast
        // instead.
        params.add("city", areaid);
        GenericResponseHandler responseHandler = new GenericResponseHandler(this, datahandler, true);
        HttpClientUtil.asyncPost("http://www.backend-service.example:8091/rest/get/weather/city", params, responseHandler);
    }

    /**
     * A Handler built with no Looper uses the Looper of the thread that creates it, here the
     * thread that constructs the activity, so every view update in handleMessage runs there.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages are told apart by arg1, not by what; obj carries the payload for cases 4
            // and 5.
            switch (msg.arg1) {
                case 1:// 解析返回的天气信息

                    // A new forecast always resets the selection to today, whatever tab was chosen
                    // before.
                    todayLayout.setBackgroundResource(R.drawable.weather_date);
                    tomorrowLayout.setBackgroundResource(0);
                    aftertomoLayout.setBackgroundResource(0);
                    // 判断现在是白天还是夜晚
                    int isday = judgeDate(dateFormat.format(new Date()));
                    if (isday == 1) {
                        curTmperatView.setText(weatherdatas.getJSONObject("todayweather").getString("fc"));
                        String fa = weatherdatas.getJSONObject("todayweather").getString("fa");
                        int resourceId = getResources().getIdentifier("a" + fa, "drawable", getPackageName());
                        weatherTitleView.setText(SmartWeatherApiConfig.WEATHER_CONSTANS.get(fa));
                        wheatherPicView.setImageResource(resourceId);
                    } else {
                        curTmperatView.setText(weatherdatas.getJSONObject("todayweather").getString("fd"));
                        String fb = weatherdatas.getJSONObject("todayweather").getString("fb");
                        int resourceId = getResources().getIdentifier("a" + fb, "drawable", getPackageName());
                        weatherTitleView.setText(SmartWeatherApiConfig.WEATHER_CONSTANS.get(fb));
                        wheatherPicView.setImageResource(resourceId);
                    }
                    curDay = DAY_STATUS.TODAY;
                    break;
                case 4:
                    // The map built in getIndex, holding "aqi", "aqileavel", "cyindex", "cydes",
                    // "gmindex" and "ydindex" when the reply had them.
                    Map<String, Object> data = (Map<String, Object>) msg.obj;
                    String pm25 = CommonTools.getStringByMap(data, "aqi");
                    // Both air-quality views are left unchanged when no pm25 value was parsed.
                    if (!StringUtils.isEmpty(pm25)) {
                        aqiTextView.setText(CommonTools.getStringByMap(data, "aqileavel"));
                        aqiValueView.setText(pm25);
                    }
                    sportIndexView.setText(CommonTools.getStringByMap(data, "ydindex"));
                    clodIndexView.setText(CommonTools.getStringByMap(data, "gmindex"));
                    dressIndexView.setText(CommonTools.getStringByMap(data, "cyindex"));
                    indexContentView.setText("    " + CommonTools.getStringByMap(data, "cydes"));
                    break;

                case 5:
                    // 解析地理位置
                    dismissProgressDialog();
                    isLocation = false;
                    // A null obj comes from a failed or empty getCity reply.
                    if (msg.obj == null) {
                        CommonTools.showShortToast(WeatherActivity.this, "定位失败，请重新定位!");
                    } else
                        try {
                            // The part before the comma is the name and the part after is the
                            // code. With no comma, the name is saved first and then indexing [1]
                            // throws, which the catch turns into a toast.
                            sharedPreferencesUtil.setValue("city", msg.obj.toString().split(",")[0]);
                            sharedPreferencesUtil.setValue("citycode", msg.obj.toString().split(",")[1]);
                            // The fields are re-read from preferences, so they match what was just
                            // stored.
                            areaid = sharedPreferencesUtil.getValue("citycode", "");
                            city = sharedPreferencesUtil.getValue("city", "");
                            cityView.setText(city);
                            getWeather(areaid);
                            getIndex();// 获取采集的数据
                        } catch (Exception e) {
                            CommonTools.showShortToast(WeatherActivity.this, "解析地理位置失败，请重新定位！");
                            return;
                        }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Queries the index API by city name, reduces its reply to a flat map of display strings,
     * stores the map in the application's shared weather map and posts it as message 4.
     */
    private void getIndex() {
        WeatherLoadDatahandler datahandler = new WeatherLoadDatahandler() {

            @Override
            public void onSuccess(Map<String, Object> response) {
                // Only a non-empty reply whose "error" field is the string "0" is used; anything
                // else posts nothing.
                if (!response.isEmpty() && CommonTools.getStringByMap(response, "error").equals("0")) {
                    Map<String, Object> indexmap = new HashMap<String, Object>();
                    // Only the first entry of "results" is read; an empty array still posts an
                    // empty map.
                    JSONArray jsonmap = (JSONArray) response.get("results");
                    if (jsonmap.size() > 0) {
                        @SuppressWarnings("unchecked")
                        Map<String, Object> map1 = (Map<String, Object>) jsonmap.get(0);
                        // A pm25 that is not an integer string leaves out "aqi" and "aqileavel".
                        int pm25 = Integer.MAX_VALUE;
                        try {
                            pm25 = Integer.parseInt(map1.get("pm25").toString());
                            indexmap.put("aqi", pm25 + "");
                        } catch (NumberFormatException e) {
                        }
                        // The level is the value of the first AQI entry, in that map's iteration
                        // order, whose key is at least pm25. With thresholds 50 and 100 iterated
                        // in that order, a pm25 of 73 would take the 100 entry.
                        Iterator<Map.Entry<Integer, String>> iter = SmartWeatherApiConfig.AQI.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry<Integer, String> entry = iter.next();
                            int aqi = entry.getKey();
                            if (pm25 <= aqi) {
                                indexmap.put("aqileavel", entry.getValue().toString());
                                break;
                            }
                        }
                        // Entries 0, 3 and 4 of the "index" array are read by position: entry 0
                        // gives the clothing index text and its description, entry 3 the cold
                        // index and entry 4 the sport index, so a non-empty array must have at
                        // least five entries.
                        if (map1.containsKey("index")) {
                            JSONArray jsonmap2 = (JSONArray) map1.get("index");
                            if (jsonmap2.size() > 0) {
                                @SuppressWarnings("unchecked")
                                Map<String, String> tempMap = (Map<String, String>) jsonmap2.get(0);
                                indexmap.put("cyindex", tempMap.get("zs"));
                                indexmap.put("cydes", tempMap.get("des"));

                                tempMap = (Map<String, String>) jsonmap2.get(3);
                                indexmap.put("gmindex", tempMap.get("zs"));

                                tempMap = (Map<String, String>) jsonmap2.get(4);
                                indexmap.put("ydindex", tempMap.get("zs"));
                            }
                        }

                    }
                    // The map is also kept under "weatherIndex" in the application's shared
                    // weather map, so it is reachable outside this screen.
                    baseApplication.getObserWeather().put("weatherIndex", indexmap);
                    Message message = new Message();
                    message.obj = indexmap;
                    message.arg1 = 4;
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(String errorCode, String errorMsg) {

            }
        };
        // The location parameter is the city name, not the code used by the backend.
        String url = "http://api.map.baidu.com/telematics/v3/weather?location=" + city
                + "&output=json&ak=YOUR_BAIDU_AK";
        WeatherResponseHandler responseHandler = new WeatherResponseHandler(datahandler);
        HttpClientUtil.asyncGet(url, null, responseHandler);
    }

    // 判断昼夜
    private int judgeDate(String datestr) {
        // Returns 1 for day and 0 for night by looking up the two-digit hour in a space-separated
        // list, so 06:00 through 18:59 count as day. For example, 18:45 gives "18", which is
        // found, so it is day; 19:00 gives "19", which is not, so it is night.
        int isDay = 1;
        String day = "06 07 08 09 10 11 12 13 14 15 16 17 18";
        String hourse = datestr.substring(8, 10);
        if (!day.contains(hourse)) {
            isDay = 0;
        }
        return isDay;
    }

    /**
     * Public with a single View parameter, the signature an android:onClick layout attribute
     * needs; it hands this activity to AppManager's killActivity.
     */
    public void onBackBtn(View v) {
        AppManager.getInstance().killActivity(this);
    }
}
