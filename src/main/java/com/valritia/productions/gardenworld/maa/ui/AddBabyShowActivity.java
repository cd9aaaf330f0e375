/*
 * Collects photos, an optional weight and height, text and a public/private flag for a
 * growth-record post, hands them to BabyShowMultiPost on a thread pool, and closes. The photo grid
 * is backed by an AddImgsAdapter list that starts with a "0" entry, which the grid shows as the
 * add button. Camera captures (request 1), gallery picks (request 2) and the single-image editor
 * (request 3) all return through onActivityResult and change that list. addPhoto opens a popup
 * offering camera or gallery, and image_path carries the capture path from the camera launch to
 * its result.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.method.DigitsKeyListener;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.AddImgsAdapter;
import com.valritia.productions.gardenworld.maa.common.GlobalVariables;
import com.valritia.productions.gardenworld.maa.components.BabyShowMultiPost;
import com.valritia.productions.gardenworld.maa.config.Constants;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.AddCircleImageView;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.valritia.productions.gardenworld.maa.widgets.UnSlideGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * 发布宝宝秀
 */
public class AddBabyShowActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener {

	private EditText tvcontent;
	private Button btnOk;
	private BabyShowMultiPost post = null;
	private AddCircleImageView choiseImgDialog;
	private AddImgsAdapter addImgsAdapter;
	/**
	 * Path handed to the camera as EXTRA_OUTPUT and read back when request 1 returns, so it must
	 * keep the same value between the two.
	 */
	public static String image_path;
	private UnSlideGridView imgGridView;
	private TextView tvTitle;
	private EditText etWeight;
	private EditText etHeight;
	private CheckBox ckOpen;
	/**
	 * Sent as "isOpen" with the value "1" or "0"; it starts true and is flipped by the ckOpen
	 * click handler.
	 */
	private boolean isOpen = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addbabyshow);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		ckOpen = (CheckBox) findViewById(R.id.ckOpen);
		imgGridView = (UnSlideGridView) findViewById(R.id.gridView1);
		tvcontent = (EditText) findViewById(R.id.tvcontent);
		etHeight = (EditText) findViewById(R.id.etHeight);
		etWeight = (EditText) findViewById(R.id.etWeight);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnOk = (Button) findViewById(R.id.btnOk);

	}

	@Override
	protected void initView() {
		tvTitle.setText("成长记录");
		ckOpen.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checkbox state is read after the click has toggled it, so the checked state
				// selects the unopen drawable and sets isOpen to false.
				if (ckOpen.isChecked()) {
					ckOpen.setBackgroundResource(R.drawable.unopen);
					isOpen = false;
				} else {
					ckOpen.setBackgroundResource(R.drawable.open);
					isOpen = true;
				}

			}
		});
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Without a session id nothing is posted; the same id is sent as "s_id" further
				// down.
				if (StringUtils.isEmpty(baseApplication.getSessionId())) {
					CommonTools.showShortToast(AddBabyShowActivity.this,
							GlobalVariables.UNLLOGIN);
				} else {
					ArrayList<String> urlStrings = new ArrayList<String>();
					// More than one entry means there is at least one photo besides the "0"
					// add-button placeholder.
					if (addImgsAdapter.getData().size() > 1) {
						// A blank weight is allowed; otherwise parseSize must give a value from 1
						// to 1000 inclusive. Text that is not a whole number parses to 0 and is
						// rejected, for example "abc". Height is checked the same way below.
						if (StringUtils.isEmpty(etWeight.getText().toString())
								|| (parseSize(etWeight.getText().toString()) >= 1
										&& parseSize(etWeight.getText().toString()) <= 1000)) {
							if (StringUtils
									.isEmpty(etHeight.getText().toString())
									|| (parseSize(etHeight.getText().toString()) >= 1
											&& parseSize(etHeight.getText().toString()) <= 1000)) {
								// Drops the placeholder so only real image paths are copied into
								// urlStrings; the activity finishes right after, so the grid is
								// not shown again without it.
								addImgsAdapter.getData().remove("0");
								for (String imgPath_ : addImgsAdapter.getData()) {
									urlStrings.add(imgPath_);
								}
								HashMap<String, String> dataMap = new HashMap<String, String>();
								dataMap.put("s_id",
										baseApplication.getSessionId());
								dataMap.put("weight", etWeight.getText()
										.toString());
								dataMap.put("height", etHeight.getText()
										.toString());
								dataMap.put("content", tvcontent.getText()
										.toString());

								if (isOpen) {
									dataMap.put("isOpen", "1");
								} else {
									dataMap.put("isOpen", "0");
								}
								// The upload runs on a new cached thread pool with no string
								// arguments. finish() below does not wait for it to complete.
								post = new BabyShowMultiPost(urlStrings, dataMap);
								post.executeOnExecutor(
										Executors.newCachedThreadPool(),
										new String[] {});
								CommonTools.showShortToast(
										AddBabyShowActivity.this,
										"正在后台进行上传处理...");
								finish();

							} else {
								CommonTools.showShortToast(
										AddBabyShowActivity.this,
										"身高填写有误，请重新填写");
							}

						} else {
							CommonTools.showShortToast(
									AddBabyShowActivity.this, "体重填写有误，请重新填写");
						}

					} else {
						CommonTools
								.showShortToast(AddBabyShowActivity.this,
										"请添加宝宝可爱的照片");
					}

				}

			}
		});
		// DigitsKeyListener(false, true) accepts unsigned digits and a decimal point.
		etHeight.setKeyListener(new DigitsKeyListener(false, true));
		etWeight.setKeyListener(new DigitsKeyListener(false, true));
		addImgsAdapter = new AddImgsAdapter(AddBabyShowActivity.this);
		// Seeds the list with the "0" placeholder that the grid shows as the add button.
		addImgsAdapter.getData().add("0");
		imgGridView.setAdapter(addImgsAdapter);
		imgGridView.setOnItemClickListener(AddBabyShowActivity.this);
		// Warns on entry when no session exists; the submit handler checks again before posting.
		if (StringUtils.isEmpty(baseApplication.getSessionId())) {
			CommonTools.showShortToast(this, GlobalVariables.UNLLOGIN);

		}

	}

	public void onBackBtn(View v) {
		finish();

	}

	/**
	 * Returns the integer value of text, or 0 for anything Integer.parseInt rejects, such as
	 * empty, decimal or overflowing input. 0 lies outside the accepted range of 1 to 1000.
	 */
	private static int parseSize(String text) {
		try {
			return Integer.parseInt(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onItemSelected(AdapterView<?> parentView, View childView,
			int position, long id) {

	}
	/**
	 * Grid position opened in the image editor; onActivityResult removes this position when
	 * request 3 reports a deletion.
	 */
	private int currentOnclickPosition;
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int pid = parent.getId();
		switch (pid) {
		case R.id.gridView1:
			// 最后一项是添加按钮
			if (position == addImgsAdapter.getCount() - 1) {
				addPhoto();
			} else {
				Intent intent = new Intent(AddBabyShowActivity.this, ImageSingleEditActivity.class);
				// The editor receives the stored local path with "file:/" put in front of it,
				// under the extra "imgMainUrl".
				intent.putExtra("imgMainUrl", "file:/"+addImgsAdapter.getData().get(position));
				startActivityForResult(intent, 3);
				currentOnclickPosition = position;
			
			}
			break;

		default:
			break;
		}
	}

	public void addPhoto() {
		choiseImgDialog = new AddCircleImageView(AddBabyShowActivity.this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						int id = v.getId();
						switch (id) {
						// 从相册选择
						case R.id.btn_photo:
							Intent intent = new Intent(
									AddBabyShowActivity.this,
									ImgGridViewCheckActivity.class);
							Bundle bundle = new Bundle();
							// The picker receives the current photos, without the placeholder, as
							// "selectedList"; its reply under request 2 replaces the whole list.
							ArrayList<String> hasFile = new ArrayList<String>();
							for (String url : addImgsAdapter.getData()) {
								if (!url.equals("0")) {
									hasFile.add(url);
								}
							}
							bundle.putStringArrayList("selectedList", hasFile);
							intent.putExtras(bundle);
							startActivityForResult(intent, 2);
							break;
						// 拍照
						case R.id.btn_cameia:
							Intent intent_cameia = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// A random UUID name gives each capture its own file, and any existing
							// file at that path is deleted first.
							String temName = UUID.randomUUID().toString()
									+ ".jpg";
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
		// The popup is anchored at the bottom centre of the layout root.
		choiseImgDialog.showAtLocation(findViewById(R.id.lay_addbabyshow),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled, so a canceled camera, picker or editor leaves the list
		// unchanged.
		if (resultCode == RESULT_OK) {

			if (requestCode == 1) {
				if (resultCode == RESULT_OK) {

					File file = new File(image_path);
					Uri uri;
					try {
						uri = Uri.fromFile(file);
						// 添加到媒体中心
						BitmapFactory.Options options = new BitmapFactory.Options();
						// The first pass reads only the image size without allocating pixels. A
						// fresh stream is opened for the second pass because the first one has
						// been read.
						options.inJustDecodeBounds = true;
						InputStream boundsIn = getContentResolver().openInputStream(uri);
						try {
							BitmapFactory.decodeStream(boundsIn, null, options);
						} finally {
							boundsIn.close();
						}
						// The second pass decodes at one quarter of the width and height; for
						// example, 4000x3000 becomes 1000x750, one sixteenth of the pixels.
						options.inSampleSize = 4;
						options.inJustDecodeBounds = false;
						Bitmap map;
						InputStream pixelsIn = getContentResolver().openInputStream(uri);
						try {
							map = BitmapFactory.decodeStream(pixelsIn, null, options);
						} finally {
							pixelsIn.close();
						}
						// The downscaled bitmap is inserted into the media store as a new image,
						// and a scan broadcast is sent for the full-size file.
						MediaStore.Images.Media.insertImage(
								getContentResolver(), map, null, null);
						// 通知图库更新
						Intent media = new Intent(
								Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
						sendBroadcast(media);

						// The grid gets the full-size capture path, not the downscaled copy.
						addImgsAdapter.addTofirst(image_path);
						addImgsAdapter.notifyDataSetChanged();

					} catch (IOException e) {
						CommonTools.showShortToast(AddBabyShowActivity.this,
								"照片读取失败，请重新拍摄");
					}
				}
			}
			if (requestCode == 2) {
				// The picker's "files" list replaces all current photos, rebuilt on top of a fresh
				// placeholder.
				addImgsAdapter.getData().clear();
				addImgsAdapter.getData().add("0");
				List<String> listfile = data.getExtras().getStringArrayList(
						"files");
				for (String url : listfile) {
					addImgsAdapter.addTofirst(url);
				}
				addImgsAdapter.notifyDataSetChanged();
			}
			if(requestCode==3&&resultCode==RESULT_OK){
				// The editor reports a deletion with "isCanle" set to true; a missing extra counts
				// as false.
				boolean isCanle = data.getExtras().getBoolean("isCanle", false);
				if (isCanle) {
					addImgsAdapter.removeItem(currentOnclickPosition);
					addImgsAdapter.notifyDataSetChanged();
				}
			}
		}

	}
}
