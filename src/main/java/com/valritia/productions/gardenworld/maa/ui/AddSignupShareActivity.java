/*
 * Lets the user write a caption of at most 50 characters, collect up to nine images from a gallery
 * picker or the camera, and upload them with session, child and mainid fields. The grid adapter's
 * list holds the chosen paths plus a "0" entry that stands for the add tile, so size checks count
 * that entry. Three activity results feed the list: 1 for a camera photo, 2 for a picker
 * selection, 3 for the single-image screen that may delete an entry. SignupShareMultiPost reports
 * back through mHandler, which finishes with RESULT_OK on success.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.AddImgsAdapter;
import com.valritia.productions.gardenworld.maa.components.SignupShareMultiPost;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.AddSignShareView;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class AddSignupShareActivity extends BaseActivity {

	private Button btnOk;
	private EditText etcontent;
	private TextView tvTitle;
	private UnSlideGridView gvResource;
	private AddImgsAdapter adapter;
	/**
	 * Caption character limit, used by the text watcher both to cut the text and to build the
	 * counter label.
	 */
	private final int MAXSIZE = 50;
	private TextView tvContentSize;
	private AddSignShareView choiseImgDialog;
	/**
	 * Grid index of the image opened for editing; request 3 reads it later to remove that entry.
	 */
	private int currentOnclickPosition;
	/**
	 * Taken from the launching intent and sent unchanged as the "mainid" upload field.
	 */
	private String mainid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restored before anything else so that a camera result arriving after the activity was
		// recreated can still find the photo file.
		if (savedInstanceState != null) {
			image_path = savedInstanceState.getString("image_path");
		}
		setContentView(R.layout.activity_addsignupshare);
		// The camera directory must exist before the camera app is asked to write a file into it.
		File file = new File(Constants.CAMERAIMG);
		if (!file.exists()) {
			file.mkdirs();
		}
		findViewById();
		initView();
	}
	@Override
	protected void findViewById() {
		etcontent = (EditText) findViewById(R.id.etcontent);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnOk = (Button) findViewById(R.id.btnOk);
		gvResource = (UnSlideGridView) findViewById(R.id.gvResource);
		tvContentSize = (TextView) findViewById(R.id.tvContentSize);
	}
	/**
	 * Path of the most recent photo requested from the camera; kept across recreation by
	 * onSaveInstanceState and read when request 1 returns.
	 */
	public String image_path;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("image_path", image_path);
	}
	/***
	 * 相册
	 */
	public void addPhoto() {
		// Hides the soft keyboard first, if a view has focus, so it does not cover the popup.
		if (AddSignupShareActivity.this.getCurrentFocus() != null) {
			InputMethodManager m = (InputMethodManager)AddSignupShareActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			m.hideSoftInputFromWindow(AddSignupShareActivity.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		choiseImgDialog = new AddSignShareView(AddSignupShareActivity.this, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btn_photo:
					boolean containMp3 = false;
					for (String url : AddSignupShareActivity.this.adapter.getData()) {
						// Case-sensitive suffix test: "a.mp3" counts, while "a.MP3" and the "0"
						// tile do not.
						if (!url.equals("0") && url.length() >= 4 && url.substring(url.length() - 4, url.length()).equals(".mp3")) {
							containMp3 = true;
							break;
						}
					}
					// The list holds images, the "0" tile and possibly one mp3, so 9 images reach
					// size 10 without an mp3 and size 11 with one; at that point the toast shows
					// the nine-image limit.
					if (containMp3) {
						if (AddSignupShareActivity.this.adapter.getData().size() >= 11) {
							CommonTools.showShortToast(AddSignupShareActivity.this, "最多只能添加9张图片");
							return;
						}
					} else {
						if (AddSignupShareActivity.this.adapter.getData().size() >= 10) {
							CommonTools.showShortToast(AddSignupShareActivity.this, "最多只能添加9张图片");
							return;
						}

					}

					Intent intent1 = new Intent(AddSignupShareActivity.this, ImgGridViewCheckActivity.class);
					Bundle bundle1=new Bundle();
					// Current images, excluding the tile and any path containing ".mp3", are
					// passed to the picker as its preselection.
					ArrayList<String> hasFile = new ArrayList<String>();
					for (String url : AddSignupShareActivity.this.adapter.getData()) {
						if (!url.equals("0") && !url.contains(".mp3")) {
							hasFile.add(url);
						}
					}
					bundle1.putStringArrayList("selectedList",hasFile);
					intent1.putExtras(bundle1);
					startActivityForResult(intent1, 2);
					break;
				case R.id.btn_cameia:
					boolean containMp31 = false;
					for (String url : AddSignupShareActivity.this.adapter.getData()) {
						if (!url.equals("0") && url.length() >= 4  && url.substring(url.length() - 4, url.length()).equals(".mp3")) {
							containMp31 = true;
							break;
						}
					}
					if (containMp31) {
						if (AddSignupShareActivity.this.adapter.getData().size() >= 11) {
							CommonTools.showShortToast(AddSignupShareActivity.this, "最多只能添加9张图片");
							return;
						}
					} else {
						if (AddSignupShareActivity.this.adapter.getData().size() >= 10) {
							CommonTools.showShortToast(AddSignupShareActivity.this, "最多只能添加9张图片");
							return;
						}

					}

					//启动相机
					Intent intent_cameia = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// A random name keeps each shot from overwriting an earlier one, and any file
					// already at that path is deleted before the camera writes to it.
					String temName = UUID.randomUUID().toString() + ".jpg";
					image_path = Constants.CAMERAIMG + temName;
					File file = new File(image_path);
					if (file.exists()) {
						file.delete();
					}
					Uri u = Uri.fromFile(file);
					intent_cameia.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent_cameia, 1);
					break;
				case R.id.btn_cancel:

					break;
				}
			}
		},true);

		// 显示窗口
		choiseImgDialog.showAtLocation(this.findViewById(R.id.lay_addcircleinfo), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
	}
	@Override
	protected void initView() {

		tvTitle.setText("晒图");
		mainid = getIntent().getStringExtra("mainid");
		
		adapter = new AddImgsAdapter(this);

		// The "0" entry is the add tile; it must stay in the list, because tapping it calls
		// addPhoto.
		adapter.getData().add("0");
		gvResource.setAdapter(adapter);
		gvResource.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (adapter.getData().get(position).equals("0")) {
					addPhoto();
				} else {
					Intent intent = new Intent(AddSignupShareActivity.this, ImageSingleEditActivity.class);
					// The edit screen receives the path with a "file:/" prefix, not the bare path.
					intent.putExtra("imgMainUrl", "file:/" + adapter.getData().get(position));
					startActivityForResult(intent, 3);
					currentOnclickPosition = position;//记录引用
				}
			}
		});

		etcontent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Pasting 60 characters deletes characters 50 to 60 and puts the cursor at 50;
				// setText runs this watcher again with length 50, so the label ends up as "50/50".
				if (s.length() > MAXSIZE) {
					tvContentSize.setText(MAXSIZE + "/" + MAXSIZE + "(限" + MAXSIZE + "字以内)");
					s.delete(MAXSIZE, s.length());
					etcontent.setText(s);
					etcontent.setSelection(MAXSIZE);
					CommonTools.showShortToast(AddSignupShareActivity.this, "超出" + MAXSIZE + "字，已截取！");
				} else {
					tvContentSize.setText(s.length() + "/" + MAXSIZE + "(限" + MAXSIZE + "字以内)");
				}
			}
		});

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					if (etcontent.getText().toString().length()==0){
						CommonTools.showShortToast(AddSignupShareActivity.this, "请填写描述");
                    }else {
						// A size above 1 means at least one real entry besides the "0" tile.
						if (adapter.getData().size() > 1) {
							showProgressDialog();
							/***
							 * 异步请求
							 */
							ArrayList<String> resImgList_ = new ArrayList<String>();
							for (String s : adapter.getData()) {
								if (!s.equals("0")) {
									resImgList_.add(s);
								}
							}

							HashMap<String, String> dataMap_ = new HashMap<String, String>();
							dataMap_.put("s_id", baseApplication.getSessionId());
							dataMap_.put("child_id", BaseApplication.currentChild.getId());
							dataMap_.put("content", etcontent.getText().toString());
							dataMap_.put("content", etcontent.getText().toString());
							dataMap_.put("mainid", mainid);
							SignupShareMultiPost post = new SignupShareMultiPost(resImgList_, dataMap_, mHandler);
							// The upload runs on a new cached thread pool, and its outcome comes
							// back through mHandler.
							post.executeOnExecutor(java.util.concurrent.Executors.newCachedThreadPool());

						} else {
							CommonTools.showShortToast(AddSignupShareActivity.this, "请选择图片");
						}
					}
				} else {
					CommonTools.showShortToast(AddSignupShareActivity.this, "未打开网络链接");
				}
			}
		});

	}

	/**
	 * arg1 of 1 is success and closes the screen with RESULT_OK; arg1 of 2 is failure, which shows
	 * msg.obj when it is present and a default message otherwise.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 1:
				dismissProgressDialog();
				CommonTools.showShortToast(AddSignupShareActivity.this, "亲子活动晒图成功");
				setResult(RESULT_OK);
				finish();
				break;
			case 2:
				dismissProgressDialog();
				if (msg.obj != null) {
					CommonTools.showShortToast(AddSignupShareActivity.this, msg.obj.toString());
				} else {
					CommonTools.showShortToast(AddSignupShareActivity.this, "亲子活动晒图失败！");
				}
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results from any request are ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1 && resultCode == RESULT_OK) {
				File file = new File(image_path);
				try {
					Uri uri = Uri.fromFile(file);
					Bitmap map = null;
					BitmapFactory.Options options = new BitmapFactory.Options();
					// The first pass decodes only the bounds and returns no pixels; the second
					// pass with inSampleSize 4 decodes at a quarter of each side, so a 4000x3000
					// photo becomes 1000x750.
					options.inJustDecodeBounds = true;
					InputStream in = getContentResolver().openInputStream(uri);
					try {
						map = BitmapFactory.decodeStream(in, null, options);
					} finally {
						closeQuietly(in);
					}
					options.inSampleSize = 4;
					options.inJustDecodeBounds = false;
					in = getContentResolver().openInputStream(uri);
					try {
						map = BitmapFactory.decodeStream(in, null, options);
					} finally {
						closeQuietly(in);
					}
					// The smaller bitmap is added to the system gallery and a media scan is
					// requested, but the grid gets the original full-size file path.
					MediaStore.Images.Media.insertImage(getContentResolver(), map, null, null);
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					adapter.addTofirst(image_path);
					adapter.notifyDataSetChanged();
				} catch (FileNotFoundException e) {
					CommonTools.showShortToast(AddSignupShareActivity.this, "图片读取失败");
				}
			}
			// The picker's "files" list replaces the whole grid, so the list is rebuilt from the
			// "0" tile and any entry not returned, an mp3 included, is dropped.
			if (requestCode == 2) {
				adapter.getData().clear();
				adapter.getData().add("0");
				List<String> listfile = data.getExtras().getStringArrayList("files");
				for (String url : listfile) {
					adapter.addTofirst(url);
				}
				adapter.notifyDataSetChanged();
			}
			if (requestCode == 3 && resultCode == RESULT_OK) {
				// When the edit screen returns isCanle set to true, the entry recorded at
				// currentOnclickPosition is removed.
				boolean isCanle = data.getExtras().getBoolean("isCanle", false);
				if (isCanle) {
					adapter.removeItem(currentOnclickPosition);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves with RESULT_CANCELED, so the caller sees no upload.
		if (keyCode == event.KEYCODE_BACK) {
			setResult(RESULT_CANCELED, null);
			finish();
			return true;
		} else{
			return super.onKeyDown(keyCode, event);
		}
	}

	public void onBackBtn(View v) {
		setResult(RESULT_CANCELED, null);
		finish();
	}

	/**
	 * Closes the stream and ignores a failed close, so the decode result is kept.
	 */
	private static void closeQuietly(InputStream in) {
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}
}
