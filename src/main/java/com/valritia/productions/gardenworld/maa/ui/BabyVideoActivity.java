/*
 * Lets the user write a caption of up to 100 characters, record a video and upload both as a post.
 * onAddRecord starts the recorder with request code 1, and onActivityResult then builds a
 * thumbnail from the fixed recording path and shows the video frame. The submit check uses that
 * frame's visibility to decide whether a video exists. Submitting hands the video path, the
 * thumbnail path and the form fields to BabyVideoMultiPost, which reports back through handler. A
 * message with what == 1 closes the screen with RESULT_OK.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.MessageDialog;
import com.valritia.productions.gardenworld.maa.components.BabyVideoMultiPost;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maa.utils.ClickRecordView;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;

public class BabyVideoActivity extends BaseActivity {
    private Button btnOk;
    private TextView tvTitle,tvcontent,tvContentSize;
    private ImageView ivVideoBg,ivAdd;
    private FrameLayout fraVideo;
    private String mainid;
    private ClickRecordView clickRecordView;
    private Handler handler;

	/**
	 * Thumbnail path set by onActivityResult, or "0" when no thumbnail was produced. It is sent as
	 * the second upload resource.
	 */
	private String indexImg;
	
	final private int MAXSIZE=100;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_babyvideo);
		mainid=getIntent().getStringExtra("mainid");
        findViewById();
        initView();
	}
	
	public void onBackBtn(View v){
	  	   setResult(RESULT_CANCELED, null);
	  	   finish();
	}
	
    @Override
	protected void findViewById() {
    	ivVideoBg=(ImageView) findViewById(R.id.ivVideoBg);
    	btnOk=(Button) findViewById(R.id.btnOk);
    	tvTitle=(TextView) findViewById(R.id.tvTitle);
    	tvcontent=(TextView) findViewById(R.id.tvcontent);
    	ivAdd=(ImageView) findViewById(R.id.ivAdd);
    	fraVideo=(FrameLayout) findViewById(R.id.fraVideo);
    	tvContentSize = (TextView) findViewById(R.id.tvContentSize);
	}
	
	@Override
	protected void initView() {
		tvTitle.setText("晒短片");
		
		
		
		// Only what == 1 is acted on: it closes the screen with an empty result intent. Any other
		// message is ignored.
		handler=new Handler(){
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						setResult(RESULT_OK,new Intent());
						finish();
						break;
					default:
						break;
				}
			};
		};
		btnOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The checks run in order: an empty caption is reported before a missing video,
				// and the upload starts only when both are present.
				if(tvcontent.getText().toString().length()==0){
					CommonTools.showShortToast(BabyVideoActivity.this, "说说我录了什么");
				}else if(fraVideo.getVisibility()==View.GONE){
					CommonTools.showShortToast(BabyVideoActivity.this, "请录制一段视频");
				}else {
					try {
						
						ArrayList<String> resLists=new ArrayList<String>();
						
						// The video always comes from the fixed recording path, the same path that
						// onActivityResult reads and the delete option removes.
						resLists.add(Constants.RECORDPATH+"/record.mp4");
						resLists.add(indexImg);
						HashMap<String, String> dataMap=new HashMap<>();
						dataMap.put("s_id", baseApplication.getSessionId());
						dataMap.put("mainid", mainid);
						dataMap.put("content",tvcontent.getText().toString());

						BabyVideoMultiPost multiPost=new BabyVideoMultiPost(resLists,dataMap, handler);
						// Only errors raised while setting up or starting the task reach the catch
						// below. The outcome of the upload comes back through handler.
						multiPost.executeOnExecutor(Executors.newCachedThreadPool());
					} catch (Exception e) {
						CommonTools.showShortToast(BabyVideoActivity.this, "发布短片失败，请检查网络");
					}
				}
			}
		});
		
		tvcontent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				  // When an edit pushes the text past 100 characters, everything from index 100 on
				  // is deleted and the text is set again. That runs this watcher once more with
				  // length 100, so pasting 120 characters leaves 100 and a 100/100 counter.
				  if(arg0.length()>MAXSIZE){
					  tvContentSize.setText(MAXSIZE+"/"+MAXSIZE+"(限"+MAXSIZE+"字以内)");
					  arg0.delete(MAXSIZE,arg0.length());
					  tvcontent.setText(arg0);
					  CommonTools.showShortToast(BabyVideoActivity.this, "超出"+MAXSIZE+"字，已截取！");
				  }else {
					  tvContentSize.setText(arg0.length()+"/"+MAXSIZE+"(限"+MAXSIZE+"字以内)");
				  }
			}
		});
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) { 
		// Request code 1 matches onAddRecord; a cancelled recording changes nothing.
		if(requestCode == 1 && resultCode == RESULT_OK){
			indexImg = ImageTool.getVideoThumbnail(Constants.RECORDPATH+"/record.mp4", this);
			if(!StringUtils.isEmpty(indexImg)){
				imageLoader.displayImage("file:/"+indexImg, ivVideoBg, options);
			}else {
				// An empty thumbnail path is replaced by "0" and ivVideoBg is not updated, but the
				// video frame is still shown.
				indexImg = "0";
			}
			ivAdd.setVisibility(View.GONE);
			fraVideo.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 视频操作菜单：播放或删除
	 * @param view
	 */
	public void clickRecord(View view){
		
		clickRecordView = new ClickRecordView(this, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_photo:
					// Plays the recorded file in PlayerActivity, passing the mp4 extension and a
					// view action with the file path as data.
					Intent intent = PlayerActivity.newIntent(BabyVideoActivity.this)
							.setData(Uri.parse(Constants.RECORDPATH+"/record.mp4"))
							.putExtra("extension", "mp4").setAction("com.google.android.exoplayer.demo.action.VIEW");
					startActivity(intent);
					break;
				case R.id.btn_cameia:
					MessageDialog.confirmDialog(BabyVideoActivity.this, "删除", "确定删除此视频吗？", new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
						// Deleting removes the file and swaps the frame back to the add button, so
						// the submit check again asks for a video.
						File filerec = new File(Constants.RECORDPATH+"/record.mp4");
						if(filerec.exists()){
							filerec.delete();
						}
						ivAdd.setVisibility(View.VISIBLE);
						fraVideo.setVisibility(View.GONE);
						MessageDialog.dialogDel.dismiss();
						}
					});
					break;
				case R.id.btn_cancel:
					break;
				default:
					break;
				}
			}
		});
		
		clickRecordView.showAtLocation(findViewById(R.id.layAddRecord),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * 添加视频
	 * @param view
	 */
	public void onAddRecord(View view){
		// Hides the soft keyboard first when a view has focus, then starts the recorder with
		// request code 1 for onActivityResult.
		if (getCurrentFocus() != null)  
		    ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE))  
		      .hideSoftInputFromWindow(getCurrentFocus()  
		        .getWindowToken(),  
		        InputMethodManager.HIDE_NOT_ALWAYS);
		Intent intent = new Intent(BabyVideoActivity.this, RecordVideoActivity.class);
		startActivityForResult(intent, 1);
	}
}
