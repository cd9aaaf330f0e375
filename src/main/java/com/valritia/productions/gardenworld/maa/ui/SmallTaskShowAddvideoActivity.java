/*
 * Lets the user write up to 100 characters of text, attach either a freshly recorded clip or a
 * local mp4 picked from a list, and publish both to the server. The field flag records the source
 * (1 = recorded, 2 = local), and onActivityResult sets it when the recorder (request 1) or the
 * list screen (request 1000) returns. Publishing builds a two-item list of video path then
 * thumbnail path and passes it, with the session id and the text, to SmallTaskShowMultiPost on a
 * new thread pool. One Handler takes the results from the background work: what 1 brings the
 * scanned video list, and what 3 reports a successful post and closes the screen. Whether a video
 * is attached is shown by SmallFraVideo being visible and smallIvAdd hidden.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.MessageDialog;
import com.valritia.productions.gardenworld.maa.components.SmallTaskShowMultiPost;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.dialog.SmallTaskShowPopWindow;
import com.valritia.productions.gardenworld.maa.entity.VideoInfo;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maa.utils.ClickRecordView;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.utils.VideoListUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * 继承BaseActivity
 * 
 */
public class SmallTaskShowAddvideoActivity extends BaseActivity {

	private String VideoImg;

	private boolean refustOrMore = true;
	private Button btnOk;
	private EditText smallTvContent;
	private ImageView smallIvAdd;
	private ImageView smallIvVideoBg;
	private FrameLayout SmallFraVideo;

	/**
	 * Static, so it is not tied to one instance; each local-scan request replaces it with a new
	 * empty list and passes it to VideoListUtil.getVideoList together with the handler.
	 */
	public static  List<VideoInfo> smallAllVideoList;

