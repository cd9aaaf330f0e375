/*
 * Lists the recorded video files under Constants.RECORDPATH, each as a JSON object with its
 * absolute path under "url" and its last-modified time under "date". The list can be opened for
 * playback, and the shoot button records new videos. The shoot button starts RecordVideosActivity
 * with request code 1. When that returns, onActivityResult rebuilds the list and refreshes the
 * adapter.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.MyRecordVideoAdapter;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;

import java.io.File;
import java.util.Date;

/**
 * Description:我的视频
 */
public class MyRecordVideoActivity extends BaseActivity {
    private TextView tvTitle;
    private Button btnOk;
    private ListView lsVideos;
    private MyRecordVideoAdapter adapter;
    private JSONArray filesData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myrecordvideo);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnOk = (Button) findViewById(R.id.btnOk);
        lsVideos = (ListView) findViewById(R.id.lsVideos);
    }

    @Override
    protected void initView() {
        tvTitle.setText("我的视频");
        btnOk.setText("拍摄");
        // filesData must exist before initVideoUrldata, which appends entries to it.
        filesData = new JSONArray();
        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MyRecordVideoActivity.this, RecordVideosActivity.class);
                startActivityForResult(intent, 1);
            }
        });
        adapter = new MyRecordVideoAdapter(MyRecordVideoActivity.this);
        // The adapter is created first because initVideoUrldata reads adapter.getDatas(). On this
        // first call setDatas has not run yet.
        initVideoUrldata();
        adapter.setDatas(filesData);
        lsVideos.setAdapter(adapter);
        lsVideos.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyRecordVideoActivity.this, AddVideotapeActivity.class);
                // position indexes the adapter's array, and "url" holds the file's absolute path.
                intent.putExtra("videoUrl", adapter.getDatas().getJSONObject(position).getString("url"));
                startActivity(intent);

            }
        });

    }

    public void initVideoUrldata() {
        if (adapter.getDatas() != null) {
            adapter.getDatas().clear();
        }
        File file = new File(Constants.RECORDPATH);
        // If the recording directory does not exist, the method returns without adding any
        // entries.
        if (file == null || !file.exists())
            return;

        File[] files = file.listFiles();
        // Entries are appended in the order File.listFiles returns them, and that order is not
        // guaranteed.
        for (int i = 0; i < files.length; i++) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("url", files[i].getAbsolutePath());
            jsonObject.put("date", new Date(files[i].lastModified()));
            filesData.add(jsonObject);

        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the list is rebuilt whenever the recorder returns, even
        // with no new file.
        switch (requestCode) {
            case 1:
                initVideoUrldata();
                adapter.setDatas(filesData);
                adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    public void onBackBtn(View v) {
        finish();
    }
}
