/*
 * Shows a grid of the current child's teachers, lets the user tick one or more, and opens
 * EvaluationTeacherEditActivity with the ticked ids. initView calls getHttpResponse, whose
 * asynchronous callback posts a message to mHandler. On arg1 3, each JSON entry becomes a map in
 * listData with checkFlag set to false. The adapter binds each map to a cell and flips checkFlag
 * when the cell is tapped, the select-all and select-none controls set every flag, and OK collects
 * the empId of each ticked entry. Flags are cleared on every onPause and the grid is redrawn on
 * onResume, so returning from the edit screen starts with nothing ticked.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EvaluationTeacherListActivity extends BaseActivity {

    private TextView tvTitle,chooseTotal,chooseNo;
    /**
     * One map per teacher, with keys empDutyName, empName, empId, empImg and a Boolean checkFlag.
     * After loading, checkFlag is the only value that changes, and it is the source every checkbox
     * is redrawn from.
     */
    private List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
    private GridView gridviewTeacher;
    private Button btnOk;
    /**
     * Rebuilt from the checkFlag values on each OK press and passed to the edit screen under the
     * extra teacherIdChooseList.
     */
    private ArrayList<String> teacherIdChooseList = new ArrayList<String>();
    private GridviewAdapter adapter;

    /**
     * Dispatches on msg.arg1: -1 error, 1 no data, 2 no network, 3 data to show. No case closes
     * this activity; the failure cases only show a toast.
     */
    private Handler mHandler = new Handler() {
        // 定义消息处理器
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case -1:
                    // 加载失败
                    CommonTools.showShortToast(EvaluationTeacherListActivity.this,"请求错误，请重试");
                    break;
                case 1:
                    // 没有数据
                    CommonTools.showShortToast(EvaluationTeacherListActivity.this,"无返回数据");
                    break;
                case 2:
                    // 没有网络
                    CommonTools.showShortToast(EvaluationTeacherListActivity.this,"网络不可用，请检查网络");
                    break;
                case 3: {
                    // 得到数据，加载到View
                    JSONArray jsonArray = (JSONArray) msg.obj;
                    // Entries are appended to listData, so the grid shows exactly what each load
                    // returned, in the server's order.
                    for (int i = 0; i < jsonArray.size(); i++) {
                        HashMap<String, Object> map = new HashMap<String, Object>();

                        JSONObject infoOneObj = (JSONObject) jsonArray
                                .get(i);
                        map.put("empDutyName", infoOneObj.get("emp_dutyname"));
                        map.put("empName", infoOneObj.get("emp_name"));
                        map.put("empId", infoOneObj.get("emp_id"));
                        // A missing or empty emp_img is stored as an empty string so that getView
                        // can call toString on it. The image address for such a teacher is then
                        // just the download prefix.
                        if(infoOneObj.get("emp_img")!=null&&!"".equals(infoOneObj.get("emp_img"))) {
                            map.put("empImg", infoOneObj.get("emp_img"));
                        }else {
                            map.put("empImg", "");
                        }
                        // Every loaded teacher starts unticked.
                        map.put("checkFlag", false);

                        listData.add(map);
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
        setContentView(R.layout.activity_evaluation_teacher_list);
        imageLoader = getImageLoader();

        findViewById();
        initView();
    }

    /**
     * 查找控件
     */
    @Override
    protected void findViewById() {

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        gridviewTeacher = (GridView) findViewById(R.id.gridviewTeacher);
        btnOk = (Button) findViewById(R.id.btnOk);
        chooseTotal = (TextView) findViewById(R.id.chooseTotal);
        chooseNo = (TextView) findViewById(R.id.chooseNo);
    }

    /**
     * 开始请求加载数据
     */
    @Override
    protected void initView() {
        tvTitle.setText("老师选择");

        adapter = new GridviewAdapter();
        gridviewTeacher.setAdapter(adapter);

        chooseTotal.setOnClickListener(new clickListener());
        chooseNo.setOnClickListener(new clickListener());
        btnOk.setOnClickListener(new clickListener());

        getHttpResponse();
    }

    private class clickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int id = view.getId();

            // Select-all and select-none change only the model flags. notifyDataSetChanged then
            // makes getView redraw every checkbox from those flags.
            if(id==R.id.chooseTotal) {

                for (int i = 0; i < listData.size(); i++) {
                    HashMap<String, Object> hashMap = listData.get(i);
                    hashMap.put("checkFlag", true);
                }
                adapter.notifyDataSetChanged();
            }else if(id==R.id.chooseNo) {

                for (int i = 0; i < listData.size(); i++) {
                    HashMap<String, Object> hashMap = listData.get(i);
                    hashMap.put("checkFlag", false);
                }
                adapter.notifyDataSetChanged();
            }else if(id==R.id.btnOk) {
                // Cleared first so that ids from an earlier press are not carried over. For
                // example, with three teachers flagged ticked, unticked, ticked, the list holds
                // the first and third empId.
                teacherIdChooseList.clear();
                for(int i=0;i<listData.size();i++) {
                    if((boolean)listData.get(i).get("checkFlag")) {
                        teacherIdChooseList.add(listData.get(i).get("empId").toString());
                    }
                }

                // With no teacher ticked, only a toast is shown and no screen is opened.
                if(teacherIdChooseList.size() == 0) {
                    CommonTools.showShortToast(EvaluationTeacherListActivity.this,"请先选择老师");
                }else {
                    Intent intent = new Intent(EvaluationTeacherListActivity.this,EvaluationTeacherEditActivity.class);
                    intent.putStringArrayListExtra("teacherIdChooseList",teacherIdChooseList);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    /**
     * Resets every flag whenever the screen is left, for example when the edit screen opens. The
     * visible checkboxes are brought in line later, in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        for(int i=0;i<listData.size();i++) {
            HashMap<String, Object> hashMap = listData.get(i);
            hashMap.put("checkFlag",false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped before the first load, when there is nothing to redraw.
        if(listData.size()>0) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 获取网络数据
     */
    public void getHttpResponse() {

        if(!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Message msg = new Message();// 创建消息
            msg.arg1 = 2;
            mHandler.sendMessage(msg);
        }else {

            RequestParams params = new RequestParams();
            // Sends the session id together with the current child's gc_id and id, so
            // BaseApplication.currentChild must already be set.
            params.add("s_id", baseApplication.getSessionId());
            params.add("gc_id", BaseApplication.currentChild.getGcId());
            params.add("child_id", BaseApplication.currentChild.getId());

            GenericResponseHandler responseHandler = new GenericResponseHandler(this, new LoadDatahandler() {

                @Override
                public void onSuccess(PssGenericResponse data) {
                    //解析数据
                    JSONArray infoArray = (JSONArray) data.getConcreteDataObject();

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
                    // The failure code E-6505 is shown as no data; any other failure code is shown
                    // as a request error.
                    if (cmdId.equals("E-6505")) {
                        msg.arg1 = 1;
                    } else {
                        msg.arg1 = -1;
                    }
                    mHandler.sendMessage(msg);
                }
            });
            HttpClientUtil.asyncPost("http://server.example:8091/rest/childteacher/phooebook", params,
                    responseHandler);
        }
    }

    public void onBackBtn(View v) {
        finish();
    }

    /**
     * @Description: 老师列表适配器
     */
    private class GridviewAdapter extends BaseAdapter {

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
                convertView = View.inflate(EvaluationTeacherListActivity.this,
                        R.layout.gridview_evaluation_teacher, null);
                holder = new ViewHolder();
                holder.layGridviewItem = (LinearLayout) convertView.findViewById(R.id.layGridviewItem);
                holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
                holder.imgTeacherHead = (ImageView) convertView.findViewById(R.id.imgTeacherHead);
                holder.txtTeacherName = (TextView) convertView.findViewById(R.id.txtTeacherName);
                // The duty name goes into the view whose id is txtEvaluateFlag.
                holder.txtTeacherDutyName = (TextView) convertView.findViewById(R.id.txtEvaluateFlag);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Captured so that the image callbacks and the click listener act on this cell's
            // views.
            final ViewHolder finalHolder = holder;
            // Every bind starts an image load for the cell. The default head is shown while
            // loading and on failure or cancellation, and a loaded bitmap is shown after
            // transformCircle.
            imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG + listData.get(position)
                            .get("empImg").toString(), holder.imgTeacherHead,
                    new ImageLoadingListener() {
                        Bitmap head = null;

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            finalHolder.imgTeacherHead
                                    .setImageResource(R.drawable.defult_head);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view,
                                                    FailReason failReason) {
                            finalHolder.imgTeacherHead
                                    .setImageResource(R.drawable.defult_head);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri,
                                                      View view, Bitmap loadedImage) {
                            finalHolder.imgTeacherHead
                                    .setImageBitmap(ImageTool
                                            .transformCircle(loadedImage));
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri,
                                                       View view) {
                            finalHolder.imgTeacherHead
                                    .setImageResource(R.drawable.defult_head);
                        }
                    });


            holder.txtTeacherName.setText(listData.get(position)
                    .get("empName").toString());

            holder.txtTeacherDutyName.setText(listData.get(position)
                    .get("empDutyName").toString());

            // The checkbox is set from checkFlag on every bind, so a recycled cell never shows
            // another teacher's tick.
            holder.checkbox.setChecked((boolean)listData.get(position)
                    .get("checkFlag"));



            // A tap anywhere in the cell toggles the checkbox and copies its new state into the
            // model. For example, an unticked cell becomes ticked and its checkFlag becomes true.
            // Each bind replaces the listener left from an earlier position.
            holder.layGridviewItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finalHolder.checkbox.setChecked(!finalHolder.checkbox.isChecked());

                    HashMap<String, Object> hashmap = listData.get(position);
                    hashmap.put("checkFlag", finalHolder.checkbox.isChecked());
                }
            });

            return convertView;
        }
    }

    /**
     * Kept in each cell's tag, so findViewById runs only when a cell is first inflated.
     */
    private class ViewHolder {
        LinearLayout layGridviewItem;
        CheckBox checkbox;
        ImageView imgTeacherHead;
        TextView txtTeacherName;
        TextView txtTeacherDutyName;
    }
}
