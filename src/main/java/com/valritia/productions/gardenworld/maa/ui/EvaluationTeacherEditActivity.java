/*
 * Lets the user rate evaluation items for the teachers chosen on the previous screen, then saves
 * the ratings. initView reads the chosen teacher ids from the launching intent and calls
 * getHttpResponse. getHttpResponse posts those ids with the current child's ids, and its
 * asynchronous callback hands the outcome to mHandler as a message whose arg1 selects the case;
 * case 3 fills listData and refreshes the list. Each RatingBar change writes into evaluationMap,
 * keyed by evaluateid. Pressing OK fills in every unrated item from its loaded level and sends
 * everything through saveHttpResponse.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.Base64Util;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class EvaluationTeacherEditActivity extends BaseActivity {

    private TextView tvTitle;
    /**
     * One map per evaluation item, with string values under level, evaluatename and evaluateid. It
     * is filled only by case 3 of mHandler and is read by the adapter and the OK handler.
     */
    private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    private ListView listViewEvaluation;
    private Button btnOk;
    /**
     * Replaced in initView by the intent extra. Each id is sent as a repeated empid parameter by
     * both requests.
     */
    private ArrayList<String> teacherIdChooseList = new ArrayList<String>();
    /**
     * Ratings the user has changed, as evaluateid to whole-star level. A non-empty map is the
     * condition for saving, and on OK it is topped up with the loaded level of every item the user
     * did not touch.
     */
    private HashMap<String,Integer> evaluationMap = new HashMap<String,Integer>();
    private ListviewAdapter adapter;

    /**
     * Runs on the main thread and dispatches on msg.arg1: -1 request error, 1 no data, 2 no
     * network, 3 data to show. Cases -1 and 1 close the screen, while the no-network case only
     * shows a toast and leaves the screen open.
     */
    private Handler mHandler = new Handler() {
        // 定义消息处理器
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case -1:
                    // 加载失败
                    CommonTools.showShortToast(EvaluationTeacherEditActivity.this,"请求错误，请重试");
                    finish();
                    break;
                case 1:
                    // 没有数据
                    CommonTools.showShortToast(EvaluationTeacherEditActivity.this,"无返回数据");
                    finish();
                    break;
                case 2:
                    // 网络不可用
                    CommonTools.showShortToast(EvaluationTeacherEditActivity.this,"网络不可用，请检查网络");
                    break;
                case 3: {
                    // 得到数据，加载到View
                    JSONObject child = (JSONObject) msg.obj;
                    // A response whose false field is the string 1 means the chosen teachers have
                    // differing evaluations. The screen then asks for a single choice and closes
                    // instead of showing a list.
                    if(child.get("false")!=null&&"1".equals(child.get("false").toString())) {
                        CommonTools.showShortToast(EvaluationTeacherEditActivity.this,"多选老师评价情况不同，请单选");
                        finish();
                    }else {
                        // Otherwise the items come from the all array. Each field is stored as a
                        // string, and the adapter and the OK handler parse level back into a
                        // number when they need it.
                        JSONArray jsonArray = (JSONArray)child.get("all");
                        if(jsonArray.size()>0) {
                            for (int i = 0; i < jsonArray.size(); i++) {
                                JSONObject infoOneObj = (JSONObject) jsonArray
                                        .get(i);
                                HashMap<String, Object> map = new HashMap<String, Object>();
                                map.put("level",infoOneObj.get("level").toString());
                                map.put("evaluatename",infoOneObj.get("evaluatename").toString());
                                map.put("evaluateid",infoOneObj.get("evaluateid").toString());
                                listData.add(map);
                            }
                            adapter.notifyDataSetChanged();
                        }else {
                            CommonTools.showShortToast(EvaluationTeacherEditActivity.this,"无返回数据");
                            finish();
                        }

                    }
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation_teacher_edit);
        imageLoader = getImageLoader();

        // The views must be looked up first, because initView uses tvTitle, listViewEvaluation and
        // btnOk.
        findViewById();
        initView();
    }

    /**
     * 查找控件
     */
    @Override
    protected void findViewById() {

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        listViewEvaluation = (ListView) findViewById(R.id.listViewEvaluation);
        btnOk = (Button) findViewById(R.id.btnOk);
    }

    /**
     * 开始请求加载数据
     */
    @Override
    protected void initView() {
        // Both requests loop over this list, so it has to be set before getHttpResponse is called
        // below.
        this.teacherIdChooseList =  getIntent().getStringArrayListExtra("teacherIdChooseList");

        tvTitle.setText("老师点评");
        adapter = new ListviewAdapter();
        listViewEvaluation.setAdapter(adapter);

        btnOk.setOnClickListener(new clickListener());

        getHttpResponse();
    }

    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if(id == R.id.btnOk) {
                // Saving needs at least one rating change; with an empty map only a toast is
                // shown. For example, take item A loaded at level 3 and item B at level 2, where
                // the user moved A to 5. The map starts as {A=5} and becomes {A=5, B=2} after this
                // loop.
                if(evaluationMap.size()>0) {
                    for(int i=0;i<listData.size();i++) {
                        HashMap<String, Object> hashMap = listData.get(i);
                        String evaluateid = hashMap.get("evaluateid").toString();
                        String level = hashMap.get("level").toString();

                        // Only unrated items are added, so the loaded level never overwrites a
                        // rating the user gave.
                        if(!evaluationMap.containsKey(evaluateid)) {
                            evaluationMap.put(evaluateid,Integer.parseInt(level));
                        }
                    }

                    saveHttpResponse();

                }else {
                    CommonTools.showShortToast(EvaluationTeacherEditActivity.this,"请先评价再保存");
                }
            }
        }
    }

    private void saveHttpResponse() {
        // Without a network, the no-network message is posted, nothing is sent and the screen
        // stays open.
        if(!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Message msg = new Message();// 创建消息
            msg.arg1 = 2;
            mHandler.sendMessage(msg);
        }else {
            RequestParams params = new RequestParams();
            for (int i = 0; i < teacherIdChooseList.size(); i++) {
                params.add("empid", teacherIdChooseList.get(i));
            }
            // Each entry is sent as a repeated data parameter of the form evaluateid=level, such
            // as A=5 and B=2. HashMap iteration order is unspecified, so the order of these
            // parameters is too.
            for (Iterator<Map.Entry<String, Integer>> iter = this.evaluationMap.entrySet().iterator(); iter.hasNext();) {
                Map.Entry<String, Integer> entry = iter.next();
                Object key = entry.getKey();
                Object val = entry.getValue();
                params.add("data",key+"="+val);
            }
            // The child's NkId is Base64-encoded before it is sent, while childid is sent
            // unchanged.
            params.add("ouid", Base64Util.encode(BaseApplication.currentChild.getNkId()));
            params.add("childid", BaseApplication.currentChild.getId());
            GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {

                @Override
                public void onSuccess(PssGenericResponse data) {
                    //解析数据
                    String content = data.getDataContent();
                    // Success is reported only when the content is exactly 1. Any other content
                    // keeps the screen open so the user can try again.
                    if("1".equals(content)) {
                        CommonTools.showShortToast(EvaluationTeacherEditActivity.this, "评价成功");
                        finish();
                    }else {
                        CommonTools.showShortToast(EvaluationTeacherEditActivity.this, "评价失败");
                    }
                }

                @Override
                public void onFailure(String cmdId, String cmdInf) {
                    CommonTools.showShortToast(EvaluationTeacherEditActivity.this, "评价失败");
                }
            });
            HttpClientUtil.asyncPost("http://server.example:8091/rest/empEvaluate/saveEmpEvaluate", params,
                    responseHandler);
        }
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取网络数据
     */
    public void getHttpResponse() {

        // Results reach the UI only through mHandler messages, so the list is changed on the main
        // thread.
        if(!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Message msg = new Message();// 创建消息
            msg.arg1 = 2;
            mHandler.sendMessage(msg);
        }else {

            RequestParams params = new RequestParams();
            for(int i=0;i<teacherIdChooseList.size();i++) {
                params.add("empid",teacherIdChooseList.get(i));
            }

            params.add("ouid", Base64Util.encode(BaseApplication.currentChild.getNkId()));
            params.add("childid", BaseApplication.currentChild.getId());
            GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {

                @Override
                public void onSuccess(PssGenericResponse data) {
                    //解析数据
                    JSONObject infoArray = (JSONObject) data.getConcreteDataObject();

                    // A missing or empty object is handled the same way as the no-data reply.
                    if (infoArray == null || infoArray.size() == 0) {
                        Message msg = new Message();
                        msg.arg1 = 1;
                        mHandler.sendMessage(msg);
                    } else {

                        Message msg = new Message();
                        msg.arg1 = 3;
                        msg.obj = infoArray;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(String cmdId, String cmdInf) {
                    Message msg = new Message();// 创建消息
                    // The failure code E-6505 is reported as no data rather than as a general
                    // error; both of these close the screen.
                    if (cmdId.equals("E-6505")) {
                        msg.arg1 = 1;
                    } else {
                        msg.arg1 = -1;
                    }
                    mHandler.sendMessage(msg);
                }
            });
            HttpClientUtil.asyncPost("http://server.example:8091/rest/empEvaluate/show", params,
                    responseHandler);
        }
    }

    public void onBackBtn(View v) {
        finish();
    }

    /**
     * @Description: 评价项适配器
     */
    private class ListviewAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int position) {
            return listData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(EvaluationTeacherEditActivity.this,
                        R.layout.list_item_evalustion_teacher, null);
                holder = new ViewHolder();

                holder.txtEvaluation = (TextView) convertView.findViewById(R.id.txtEvaluation);
                holder.ratingbar = (RatingBar) convertView.findViewById(R.id.ratingbar);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtEvaluation.setText(listData.get(position)
                    .get("evaluatename").toString());

            // The old listener is removed before setRating. Otherwise, filling a recycled row with
            // this item's level would fire the previous row's listener and record a rating the
            // user never gave.
            holder.ratingbar.setOnRatingBarChangeListener(null);
            holder.ratingbar.setRating(Float.parseFloat(listData.get(position)
                    .get("level").toString()));

            holder.ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {

                    // The float rating is cut to an int, so 3.5 becomes 3. The key is the
                    // evaluateid of the position this row was last bound to.
                    evaluationMap.put(listData.get(position).get("evaluateid").toString(), (int) v);
                }
            });

            return convertView;
        }
    }

    /**
     * Stored in each row's tag, so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        TextView txtEvaluation;
        RatingBar ratingbar;
    }
}