	/**
	 * 0 means nothing attached yet, 1 a recording at the fixed record path, and 2 a local file
	 * whose path is in str. Removing a video hides the frame but leaves flag as it was, so the
	 * publish button checks the frame's visibility before it looks at flag.
	 */
	private int flag = 0;
	private ClickRecordView clickRecordView;
	private Handler handler;
	private String sayContent;
	private File filerec;
	private TextView smallTvContentSize;
	/**
	 * Character limit on the text, applied in afterTextChanged and shown in the counter label.
	 */
	private final int MAXSIZE = 100;
	private String image;
	private String indexImg;
	private String str;
	private SmallTaskShowPopWindow window;
	private TextView tvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smalltaskshowaddvideo);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {

		smallTvContent = (EditText) findViewById(R.id.smallTvContent);
		smallIvAdd = (ImageView) findViewById(R.id.smallIvAdd);
		SmallFraVideo = (FrameLayout) findViewById(R.id.smallFraVideo);
		smallIvVideoBg = (ImageView) findViewById(R.id.smallIvVideoBg);
		btnOk = (Button) findViewById(R.id.btnOk);
		smallTvContentSize = (TextView) findViewById(R.id.smallTvContentSize);
		tvTitle=(TextView)findViewById(R.id.tvTitle);
	}

	@Override
	protected void initView() {
       tvTitle.setText("拍短片");
		// Created on the main thread, so messages sent by the background scan and upload are
		// handled on the UI thread. The what 1 message must carry an ArrayList<VideoInfo> in obj.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					ArrayList<VideoInfo> video = (ArrayList<VideoInfo>) msg.obj;
					// A null or empty scan result shows a toast and opens no list screen.
					if (video != null && video.size() > 0) {
						Intent intent = new Intent(SmallTaskShowAddvideoActivity.this,
								SmallTaskShowAddVideoListActivity.class);
						// Request code 1000 matches the branch in onActivityResult that reads the
						// "imagepath" extra.
						startActivityForResult(intent, 1000);
					} else {
						CommonTools.showShortToast(SmallTaskShowAddvideoActivity.this,
								"没有扫描到本地mp4视频");
					}
				} else if (msg.what == 3) {
					CommonTools.showShortToast(SmallTaskShowAddvideoActivity.this,
							"小拍秀发布成功");
					finish();
				}
			};
		};

		// Makes the add button square at a quarter of the width after 40 px are taken off; for
		// example, a width of 1080 gives (1080 - 40) / 4 = 260 px per side.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((width - 40) / 4, (width - 40) / 4);
		smallIvAdd.setLayoutParams(params);

		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in this order: network, then non-empty text, then an attached
				// video. The first one that fails shows a toast and stops the publish.
				if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					CommonTools.showShortToast(SmallTaskShowAddvideoActivity.this,
							"未打开网络链接");
					return;
				}
				
				if (smallTvContent.getText().toString().length() <= 0) {
					CommonTools.showShortToast(SmallTaskShowAddvideoActivity.this,
							"说说我录了什么");
					return;
				}
				
				if (SmallFraVideo.getVisibility() == View.GONE) {
					CommonTools.showShortToast(SmallTaskShowAddvideoActivity.this,
							"请录制或上传视频后发布");
					return;
				}
				// 上传录制视频或是上传本地视频
				if (flag == 1) {
					ArrayList<String> list = new ArrayList<String>();

					// The thumbnail here was made in onActivityResult and may be the string "0"
					// when no thumbnail could be produced.
					list.add(Constants.RECORDPATH+"/record.mp4");
					list.add(indexImg);
					SmallTaskShowMultiPost post = new SmallTaskShowMultiPost(list,
							baseApplication.getSessionId(), 
							smallTvContent.getText().toString(), handler);
					// Each tap on publish creates its own cached thread pool to run the post.
					post.executeOnExecutor(Executors.newCachedThreadPool());

				} else if (flag == 2) {
					ArrayList<String> list = new ArrayList<String>();
					// A local pick only shows a bitmap when it is chosen, so the thumbnail file
					// for the upload is made here, at publish time.
					indexImg = ImageTool.getVideoThumbnail(str,
							SmallTaskShowAddvideoActivity.this);

					list.add(str);
					list.add(indexImg);
					SmallTaskShowMultiPost post = new SmallTaskShowMultiPost(list,
							baseApplication.getSessionId(), 
							smallTvContent.getText().toString(), handler);
					post.executeOnExecutor(Executors.newCachedThreadPool());
				}
			}
		});

		smallTvContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Pasting 120 characters, for example, deletes positions 100 to 120, leaves 100,
				// puts the cursor at the end and shows a toast.
				if (s.length() > MAXSIZE) {
					smallTvContentSize.setText(MAXSIZE + "/" + MAXSIZE
							+ "(限" + MAXSIZE + "字以内)");
					s.delete(MAXSIZE, s.length());
					// setText calls this watcher again with exactly 100 characters, which takes
					// the else branch, so the truncation does not repeat.
					smallTvContent.setText(s);
					smallTvContent.setSelection(MAXSIZE);
					CommonTools.showShortToast(SmallTaskShowAddvideoActivity.this,
							"超出" + MAXSIZE + "字，已截取！");
				} else {
					smallTvContentSize.setText(s.length() + "/" + MAXSIZE
							+ "(限" + MAXSIZE + "字以内)");
				}
			}
		});

		// Clears any recording left from an earlier session so that an old record.mp4 cannot be
		// attached by mistake.
		filerec = new File(Constants.RECORDPATH +"/record.mp4");
		if (filerec.exists()) {
			filerec.delete();
		}
	}

	/**
	 * Hides the soft keyboard if a view has focus, then offers shooting (request 1) or a local
	 * video (the scan ends in handler what == 1).
	 */
	public void onAddRecord(View v) {
		if (getCurrentFocus() != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		window = new SmallTaskShowPopWindow(this);
		window.setOnClickListener(new SmallTaskShowPopWindow.SmallTaskShowPopWindows() {
			@Override
			public void ClickBtn_video() {
				window.dismiss();
				// Request code 1 sends the recorder's result to the recorded-video branch of
				// onActivityResult.
				startActivityForResult(new Intent(SmallTaskShowAddvideoActivity.this, RecordVideoActivity.class), 1);
			}

			@Override
			public void ClickbBtn_livevideo() {
				window.dismiss();
				smallAllVideoList = new ArrayList<VideoInfo>();
				VideoListUtil.getVideoList(SmallTaskShowAddvideoActivity.this, smallAllVideoList, handler);
			}

			@Override
			public void ClickBtn_cancel() {
			}
		});
		window.showAtLocation(findViewById(R.id.smallLayAdd), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 点击录制
	 * 
	 * @param v
	 */
	public void smallClickRecord(View v) {
		// What each popup button does depends on flag: btn_photo plays the attached video, and
		// btn_cameia removes it. With flag 0, no button does anything.
		clickRecordView = new ClickRecordView(this,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						int id = v.getId();
						if (id == R.id.btn_photo && flag == 1) {
							Intent intent = PlayerActivity.newIntent(SmallTaskShowAddvideoActivity.this)
							.setData(Uri.parse(Constants.RECORDPATH+"/record.mp4"))
							.putExtra("extension", "mp4")
							.setAction("com.google.android.exoplayer.demo.action.VIEW");
							startActivity(intent);
						} else if (id == R.id.btn_cameia && flag == 1) {
							MessageDialog.confirmDialog(SmallTaskShowAddvideoActivity.this,
									"删除", "确定删除此视频",
									new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											// A local variable that hides the field of the same
											// name; it deletes the recording only after the user
											// confirms.
											File filerec = new File(
													Constants.RECORDPATH+"/record.mp4");
											if (filerec.exists()) {
												filerec.delete();
											}
											smallIvAdd.setVisibility(View.VISIBLE);
											SmallFraVideo
													.setVisibility(View.GONE);
											MessageDialog.dialogDel
													.dismiss();
										}
									});
						} else if (id == R.id.btn_cancel && flag == 1) {

						} else if (id == R.id.btn_photo && flag == 2) {
							Intent intent = PlayerActivity.newIntent(SmallTaskShowAddvideoActivity.this)
								.setData(Uri.parse(str))
								.putExtra("extension", "mp4")
								.setAction("com.google.android.exoplayer.demo.action.VIEW");
							startActivity(intent);
						} else if (id == R.id.btn_cameia && flag == 2) {
							smallIvAdd.setVisibility(View.VISIBLE);
							SmallFraVideo.setVisibility(View.GONE);
							// For a local pick, only the reference is cleared, and the file on
							// disk stays where it is.
							str = "";
						} else if (id == R.id.btn_cancel) {
						}
					}
				});
		clickRecordView.showAtLocation(findViewById(R.id.smallLayAdd),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 && resultCode == RESULT_OK) {
			// After a recording, makes the thumbnail from the fixed record path. If no thumbnail
			// comes back, "0" is stored and later sent in the upload list.
			indexImg = ImageTool.getVideoThumbnail(Constants.RECORDPATH+"/record.mp4",
					SmallTaskShowAddvideoActivity.this);
			if (!StringUtils.isEmpty(indexImg)) {
				imageLoader.displayImage("file:/" + indexImg,
						smallIvVideoBg, options);
			} else
				indexImg = "0";
			
			smallIvAdd.setVisibility(View.GONE);
			SmallFraVideo.setVisibility(View.VISIBLE);

			flag = 1;
		} else if (requestCode == 1000 && resultCode == RESULT_OK) {
			// Takes the chosen video's path from the list screen's "imagepath" extra and shows a
			// thumbnail bitmap of it straight away.
			str = data.getExtras().getString("imagepath");
			Bitmap bitmap = VideoListUtil.getVideoThumbnail(str);
			smallIvVideoBg.setImageBitmap(bitmap);
			smallIvAdd.setVisibility(View.GONE);
			SmallFraVideo.setVisibility(View.VISIBLE);
			flag = 2;
		}
	}

	public void onBackBtn(View v) {
		// Tells the caller that nothing was published.
		setResult(RESULT_CANCELED, null);
		finish();
	}
}
