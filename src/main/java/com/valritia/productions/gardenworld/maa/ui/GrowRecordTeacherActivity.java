/*
 * Loads the current child's teachers for one growth-record term and scheme from the server and
 * shows each teacher as a cell in a grid. onCreate finds the views, then initView reads termId and
 * schemeId from the launching intent, binds an empty adapter and starts getHttpResponse. The
 * network callback checks the reply and posts a Message to mHandler, whose arg1 code either shows
 * a toast or hands the JSON to initData. initData groups the "ctrl" entries by their index suffix
 * and joins them with "content" values to fill listData. GridviewAdapter reads listData to draw
 * each teacher's photo, name and post.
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
import android.widget.GridView;
import android.widget.ImageView;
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
import com.valritia.productions.gardenworld.maa.utils.Base64Util;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 成长记录简介里面的教师
 */
public class GrowRecordTeacherActivity extends BaseActivity {
    /**
     * Both ids are read once in initView and forwarded unchanged as the termid and schemeid
     * request parameters.
     */
    private String termId;
    private String schemeId;
    private TextView tvTitle;
    private GridviewAdapter gridviewAdapter;
    private GridView gridView;
    /**
     * One map per teacher, appended by initData and read by GridviewAdapter; a map may hold
     * teacherName, teacherImg and teacherPost, and any of them can be absent.
     */
    private List<HashMap<String, Object>> listData = new ArrayList<>();
    /**
     * Created without a Looper, so messages are handled on the thread that constructed the
     * activity, which lets initData and the toasts touch views. arg1 3 carries validated JSON, 1
     * means no usable data, 2 means no network and -1 means any other request failure.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 3:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    initData(jsonObject);
                    break;
                case 1:
                    CommonTools.showShortToast(GrowRecordTeacherActivity.this, "无返回数据");
                    break;
                case 2:
                    CommonTools.showShortToast(GrowRecordTeacherActivity.this, "网络不可用，请检查网络");
                    break;
                case -1:
                    CommonTools.showShortToast(GrowRecordTeacherActivity.this, "请求错误，请重试");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grow_record_teacher);
        // imageLoader must be assigned before the grid draws, because getView uses it for every
        // teacher that has a teacherImg.
        imageLoader = getImageLoader();
        // findViewById must run before initView, which uses tvTitle and gridView and then starts
        // the request.
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        gridView = (GridView) findViewById(R.id.gridviewTeacher);
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        termId = intent.getStringExtra("termId");
        schemeId = intent.getStringExtra("schemeId");

        tvTitle.setText("我的老师");
        // The adapter is bound while listData is still empty, so the grid shows nothing until
        // initData calls notifyDataSetChanged.
        gridviewAdapter = new GridviewAdapter();
        gridView.setAdapter(gridviewAdapter);

        // The request starts last, so the adapter already exists when the response arrives.
        getHttpResponse();
    }

    public void getHttpResponse() {
        // When offline, arg1 2 is posted and the server is never contacted.
        if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            Message msg = new Message();
            msg.arg1 = 2;
            mHandler.sendMessage(msg);
        } else {
            RequestParams requestParams = new RequestParams();
            // Only ouId is Base64-encoded; the other ids are sent as plain text.
            // BaseApplication.currentChild must be non-null here.
            requestParams.add("ouId", Base64Util.encode(BaseApplication.currentChild.getNkId()));
            requestParams.add("schemeid", schemeId);
            requestParams.add("termid", termId);
            requestParams.add("stuid", BaseApplication.currentChild.getId());
            requestParams.add("orderno", "5");
            GenericResponseHandler responseHandler = new GenericResponseHandler(this,
                    new LoadDatahandler() {
                        @Override
                        public void onSuccess(PssGenericResponse data) {
                            JSONObject jsonObject = (JSONObject) data.getConcreteDataObject();
                            // A reply is accepted only when the object is non-empty and both the
                            // content and ctrl keys read as non-empty strings. Anything else is
                            // reported as no data through arg1 1.
                            if (jsonObject == null || jsonObject.size() == 0 ||
                                    jsonObject.getString("content") == null || "".equals(jsonObject.getString("content"))
                                    || jsonObject.getString("ctrl") == null ||
                                    "".equals(jsonObject.getString("ctrl"))) {
                                Message msg = new Message();
                                msg.arg1 = 1;
                                mHandler.sendMessage(msg);
                            } else {
                                Message msg = new Message();
                                msg.arg1 = 3;
                                msg.obj = jsonObject;
                                mHandler.sendMessage(msg);
                            }
                        }

                        @Override
                        public void onFailure(String failureCode, String msg) {
                            Message w = new Message();
                            // Failure code E-6505 gets the same "no data" toast as an empty reply.
                            // Every other failure code gets the generic retry message.
                            if (failureCode.equals("E-6505")) {
                                w.arg1 = 1;
                            } else {
                                w.arg1 = -1;
                            }
                            mHandler.sendMessage(w);
                        }
                    });
            HttpClientUtil.asyncPost("http://www.server.example:8091/rest/albumSchool/ctrlAndConent", requestParams,
                    responseHandler);
        }
    }

    /**
     * Example: ctrl
     * [{id:"10",ctrl:"employeename_1"},{id:"11",ctrl:"employeeimg_1"},{id:"12",ctrl:"employeename_2"}]
     * with content [{ctrlId:"10",value:"A"},{ctrlId:"11",value:"p.jpg"},{ctrlId:"12",value:"B"}]
     * adds {teacherName:"A",teacherImg:"p.jpg"} and then {teacherName:"B"}. Teachers come out in
     * the order their index first appears.
     */
    private void initData(JSONObject jsonObject) {
        JSONArray contentJsonArray = (JSONArray) jsonObject.get("content");
        JSONArray ctrlJsonArray = (JSONArray) jsonObject.get("ctrl");
        // Key and value are both the index, so containsValue works as a seen-set: each index is
        // grouped only once, at its first occurrence.
        HashMap<String, Object> hashMap = new HashMap<>();
        for (int i = 0; i < ctrlJsonArray.size(); i++) {
            JSONObject object = (JSONObject) ctrlJsonArray.get(i);
            String ctrl = object.get("ctrl").toString();
            if (ctrl.indexOf("_") != -1) {
                // The index is the text between the first and second underscore. For example,
                // "employeename_2" gives "2" and "a_b_c" gives "b".
                String index = ctrl.split("_")[1];
                if (!hashMap.containsValue(index)) {
                    hashMap.put(index, index);
                    JSONArray curTeacherctrls = new JSONArray();
                    // A second full pass collects every entry that shares this index, including
                    // the current one. The total work therefore grows with the square of the ctrl
                    // count.
                    for (int j = 0; j < ctrlJsonArray.size(); j++) {
                        JSONObject jsObject = (JSONObject) ctrlJsonArray.get(j);
                        String otherCtrl = jsObject.get("ctrl").toString();
                        // ctrls without an index suffix belong to no teacher
                        if (otherCtrl.indexOf("_") == -1) {
                            continue;
                        }
                        String otherIndex = otherCtrl.split("_")[1];
                        if (index.equals(otherIndex)) {
                            curTeacherctrls.add(jsObject);
                        }
                    }

                    // Fields for one teacher. If several entries of the same kind match, the later
                    // content value overwrites the earlier one.
                    HashMap<String, Object> teacherHashMap = new HashMap<>();
                    for (int m = 0; m < curTeacherctrls.size(); m++) {
                        JSONObject curTeacherJsonObject = (JSONObject) curTeacherctrls.get(m);
                        for (int n = 0; n < contentJsonArray.size(); n++) {
                            JSONObject contentJsonObject = (JSONObject) contentJsonArray.get(n);
                            // String.equals is given the raw ctrlId object, so it matches only
                            // when ctrlId is itself a String with the same text as the id.
                            if (curTeacherJsonObject.get("id").toString()
                                    .equals(contentJsonObject.get("ctrlId"))) {
                                // The substring tests run in the order name, image, post, and the
                                // first match decides which key is filled. The match is
                                // case-sensitive, so "employeepostName" must appear exactly.
                                if (curTeacherJsonObject.get("ctrl").toString()
                                        .indexOf("employeename") != -1) {
                                    if (contentJsonObject.get("value") != null) {
                                        teacherHashMap.put("teacherName",
                                                contentJsonObject.get("value").toString());
                                    }
                                } else {
                                    if (curTeacherJsonObject.get("ctrl").toString()
                                            .indexOf("employeeimg") != -1) {
                                        if (contentJsonObject.get("value") != null) {
                                            teacherHashMap.put("teacherImg",
                                                    contentJsonObject.get("value").toString());
                                        }
                                    } else {
                                        if (curTeacherJsonObject.get("ctrl").toString()
                                                .indexOf("employeepostName") != -1) {
                                            // The post is stored as "" when its value is null,
                                            // while name and image are simply left out in that
                                            // case.
                                            String teacherPost = "";
                                            if (contentJsonObject.get("value") != null) {
                                                teacherPost = contentJsonObject.get("value")
                                                        .toString();
                                            }
                                            teacherHashMap.put("teacherPost", teacherPost);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // A group whose entries matched no content value produces no grid cell.
                    if (teacherHashMap.size() > 0) {
                        listData.add(teacherHashMap);
                    }
                }
            }
        }
        // With no teachers found, the grid is not notified and stays empty.
        if (listData.size() > 0) {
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

    /**
     * Caches one cell's child views in its tag, so findViewById runs only when a cell is first
     * inflated.
     */
    private class ViewHolder{
        ImageView imageHead;
        TextView txtTeacherName;
        TextView txtTeacherSubject;
    }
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
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder itemHolder;
            if(convertView == null){
                convertView = View.inflate(GrowRecordTeacherActivity.this,R.layout.gridview_item_grow_record_teacher,null);
                itemHolder = new ViewHolder();
                itemHolder.imageHead = (ImageView) convertView.findViewById(R.id.imageHead);
                itemHolder.txtTeacherName = (TextView) convertView.findViewById(R.id.txtTeacherName);
                itemHolder.txtTeacherSubject = (TextView) convertView.findViewById(R.id.txtTeacherSubject);
                convertView.setTag(itemHolder);
            }else{
                itemHolder = (ViewHolder) convertView.getTag();
            }

            // teacherImg holds a path that is appended to UrlConstants.DOWNLOAD_IMG to form the
            // download address.
            if(listData.get(position).get("teacherImg") != null){
                // A final copy is needed so the anonymous listener can reach the holder.
                final ViewHolder itemHolder2 = itemHolder;
                imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+listData.get(position).get("teacherImg").toString(),
                        itemHolder.imageHead, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                // The default head is set at start, on failure and on cancel, so a
                                // recycled cell never keeps the previous teacher's photo.
                                itemHolder2.imageHead.setImageResource(R.drawable.defult_head);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason failReason) {
                                itemHolder2.imageHead.setImageResource(R.drawable.defult_head);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                // On success the bitmap is cropped to a circle before it is shown.
                                itemHolder2.imageHead.setImageBitmap(
                                        ImageTool.transformCircle(bitmap));
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                itemHolder2.imageHead.setImageResource(R.drawable.defult_head);
                            }
                        });
            } else {
                itemHolder.imageHead.setImageResource(R.drawable.defult_head);
            }

            // Both texts are set on every call, including to "", because a recycled cell still
            // holds the text of its previous teacher.
            if(listData.get(position).get("teacherName") != null){
                itemHolder.txtTeacherName.setText(listData.get(position).get("teacherName").toString());
            } else {
                itemHolder.txtTeacherName.setText("");
            }
            if(listData.get(position).get("teacherPost") != null){
                itemHolder.txtTeacherSubject.setText(listData.get(position).get("teacherPost").toString());
            } else {
                itemHolder.txtTeacherSubject.setText("");
            }
            return convertView;
        }
    }

    /**
     * Closes the screen without setting a result.
     */
    public void onBackBtn(View v) {
        finish();
    }
}
