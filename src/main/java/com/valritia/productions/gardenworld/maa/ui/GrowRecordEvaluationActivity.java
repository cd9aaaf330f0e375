/*
 * Shows a term evaluation summary for the current child: on creation it reads termId from the
 * launching intent, posts ouid, termid and stuid to the evaluation endpoint, and passes the
 * outcome to mHandler as a Message whose arg1 holds a result code. Code 3 carries the response
 * JSONObject, which initData uses to fill three summary TextViews and listData; GridviewAdapter
 * then draws one cell per listData row. Codes 1 and -1 show a toast and close the screen.
 * findViewById must run before initView, because initView uses the bound views and starts the
 * request.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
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
import java.util.List;

/**
 * 成长档案-学期点评
 */
public class GrowRecordEvaluationActivity extends BaseActivity {

    private TextView tvTitle;
    /**
     * Term id from the launching intent's "termId" extra, sent as the termid parameter; null if
     * the extra is absent.
     */
    private String termId;
    private GridView gridviewEvaluation;
    private GridviewAdapter gridviewAdapter;
    private TextView txtEvaluateNum,txtStarNum,txtLevelNum;
    /**
     * Backing rows for GridviewAdapter; each map holds the "name" and "namesum" strings of one
     * element of the response's "eval" array.
     */
    private List<HashMap<String,Object>> listData = new ArrayList<HashMap<String, Object>>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grow_record_evaluation);
        imageLoader = getImageLoader();
        // Views must be bound first, since initView sets the title and adapter on them and then
        // starts the request.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        gridviewEvaluation = (GridView) findViewById(R.id.gridviewEvaluation);
        txtEvaluateNum = (TextView) findViewById(R.id.txtEvaluateNum);
        txtStarNum = (TextView) findViewById(R.id.txtStarNum);
        txtLevelNum = (TextView) findViewById(R.id.txtLevelNum);
    }

    @Override
    protected void initView() {
        termId = getIntent().getStringExtra("termId");
        tvTitle.setText("学期点评");
        gridviewAdapter = new GridviewAdapter();
        gridviewEvaluation.setAdapter(gridviewAdapter);
        // The request starts only after the adapter is attached, so initData can notify it when
        // results arrive.
        getHttpResponse();
    }

    /**
     * Sends one of these codes to mHandler: 3 with data, 1 for empty data or error code E-6505, -1
     * for any other failure.
     */
    public void getHttpResponse() {
        if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
            // 无网络（Handler不处理此消息）
            Message msg = new Message();
            msg.arg1 = 2;
            mHandler.sendMessage(msg);
        }else{
            RequestParams params = new RequestParams();
            // ouid is the Base64 form of the current child's NkId, while stuid is sent as the
            // plain id; both require BaseApplication.currentChild to be set.
            params.add("ouid", Base64Util.encode(BaseApplication.currentChild.getNkId()));
            params.add("termid", termId);
            params.add("stuid", BaseApplication.currentChild.getId());
            GenericResponseHandler responseHandler = new GenericResponseHandler(this,new LoadDatahandler() {
                @Override
                public void onSuccess(PssGenericResponse data) {
                    JSONObject jsonObject = (JSONObject) data.getConcreteDataObject();
                    // A null or empty data object counts as no data, so the screen ends through
                    // code 1.
                    if(jsonObject == null || jsonObject.size() == 0){
                        Message msg = new Message();
                        msg.arg1 = 1;
                        mHandler.sendMessage(msg);
                    }else{
                        Message msg = new Message();
                        msg.arg1 = 3;
                        msg.obj = jsonObject;
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailure(String errorCode, String errorMsg) {
                    Message msg = new Message();
                    // E-6505 is treated as an empty result rather than an error, so the user sees
                    // the no-data toast instead of the retry one.
                    if(errorCode.equals("E-6505")){
                        msg.arg1 = 1;
                    }else{
                        msg.arg1 = -1;
                    }
                    mHandler.sendMessage(msg);
                }
            });
            HttpClientUtil.asyncPost("http://www.school-service.example:8091/rest/albumSchool/evaluate", params, responseHandler);
        }
    }

    /**
     * 接收Handler消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The no-arg Handler binds to the thread that builds the activity, the main thread, so
            // view updates from the network callbacks run there. Codes 1 and -1 finish the
            // activity after the toast; code 3 keeps it open and fills the views.
            switch (msg.arg1) {
                case 3:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    initData(jsonObject);
                    break;
                case -1:
                    CommonTools.showShortToast(GrowRecordEvaluationActivity.this, "请求错误，请重试");
                    finish();
                    break;
                case 1:
                    CommonTools.showShortToast(GrowRecordEvaluationActivity.this, "无返回数据");
                    finish();
                    break;
            }
        }
    };


    /**
     * Reads evalcount, level, starLevel and the eval array, whose elements must each have name and
     * namesum; values are shown through toString. Rows are appended to listData, and the grid is
     * refreshed only when the list is non-empty, so an eval array of 4 entries gives 4 grid cells.
     */
    private void initData(JSONObject jsonObject){
        txtEvaluateNum.setText(jsonObject.get("evalcount").toString());
        txtStarNum.setText(jsonObject.get("level").toString());
        txtLevelNum.setText(jsonObject.get("starLevel").toString());
        JSONArray jsonArray = (JSONArray) jsonObject.get("eval");
        for(int n =0;n < jsonArray.size();n++){
            JSONObject object = (JSONObject) jsonArray.get(n);
            HashMap<String,Object> hashMap = new HashMap<String, Object>();
            hashMap.put("name",object.get("name").toString());
            hashMap.put("namesum",object.get("namesum").toString());
            listData.add(hashMap);
        }
        if(listData.size() > 0){
            gridviewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void onBackBtn(View v) {
        finish();
    }

    /**
     * Keeps the two text views of a grid cell so that recycled cells skip the findViewById
     * lookups.
     */
    private class ViewHolder{
        TextView txtEvaluationNum,txtEvaluationName;
    }

    private class GridviewAdapter extends BaseAdapter{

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
            // A cell is inflated only when no recycled view is passed in; otherwise the holder
            // stored in its tag is reused.
            if(convertView == null){
                convertView = View.inflate(GrowRecordEvaluationActivity.this, R.layout.gridview_item_grow_record_evaluation,null);
                holder = new ViewHolder();
                holder.txtEvaluationNum = (TextView) convertView.findViewById(R.id.txtEvaluationNum);
                holder.txtEvaluationName = (TextView) convertView.findViewById(R.id.txtEvaluationName);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // name is the cell's caption and namesum its count, both taken from the row at this
            // position.
            holder.txtEvaluationName.setText(listData.get(position).get("name").toString());
            holder.txtEvaluationNum.setText(listData.get(position).get("namesum").toString());
            return convertView;
        }
    }

}
