/*
 * Builds a post from up to 500 characters of text, up to 30 images and one voice recording, then
 * submits it. The grid adapter's string list holds everything to post: "0" is the add tile, images
 * are file paths, and the recording is stored as "@time@path" and recognised by its ".mp3" ending.
 * The gallery (request 2), the camera (request 1) and the image editor (request 3) change that
 * list in onActivityResult, and the recorder dialog fills currentAudioResMap from AudioManager.
 * Two locks, true when idle, gate the dialog buttons, the back key, touches and the blinking
 * thread. On submit, image paths and then audio paths go to FriendCircleMultiPost, whose message
 * with what 2 closes the activity with RESULT_OK.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.BaseApplication;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.adapter.AddImgsAdapter;
import com.valritia.productions.gardenworld.maa.common.AudioManager;
import com.valritia.productions.gardenworld.maa.components.FriendCircleMultiPost;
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
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * 发表说说页面，可添加文字、图片和录音
 */
@SuppressLint("HandlerLeak")
public class AddCircleInfoActivity extends BaseActivity{

	private static final String TAG = "AddCircleInfoActivity";
	
	/** 
	 * 录音dialog
	 */
	private RecorderView recorderDialog;

	/**
	 * True while no MediaPlayer is playing. It goes false when playback starts and back to true on
	 * completion, on error or in stopRecording. The blink thread started with flag "2" also polls
	 * it to know when to stop.
	 */
	private boolean audioPlayerLock = true;
	/**
	 * True while not recording. imgSave sets it false on the first tap and true again on the
	 * second. The blink thread started with flag "1" polls it.
	 */
	private boolean recorderingLock = true;
	/**
	 * 音频播放对象
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * 当前音频的资源HashMap
	 * path 音频文件路径
	 * time 音频文件时间
	 */
	private HashMap<String, String> currentAudioResMap;

	/**
	 * Its data list is the only record of what gets posted, so every add or remove must also call
	 * notifyDataSetChanged.
	 */
	private AddImgsAdapter adapter;
	private int mWidth;
	/**
	 * 选取照片的dialog
	 */
	private AddCircleImageView choiseImgDialog;
	/**
	 * Path the camera is told to write to, chosen before launch. It is saved and restored through
	 * the instance state, so it is still known if the activity is recreated while the camera app
	 * is in front.
	 */
	public String image_path ;

	/**
	 * Text length cap, enforced by the TextWatcher in initView.
	 */
	private final int MAXSIZE = 500;
	/**
	 * Image cap. The list-size checks add one slot for the "0" tile and one more when a recording
	 * is present.
	 */
	private final int IMGMAXSIZE = 30;

