/*
 * Shows the family members linked to the logged-in account and opens the invite screen. initView
 * attaches the adapter and calls requestGetParent, which posts the session id. A non-empty
 * response is passed as a Message with arg1 1 to mHandler. mHandler parses the JSON array, drops
 * the entry whose id equals the current user account, and hands the rest to the adapter. The add
 * button checks the current member count and whether any child is bound before opening
 * AddOtherParentActivity.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.MyOtherparentAdapter;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;

/**
 * Description:我的家人
 */
public class MyOtherparentActivity extends BaseActivity {
    private TextView tvTitle;
    private LinearLayout layNewmail;
    private ListView lsParent;
    private MyOtherparentAdapter adapter;

    /**
     * A no-argument Handler binds to the looper of the thread that creates it. Here that is the
     * activity's main thread, so handleMessage can update the adapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    // msg.obj holds the raw response content string set in requestGetParent.
                    JSONArray jsonArray = JSONArray.parseArray(msg.obj.toString());
                    for (int i = 0; i < jsonArray.size(); i++) {
                        if (jsonArray.getJSONObject(i).getString("id").equals(baseApplication.getUseraccount())) {
                            // Breaking right after the removal drops only the first entry matching
                            // the account and stops before shifted indices are read. For example,
                            // [A, self, B] becomes [A, B].
                            jsonArray.remove(i);
                            break;
                        }
                    }

                    adapter.setDatas(jsonArray);
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myotherparent);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        layNewmail = (LinearLayout) findViewById(R.id.layNewmail);
        lsParent = (ListView) findViewById(R.id.lsParent);
    }

    @Override
    protected void initView() {
        tvTitle.setText("我的家人");
        adapter = new MyOtherparentAdapter(MyOtherparentActivity.this);
        lsParent.setAdapter(adapter);
        layNewmail.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With 9 or more entries shown, adding is blocked; with 8 the check passes to the
                // child-binding test.
                if (adapter.getDatas().size() >= 9) {
                    CommonTools.showShortToast(MyOtherparentActivity.this, "已有家人超过10人，不能再次添加！");

                } else if (baseApplication.getChildList() != null && baseApplication.getChildList().size() != 0) {
                    Intent intent = new Intent(MyOtherparentActivity.this, AddOtherParentActivity.class);
                    startActivity(intent);
                } else {
                    CommonTools.showShortToast(MyOtherparentActivity.this, "没有绑定儿童，不能邀请家人！");
                }

            }
        });
        requestGetParent();
    }

    public void requestGetParent() {
        RequestParams params = new RequestParams();
        params.add("s_id", baseApplication.getSessionId());
        GenericResponseHandler responseHandler = new GenericResponseHandler(MyOtherparentActivity.this,
                new LoadDatahandler() {
                    @Override
                    public void onSuccess(PssGenericResponse data) {
                        // Empty content returns without sending a message, so the list keeps
                        // whatever it showed before.
                        if (StringUtils.isEmpty(data.getDataContent()))
                            return;
                        Message msg = new Message();
                        // arg1 1 is the only case mHandler acts on.
                        msg.arg1 = 1;
                        msg.obj = data.getDataContent();
                        mHandler.sendMessage(msg);

                    }

                    @Override
                    public void onFailure(String error, String message) {
                        CommonTools.showShortToast(MyOtherparentActivity.this, "获取家人列表失败E1001");
                    }
                }, true);

        HttpClientUtil.asyncPost("http://www.nursery-app.example:8091/rest/session/get/otherparent", params, responseHandler);
    }

    public void onBackBtn(View v) {
        finish();
    }
}
