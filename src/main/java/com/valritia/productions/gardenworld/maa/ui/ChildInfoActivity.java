/*
 * Shows one child's profile. initView reads the child id, nursery id and image name from the
 * launching Intent and posts a query carrying the session id and child id. The network callback
 * passes the reply to mHandler, whose handleMessage fills in the name, sex icon, head image, age,
 * birthday, class name and head teacher's name and phone. thesex and empPhone are set there and
 * read later by the edit button and by playPhone. onActivityResult either shows a newly chosen
 * local head image or reruns initView to fetch the profile again.
 */
package com.valritia.productions.gardenworld.maa.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valritia.productions.gardenworld.maa.AppManager;
import com.valritia.productions.gardenworld.maa.R;
import com.valritia.productions.gardenworld.maa.common.GenericResponseHandler;
import com.valritia.productions.gardenworld.maa.common.HttpClientUtil;
import com.valritia.productions.gardenworld.maa.common.LoadDatahandler;
import com.valritia.productions.gardenworld.maa.common.io.PssGenericResponse;
import com.valritia.productions.gardenworld.maa.config.UrlConstants;
import com.valritia.productions.gardenworld.maa.image.ImageTool;
import com.valritia.productions.gardenworld.maa.ui.base.BaseActivity;
import com.valritia.productions.gardenworld.maa.utils.CommonTools;
import com.valritia.productions.gardenworld.maa.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class ChildInfoActivity extends BaseActivity {

	private ImageView ivBackground;

	private String strChildId;
	private TextView childAge;
	private TextView childBirthday;
	private ImageView ivSex;
	private Button button;

	private TextView childName;
	private TextView gcName;
	private TextView gcEmpName;

	private String ouId;
	/**
	 * Stays null until a reply carrying an "employeeinfo" section arrives; playPhone shows a toast
	 * instead of dialling while it is empty.
	 */
	private String empPhone;
	private ImageView ivHead;
	private String childImg;
	/**
	 * Starts as "" so the edit screen receives an empty sex when the reply had no "child_sex", had
	 * a value other than "1" or "0", or has not arrived yet.
	 */
	private String thesex = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android rejects requestWindowFeature once content has been added, so this must stay
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐去标题栏

		setContentView(R.layout.activity_childinfo);

		// initView uses every view found here, so this order must hold.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		ivSex = (ImageView) findViewById(R.id.ivSex);
		childName = (TextView) findViewById(R.id.tvchildname);
		childAge = (TextView) findViewById(R.id.tvchildage);
		childBirthday = (TextView) findViewById(R.id.tvchildbirthday);
		button = (Button) findViewById(R.id.button);
		gcName = (TextView) findViewById(R.id.tvgcname);
		gcEmpName = (TextView) findViewById(R.id.tvgcempname);
		ivBackground = (ImageView) findViewById(R.id.ivBackground);
		ivHead = (ImageView) findViewById(R.id.ivHead);
	}

	@Override
	protected void initView() {

		// getAppbgId knows only "1" to "5"; any other stored value returns -1 and keeps the
		// layout's default background.
		if (!StringUtils.isEmpty(baseApplication.getAppBg())) {
			int bgResId = getAppbgId(baseApplication.getAppBg());
			if (bgResId != -1) {
				ivBackground.setBackgroundResource(bgResId);
			}
		}
		// 透明度渐渐现实
		Animation myAnimation_Alpha = new AlphaAnimation(0.1f, 1.0f);
		// 设置动画执行的时间
		myAnimation_Alpha.setDuration(2000);
		// 将动画设置到背景图上
		ivBackground.setAnimation(myAnimation_Alpha);

		// initView runs again after a successful edit, so these extras are re-read from the same
		// Intent each time.
		strChildId = getIntent().getStringExtra("child_id");
		ouId = getIntent().getStringExtra("_nurseryid");
		childImg = getIntent().getStringExtra("child_img");
		// setOnClickListener replaces any earlier listener, so calling initView again does not
		// stack handlers.
		ivHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChildInfoActivity.this,
						ImageHeadActivity.class);
				intent.putExtra("flag", "child");
				intent.putExtra("child_id", strChildId);
				intent.putExtra("ou_id", ouId);
				intent.putExtra("child_img", childImg);
				startActivityForResult(intent, 2);
			}
		});
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ChildInfoActivity.this,
						DataModificationActivity.class);
				intent.putExtra("child_id", strChildId);
				// Sends the text as displayed, in the "yyyy年MM月dd日" form built in handleMessage,
				// not the server's raw date.
				intent.putExtra("childBirthday", childBirthday.getText()
						.toString());
				intent.putExtra("childName", childName.getText().toString());
				intent.putExtra("sex", thesex);

				startActivityForResult(intent, 1000);
			}
		});

		getHttpResponse();
	}

	public void onBack(View v) {
		// ChildListActivity refetches only on RESULT_OK, so leaving this way does not reload the
		// list.
		setResult(RESULT_CANCELED, null);
		AppManager.getInstance().killActivity(this);
	}

	public void playPhone(View v) {
		if (StringUtils.isEmpty(this.empPhone)) {
			CommonTools.showShortToast(this, "抱歉，该班主任未留联系电话");
		} else {
			// ACTION_CALL places the call directly rather than opening the dialler, so the app
			// needs the CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL,
					Uri.parse("tel:" + this.empPhone));
			startActivity(intent);
		}

	}

	public void playMessage(View v) {
		CommonTools.showShortToast(this, "短信功能暂未开放");
	}

	// 获取小孩信息
	@SuppressLint("HandlerLeak")
	@SuppressWarnings("unchecked")
	public void getHttpResponse() {
		RequestParams params = new RequestParams();
		params.add("s_id", baseApplication.getSessionId());
		params.add("child_id", strChildId);
		GenericResponseHandler responseHandler = new GenericResponseHandler(
				this, new LoadDatahandler() {
					@Override
					public void onSuccess(PssGenericResponse data) {
						// A reply without a data object only shows a toast; otherwise the data is
						// posted with arg1 = 1, the only tag handleMessage acts on.
						if (data.getConcreteDataObject() == null) {
							CommonTools.showShortToast(ChildInfoActivity.this,
									"没有查到孩子的信息");
						} else {
							Message msg = new Message();
							msg.arg1 = 1;
							msg.obj = data.getConcreteDataObject();
							mHandler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(String error, String message) {
						CommonTools.showShortToast(ChildInfoActivity.this,
								message);
					}
				});
		HttpClientUtil
				.asyncPost(
						"http://api.kindergarten.example:8091/rest/document/query/bindchildinfo",
						params, responseHandler);
	}

	// 获取小孩信息
	@SuppressLint("SimpleDateFormat")
	private Handler mHandler = new Handler() {
		// Created in a field initializer, so it is bound to the main thread's looper and updates
		// views there. The reply is a map from section name to a list of row maps; only row 0 of
		// each section is read.
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 1) {
				Map<String, List<Map<String, String>>> childInfos = (Map<String, List<Map<String, String>>>) msg.obj;
				if (childInfos.containsKey("childinfo")) {
					// 性别
					String sex = childInfos.get("childinfo").get(0)
							.get("child_sex");
					// "1" gives 男 with the boy icon and "0" gives 女 with the girl icon; anything
					// else leaves both thesex and the icon unchanged.
					if (!StringUtils.isEmpty(sex)) {
						if (sex.equals("1")) {
							thesex = "男";
							ivSex.setImageResource(R.drawable.sex_boy);
						} else if (sex.equals("0")) {
							thesex = "女";
							ivSex.setImageResource(R.drawable.sex_girl);
						}
					}

					// 姓名
					childName.setText(childInfos.get("childinfo").get(0)
							.get("child_name"));

					//头像
					String imgUrl = childInfos.get("childinfo").get(0).get("child_img");

					// The default head is shown when loading starts, fails or is cancelled; only a
					// finished load replaces it with a circle-cropped copy of the bitmap.
					imageLoader.displayImage(UrlConstants.DOWNLOAD_IMG+imgUrl,
							ivHead, headOptions, new ImageLoadingListener() {
								@Override
								public void onLoadingStarted(String imageUri,
										View view) {
									ivHead.setImageResource(R.drawable.defult_head);
								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason) {
									ivHead.setImageResource(R.drawable.defult_head);
								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									ivHead.setImageBitmap(ImageTool
											.transformCircle(loadedImage));
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {
									ivHead.setImageResource(R.drawable.defult_head);
								}
							});

					// 年龄
					childAge.setText(childInfos.get("childinfo").get(0)
							.get("child_age")
							+ "岁");

					// 生日
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd");
					Date date = null;
					// Only the first 10 characters are parsed; for example "2015-03-08 00:00:00"
					// becomes "2015-03-08" and is shown as "2015年03月08日". On a ParseException,
					// date stays null and the birthday text is left unchanged.
					try {
						date = formatter.parse(childInfos.get("childinfo")
								.get(0).get("child_birthday").substring(0, 10));
					} catch (ParseException e) {

					}
					SimpleDateFormat formatter1 = new SimpleDateFormat(
							"yyyy年MM月dd日");
					if (date != null) {
						childBirthday.setText(formatter1.format(date));
					}
				}

				if (childInfos.containsKey("gradeclassinfo")) {
					gcName.setText(childInfos.get("gradeclassinfo").get(0)
							.get("gc_name"));
					// The teacher's name and phone are read only when a "gradeclassinfo" section
					// is also present.
					if (childInfos.containsKey("employeeinfo")) {
						gcEmpName.setText(childInfos.get("employeeinfo").get(0)
								.get("emp_name"));
						empPhone = childInfos.get("employeeinfo").get(0)
								.get("emp_phone");
					}
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ImageHeadActivity returns a local file path in "img"; the "file:" prefix makes it a URI
		// the image loader can open.
		if (requestCode == 2 && resultCode == RESULT_OK) {

			imageLoader.displayImage("file:" + data.getStringExtra("img"),
					ivHead, headOptions, new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							ivHead.setImageResource(R.drawable.defult_head);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							ivHead.setImageResource(R.drawable.defult_head);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							ivHead.setImageBitmap(ImageTool
									.transformCircle(loadedImage));
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							ivHead.setImageResource(R.drawable.defult_head);
						}
					});

		}

		// Reruns the whole of initView: the background, the fade-in, the Intent extras, the
		// listeners and a fresh profile request.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			initView();
		}

	}

	/**
	 * Each check is separate, and at most one can match; for example "3" gives gx_003, and "6" or
	 * "0" return -1.
	 */
	public int getAppbgId(String appBg) {
		int appBgId = -1;
		if (appBg.equals("1")) {
			appBgId = R.drawable.gx_001;
		}
		if (appBg.equals("2")) {
			appBgId = R.drawable.gx_002;
		}
		if (appBg.equals("3")) {
			appBgId = R.drawable.gx_003;
		}
		if (appBg.equals("4")) {
			appBgId = R.drawable.gx_004;
		}
		if (appBg.equals("5")) {
			appBgId = R.drawable.gx_005;
		}
		return appBgId;
	}

}
