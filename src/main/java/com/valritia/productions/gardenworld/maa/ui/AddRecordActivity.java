/*
 * Lets the user write a short text of up to 100 characters and attach one video, either recorded
 * now (flag 1) or picked from a scan of local videos (flag 2), then uploads both as a post. The
 * popups from onAddRecord and clickRecord start child activities, and onActivityResult records the
 * video's source in flag and shows its thumbnail. The main-thread Handler routes background
 * results: what 1 delivers the scan result and opens the video list, and what 2 reports a finished
 * upload and closes this screen. Posting requires a visible video frame, and the branch taken
 * depends on flag.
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

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.MessageDialog;
import com.valritia.productions.gardenworld.maa.components.FriendCircleMultiPost;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.entity.VideoInfo;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.ui.exo.PlayerActivity;
import com.valritia.productions.gardenworld.maa.utils.ClickRecordView;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.FriendCirclePopWindows;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.utils.VideoListUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;

public class AddRecordActivity extends BaseActivity {
	private ImageView ivAdd;
	private Button btnOk;
	private FrameLayout fraVideo;
	private ImageView ivVideoBg;
	private TextView tvContentSize;
	private EditText tvcontent;
	private TextView tvTitle;

	private File filerec;
	private FriendCirclePopWindows windows;
	private ClickRecordView clickRecordView;
	private Handler handler;
	private String VideoImg;
	/**
	 * Thumbnail path sent as the second upload entry.
	 */
	private String indexImg;// 照片路径
	private String videoPath;// 视频路径
	/**
	 * Public static and replaced by a fresh list on every scan, so it holds only the latest scan's
	 * results.
	 */
	public static List<VideoInfo> allVideoList;
	/**
	 * Set only in onActivityResult; while it stays 0, pressing the post button uploads nothing.
	 */
	private int flag = 0;// 0：默认没图片；1：拍摄；2：选择
	private final int MAXSIZE = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addrecord);
		// Must run before initView, which dereferences every view found here.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		tvcontent = (EditText) findViewById(R.id.tvcontent);
		ivAdd = (ImageView) findViewById(R.id.ivAdd);
		fraVideo = (FrameLayout) findViewById(R.id.fraVideo);
		ivVideoBg = (ImageView) findViewById(R.id.ivVideoBg);
		btnOk = (Button) findViewById(R.id.btnOk);
		tvContentSize = (TextView) findViewById(R.id.tvContentSize);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
	}

	@Override
	protected void initView() {
		tvTitle.setText("拍短片");
		// Created on the main thread, so handleMessage can touch views directly; it serves both
		// the video scan and the upload task.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					ArrayList<VideoInfo> video = (ArrayList<VideoInfo>) msg.obj;
					if (video == null || video.size() <= 0) {
						CommonTools.showShortToast(AddRecordActivity.this, "没有扫描到本地mp4视频");
					} else {
						Intent intent = new Intent(AddRecordActivity.this,
								FriendsCliceListViewActivity.class);
						startActivityForResult(intent, 1000);
					}
				} else if (msg.what == 2) {
					CommonTools.showShortToast(AddRecordActivity.this, "发表说说成功！");
					setResult(RESULT_OK, new Intent());
					finish();
				}
			}
		};
		// Sizes the add button as a square a quarter of the width after a 40-pixel margin, e.g.
		// width 1080 gives (1080-40)/4 = 260.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(width - 40) / 4, (width - 40) / 4);
		ivAdd.setLayoutParams(params);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shown before validation, so it also appears when one of the checks below rejects
				// the post.
				CommonTools.showShortToast(AddRecordActivity.this, "请等待...");
				if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					CommonTools.showShortToast(AddRecordActivity.this,
							"未打开网络链接");
					return;
				}

				if (tvcontent.getText().toString().length() <= 0) {
					CommonTools.showShortToast(AddRecordActivity.this,
							"说说我录了什么");
					return;
				}

				// The frame becomes visible only after onActivityResult attaches a video, and it
				// hides again when the video is removed.
				if (fraVideo.getVisibility() == View.GONE) {
					CommonTools.showShortToast(AddRecordActivity.this,
							"请录制或上传视频后发布");
					return;
				}
				// Each branch sends the video path first and the thumbnail second; flag 1 reuses
				// the thumbnail made after recording, and flag 2 makes one at post time.
				if (flag == 1) {
					Intent intent = getIntent();

					Bundle bundle = new Bundle();
					ArrayList<String> resLists = new ArrayList<String>();
					resLists.add(Constants.RECORDPATH + "/record.mp4");
					resLists.add(indexImg);
					friendsRequest(resLists, tvcontent.getText().toString(),
							handler);
				} else if (flag == 2) {
					Intent intent = getIntent();

					Bundle bundle = new Bundle();
					indexImg = ImageTool.getVideoThumbnail(videoPath,
							AddRecordActivity.this);
					ArrayList<String> resLists = new ArrayList<String>();
					resLists.add(videoPath);
					resLists.add(indexImg);
					friendsRequest(resLists, tvcontent.getText().toString(),
							handler);
				}
			}
		});// end btnOk

		tvcontent.addTextChangedListener(new TextWatcher() {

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
				// Pasting 120 characters deletes characters 100 to 119, so 100 remain and the
				// cursor moves to the end. setText runs this watcher again, and then the else
				// branch updates the counter.
				if (s.length() > MAXSIZE) {
					tvContentSize.setText(MAXSIZE + "/" + MAXSIZE
							+ "(限" + MAXSIZE + "字以内)");

					s.delete(MAXSIZE, s.length());
					tvcontent.setText(s);
					tvcontent.setSelection(MAXSIZE);

					CommonTools.showShortToast(AddRecordActivity.this,
							"超出" + MAXSIZE + "字，已截取！");
					return;
				} else
					tvContentSize.setText(s.length() + "/" + MAXSIZE
							+ "(限" + MAXSIZE + "字以内)");
			}
		});
		// Removes any leftover recording so that onActivityResult, which reads this fixed path,
		// never shows an earlier clip.
		filerec = new File(Constants.RECORDPATH + "/record.mp4");
		if (filerec.exists()) {
			filerec.delete();
		}
	}

	/**
	 * Hides the keyboard first so the bottom popup is not covered.
	 */
	public void onAddRecord(View v) {
		if (getCurrentFocus() != null) {
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		windows = new FriendCirclePopWindows(AddRecordActivity.this);
		windows.setOnClickListener(new FriendCirclePopWindows.FriendsCirclePopwindos() {

			@Override
			public void ClickbBtn_livevideo() {
				windows.dismiss();// 关闭窗口

				// The scan fills this list and reports through handler with what 1, which then
				// opens the video list with request code 1000.
				allVideoList = new ArrayList<VideoInfo>();
				CommonTools.showShortToast(AddRecordActivity.this,
						"正在扫描本地视频...");
				VideoListUtil.getVideoList(AddRecordActivity.this,
						allVideoList, handler);
			}

			@Override
			public void ClickBtn_video() {
				// Request code 1 is what onActivityResult uses to read the recording from the
				// fixed path.
				Intent intent = new Intent(AddRecordActivity.this,
						RecordVideoActivity.class);
				startActivityForResult(intent, 1);
				windows.dismiss();// 关闭窗口
			}

			@Override
			public void ClickBtn_cancel() {
			}
		});
		windows.showAtLocation(findViewById(R.id.layAddRecord), Gravity.BOTTOM, 0, 0);
	}// end onAddRecord

	/**
	 * Popup for the attached video: btn_photo plays it and btn_cameia removes it. The first chain
	 * handles flag 1, and the second handles flag 2.
	 */
	public void clickRecord(View v) {
		clickRecordView = new ClickRecordView(this,
				new View.OnClickListener() {
					public void onClick(View v) {
						int id = v.getId();
						if (id == R.id.btn_photo) {
							if (flag == 1) {
								Intent intent = PlayerActivity
										.newIntent(AddRecordActivity.this)
										.setData(
												Uri.parse(Constants.RECORDPATH
														+ "/record.mp4"))
										.putExtra("extension", "mp4")
										.setAction(
												"com.google.android.exoplayer.demo.action.VIEW");
								startActivity(intent);
							}
						} else if (id == R.id.btn_cameia) {
							if (flag == 1) {
								MessageDialog.confirmDialog(
										AddRecordActivity.this, "删除",
										"确定删除此视频吗？",
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												// Deletes the recording only after confirmation.
												// flag stays 1, but the hidden frame blocks posting
												// until a new video is attached.
												File filerec = new File(
														Constants.RECORDPATH
																+ "/record.mp4");
												if (filerec.exists()) {
													filerec.delete();
												}
												ivAdd.setVisibility(View.VISIBLE);
												fraVideo.setVisibility(View.GONE);
												MessageDialog.dialogDel.dismiss();
											}
										});
							}
						} else if (id == R.id.btn_cancel) {
							// Cancel returns in both cases, so the second chain below never sees
							// btn_cancel.
							if (flag == 1) {
								return;
							}
							return;
						}

						if (id == R.id.btn_photo) {
							if (flag == 2) {
								Intent intent = PlayerActivity
										.newIntent(AddRecordActivity.this)
										.setData(Uri.parse(videoPath))
										.putExtra("extension", "mp4")
										.setAction(
												"com.google.android.exoplayer.demo.action.VIEW");
								startActivity(intent);
							}
						} else if (id == R.id.btn_cameia) {
							if (flag == 2) {
								ivAdd.setVisibility(View.VISIBLE);
								fraVideo.setVisibility(View.GONE);
								// Clears the picked path so a later pick sets it again through
								// request code 1000.
								videoPath = "";
							}
						} else if (id == R.id.btn_cancel) {

						}
					}
				});

		clickRecordView.showAtLocation(findViewById(R.id.layAddRecord),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}// end clickRecord

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result of the recording screen started from ClickBtn_video.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			indexImg = ImageTool.getVideoThumbnail(Constants.RECORDPATH
					+ "/record.mp4", AddRecordActivity.this);
			if (!StringUtils.isEmpty(indexImg)) {
				// Adds a file scheme prefix to the local path so the image loader can open it.
				imageLoader.displayImage("file:/" + indexImg,
						ivVideoBg, options);
			} else {
				// A non-empty "0" takes the place of a missing thumbnail and is sent as the flag-1
				// image entry.
				indexImg = "0";
			}
			ivAdd.setVisibility(View.GONE);
			fraVideo.setVisibility(View.VISIBLE);
			flag = 1;
		} else if (requestCode == 1000 && resultCode == RESULT_OK) {
			// The video list returns the chosen video's path under the "imagepath" extra.
			videoPath = data.getExtras().getString("imagepath");
			Bitmap bitmap = VideoListUtil.getVideoThumbnail(videoPath);
			ivVideoBg.setImageBitmap(bitmap);
			ivAdd.setVisibility(View.GONE);
			fraVideo.setVisibility(View.VISIBLE);
			flag = 2;
		}
	}// end onActivityResult

	public void onBackBtn(View v) {
		// Tells the caller nothing was posted, whereas the what-2 path returns RESULT_OK.
		setResult(RESULT_CANCELED, null);
		finish();
	}

	public void friendsRequest(final ArrayList<String> resLists,
			final String sayContent, final Handler handler) {
		try {
			// The form fields sent with the files are the session id, the current child's id and
			// the post text.
			HashMap<String, String> dataMap = new HashMap<String, String>();
			dataMap.put("s_id", baseApplication.getSessionId());
			dataMap.put("child_id", BaseApplication.currentChild.getId());
			dataMap.put("content", sayContent);
			FriendCircleMultiPost uploadThread = new FriendCircleMultiPost(
					resLists, dataMap, handler);
			// Runs the upload on a new cached thread pool and passes it the handler so that it can
			// post what 2. The catch below covers only exceptions thrown while setting up, such as
			// a null currentChild, and not failures inside the background task.
			uploadThread.executeOnExecutor(Executors.newCachedThreadPool());
		} catch (Exception e) {
			CommonTools.showShortToast(this, "发布说说失败，请检查网络");
		}
	}

}
