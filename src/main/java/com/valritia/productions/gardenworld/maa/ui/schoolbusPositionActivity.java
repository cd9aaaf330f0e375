/*
 * Shows one school bus's live position on a 2D map. The button opens a popup list of the nursery's
 * buses, and confirming a row starts a Timer that polls that bus's GPS. Timer ticks post Messages
 * to a Handler, which calls gps() to send the async request; each success redraws a single marker.
 * The chosen bus id, name and model are saved in MySharedPreferences, so a later launch polls the
 * saved bus every 15 seconds without a new choice. The one Timer is replaced when a bus is chosen,
 * and it is cancelled on back and on destroy.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.CommonAdapter;
import com.valritia.productions.gardenworld.maa.adapter.ViewHolder;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.entity.CarInfo;
import com.valritia.productions.gardenworld.maa.entity.GpsLonInfo;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.MySharedPreferences;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//校车位置
public class schoolbusPositionActivity extends BaseActivity implements View.OnClickListener {
    private MapView mapview;
    private AMap amap;
    private TextView btnOk;
    private TextView cardname;
    private TextView cardnumber;
    private PopupWindow pop;
    private View view;
    /**
     * Holds the buses parsed from the latest list response; popup row positions index straight
     * into it, so it must stay in step with the adapter built from it.
     */
    private List<CarInfo> car;
    private ImageView image;
    private ListView listview;
    private Button no;
    private Button ok;
    private MySharedPreferences sp;
    /**
     * The single polling timer, shared by the saved-bus task and the chosen-bus task; a cancelled
     * java.util.Timer cannot schedule again, so it is replaced rather than reused.
     */
    private Timer timer;
    /**
     * The row tapped in the popup, null until a tap and set back to null by the cancel button; the
     * confirm button refuses to act while it is null.
     */
    private CarInfo carinfo = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schoolbusposition);
        mapview = (MapView) findViewById(R.id.map);
        // The MapView must get onCreate before initmap() reads its map; the lifecycle overrides
        // below forward the other callbacks in the same way.
        mapview.onCreate(savedInstanceState);
        initmap();
        amap.setMapType(AMap.MAP_TYPE_NORMAL);
        // Calls the BaseActivity hook overridden below, not a view lookup; it creates the timer
        // and handler, so it must run before anything that schedules or posts messages.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        sp = MySharedPreferences.newInstance(this);
        timer = new Timer();
        btnOk = (TextView) findViewById(R.id.btnOk);
        cardname = (TextView) findViewById(R.id.cardname);
        cardnumber = (TextView) findViewById(R.id.cardnumber);
        image = (ImageView) findViewById(R.id.image);
        btnOk.setText("校车列表");
        btnOk.setOnClickListener(this);
        initpopwindows();
        // Created on the main thread, so timer-thread ticks hop here before touching views or
        // starting requests. what 1 carries the bus-list JSON; 2 and 3 both carry a bus id to
        // locate, from a fresh selection and from the saved one respectively.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // A new list and a new adapter are built on every list response, so
                        // earlier contents are dropped entirely.
                        car = new ArrayList<CarInfo>(JSONArray.parseArray((String) msg.obj, CarInfo.class));
                        listview.setAdapter(new CommonAdapter<CarInfo>(schoolbusPositionActivity.this, car, R.layout.item_schoolbus) {
                            @Override
                            public void convert(ViewHolder holder, CarInfo t) {
                                holder.setText(R.id.car_name_, t.getName());
                                holder.setText(R.id.card_number_, t.getModel());
                            }
                        });
                        break;
                    case 2:
                        gps((String) msg.obj);
                        break;
                    case 3:
                        gps((String) msg.obj);
                        break;
                }
            }
        };
        // If any of the three saved strings equals the literal "null", nothing is scheduled and
        // the labels keep their layout text.
        if (MySharedPreferences.getStringCardId().equals("null") || MySharedPreferences.getStringCardName().equals("null") || MySharedPreferences.getStringCardNumber().equals("null")) {

        } else {
            TimerTask task2 = new TimerTask() {
                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = MySharedPreferences.getStringCardId();
                    handler.sendMessage(msg);
                }
            };
            // Delay 0 runs the first lookup at once, then repeats every 1000 * 15 = 15000 ms.
            timer.schedule(task2, 0, 1000 * 15);
            cardname.setText(MySharedPreferences.getStringCardName());
            cardnumber.setText(MySharedPreferences.getStringCardNumber());
        }

    }

    @Override
    protected void initView() {


    }

    public void onBackBtn(View v) {
        // Stops the timer thread so no further ticks are posted once the screen closes.
        timer.cancel();
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnOk:
                // The bus list is requested on every tap, including the tap that closes the popup;
                // the reply rebuilds the list whenever it arrives.
                getschoolbus();
                if (pop.isShowing()) {
                    pop.dismiss();
                } else {
                    pop.showAtLocation(findViewById(R.id.btnOk), Gravity.CENTER, 20, 20);
                }
                break;
        }
    }

    /**
     * Posts the session id and the current child's nursery id; success forwards the raw data
     * string as what 1, so parsing and adapter setup happen on the main thread in the handler.
     */
    public void getschoolbus() {
        LoadDatahandler load = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = data.getDataContent();
                handler.sendMessage(msg);
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(schoolbusPositionActivity.this, "获取校车失败请稍后重试");
            }
        };
        RequestParams params = new RequestParams();
        params.add("sid", baseApplication.getSessionId());
        params.add("ouid", BaseApplication.getCurrentChild().getNurseryId());
        GenericResponseHandler rs = new GenericResponseHandler(this, load, true);
        HttpClientUtil.asyncPost("http://server.example:8091/rest/gpsSchool/query/schoolbusall", params, rs);
    }

    private Handler handler;

    public void initpopwindows() {
        view = getLayoutInflater().inflate(R.layout.activity_schoolbusposition_dialog, null);
        listview = (ListView) view.findViewById(R.id.listview);
        ok = (Button) view.findViewById(R.id.ok);
        no = (Button) view.findViewById(R.id.no);
        // Focusable lets the list rows and buttons inside the popup take touches and focus.
        pop = new PopupWindow(view, ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT);
        pop.setOutsideTouchable(false);
        pop.setFocusable(true);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                carinfo = null;
                pop.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (carinfo == null) {
                    CommonTools.showShortToast(schoolbusPositionActivity.this, "未选中校车");
                } else {
                    cardname.setText(carinfo.getName());
                    cardnumber.setText(carinfo.getModel());
                    pop.dismiss();
                    CommonTools.showShortToast(schoolbusPositionActivity.this, "选中校车成功");
                    final String carId = carinfo.getId();
                    final TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = 2;
                            msg.obj = carId;
                            handler.sendMessage(msg);
                        }
                    };
                    // Cancels whichever polling was active (saved bus or earlier choice) before
                    // starting a new Timer, so only one bus is ever polled; this choice repeats
                    // every 1000 * 10 = 10000 ms.
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(task, 0, 1000 * 10);
                    // Persisting the choice is what lets the next launch take the 15-second
                    // saved-bus path in findViewById.
                    MySharedPreferences.setStringCardId(carinfo.getId());
                    MySharedPreferences.setStringCardName(carinfo.getName());
                    MySharedPreferences.setStringCardNumber(carinfo.getModel());


                }
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getChildCount counts only the rows currently attached to the ListView, so only
                // those are reset to white before the tapped row turns orange.
                int a = listview.getChildCount();
                for (int i = 0; i <= a - 1; i++) {
                    listview.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.white));
                }
                view.setBackgroundColor(getResources().getColor(R.color.orange));
                carinfo = car.get(position);
            }
        });


    }


    public void initmap() {
        // Fetches the map once; later calls keep the existing instance.
        if (amap == null) {
            amap = mapview.getMap();
        }
    }

    //生命周期
    @Override
    protected void onResume() {
        super.onResume();
        mapview.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapview.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapview.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        // Passing null removes every queued message and callback, so ticks already posted do not
        // reach gps() after destroy.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        mapview.onDestroy();
    }


    /**
     * Looks up one bus by id and posts the session id as s_id with busid. On success the map is
     * redrawn around the reported point; on failure only a toast appears.
     */
    public void gps(String car_id) {

        LoadDatahandler load = new LoadDatahandler() {
            @Override
            public void onSuccess(PssGenericResponse data) {
                // Clearing first removes the previous marker, so each poll leaves exactly one
                // marker on the map.
                amap.clear();
                System.out.println(data.getDataContent());
                GpsLonInfo gps = JSON.parseObject(data.getDataContent(), GpsLonInfo.class);
                // lat and lon arrive as strings and are converted with Double.parseDouble before
                // building the LatLng.
                LatLng lat = new LatLng(Double.parseDouble(gps.getLat()), Double.parseDouble(gps.getLon()));
                // changeLatLng recentres the camera on the bus and leaves the current zoom level
                // as it is.
                CameraUpdate up = CameraUpdateFactory.changeLatLng(lat);
                amap.moveCamera(up);
                MarkerOptions marker = new MarkerOptions();
                marker.position(lat);
                marker.title("校车当前位置");
                marker.icon(BitmapDescriptorFactory.defaultMarker());
                Marker mark = amap.addMarker(marker);
                mark.showInfoWindow();
                CommonTools.showShortToast(schoolbusPositionActivity.this, "定位成功");
            }

            @Override
            public void onFailure(String error, String message) {
                CommonTools.showShortToast(schoolbusPositionActivity.this, "定位失败请稍后重试");

            }
        };
        RequestParams params = new RequestParams();
        params.add("s_id", baseApplication.getSessionId());
        params.add("busid", car_id);
        GenericResponseHandler rs = new GenericResponseHandler(this, load, false);
        HttpClientUtil.asyncPost("http://server.example:8091/rest/gpsSchool/get/schoolgps/bybus", params, rs);

    }


    @Override
    public void onBackPressed() {
        timer.cancel();
        super.onBackPressed();
    }
}
