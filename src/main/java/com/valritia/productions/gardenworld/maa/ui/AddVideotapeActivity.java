/*
 * Shows a chosen video's size and a thumbnail, then uploads the file with session and child
 * fields. The path comes from the "videoUrl" extra, and VideoTapeMultiPost receives mHandler and
 * sends progress messages to it. Each message moves the progress bar and rewrites the
 * "uploaded\total" label. getFormatSize turns byte counts into the readable sizes used in both
 * labels.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GlobalVariables;
import com.valritia.productions.gardenworld.maa.components.VideoTapeMultiPost;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class AddVideotapeActivity extends BaseActivity {
    private ImageView ivVideo;
    private TextView tvSize;
    private Button btnOk;
    private TextView tvSpeed;
    private ProgressBar progressBar1;
    private String videoUrl="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addvideotape);
        findViewById();
        initView();
    }

    @Override
    protected void findViewById() {
        btnOk= (Button) findViewById(R.id.btnOk);
        progressBar1= (ProgressBar) findViewById(R.id.progressBar1);
        tvSpeed= (TextView) findViewById(R.id.tvSpeed);
        ivVideo= (ImageView) findViewById(R.id.ivVideo);
        tvSize= (TextView) findViewById(R.id.tvSize);

    }

    /**
     * Built once from videoUrl in initView; its length feeds both labels, and the upload checks
     * that it exists.
     */
    private File videoFile;

    @Override
    protected void initView() {
        videoUrl=getIntent().getStringExtra("videoUrl");
        videoFile=new File(videoUrl);
        //视频尺寸
        tvSize.setText("视频大小："+getFormatSize(videoFile.length()));
        // The label uses a single backslash between uploaded and total size; the handler splits on
        // it to keep the total part.
        tvSpeed.setText("0.0MB\\"+getFormatSize(videoFile.length()));
        // A maximum of 100 means each progress value in msg.arg2 is read on a scale of 0 to 100.
        progressBar1.setMax(100);
        Glide.with(this)
                .load(videoUrl)
                .centerCrop()
                .placeholder(R.color.gainsboro)
                .crossFade()
                .into(ivVideo);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops before the upload when the file has been removed since the screen opened.
                if (videoFile==null||!videoFile.exists()){
                    CommonTools.showShortToast(AddVideotapeActivity.this, "找不到视频资源");
                    return ;
                }
                try {
                    ArrayList<String> resLists =new ArrayList<String>();
                    resLists.add(videoUrl);
                    HashMap<String,String> dataMap=new HashMap<String, String>();
                    dataMap.put("s_id", baseApplication.getSessionId());
                    dataMap.put("child_id", BaseApplication.currentChild.getId());
                    dataMap.put("content", "");

                    // The content field is sent empty; only the video path is posted.
                    VideoTapeMultiPost post=new VideoTapeMultiPost(resLists,dataMap,mHandler);
                    post.executeOnExecutor(java.util.concurrent.Executors.newCachedThreadPool());
                    CommonTools.showShortToast(AddVideotapeActivity.this, "开始上传");
                }catch (Exception e){
                    CommonTools.showShortToast(AddVideotapeActivity.this, "发布说说失败，请检查网络");
                }
            }
        });
    }

    public void onBackBtn(View v){
        finish();
    }


    private Handler mHandler=new Handler() {
        public void handleMessage(Message msg) {
            // Only VIDEO_PRGO_SIZE messages are handled; any other arg1 is ignored.
            switch (msg.arg1) {
                // upload progress notification
                case GlobalVariables.VIDEO_PRGO_SIZE:
                    if(progressBar1!=null) {
                        progressBar1.setProgress(msg.arg2);
                    }
                    if (tvSpeed!=null){
                        try{
                            // The regex "\\\\" matches one literal backslash, so speeds[1] is the
                            // total-size text.
                            String speeds[]= tvSpeed.getText().toString().split("\\\\");
                            // msg.obj is cast to long as the uploaded byte count; if the cast or
                            // split fails, the label is left unchanged.
                            tvSpeed.setText(getFormatSize((long)msg.obj) + "\\" + speeds[1]);
                        }catch (Exception ex){}
                    }
                    break;
            }
        }
    };


    /**
     * 转换文件大小
     */
    public String getFormatSize(double size) {
        // Divides by 1024 until the value drops below 1 at the next unit: 500 gives
        // "500.0Byte(s)", 1536 gives "1.50KB" and 5242880 gives "5.00MB", all rounded half-up to
        // two places.
        double kiloByte = size / 1024;
        String formattedSize="Byte(s)";
        if (kiloByte < 1) {
            formattedSize = size + "Byte(s)";
        } else {
            double megaByte = kiloByte / 1024;
            if (megaByte < 1) {
                BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
                formattedSize = result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                        .toPlainString() + "KB";
            } else {
                double gigaByte = megaByte / 1024;
                if (gigaByte < 1) {
                    BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
                    formattedSize = result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                            .toPlainString() + "MB";
                } else {
                    double teraBytes = gigaByte / 1024;
                    if (teraBytes < 1) {
                        BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
                        formattedSize = result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .toPlainString() + "GB";
                    } else {
                        // At 1024 GB or more, the value is shown in TB.
                        BigDecimal result4 = new BigDecimal(teraBytes);
                        formattedSize = result4.setScale(2, BigDecimal.ROUND_HALF_UP)
                                .toPlainString() + "TB";
                    }
                }
            }
        }

        return formattedSize;
    }
}
