/*
 * Lets the user write a post of up to 5000 characters and attach up to 30 photos, then returns
 * them to the calling activity through setResult instead of uploading. The grid is backed by an
 * AddImgsAdapter list holding a "0" add-button placeholder. Results from the camera (1), the
 * gallery picker (2) and the image editor (3) change that list in onActivityResult. image_path is
 * saved and restored across recreation so the camera result can still find its file. Entries
 * ending in ".mp3" are recognized in the list: they raise the size limit by one, and both grid
 * clicks and the picker's selection skip them.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.AddImgsAdapter;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.AddCircleImageView;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.NetworkUtils;
import com.valritia.productions.gardenworld.maa.utils.RecorderView;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 发布社区
 */
public class AddCommunityActivity extends BaseActivity {

	private EditText tvcontent;
	private Button btnOk;
	/**
	 * Character limit for the text; afterTextChanged trims anything beyond it.
	 */
	private final int MAXSIZE = 5000;
	private AddImgsAdapter adapter;
	/**
	 * Photo limit. The list also holds the "0" placeholder and possibly an .mp3 entry, so the
	 * checks compare the list size against 31 or 32.
	 */
	private final int IMGMAXSIZE = 30;
	private AddCircleImageView choiseImgDialog;
	private RecorderView recorderDialog;
	private TextView tvTitle;
	public String image_path;
	private UnSlideGridView gvResource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the capture path when the activity is recreated, for example while the camera
		// app is open; onSaveInstanceState stores it.
		if (savedInstanceState != null) {
			image_path = savedInstanceState.getString("image_path");
		}
		setContentView(R.layout.activity_addcommunity);
		// Creates the camera folder so the capture path under Constants.CAMERAIMG has a directory
		// to be written to.
		File file = new File(Constants.CAMERAIMG);
		if (!file.exists()) {
			file.mkdirs();
		}
		findViewById();
		initView();

	}

	@Override
	protected void findViewById() {
		tvcontent = (EditText) findViewById(R.id.tvcontent);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnOk = (Button) findViewById(R.id.btnOk);
		gvResource = (UnSlideGridView) findViewById(R.id.gvResource);
	}

	public void addPhoto() {
		// Hides the soft keyboard, when a view has focus, before the popup is shown.
		if (getCurrentFocus() != null) {
			((InputMethodManager) AddCommunityActivity.this
					.getSystemService(INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		choiseImgDialog = new AddCircleImageView(AddCommunityActivity.this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int id = v.getId();
						switch (id) {
						// 从相册选择
						case R.id.btn_photo:
							// 列表中含有添加按钮"0"，含录音时还多一项
							boolean containMp3 = false;
							for (String imgPath : adapter.getData()) {
								if (!imgPath.equals("0") && imgPath.length() >= 4
										&& imgPath.substring(imgPath.length() - 4,
												imgPath.length()).equals(".mp3")) {
									containMp3 = true;
									break;
								}
							}
							// With an .mp3 present the limit is 32 entries, otherwise 31. For
							// example, 30 photos plus "0" gives a size of 31, so the toast is
							// shown and the picker is not opened.
							if (containMp3) {
								if (adapter.getData().size() >= IMGMAXSIZE + 2) {
									CommonTools.showShortToast(
											AddCommunityActivity.this,
											"最多只能添加30张图片");
									return;
								}
							} else {
								if (adapter.getData().size() >= IMGMAXSIZE + 1) {
									CommonTools.showShortToast(
											AddCommunityActivity.this,
											"最多只能添加30张图片");
									return;
								}
							}
							Intent intent = new Intent(
									AddCommunityActivity.this,
									ImgGridViewCheckActivity.class);
							Bundle bundle = new Bundle();
							ArrayList<String> hasFile = new ArrayList<String>();
							for (String url : adapter.getData()) {
								// Excludes the placeholder and any path containing ".mp3" from the
								// preselection.
								if (!url.equals("0")&&!url.contains(".mp3")) {
									hasFile.add(url);
								}
							}
							bundle.putStringArrayList("selectedList", hasFile);
							intent.putExtras(bundle);
							startActivityForResult(intent, 2);
							break;
						// 拍照
						case R.id.btn_cameia:
							boolean mp3 = false;
							for (String imgPath : adapter.getData()) {
								if (!imgPath.equals("0") && imgPath.length() >= 4
										&& imgPath.substring(imgPath.length() - 4,
												imgPath.length()).equals(".mp3")) {
									mp3 = true;
									break;
								}
							}
							if (mp3) {
								if (adapter.getData().size() >= IMGMAXSIZE + 2) {
									CommonTools.showShortToast(
											AddCommunityActivity.this,
											"最多只能添加30张图片");
									return;
								}
							} else {
								if (adapter.getData().size() >= IMGMAXSIZE + 1) {
									CommonTools.showShortToast(
											AddCommunityActivity.this,
											"最多只能添加30张图片");
									return;
								}
							}
							Intent intent_cameia = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							String temName = UUID.randomUUID().toString()
									+ ".jpg";
							// A random UUID name gives each capture its own file, and any existing
							// file at that path is deleted first.
							image_path = Constants.CAMERAIMG + temName;
							File file = new File(image_path);
							if (file.exists()) {
								file.delete();
							}
							// 指定照片的存放路径
							Uri u = Uri.fromFile(file);
							intent_cameia.putExtra(MediaStore.EXTRA_OUTPUT, u);
							startActivityForResult(intent_cameia, 1);
							break;
						case R.id.btn_cancel:

							break;
						default:
							break;
						}
					}
				}, false);
		choiseImgDialog.showAtLocation(findViewById(R.id.lay_addcommunity),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

	}

	@Override
	protected void initView() {
		tvTitle.setText("发帖");
		adapter = new AddImgsAdapter(AddCommunityActivity.this);
		adapter.getData().add("0");

		gvResource.setAdapter(adapter);
		gvResource.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Matches the placeholder by value, so the add button works at whatever position
				// it sits.
				if (adapter.getData().get(position).equals("0")) {
					addPhoto();
				} else if (adapter.getData().get(position).endsWith(".mp3")) {
					return;
				} else {
					// Request code 3 marks editor results; the clicked position is kept so a
					// reported deletion can remove it.
					Intent intent = new Intent(AddCommunityActivity.this, ImageSingleEditActivity.class);
					intent.putExtra("imgMainUrl", "file:/"+adapter.getData().get(position));
					startActivityForResult(intent, 3);
					currentOnclickPosition = position;
				}
			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting is refused with a toast when no network is available.
				if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					CommonTools.showShortToast(AddCommunityActivity.this, "未打开网络链接");
				} else {
					// Posting needs non-empty text or at least one entry besides the placeholder.
					if (!StringUtils.isEmpty(tvcontent.getText().toString())
							|| adapter.getData().size() > 1) {

						// Reuses the intent that started this activity to carry the result back to
						// the caller.
						Intent intent = AddCommunityActivity.this.getIntent();
						Bundle bundle = new Bundle();
						ArrayList<String> resImgList_ = new ArrayList<String>();
						for (String url : adapter.getData()) {
							if (!url.equals("0")) {
								resImgList_.add(url);
							}
						}
						// "imgFiles" is set only when there are entries, while "content" is always
						// set, possibly empty.
						if (resImgList_ != null && resImgList_.size() > 0) {
							bundle.putStringArrayList("imgFiles", resImgList_);
						}
						bundle.putString("content", tvcontent.getText().toString());
						intent.putExtras(bundle);

						AddCommunityActivity.this.setResult(RESULT_OK, intent);
						finish();
					} else {
						CommonTools.showShortToast(AddCommunityActivity.this,
								"不可以发布空内容");

					}
				}
			}
		});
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
				// Returning early here also ends the extra call caused by setText below, since the
				// text is then within the limit.
				if (s.length() <= MAXSIZE) {
					return;
				}
				// For example, pasting up to 5020 characters deletes the last 20, places the
				// cursor at 5000 and shows a toast.
				s.delete(MAXSIZE, s.length());
				tvcontent.setText(s);
				tvcontent.setSelection(MAXSIZE);
				CommonTools.showShortToast(AddCommunityActivity.this, "超出" + MAXSIZE
						+ "字，已截取！");
			}
		});
	}

	/**
	 * Grid position sent to the image editor; removed when request 3 reports a deletion.
	 */
	private int currentOnclickPosition;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so canceled results leave the list unchanged.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1) {
				if (resultCode == RESULT_OK) {
					File file = new File(image_path);
					Uri uri;
					try {
						uri = Uri.fromFile(file);
						// 添加到媒体中心
						BitmapFactory.Options options = new BitmapFactory.Options();
						// The first pass reads only the bounds. The stream is closed and reopened
						// because the pixel pass needs to read from the start.
						options.inJustDecodeBounds = true;
						InputStream in = getContentResolver().openInputStream(uri);
						try {
							BitmapFactory.decodeStream(in, null, options);
						} finally {
							closeQuietly(in);
						}
						// Decodes at a quarter of the width and height, so 4000x3000 becomes
						// 1000x750.
						options.inSampleSize = 4;
						options.inJustDecodeBounds = false;
						in = getContentResolver().openInputStream(uri);
						Bitmap map;
						try {
							map = BitmapFactory.decodeStream(in, null, options);
						} finally {
							closeQuietly(in);
						}
						MediaStore.Images.Media.insertImage(
								getContentResolver(), map, null, null);
						// 通知图库更新
						Intent media = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
						sendBroadcast(media);
						// The full-size capture path goes into the grid, not the downscaled copy
						// that was inserted into the media store.
						adapter.addTofirst(image_path);
						adapter.notifyDataSetChanged();
					} catch (FileNotFoundException e) {
						CommonTools.showShortToast(AddCommunityActivity.this,
								"图片读取失败");
					}
				}
			}
			if (requestCode == 2) {
				// The picker's "files" list replaces every current entry, rebuilt on top of a
				// fresh placeholder.
				adapter.getData().clear();
				adapter.getData().add("0");
				List<String> listfile = data.getExtras().getStringArrayList(
						"files");
				for (String url : listfile) {
					adapter.addTofirst(url);
				}
				adapter.notifyDataSetChanged();
			}
			if(requestCode==3&&resultCode==RESULT_OK){
				// A missing "isCanle" extra counts as false, so the item stays.
				boolean isCanle = data.getExtras().getBoolean("isCanle", false);
				if (isCanle) {
					adapter.removeItem(currentOnclickPosition);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("image_path", image_path);
	}

	/**
	 * Closes the stream, ignoring a null stream and any IOException thrown by close.
	 */
	private static void closeQuietly(InputStream in) {
		if (in == null) {
			return;
		}
		try {
			in.close();
		} catch (IOException ignored) {
		}
	}

	public void onBackBtn(View v) {
		// Returns RESULT_CANCELED with no data, so the caller receives nothing to post.
		setResult(RESULT_CANCELED, null);
		finish();
	}
}