	/**
	 * Grid index of the image sent to the editor, read when request 3 returns so that entry can be
	 * removed.
	 */
	private int currentOnclickPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Null on a first launch, so image_path stays null until a photo is requested.
		if (savedInstanceState != null) {
			image_path = savedInstanceState.getString("image_path");
		}
		setContentView(R.layout.activity_addcircleinfo);
		currentAudioResMap = new HashMap<String, String>();
		// The camera directory must exist before a capture writes its file into it.
		File file = new File(Constants.CAMERAIMG);
		if(!file.exists()){
			file.mkdirs();
		}
		// Must run before initView, which uses the view fields bound here.
		findViewById();
		initView();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("image_path", image_path);
	}

	private EditText tvcontent;
	private TextView tvTitle;
	private Button btnOk; //，发表说说，键
	private UnSlideGridView gvResource; //图片音频显示列表
	@Override
	protected void findViewById() {
		tvcontent = (EditText) findViewById(R.id.tvcontent);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		btnOk = (Button) findViewById(R.id.btnOk);
		gvResource = (UnSlideGridView) findViewById(R.id.gvResource);
	}

	/**
	 * 弹出选取图片、拍照、录音的dialog
	 */
	public void addPhoto(){
		
		// Hides the keyboard so it does not cover the bottom popup.
		if(getCurrentFocus()!=null){
			InputMethodManager imm=(InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		choiseImgDialog = new AddCircleImageView(this, new View.OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				boolean containMp3 = false;
				switch (clickedView.getId()) {
				case R.id.btn_photo:
					// Looks for a recording entry. Entries shorter than four characters are
					// skipped because the four-character substring would throw on them.
					for (String url : adapter.getData()) {
							if (url.equals("0")) continue;
							if (url.length() < ".mp3".length()) continue;
							if (url.substring(url.length() - 4, url.length()).equals(".mp3")) {
								containMp3 = true;
								break;
							}
					}
					// 列表中含有添加按钮，有录音时还含有录音项
					if (containMp3) {
						// Example: with a recording, the list is "0" + audio + images, so 32
						// entries means 30 images and the picker is refused. Without a recording,
						// the limit is 31 entries.
						if (adapter.getData().size() >= IMGMAXSIZE+2) {
							CommonTools.showShortToast(AddCircleInfoActivity.this, "最多只能添加"+IMGMAXSIZE+"张图片");
							return;
						}
					} else {
						if (adapter.getData().size() >= IMGMAXSIZE+1) {
							CommonTools.showShortToast(AddCircleInfoActivity.this, "最多只能添加"+IMGMAXSIZE+"张图片");
							return;
						}
					}
					Intent intent = new Intent(AddCircleInfoActivity.this,
							ImgGridViewCheckActivity.class);
					Bundle bundle = new Bundle();
					// Only image paths are sent under "selectedList". The picker's "files" result
					// later replaces the whole image set.
					ArrayList<String> hasFile = new ArrayList<String>();
					for (String url : adapter.getData()) {
						if (!url.equals("0") && !url.contains(".mp3")) {
							hasFile.add(url);
						}
					}
					bundle.putStringArrayList("selectedList", hasFile);
					intent.putExtras(bundle);
					startActivityForResult(intent, 2);
					break;
				case R.id.btn_cameia: // 拍照			
					for (String url : adapter.getData()) {
						if (url.equals("0")) continue;
						if (url.length() < ".mp3".length()) continue;
						if (url.substring(url.length() - 4, url.length()).equals(".mp3")) {
							containMp3 = true;
							break;
						}
					}
					if (containMp3) {
						if (adapter.getData().size() >= IMGMAXSIZE+2) {
							CommonTools.showShortToast(AddCircleInfoActivity.this, "最多只能添加"+IMGMAXSIZE+"张图片");
							return;
						}
					} else {
						if (adapter.getData().size() >= IMGMAXSIZE+1) {
							CommonTools.showShortToast(AddCircleInfoActivity.this, "最多只能添加"+IMGMAXSIZE+"张图片");
							return;
						}
					}
					Intent intent_cameia = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// A random UUID name gives each capture a fresh file, and any old file at that
					// path is deleted first.
					String temName = UUID.randomUUID().toString() + ".jpg";
					image_path = Constants.CAMERAIMG + temName;
					File file = new File(image_path);
					if(file.exists()){
						file.delete();
					}
					// With EXTRA_OUTPUT the camera writes the full image to image_path. The result
					// is then read from that saved path.
					Uri u = Uri.fromFile(file);
					intent_cameia.putExtra(MediaStore.EXTRA_OUTPUT, u);
					startActivityForResult(intent_cameia, 1);
					break;
				case R.id.btn_sound: // 录音
					startAudio();
					break;
				case R.id.btn_cancel:
					break;
				default:
					break;
				}
			}
		}, true);
		choiseImgDialog.showAtLocation(findViewById(R.id.lay_addcircleinfo), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	} 

	/**
	 * 弹出录音dialog
	 */
	public void startAudio() {
		if (getCurrentFocus() != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(AddCircleInfoActivity.this
					.getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// A dialog is built only when none is showing, so repeated taps do not stack popups.
		if (recorderDialog == null || !recorderDialog.isShowing()) {
			// Tells RecorderView whether a recording already exists, so it can start in the
			// play/delete state.
			boolean isExitAudio = false;
			if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
				isExitAudio = true;
			}
			recorderDialog = new RecorderView(AddCircleInfoActivity.this, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.imgPlayering:
						// Playback runs only when not recording and a recording path exists.
						// audioPlayerLock stops a second player from being created while one
						// plays.
						if (recorderingLock) {
							if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
								if (audioPlayerLock) {
									audioPlayerLock = false;
									mediaPlayer = new MediaPlayer();
									try {
										mediaPlayer.setDataSource(currentAudioResMap.get("path"));
										mediaPlayer.prepare();
										mediaPlayer.start();
										// On completion the player is released and the lock
										// reopened, which also ends the blinking loop.
										mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
											@Override
											public void onCompletion(MediaPlayer mp) {
												mediaPlayer.stop();
												mediaPlayer.reset();
												mediaPlayer.release();
												mediaPlayer = null;
												audioPlayerLock = true;
											}
										});
										animationWidget(RecorderView.imgPlayering, "2");
									} catch (IllegalArgumentException|SecurityException|IllegalStateException|IOException e) {
										CommonTools.showShortToast(AddCircleInfoActivity.this, "资源出错，请重新录制");
										RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
										RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
										mediaPlayer.release();
										mediaPlayer = null;
										currentAudioResMap.clear();
										audioPlayerLock = true;
									}
								} else {
									CommonTools.showShortToast(AddCircleInfoActivity.this, "正在播放录音...");
								}
							}
						}
						break;
					case R.id.imgSave:
						// Only one recording is allowed, so an existing one must be deleted before
						// recording again.
						if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
							CommonTools.showShortToast(AddCircleInfoActivity.this, "已经存在录音，删除后可以重新录制！");
						} else {
							// imgSave toggles: the first tap starts recording, the second stops it
							// and collects the result.
							if (recorderingLock) {
								recorderingLock = false;
								RecorderView.tvPrompt.setText("正在录音，点击保存");
								try {
									AudioManager.startMediaRecorder();
									animationWidget(RecorderView.imgSave, "1");
								} catch (IOException e) {
									recorderingLock = true;
									CommonTools.showShortToast(AddCircleInfoActivity.this, "录音失败，请重新录音！");
									RecorderView.tvPrompt.setText("点击录音");
									currentAudioResMap.clear();
								}
							} else {
								recorderingLock = true;
								// The returned map should hold "path" and "time". An empty map or
								// a missing path counts as a failed save.
								currentAudioResMap = AudioManager.stopMediaRecorder();
								if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
									RecorderView.tvPrompt.setText("要发布这段录音吗？");
									RecorderView.imgPlayering.setImageBitmap(RecorderView.bipPlayer);
									RecorderView.imgDel.setImageBitmap(RecorderView.bipDel);
									RecorderView.imgSave.setImageBitmap(RecorderView.bipUnSave);
									// A visible layOk marks a recording waiting for confirmation.
									// The text click handler and onTouchEvent check this before
									// closing the dialog.
									RecorderView.layOk.setVisibility(View.VISIBLE);
								} else {
									CommonTools.showShortToast(AddCircleInfoActivity.this, "保存失败，请重新录音！");
									RecorderView.tvPrompt.setText("点击录音");
									currentAudioResMap.clear();
								}
							}
						}
						break;
					case R.id.imgDel:
						// Deleting is allowed only when neither recording nor playing, so a file
						// in use is never removed.
						if (recorderingLock && audioPlayerLock) {
							if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
								File file = new File(currentAudioResMap.get("path"));
								if (file.exists()) {
									file.delete();
									CommonTools.showShortToast(AddCircleInfoActivity.this, "删除成功");
								} else {
									CommonTools.showShortToast(AddCircleInfoActivity.this, "删除失败，录音未能正确保存");
								}
								if(RecorderView.layOk.isShown()){
									RecorderView.layOk.setVisibility(View.GONE);
								}
								RecorderView.tvPrompt.setText("点击录音");
								// The key must match the "@time@path" form used by btnConfirm, and
								// it is built before the map is cleared.
								adapter.getData().remove("@"+currentAudioResMap.get("time")+"@"+currentAudioResMap.get("path"));
								adapter.notifyDataSetChanged();
								currentAudioResMap.clear();
								RecorderView.imgPlayering.setImageBitmap(RecorderView.bipUnPlayer);
								RecorderView.imgDel.setImageBitmap(RecorderView.bipUnDel);
								RecorderView.imgSave.setImageBitmap(RecorderView.bipSave);
							}
						}
						break;
					case R.id.btnConfirm:
						// Playback is stopped first so no player outlives the dialog.
						stopRecording();
						if (currentAudioResMap != null && !StringUtils.isEmpty(currentAudioResMap.get("path")) && !StringUtils.isEmpty(currentAudioResMap.get("time"))) {
							// The contains check keeps a duplicate audio entry out when the dialog
							// is reopened and confirmed again.
							if (!adapter.getData().contains("@"+currentAudioResMap.get("time")+"@"+currentAudioResMap.get("path")))
							adapter.addTofirst("@"+currentAudioResMap.get("time")+"@"+currentAudioResMap.get("path"));
							adapter.notifyDataSetChanged();
						}else {
							CommonTools.showShortToast(AddCircleInfoActivity.this, "录音未能成功保存，请重新录制!");
						}
						recorderDialog.dismiss();
						break;
					case R.id.btnCancel:
						stopRecording();
						// Cancel deletes the current recording file and empties the map. The
						// adapter list is not changed here.
						if (currentAudioResMap.size() !=0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
							File file = new File(currentAudioResMap.get("path"));
							if (file.exists()) {
								file.delete();
							}
						}
						currentAudioResMap.clear();
						recorderDialog.dismiss();
						break;
					default:
						break;
					}
				}
			}, isExitAudio);
			recorderDialog.showAtLocation(findViewById(R.id.lay_addcircleinfo),Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	@Override
	protected void initView() {
		tvTitle.setText("写说说");
		adapter = new AddImgsAdapter(this);
		// The "0" tile is recognised by item clicks and skipped on submit.
		adapter.getData().add("0");
		gvResource.setAdapter(adapter);
		gvResource.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Dispatches on the tapped entry: "0" opens the chooser, a ".mp3" entry reopens
				// the recorder, and anything else goes to the image editor.
				if (adapter.getData().get(position).equals("0")) {
					addPhoto();
				} else if (adapter.getData().get(position).endsWith(".mp3")) {
					startAudio();
				} else {
					Intent intent = new Intent(AddCircleInfoActivity.this,ImageSingleEditActivity.class);
					// The absolute path gets a "file:/" prefix.
					intent.putExtra("imgMainUrl", "file:/" + adapter.getData().get(position));
					startActivityForResult(intent, 3);
					// Saved here because the editor result only says whether to remove the image,
					// not which one.
					currentOnclickPosition = position;
				}
			}
		});
		/*点击文字栏*/
		tvcontent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recorderDialog != null) {
					if (recorderDialog.isShowing()) {
						// While recording, the dialog stays open and only the keyboard is hidden.
						if (!recorderingLock) {
							//正在录音中，隐藏输入法并提示
							if (getCurrentFocus() != null) {
								InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(AddCircleInfoActivity.this.getCurrentFocus().getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
							}
							CommonTools.showShortToast(AddCircleInfoActivity.this, "正在录音，点击保存");
						} else {
							//显示播放、删除、确定的布局时，隐藏输入法
							if (RecorderView.layOk.isShown()) {
								if (getCurrentFocus() != null) {
									InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(AddCircleInfoActivity.this.getCurrentFocus().getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
								}
							} else {
								// An idle dialog with no pending recording closes when the text
								// field is tapped.
								stopRecording();
								recorderDialog.dismiss();
							}
						}
					}
				}
			}
		});
		
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//提示等待
				CommonTools.showShortToast(AddCircleInfoActivity.this, "请等待...");
				//判断网络
				if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					CommonTools.showShortToast(AddCircleInfoActivity.this, "未打开网络链接");
				} else {
					// A size of 1 or less means only the "0" tile, so empty text plus no media is
					// rejected.
					if(StringUtils.isEmpty(tvcontent.getText().toString()) && adapter.getData().size()<=1){
						CommonTools.showShortToast(AddCircleInfoActivity.this, "不可以发布空内容");
					} else {
						ArrayList<String> resLists ;
						ArrayList<String> resImgList_ = new ArrayList<String>();
						ArrayList<String> resAudioList_ = new ArrayList<String>();
						for (String url : adapter.getData()) {
							if (url.equals("0")) continue;
							else if (url.substring(url.length() - 3, url.length()).equals("mp3")) {
								resAudioList_.add(url.substring(url.lastIndexOf("@")+1, url.length()));
							} else {
								resImgList_.add(url);
							}
						}
						// Images come first, then audio, in the list handed to the uploader.
						resLists = new ArrayList<String>();
						resLists.addAll(resImgList_);
						resLists.addAll(resAudioList_);
						friendsRequest(resLists
								,tvcontent.getText().toString()
								,handler);
					}
				}
			}
			});
		
		tvcontent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable e) {
				// Example: pasting 520 characters deletes indices 500 to 519. setText fires the
				// watcher again, but the length is now 500 so it does not loop. The cursor is
				// placed at the end.
				if(e.length() > MAXSIZE){
					e.delete(MAXSIZE, e.length());
					tvcontent.setText(e);
					tvcontent.setSelection(MAXSIZE);
					CommonTools.showShortToast(AddCircleInfoActivity.this, "超出"+MAXSIZE+"字，已截取！");
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any non-OK result is logged and ignored, so a cancelled camera leaves the list
		// unchanged.
		if (resultCode != RESULT_OK) {
			Log.e(TAG, "ActivityResult resultCode error");
			return;
		} else {
			if (requestCode == 1 && resultCode == RESULT_OK) {
					File file = new File(image_path);
					try {
						Uri uri = Uri.fromFile(file);
						
						// The first pass, with inJustDecodeBounds, reads only the dimensions. The
						// second decodes with inSampleSize 4, a quarter per side (1/16 of the
						// pixels). The smaller bitmap goes into MediaStore, while the adapter
						// keeps the full-size file path.
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;

						// 获取这个图片的宽和高
						InputStream in = getContentResolver().openInputStream(uri);
						try {
							BitmapFactory.decodeStream(in, null, options); // 此时返回bm为空
						} finally {
							in.close();
						}
						options.inSampleSize = 4;
						options.inJustDecodeBounds = false;
						Bitmap map;
						in = getContentResolver().openInputStream(uri);
						try {
							map = BitmapFactory.decodeStream(in, null, options);
						} finally {
							in.close();
						}
						MediaStore.Images.Media.insertImage(getContentResolver(), map, null, null);
						
						// Asks the media scanner to index the new file.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
						adapter.addTofirst(image_path);
						adapter.notifyDataSetChanged();
					} catch (IOException e) {
						Log.e(TAG, e.getMessage());
					}
					
			}
			// The gallery result rebuilds the list: clear it, add "0", re-add the recording if
			// present, then add each returned file.
			if (requestCode == 2) {
				adapter.getData().clear();
				adapter.getData().add("0");
				if (currentAudioResMap.size() != 0 && !StringUtils.isEmpty(currentAudioResMap.get("path"))) {
					adapter.addTofirst("@"+currentAudioResMap.get("time")+"@"+currentAudioResMap.get("path"));
				}
				List<String> listfile = data.getExtras().getStringArrayList("files");
				for (String url : listfile) {
					adapter.addTofirst(url);
				}
				adapter.notifyDataSetChanged();
			}
			if (requestCode == 3 && resultCode == RESULT_OK) {
				// The editor sets "isCanle" to true when the image should be dropped.
				boolean isCanle = data.getExtras().getBoolean("isCanle",false);
				if (isCanle) {
					adapter.removeItem(currentOnclickPosition);
					adapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with no dialog, or a hidden one, finishes with RESULT_CANCELED. While recording it
		// only shows a toast. Otherwise it stops playback and closes the dialog. Returning false
		// there keeps the key from finishing the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (recorderDialog != null) {
				if (!recorderDialog.isShowing()) {
					//未显示，则直接返回
					setResult(RESULT_CANCELED, null);
					AddCircleInfoActivity.this.finish();
					return true;
				} else if (!recorderingLock) {
					CommonTools.showShortToast(AddCircleInfoActivity.this, "正在录音中...,再次点击录音按钮进行结束");
				} else {
					//正在显示，关闭录音dialog
					stopRecording();
					recorderDialog.dismiss();
				}
			} else {
				setResult(RESULT_CANCELED, null);
				AddCircleInfoActivity.this.finish();
				return true;
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 回退按钮
	 * @param view
	 */
	public void onBackBtn(View view){
		// An in-progress recording is stopped and its result discarded before leaving.
		if (!recorderingLock) {
			recorderingLock = true;
			AudioManager.stopMediaRecorder();
		}
		stopRecording();
		setResult(RESULT_CANCELED, null);
		AddCircleInfoActivity.this.finish();
	}
	
	/**
	 * view闪烁，主要针对录音和音频
	 * 
	 * @param imgView
	 * @param flag "1"录音 "2"播放
	 */
	public void animationWidget(final ImageView imgView,final String flag) {
		// Created in a click listener, so it runs on the main thread. Even counters fade the view
		// out and odd ones fade it back in over one second each.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 偶数渐隐，奇数渐显
				if (msg.arg1 % 2 == 0) {
					// 透明度动画
					Animation animation = new AlphaAnimation(1, 0.1f);
					animation.setDuration(1000);
					imgView.startAnimation(animation);
				} else {
					Animation animation = new AlphaAnimation(0.1f, 1);
					animation.setDuration(1000);
					imgView.startAnimation(animation);
				}
			}
		};
		// Sends a counter message each second until the watched lock ("1" for recording, "2" for
		// playback) turns true.
		Thread thread = new Thread() {
			@Override
			public void run() {
				int i = 1;
				while (true) {
					if (flag.equals("1")) {
						if (recorderingLock) {
							break;
						}
					}else {
						if (audioPlayerLock) {
							break;
						}
					}
					Message msg = new Message();
					msg.arg1 = i;
					handler.sendMessage(msg);
					i++;
					try {
						sleep(1000);
					} catch (InterruptedException e) {
						Log.e("MessageDialog", e.getMessage());
					}
				}
			};
		};
		thread.start();
	}
	
	/**
	 * 停止播放录音
	 */
	public void stopRecording() {
		// Stops playback, not recording. It releases the player and reopens audioPlayerLock.
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			mediaPlayer = null;
			audioPlayerLock = true;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside closes the dialog only when idle and no recording awaits confirmation.
		if (audioPlayerLock && recorderingLock) {
			if (recorderDialog!= null && recorderDialog.isShowing() && !RecorderView.layOk.isShown()) {
				recorderDialog.dismiss();
			}
		}
		return super.onTouchEvent(event);
	}

	//发表说说成功后的处理
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// what 2 signals success. Any other message is ignored and the activity stays open.
			if (msg.what == 2) {
				CommonTools.showShortToast(AddCircleInfoActivity.this, "发表说说成功！");
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				AddCircleInfoActivity.this.finish();
			}
		};
	};


	/**
	 * 添加说说的多文件请求
	 * 
	 * @param resLists
	 * @param sayContent
	 * @param handler
	 */
	public void friendsRequest(ArrayList<String> resLists , String sayContent,Handler handler){
		try {
			// Sends the session id, the current child id and the text as form fields. Each call
			// runs the upload on a new cached thread pool. Any exception thrown while building or
			// starting the request shows a failure toast.
			HashMap<String, String> dataMap = new HashMap<String, String>();
			//用户的session_id
			dataMap.put("s_id", baseApplication.getSessionId());
			//孩子id
			dataMap.put("child_id", BaseApplication.currentChild.getId());
			//说说内容
			dataMap.put("content", sayContent);
			FriendCircleMultiPost multiPost = new FriendCircleMultiPost(resLists,dataMap,handler);
			multiPost.executeOnExecutor(Executors
					.newCachedThreadPool(), new String[0]);//多线程
		} catch (Exception e) {
			CommonTools.showShortToast(this, "发布说说失败，请检查网络");
		}
	}
}
